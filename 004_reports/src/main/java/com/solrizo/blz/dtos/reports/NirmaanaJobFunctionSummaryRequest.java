/*
 * Request for the job-function summary, naming the single day to report on under the key
 * report_for_date. The date is written and read as an ISO-8601 date string with no time or zone.
 */
package com.solrizo.blz.dtos.reports;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonNaming;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalDateDeserializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateSerializer;

import java.time.LocalDate;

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
public class NirmaanaJobFunctionSummaryRequest {
  /**
   * If the key is absent this stays null, and nothing here supplies a default day.
   */
  @JsonSerialize(using = LocalDateSerializer.class)
  @JsonDeserialize(using = LocalDateDeserializer.class)
  @JsonFormat(shape = JsonFormat.Shape.STRING)
  LocalDate reportForDate;
}
