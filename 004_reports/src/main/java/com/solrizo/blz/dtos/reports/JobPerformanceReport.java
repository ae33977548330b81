/*
 * Holds an immutable, nested job performance report: workflows contain tasks, tasks contain
 * per-member details, and members contain pause entries. Each level is built with a Lombok
 * builder, and Jackson turns JSON into each level by calling that builder's setters, matching
 * snake_case keys to the camelCase fields.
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

import lombok.AccessLevel;
import lombok.Builder;
import lombok.Data;
import lombok.Value;
import lombok.experimental.FieldDefaults;

import static lombok.AccessLevel.PRIVATE;

/**
 * Neither this class nor its builder sets ignoreUnknown, so the mapper's own configuration decides
 * how unrecognised top-level keys are handled.
 */
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@Value
@Builder
@JsonDeserialize(builder = JobPerformanceReport.JobPerformanceReportBuilder.class)
@JsonNaming(PropertyNamingStrategy.SnakeCaseStrategy.class)
@Data
public class JobPerformanceReport {
    List<Workflow> workflows;

    // Jackson calls the builder's setters without a "with" prefix
    @JsonNaming(PropertyNamingStrategy.SnakeCaseStrategy.class)
    @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
    public static class JobPerformanceReportBuilder {
    }

    @Value
    @FieldDefaults(makeFinal = true, level = PRIVATE)
    @Builder
    @JsonDeserialize(builder = Workflow.WorkflowBuilder.class)
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonNaming(PropertyNamingStrategy.SnakeCaseStrategy.class)
    @Data
    public static class Workflow {
        String id;
        String customer;
        String style;
        String season;
        /**
         * Snake-case naming maps sampleType to the key sample_type and taId to ta_id.
         */
        String sampleType;
        String taId;
        List<Task> tasks;

        /**
         * When Jackson deserializes through a builder, it reads the naming and ignore rules from
         * the builder class, so they are repeated here as well as on Workflow.
         */
        @JsonNaming(PropertyNamingStrategy.SnakeCaseStrategy.class)
        @JsonIgnoreProperties(ignoreUnknown = true)
        @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
        public static class WorkflowBuilder {
        }
    }

    @Value
    @FieldDefaults(makeFinal = true, level = PRIVATE)
    @Builder
    @JsonDeserialize(builder = Task.TaskBuilder.class)
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonNaming(PropertyNamingStrategy.SnakeCaseStrategy.class)
    @Data
    public static class Task {
        String jobFunctionId;
        String jobFunctionName;
        Duration actualDuration;
        Duration actualEffectiveDuration;
        /**
         * Because this is a primitive int, a JSON object without a members key leaves it at 0. The
         * object fields are left null instead.
         */
        int members;
        List<MemberDetails> memberDetails;
        QuantityDetails quantityDetails;
        /**
         * Read from the key re_plan_report_status, using the status type nested in OtdReport.
         */
        OtdReport.RePlanReportStatus rePlanReportStatus;

        @JsonNaming(PropertyNamingStrategy.SnakeCaseStrategy.class)
        @JsonIgnoreProperties(ignoreUnknown = true)
        @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
        public static class TaskBuilder {
        }
    }

    @Value
    @FieldDefaults(makeFinal = true, level = PRIVATE)
    @Builder
    @JsonDeserialize(builder = MemberDetails.MemberDetailsBuilder.class)
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonNaming(PropertyNamingStrategy.SnakeCaseStrategy.class)
    @Data
    public static class MemberDetails {
        String epf;
        String team;
        String name;
        Times activityTime;
        Duration activityEffectiveDuration;
        Duration nonWorkingTime;
        Duration pauseDuration;
        /**
         * Mapped from the key et_duration.
         */
        Duration etDuration;
        /**
         * If a member's JSON has no pause_details key, the builder leaves this list null rather
         * than empty, so callers must check for null before iterating.
         */
        List<PauseDetails> pauseDetails;

        @JsonNaming(PropertyNamingStrategy.SnakeCaseStrategy.class)
        @JsonIgnoreProperties(ignoreUnknown = true)
        @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
        public static class MemberDetailsBuilder {
        }
    }

    @Value
    @FieldDefaults(makeFinal = true, level = PRIVATE)
    @Builder
    @JsonDeserialize(builder = PauseDetails.PauseDetailsBuilder.class)
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonNaming(PropertyNamingStrategy.SnakeCaseStrategy.class)
    @Data
    public static class PauseDetails {
        String reason;
        Times pauseTime;

        /**
         * Repeats the builder annotations used at every other level, so pause entries are read
         * with the same snake_case keys and tolerance of unknown keys.
         */
        @JsonNaming(PropertyNamingStrategy.SnakeCaseStrategy.class)
        @JsonIgnoreProperties(ignoreUnknown = true)
        @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
        public static class PauseDetailsBuilder {
        }
    }
}
