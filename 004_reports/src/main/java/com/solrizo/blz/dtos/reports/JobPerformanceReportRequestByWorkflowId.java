/*
 * Immutable request naming one workflow, which Jackson builds through the Lombok builder from
 * snake_case keys such as workflow_id.
 */
package com.solrizo.blz.dtos.reports;

import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;
import lombok.extern.jackson.Jacksonized;

@Value
@Builder
@Jacksonized
@JsonNaming(PropertyNamingStrategy.SnakeCaseStrategy.class)
public class JobPerformanceReportRequestByWorkflowId {
    /**
     * All three fields are required, and a missing or null value throws NullPointerException when
     * the object is built.
     */
    @NonNull String workflowId;
    @NonNull String tenant;
    @NonNull String factory;
}
