/*
 * Immutable report DTOs that Jackson reads and writes through Lombok builders, mapping camelCase
 * fields to snake_case JSON names. A report holds workflows, each workflow holds tasks, each task
 * holds per-member details, and each member holds pause entries; the nested classes skip unknown
 * JSON properties.
 */
package com.solrizo.blz.dtos.reports;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.annotation.JsonNaming;
import com.solrizo.blz.dtos.QuantityDetails;
import com.solrizo.blz.dtos.Times;

import java.time.Duration;
import java.util.List;

import lombok.Builder;
import lombok.Value;
import lombok.extern.jackson.Jacksonized;

@Value
@JsonNaming(PropertyNamingStrategy.SnakeCaseStrategy.class)
@Builder
@Jacksonized
public class JobPerformanceReport {
    List<Workflow> workflows;

    @Jacksonized
    @Builder
    @Value
    @JsonNaming(PropertyNamingStrategy.SnakeCaseStrategy.class)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Workflow {
        String id;
        String customer;
        String style;
        String season;
        /**
         * Under the snake_case strategy this maps to sample_type, and taId maps to ta_id.
         */
        String sampleType;
        String taId;
        Double smv;
        List<Task> tasks;
    }

    @Jacksonized
    @Builder
    @Value
    @JsonNaming(PropertyNamingStrategy.SnakeCaseStrategy.class)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Task {
        /**
         * Serialized as job_function_id; the name beside it is job_function_name.
         */
        String jobFunctionId;
        String jobFunctionName;
        Duration actualDuration;
        Duration actualEffectiveDuration;
        Duration actualNonWorkingHoursDuration;
        /**
         * This is a primitive, so a missing members property leaves the builder default of 0
         * rather than null.
         */
        int members;
        List<MemberDetails> memberDetails;
        QuantityDetails quantityDetails;
        /**
         * The status type is shared with OtdReport rather than defined here.
         */
        OtdReport.RePlanReportStatus rePlanReportStatus;
    }

    @Jacksonized
    @Builder
    @Value
    @JsonNaming(PropertyNamingStrategy.SnakeCaseStrategy.class)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class PauseDetails {
        String reason;
        Times pauseTime;
    }

    @Jacksonized
    @Builder
    @Value
    @JsonNaming(PropertyNamingStrategy.SnakeCaseStrategy.class)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class MemberDetails {
        String epf;
        String team;
        String name;
        Times activityTime;
        Duration activityEffectiveDuration;
        Duration nonWorkingTime;
        Duration pauseDuration;
        /**
         * Serialized as et_duration.
         */
        Duration etDuration;
        /**
         * Each entry pairs a reason with the pause's Times.
         */
        List<PauseDetails> pauseDetails;
    }
}
