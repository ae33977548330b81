/*
 * Holds optional start and end moments, read and written as snake_case JSON strings, plus a flag
 * telling whether those moments carry a time of day. duration() needs both ends and adds a day to
 * day-only spans. exactDurationOrTill(...) ignores the flag and measures an open-ended span up to
 * a given moment.
 */
package com.solrizo.blz.dtos;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonNaming;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalDateTimeDeserializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateTimeSerializer;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;
import lombok.extern.jackson.Jacksonized;

@EqualsAndHashCode
@Builder
@ToString
@AllArgsConstructor
@Getter
@Jacksonized
@JsonNaming(value = PropertyNamingStrategy.SnakeCaseStrategy.class)
public class Times {
	@JsonFormat(shape = JsonFormat.Shape.STRING)
	@JsonSerialize(using = LocalDateTimeSerializer.class)
	@JsonDeserialize(using = LocalDateTimeDeserializer.class)
	private final LocalDateTime startTime;

	@JsonFormat(shape = JsonFormat.Shape.STRING)
	@JsonSerialize(using = LocalDateTimeSerializer.class)
	@JsonDeserialize(using = LocalDateTimeDeserializer.class)
	private final LocalDateTime endTime;
	/**
	 * The builder and JSON without with_time leave this false unless it is set explicitly, while
	 * the two-argument constructor sets it true.
	 */
	private final boolean withTime;

	/** times with their time of day (TimesBuilder) */
	public Times(LocalDateTime startTime, LocalDateTime endTime) {
		this(startTime, endTime, true);
	}

	public Optional<Duration> duration() {
		if (startTime != null && endTime != null) {
			// Example: a start at midnight and an end at midnight two days later give two days,
			// reported as three when withTime is false.
			var span = Duration.between(startTime, endTime);
			// without a time of day the end day counts as a whole day
			return Optional.of(withTime ? span : span.plusDays(1));
		} else {
			return Optional.empty();
		}
	}

	public Optional<Duration> exactDurationOrTill(final LocalDateTime when) {
		if (startTime == null) {
			return Optional.empty();
		} else if (endTime == null) {
			// With no end, the span runs up to when, which must not be null; the result is
			// negative if when precedes the start.
			return Optional.of(Duration.between(startTime, when));
		} else {
			return Optional.of(Duration.between(startTime, endTime));
		}
	}
}
