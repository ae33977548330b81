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
 * configured ones when empty, the window of planned starts as ISO dates ("2024-03-05"), which
 * the service widens to whole days, and the workflows it is limited to, when given. JSON keys are
 * snake_case.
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
    private List<String> workflowIds;

    /**
     * The client's form: the workflows, of the default job functions, and the window's times sent
     * as their dates.
     */
    public NirmaanaOtdRequest(List<String> workflowIds, String tenantId, String factoryId, LocalDateTime from, LocalDateTime to) {
        this(null, tenantId, factoryId, from == null ? null : from.toLocalDate().toString(),
                to == null ? null : to.toLocalDate().toString(), workflowIds);
    }
}
