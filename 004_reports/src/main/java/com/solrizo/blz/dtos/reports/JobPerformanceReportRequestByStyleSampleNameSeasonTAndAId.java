/*
 * Immutable report request that Jackson builds through the Lombok builder from snake_case JSON, so
 * taId is read from the key ta_id.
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
public class JobPerformanceReportRequestByStyleSampleNameSeasonTAndAId {
    String style;
    String sampleType;
    String season;
    String taId;
    /**
     * Only tenant and factory are required, and a null in either throws NullPointerException when
     * the object is built.
     */
    @NonNull
    String tenant;
    @NonNull
    String factory;
}
