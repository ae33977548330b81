/*
 * Defines the JSON request and response shapes of the QC app as nested types, which as interface
 * members are implicitly public and static. Lombok generates their getters, constructors and
 * builders, and @Jacksonized lets Jackson deserialize through the builder, so a missing @NonNull
 * field fails there with a NullPointerException. Requests name a job by id and job function and
 * carry garment tags, statuses and issues. Responses report per-garment details and round
 * quantities, all built from QCIssueDTO and the status and severity enums.
 */
package com.solrizo.blz.dtos.qc_app;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Value;
import lombok.extern.jackson.Jacksonized;

/**
 * This interface contains the QC app DTOs and their respective Builders.
 */
public interface QCAppDTOs {
    @Builder
    @Data
    @AllArgsConstructor
    @Jacksonized
    final class AddGarmentIssuesRequest {
        @NonNull
        private final String jobId;
        @NonNull
        private final String jobFunction;
        @NonNull
        private final QCGarmentStatus status;
        /**
         * Keys are garment tags; each maps to the issues to record on that garment.
         */
        @NonNull
        private final Map<Integer, List<QCIssueDTO>> garmentTagToIssues;
        private final String team;
        private final String tenant;

        /**
         * Extra accessor beside the generated getJobFunction; Jackson also detects it, so
         * serialized output carries the value under both names.
         */
        public String getFunction() {
            return jobFunction;
        }

        public Map<Integer, List<QCIssueDTO>> getGarmentIssues() {
            return garmentTagToIssues;
        }
    }

    @Builder
    @Data
    @AllArgsConstructor
    @Jacksonized
    final class UpdateGarmentIssuesRequest {
        @NonNull
        private final String jobId;
        @NonNull
        private final String jobFunction;
        @NonNull
        private final Integer garmentTag;
        /**
         * Only jobId, jobFunction and garmentTag are null-checked; status, issues and the update
         * list may arrive null, so readers must check them.
         */
        private final QCGarmentStatus status;//Nullable
        private final List<QCIssueDTO> issues;//Nullable
        private final List<UpdateQCIssueDTO> updateGarmentIssuesList;

        public String getFunction() {
            return jobFunction;
        }
    }

    /** an issue as an update leaves it; id is the issue history entry it updates */
    @Data
    @NoArgsConstructor
    final class UpdateQCIssueDTO {
        /**
         * Plain mutable bean: Jackson fills it through the no-arg constructor and the generated
         * setters, and any field absent from the JSON stays null.
         */
        private Long id;
        private Integer uniqueIssueCode;
        private String issueCode;
        private String issueTitle;
        private String category;
        private String placement;
        private String severity;
        private String status;
        private String addedByEPF;
    }

    @Builder
    @Data
    @AllArgsConstructor
    @Jacksonized
    final class ReworkGarmentsRequest {
        @NonNull
        private final String jobId;
        @NonNull
        private final String jobFunction;
        @NonNull
        private final List<Integer> garmentTags;
        private final String tenant;
        private final String epfNumber;

        /**
         * Another alias getter, so the tags also serialize under a second property name.
         */
        public List<Integer> getReworkGarmentTags() {
            return garmentTags;
        }
    }

    @Builder
    @Data
    @AllArgsConstructor
    @NoArgsConstructor(force = true)
    @Jacksonized
    final class GarmentsResponse {
        /**
         * Because garments is initialized at its declaration, the generated constructor and
         * builder never take it, so it always starts as an empty map. force = true makes the
         * no-arg constructor set qcGarmentDetails to null, and Lombok adds no null check there.
         */
        @NonNull
        private final List<QCGarmentDetails> qcGarmentDetails;
        /** the tags of the garments in each status */
        private final Map<QCGarmentStatus, List<Integer>> garments = new HashMap<>();
    }

    /** a garment, its status and its issues */
    @Data
    @NoArgsConstructor
    final class GarmentDTO {
        private Integer tag;
        private QCGarmentStatus status;
        private LocalDateTime lastUpdated;
        private List<QCIssueDTO> issues = new ArrayList<>();
    }

    @Builder
    @Data
    @AllArgsConstructor
    @Jacksonized
    final class SewingReworkSummaryResponse {
        @NonNull
        private final Map<String, List<QCGarmentDetails>> qcGarmentDetails;
    }

    @Value
    @Builder
    @AllArgsConstructor
    @Jacksonized
    final class QCGarmentDetails {
        @NonNull
        private final Integer garmentTag;
        @NonNull
        private final QCGarmentStatus status;
        @NonNull
        private final List<QCIssueDTO> issues;
    }

    @Builder
    @Value
    @AllArgsConstructor
    @Jacksonized
    final class QCOperationsResponse {
        /**
         * Every count is required, so a response cannot be built without all of them.
         */
        @NonNull
        private final String jobId;
        @NonNull
        private final String jobFunction;
        @NonNull
        private final Integer receivedQty;
        @NonNull
        private final Integer currentRound;
        @NonNull
        private final Integer goodGarmentsQty;
        @NonNull
        private final Integer reworkedGarmentsQty;
        @NonNull
        private final Integer defectiveGarmentsQty;
        @NonNull
        private final Integer rejectedGarmentsQty;
    }

    @Builder
    @Value
    @AllArgsConstructor
    @Jacksonized
    final class QCIssueDTO {
        @NonNull
        private final String code;
        @NonNull
        private final String name;
        @NonNull
        private final QCIssueSeverity severity;
        /**
         * placement, categoryId and status are the only fields of an issue that may be null.
         */
        private final String placement;
        @NonNull
        private final String category;
        private final String categoryId;
        @NonNull
        private final Integer round;
        private final QCIssueStatus status;
    }

    enum QCIssueSeverity {
        MINOR, MAJOR, CRITICAL
    }

    enum QCGarmentStatus {
        NEW, FAULTY, FLAGGED, DEFECTIVE, REWORKED, REJECTED
    }

    enum QCIssueStatus {
        OPEN, FAULTY
    }
}
