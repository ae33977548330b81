package com.solrizo.blz.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.solrizo.blz.models.cpi.CPIChecklistItemStatus;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

import java.util.List;

/**
 * The nested types are implicitly public and static because they are declared in an interface.
 */
public interface CPIChecklistDTOs {
    // Incoming from FE
    @Getter
    @ToString
    class ChecklistSubmissionRequest {
        String jobId;
        List<ChecklistItemRequest> items;

        @JsonCreator
        ChecklistSubmissionRequest(
          @JsonProperty @NonNull String jobId,
          @JsonProperty @NonNull List<ChecklistItemRequest> items
        ) {
            this.jobId = jobId;
            this.items = items;
        }
    }
    // The "status" property selects the concrete request type
    @JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "status")
    @JsonSubTypes({
      // These names match the CPIChecklistItemStatus constant names, so the incoming "status"
      // value and the status the subtype constructor fixes always agree.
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
        Integer count;
        @JsonCreator
        public DefectiveItemRequest(@NonNull @JsonProperty Integer count, @NonNull @JsonProperty Long itemDefinitionId) {
            super(itemDefinitionId, CPIChecklistItemStatus.DEFECTIVE);
            this.count = count;
        }
    }
    @Getter
    @ToString
    class NonDefectiveItemRequest extends ChecklistItemRequest {
        @JsonCreator
        public NonDefectiveItemRequest(@NonNull @JsonProperty Long itemDefinitionId) {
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
     * fixed SUBMITTED or NOT_SUBMITTED value.
     */
    @AllArgsConstructor
    @Getter
    abstract class ChecklistResponse {
        SubmissionStatus status;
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
        @NonNull String title;
        @NonNull String code;
        @NonNull CPIChecklistItemStatus status;
    }
    @Getter
    class SubmittedDefectiveChecklistItem extends SubmittedItemInfo {
        @NonNull Integer count;
        /**
         * The count is a primitive int that gets boxed, so it can never be null here.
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
    /**
     * Unlike the submitted items, this carries the itemDefinitionId, which a later submission
     * sends back for each item.
     */
    @AllArgsConstructor
    @Getter
    class NotSubmittedItemInfo {
        @NonNull Long itemDefinitionId;
        @NonNull String title;
        @NonNull String code;
    }
}
