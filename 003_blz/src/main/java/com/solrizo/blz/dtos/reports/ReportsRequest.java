package com.solrizo.blz.dtos.reports;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A report download: the jobs whose records it lists (all when empty), the fields of the records
 * that become its columns (the configured ones when empty) and further field values the records
 * must have. JSON keys are snake_case (job_ids, columns, filters).
 */
@Data
@NoArgsConstructor
@JsonNaming(PropertyNamingStrategy.SnakeCaseStrategy.class)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReportsRequest {
    private List<String> jobIds;
    private List<String> columns;
    private Map<String, Object> filters;
}
