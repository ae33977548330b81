/*
 * Request for the current-status report that bounds job completion by a from/to pair of
 * LocalDateTime values. The keys are completed_from and completed_to, each written and read as an
 * ISO-8601 date-time string. Nothing here checks that both bounds are present or that the start
 * comes before the end.
 */
package com.solrizo.blz.dtos.reports;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonNaming;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalDateTimeDeserializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateTimeSerializer;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Value;
import lombok.experimental.NonFinal;
import lombok.extern.jackson.Jacksonized;

@Value
@NonFinal
@AllArgsConstructor
@Jacksonized
@Builder
@JsonNaming(PropertyNamingStrategy.SnakeCaseStrategy.class)
public class NirmaanaCurrentStatusReportRequest {
  /**
   * A missing key leaves this null, and a value without a time part fails to parse.
   */
  @JsonSerialize(using = LocalDateTimeSerializer.class)
  @JsonDeserialize(using = LocalDateTimeDeserializer.class)
  @JsonFormat(shape = JsonFormat.Shape.STRING)
  LocalDateTime completedFrom;
  /**
   * This is typed and formatted like completedFrom, so both bounds share one string format.
   */
  @JsonSerialize(using = LocalDateTimeSerializer.class)
  @JsonDeserialize(using = LocalDateTimeDeserializer.class)
  @JsonFormat(shape = JsonFormat.Shape.STRING)
  LocalDateTime completedTo;
}
