/*
 * Summary result holder with getters but no setters. It pairs a set of job-function names with a
 * map from each name to its JobFunctionCounts, serialised under all_job_functions and
 * summary_info_map.
 */
package com.solrizo.blz.dtos.reports;

import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import java.util.Map;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;
import lombok.extern.jackson.Jacksonized;

@Getter
@EqualsAndHashCode
@ToString
@AllArgsConstructor
@Builder
@Jacksonized
@JsonNaming(PropertyNamingStrategy.SnakeCaseStrategy.class)
public class JobFunctionSummaryInfo {
    private final Set<String> allJobFunctions;
    private final Map<String,JobFunctionCounts> summaryInfoMap;
}
