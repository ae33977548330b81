/*
 * An immutable request for a job performance report over a time range, which Jackson builds
 * through the Lombok builder from snake_case keys such as start_time and job_function_names.
 */
package com.solrizo.blz.dtos.reports;

import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import java.time.LocalDateTime;
import java.util.List;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;
import lombok.extern.jackson.Jacksonized;

@Builder
@Jacksonized
@JsonNaming(PropertyNamingStrategy.SnakeCaseStrategy.class)
@Value
public class JobPerformanceReportRequestByTime {

    LocalDateTime startTime;
    LocalDateTime endTime;
    List<String> jobFunctionNames;
    /**
     * Checked when build() runs, whereas startTime, endTime and jobFunctionNames may be null.
     */
    @NonNull
    String tenant;
    @NonNull
    String factory;
}
