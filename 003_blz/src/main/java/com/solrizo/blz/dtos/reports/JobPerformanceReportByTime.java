package com.solrizo.blz.dtos.reports;

import com.fasterxml.jackson.annotation.JsonUnwrapped;

import lombok.Value;

/**
 * The job performance report over a time range, answered with the fields of the JobPerformanceReport it holds.
 */
@Value
public class JobPerformanceReportByTime {
    @JsonUnwrapped
    JobPerformanceReport report;
}
