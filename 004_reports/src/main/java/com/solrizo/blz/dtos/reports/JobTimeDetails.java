package com.solrizo.blz.dtos.reports;

import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.annotation.JsonNaming;
import com.solrizo.blz.dtos.Times;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Value;
import lombok.experimental.NonFinal;
import lombok.extern.jackson.Jacksonized;

/**
 * Immutable report row; the builder is Jacksonized so JSON in snake_case maps through it, e.g.
 * job_id to jobId, and times stay as Times values.
 */
@Value
@NonFinal
@AllArgsConstructor
@Jacksonized
@Builder
@JsonNaming(PropertyNamingStrategy.SnakeCaseStrategy.class)
public class JobTimeDetails {
  String jobId;
  String jobName;
  String buyer;
  String season;
  String style;
  String sampleType;
  String taId;
  Times plannedTimes;
  Times actualTimes;
}
