package com.solrizo.blz.dtos.reports;

import com.fasterxml.jackson.annotation.JsonUnwrapped;

import lombok.Value;

/**
 * The job performance report of the workflows of a style, season and sample type, answered with the fields of the JobPerformanceReport it holds.
 */
@Value
public class JobPerformanceReportByStyleSampleNameSeason {
    @JsonUnwrapped
    JobPerformanceReport report;
}
