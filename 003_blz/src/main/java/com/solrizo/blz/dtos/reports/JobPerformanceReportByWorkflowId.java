package com.solrizo.blz.dtos.reports;

import com.fasterxml.jackson.annotation.JsonUnwrapped;

import lombok.Value;

/**
 * The job performance report of one workflow, answered with the fields of the JobPerformanceReport it holds.
 */
@Value
public class JobPerformanceReportByWorkflowId {
    @JsonUnwrapped
    JobPerformanceReport report;
}
