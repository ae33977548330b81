package com.solrizo.blz.dtos.qc_app;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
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
         * JSON object keys are strings, so Jackson converts each key to an Integer garment tag; a
         * non-numeric key fails deserialization.
         */
        @NonNull
        private final Map<Integer, List<QCIssueDTO>> garmentTagToIssues;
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
        private final QCGarmentStatus status;//Nullable
        private final List<QCIssueDTO> issues;//Nullable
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
    }

    @Builder
    @Data
    @AllArgsConstructor
    @Jacksonized
    final class GarmentsResponse {
        @NonNull
        private final List<QCGarmentDetails> qcGarmentDetails;
    }

    @Builder
    @Data
    @AllArgsConstructor
    @Jacksonized
    final class SewingReworkSummaryResponse {
        /**
         * The map's keys are plain strings chosen by the producer; nothing here restricts them.
         */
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
        private final String placement;
        @NonNull
        private final String category;
        private final String categoryId;
        @NonNull
        private final Integer round;
    }

    /**
     * Jackson reads and writes these constants by name by default, so renaming one breaks stored
     * or sent payloads.
     */
    enum QCIssueSeverity {
        MINOR, MAJOR, CRITICAL
    }

    enum QCGarmentStatus {
        DEFECTIVE, REWORKED, REJECTED
    }
}
