/*
 * Describes an on-time-delivery report as immutable Lombok value objects that Jackson builds from
 * snake_case JSON through their generated builders. A report holds workflow items, each holding
 * job items with planned and actual times, durations, re-plan status and quantities.
 * Deserialization goes from the top down: each class names its builder, and each builder is
 * configured for no method prefix.
 */
package com.solrizo.blz.dtos.reports;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonNaming;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.solrizo.blz.dtos.QuantityDetails;
import com.solrizo.blz.dtos.Times;

import java.time.Duration;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.Value;

@Builder
@Value
@JsonNaming(PropertyNamingStrategy.SnakeCaseStrategy.class)
@JsonDeserialize(builder = OtdReport.OtdReportBuilder.class)
public class OtdReport {
    /**
     * Unlike the nested types, the report does not ignore unknown properties, so extra top-level
     * JSON keys fail unless the mapper is set otherwise.
     */
    List<OtdWorkflowItem> workflowItems;

    // Lombok completes the builder; declared here to carry the Jackson settings
    @JsonNaming(PropertyNamingStrategy.SnakeCaseStrategy.class)
    @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
    public static class OtdReportBuilder {
    }

    @AllArgsConstructor
    public enum OtdReportType {
        ALL_SAMPLES("ALL_SAMPLES"),
        COMPLETED_SAMPLES("COMPLETED_SAMPLES");
        @Getter
        private String type;

        /**
         * Each label equals its constant name, so toString and name give the same text, and
         * Jackson's default name-based handling sees no difference.
         */
        @Override
        public String toString() {
            return this.type;
        }
    }

    @Getter
    @AllArgsConstructor
    public enum RePlanReportStatus {
        /**
         * Jackson writes the constant name, e.g. RE_PLANNED, not the "Re-planned" label, unless
         * told to use the getter.
         */
        NOT_RE_PLANNED("No"),
        RE_PLANNED("Re-planned"),
        PREVIOUSLY_RE_PLANNED("Previously Re-planned");
        private String status;
    }

    @Builder
    @Value
    @JsonNaming(PropertyNamingStrategy.SnakeCaseStrategy.class)
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonDeserialize(builder = OtdWorkflowItem.OtdWorkflowItemBuilder.class)
    public static class OtdWorkflowItem {
        String workflowId;
        String buyer;
        String season;
        String style;
        String sampleType;
        String taId;
        List<JobItem> jobItems;

        /**
         * Jackson reads property names from the builder's setters, so snake_case naming and
         * ignoreUnknown must be repeated here as well as on the class.
         */
        @JsonNaming(PropertyNamingStrategy.SnakeCaseStrategy.class)
        @JsonIgnoreProperties(ignoreUnknown = true)
        @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
        public static class OtdWorkflowItemBuilder {
        }
    }

    @Builder
    @Value
    @JsonNaming(PropertyNamingStrategy.SnakeCaseStrategy.class)
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonDeserialize(builder = JobItem.JobItemBuilder.class)
    public static class JobItem {
        String jobId;
        String jobName;
        Times plannedTimes;
        Times actualTimes;
        Duration actualDuration;
        Duration actualEffectiveDuration;
        Duration actualNonWorkingHoursDuration;
        RePlanReportStatus rePlanReportStatus;
        QuantityDetails quantityDetails;
        /**
         * A primitive, so a job whose JSON has no members key builds with 0 rather than null.
         */
        int members;

        @JsonNaming(PropertyNamingStrategy.SnakeCaseStrategy.class)
        @JsonIgnoreProperties(ignoreUnknown = true)
        @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
        public static class JobItemBuilder {
        }
    }
}
