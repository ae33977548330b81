/*
 * Holds a current-status report: a set of function names and the per-job items. Jackson
 * deserializes it through Lombok's builder, so snake_case keys such as all_functions map to
 * unprefixed builder methods before build() makes the immutable object.
 */
package com.solrizo.blz.dtos.reports;

import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonNaming;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.List;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

@Data
@Builder
@AllArgsConstructor
@JsonNaming(PropertyNamingStrategy.SnakeCaseStrategy.class)
@JsonDeserialize(builder = CurrentStatusReport.CurrentStatusReportBuilder.class)
public class CurrentStatusReport {

  /**
   * Read into a set, so repeated names in the JSON array collapse into one entry.
   */
  private final Set<String> allFunctions;
  private final List<CurrentStatusReportItem> items;

  // Lombok fills in this builder; declared here so Jackson can use it for deserialization
  @JsonPOJOBuilder(
    withPrefix = "",
    buildMethodName = "build")
  @JsonNaming(PropertyNamingStrategy.SnakeCaseStrategy.class)
  public static class CurrentStatusReportBuilder {

  }
}
