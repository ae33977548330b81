/*
 * Defines the JSON shapes exchanged for a checklist. Requests carry items that Jackson builds as
 * defective or non-defective subtypes, chosen by each item's status property. Responses describe a
 * job whose checklist is either submitted or not submitted. The request constructor derives an
 * id-and-status list from the polymorphic items and drops the defect counts. Response subtypes fix
 * their SubmissionStatus in their constructors, and Lombok-generated constructors reject null for
 * fields marked @NonNull.
 */
package com.solrizo.blz.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.solrizo.blz.models.cpi.CPIChecklistItemStatus;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.ToString;

import java.util.List;
import java.util.stream.Collectors;

public interface CPIChecklistDTOs {
    // Incoming from FE
    @Getter
    @ToString
    class ChecklistSubmissionRequest {
        public String jobId;
        List<ChecklistItemRequest> items;
        public String userId;
        public String userJobCardId;
        public boolean defectsFound;
        public String remarks;
        /** the items as the service stores them: each item's id and status */
        public List<ChecklistItemSubmission> itemSubmissions;

        @JsonCreator
        ChecklistSubmissionRequest(
          @JsonProperty("jobId") @NonNull String jobId,
          @JsonProperty("items") @NonNull List<ChecklistItemRequest> items
        ) {
            this.jobId = jobId;
            this.items = items;
            // Built at construction so it exists as soon as the request is deserialized. A
            // DefectiveItemRequest with itemDefinitionId 7 and count 3 becomes
            // ChecklistItemSubmission(7, DEFECTIVE), and the count is not carried over.
            this.itemSubmissions = items.stream()
              .map(item -> new ChecklistItemSubmission(item.getItemDefinitionId(), item.getStatus()))
              .collect(Collectors.toList());
        }
    }
    @AllArgsConstructor
    @Getter
    class ChecklistItemSubmission {
        public Long itemId;
        public CPIChecklistItemStatus status;
    }
    // The "status" property selects the concrete request type
    @JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "status")
    @JsonSubTypes({
      // A status of "DEFECTIVE" yields DefectiveItemRequest, whose constructor sets status to
      // DEFECTIVE itself, so the field matches the chosen subtype. A status value not listed here
      // fails deserialization.
      @JsonSubTypes.Type(value = DefectiveItemRequest.class, name = "DEFECTIVE"),
      @JsonSubTypes.Type(value = NonDefectiveItemRequest.class, name = "NON_DEFECTIVE")
    })
    @AllArgsConstructor
    @Getter
    public abstract static class ChecklistItemRequest {
        private Long itemDefinitionId;
        private CPIChecklistItemStatus status;
    }
    @Getter
    @ToString
    class DefectiveItemRequest extends ChecklistItemRequest {
        /**
         * Required for defective items: a null or absent count makes the constructor throw
         * NullPointerException.
         */
        Integer count;
        @JsonCreator
        public DefectiveItemRequest(@NonNull @JsonProperty("count") Integer count, @NonNull @JsonProperty("itemDefinitionId") Long itemDefinitionId) {
            super(itemDefinitionId, CPIChecklistItemStatus.DEFECTIVE);
            this.count = count;
        }
    }
    @Getter
    @ToString
    class NonDefectiveItemRequest extends ChecklistItemRequest {
        @JsonCreator
        public NonDefectiveItemRequest(@NonNull @JsonProperty("itemDefinitionId") Long itemDefinitionId) {
            super(itemDefinitionId, CPIChecklistItemStatus.NON_DEFECTIVE);
        }
    }

    // Outgoing to FE
    enum SubmissionStatus {
        SUBMITTED,
        NOT_SUBMITTED
    }
    /**
     * The status is set only by the subclass constructors, so each response subtype carries a
     * fixed SUBMITTED or NOT_SUBMITTED value. The checklist itself (categories and the job's
     * submission) is answered in the fields below.
     */
    @NoArgsConstructor
    @Getter
    class ChecklistResponse {
        SubmissionStatus status;
        /**
         * The subclasses call this to fix their status; the no-argument constructor leaves status
         * null.
         */
        ChecklistResponse(SubmissionStatus status) {
            this.status = status;
        }
        public List<CategoryInfo> categories;
        public UserDetails userDetails;
        public boolean defectsFound;
        public List<ChecklistItemSubmission> itemSubmissions;
    }
    @AllArgsConstructor
    @Getter
    class CategoryInfo {
        Long id;
        String title;
        List<ItemInfo> items;
    }
    @AllArgsConstructor
    @Getter
    class ItemInfo {
        Long id;
        String title;
        String description;
    }
    @AllArgsConstructor
    @Getter
    class UserDetails {
        String userId;
        String userJobCardId;
    }
    @Getter
    class SubmittedResponse extends ChecklistResponse {
        @NonNull List<SubmittedCategoryInfo> categoriesInfo;
        public SubmittedResponse(List<SubmittedCategoryInfo> categoriesInfo) {
            super(SubmissionStatus.SUBMITTED);
            this.categoriesInfo = categoriesInfo;
        }
    }
    @AllArgsConstructor
    @Getter
    class SubmittedCategoryInfo {
        @NonNull String title;
        @NonNull List<SubmittedItemInfo> itemsInfo;
    }
    @AllArgsConstructor
    @Getter
    abstract class SubmittedItemInfo {
        /**
         * The generated constructor null-checks all three fields, so a subclass passing a null
         * title or code throws NullPointerException.
         */
        @NonNull String title;
        @NonNull String code;
        @NonNull CPIChecklistItemStatus status;
    }
    @Getter
    class SubmittedDefectiveChecklistItem extends SubmittedItemInfo {
        @NonNull Integer count;
        /**
         * The int parameter is boxed, so the non-null count field can never be null through this
         * constructor.
         */
        public SubmittedDefectiveChecklistItem(String title, String code, int count) {
            super(title, code, CPIChecklistItemStatus.DEFECTIVE);
            this.count = count;
        }
    }
    @Getter
    class SubmittedNonDefectiveChecklistItem extends SubmittedItemInfo {
        public SubmittedNonDefectiveChecklistItem(String title, String code) {
            super(title, code, CPIChecklistItemStatus.NON_DEFECTIVE);
        }
    }

    @Getter
    class NotSubmittedResponse extends ChecklistResponse {
        @NonNull List<NotSubmittedCategoryInfo> categoriesInfo;
        public NotSubmittedResponse(List<NotSubmittedCategoryInfo> categoriesInfo) {
            super(SubmissionStatus.NOT_SUBMITTED);
            this.categoriesInfo = categoriesInfo;
        }
    }
    @AllArgsConstructor
    @Getter
    class NotSubmittedCategoryInfo {
        @NonNull String title;
        @NonNull List<NotSubmittedItemInfo> itemsInfo;
    }
    @AllArgsConstructor
    @Getter
    class NotSubmittedItemInfo {
        /**
         * The generated constructor rejects null in any of these fields. itemDefinitionId uses the
         * same name as the id in the item requests.
         */
        @NonNull Long itemDefinitionId;
        @NonNull String title;
        @NonNull String code;
    }
}
