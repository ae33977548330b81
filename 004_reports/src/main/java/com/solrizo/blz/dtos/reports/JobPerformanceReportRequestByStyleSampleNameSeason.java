/*
 * Immutable request with optional style, sample type and season filters, which Jackson builds
 * through the Lombok builder from snake_case keys such as sample_type.
 */
package com.solrizo.blz.dtos.reports;

import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import lombok.Builder;
import lombok.Value;
import lombok.extern.jackson.Jacksonized;

@Value
@Builder
@Jacksonized
@JsonNaming(PropertyNamingStrategy.SnakeCaseStrategy.class)
public class JobPerformanceReportRequestByStyleSampleNameSeason {
    String style;
    String sampleType;
    String season;
}
