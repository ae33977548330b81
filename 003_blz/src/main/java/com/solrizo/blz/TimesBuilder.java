/*
 * Jackson calls the fluent setters for each matching JSON key, then build() to turn whatever was
 * set into a Times.
 */
package com.solrizo.blz;
import com.solrizo.blz.dtos.Times;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonNaming;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalDateTimeDeserializer;

import java.time.LocalDateTime;

/**
 * The empty prefix lets Jackson match methods named exactly after properties, and snake_case
 * naming maps a key such as start_time onto startTime().
 */
@JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
@JsonNaming(PropertyNamingStrategy.SnakeCaseStrategy.class)
public class TimesBuilder {

    private LocalDateTime startTime;
    private LocalDateTime endTime;

    TimesBuilder() {}

    /**
     * Values arrive as strings and are parsed by the jsr310 LocalDateTime deserializer, so a
     * malformed timestamp fails deserialization.
     */
    @JsonDeserialize(using = LocalDateTimeDeserializer.class)
    @JsonFormat(shape = JsonFormat.Shape.STRING)
    public TimesBuilder startTime(@JsonFormat(shape = JsonFormat.Shape.STRING) LocalDateTime startTime) {
        this.startTime = startTime;
        return this;
    }

    @JsonDeserialize(using = LocalDateTimeDeserializer.class)
    @JsonFormat(shape = JsonFormat.Shape.STRING)
    public TimesBuilder endTime(@JsonFormat(shape = JsonFormat.Shape.STRING) LocalDateTime endTime) {
        this.endTime = endTime;
        return this;
    }

    /**
     * A field whose key was absent stays null and reaches Times as null.
     */
    public Times build() {
        return new Times(startTime, endTime);
    }

    @Override
    public String toString() {
        return "Times.TimesBuilder(startTime=" + startTime + ", endTime=" + endTime + ")";
    }
}
