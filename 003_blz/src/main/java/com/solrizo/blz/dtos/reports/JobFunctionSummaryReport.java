package com.solrizo.blz.dtos.reports;

import com.fasterxml.jackson.annotation.JsonUnwrapped;

import lombok.Value;

/**
 * The job-function summary of a day, answered with the fields of the JobFunctionSummaryInfo it holds.
 */
@Value
public class JobFunctionSummaryReport {
    @JsonUnwrapped
    JobFunctionSummaryInfo summary;
}
