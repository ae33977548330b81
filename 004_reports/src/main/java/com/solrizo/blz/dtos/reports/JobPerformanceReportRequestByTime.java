/*
 * Immutable report request for a time window, optionally narrowed by job function names, tenant
 * and factory, which Jackson builds from snake_case keys such as start_time and
 * job_function_names.
 */
package com.solrizo.blz.dtos.reports;

import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import java.time.LocalDateTime;
import java.util.List;

import lombok.Builder;
import lombok.Value;
import lombok.extern.jackson.Jacksonized;

@Value
@Builder
@Jacksonized
@JsonNaming(PropertyNamingStrategy.SnakeCaseStrategy.class)
public class JobPerformanceReportRequestByTime {
    LocalDateTime startTime;
    LocalDateTime endTime;
    List<String> jobFunctionNames;
    String tenant;
    String factory;
}
