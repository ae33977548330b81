/*
 * Immutable report data read and written as JSON with snake_case keys, built through Lombok
 * builders that Jackson also uses to deserialize. The report holds workflow items, and each item
 * holds job items with planned and actual times, a re-plan status and quantity details.
 */
package com.solrizo.blz.dtos.reports;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.annotation.JsonNaming;
import com.solrizo.blz.dtos.QuantityDetails;
import com.solrizo.blz.dtos.Times;

import java.util.List;

import lombok.Builder;
import lombok.Value;
import lombok.extern.jackson.Jacksonized;

/**
 * Unlike the nested item classes, the report is not marked to ignore unknown JSON properties.
 */
@Value
@Builder
@JsonNaming(PropertyNamingStrategy.SnakeCaseStrategy.class)
@Jacksonized
public class OtdReport {
    /**
     * Under the snake_case strategy this maps to the JSON key "workflow_items".
     */
    List<OtdWorkflowItem> workflowItems;

    @Value
    @Builder
    @JsonNaming(PropertyNamingStrategy.SnakeCaseStrategy.class)
    @JsonIgnoreProperties(ignoreUnknown = true)
    @Jacksonized
    public static class OtdWorkflowItem {
        String workflowId;
        String buyer;
        String season;
        String style;
        String sampleType;
        String taId;
        List<JobItem> jobItems;
    }

    @Value
    @Builder
    @JsonNaming(PropertyNamingStrategy.SnakeCaseStrategy.class)
    @JsonIgnoreProperties(ignoreUnknown = true)
    @Jacksonized
    public static class JobItem {
        String jobId;
        String jobName;
        Times plannedTimes;
        Times actualTimes;
        RePlanReportStatus rePlanReportStatus;
        QuantityDetails quantityDetails;
        /**
         * This is a primitive int, so it is 0 when the JSON omits it.
         */
        int members;
    }

    /**
     * Which samples an OTD request covers (OtdRequest).
     */
    public enum OtdReportType {
        ALL_SAMPLES, COMPLETED_SAMPLES
    }

    public enum RePlanReportStatus {
        NOT_RE_PLANNED("No"),
        RE_PLANNED("Re-planned"),
        PREVIOUSLY_RE_PLANNED("Previously Re-planned");
        /**
         * This holds the display label, for example "Re-planned" for RE_PLANNED, which getStatus
         * returns.
         */
        private String status;

        RePlanReportStatus(String status) {
            this.status = status;
        }

        public String getStatus() {
            return status;
        }
    }
}
