package com.solrizo.blz.dtos.reports;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import java.time.LocalDateTime;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The request of the OTD reports: the job functions (by display name) the report covers, all the
 * configured ones when empty, and the window of planned starts as ISO dates ("2024-03-05"), which
 * the service widens to whole days. JSON keys are snake_case.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonNaming(PropertyNamingStrategy.SnakeCaseStrategy.class)
@JsonIgnoreProperties(ignoreUnknown = true)
public class NirmaanaOtdRequest {
    private List<String> jobFunctionDisplayNames;
    private String tenantId;
    private String factoryId;
    private String plannedStartDateTimeFrom;
    private String plannedStartDateTimeTo;

    /**
     * The client's form: the window's times are sent as their dates.
     */
    public NirmaanaOtdRequest(List<String> jobFunctionDisplayNames, String tenantId, String factoryId, LocalDateTime from, LocalDateTime to) {
        this(jobFunctionDisplayNames, tenantId, factoryId, from == null ? null : from.toLocalDate().toString(),
                to == null ? null : to.toLocalDate().toString());
    }
}
