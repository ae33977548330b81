package com.solrizo.blz.dto;

import java.util.List;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Value;

public interface EmbellishmentDTOs {
    @Value
    @Builder
    class EmbellishmentDetails {
        List<PanelEmbellishmentInfo> panelsWithEmbellishmentInfo;
        /**
         * A single object holds every panel with no embellishment, and one collective status
         * covers them all, unlike the per-panel status on embellished panels.
         */
        PanelsWithoutEmbellishmentInfo panelsWithoutEmbellishmentInfo;
        String fileUploadTime;
        String resourceId;
    }

    @Value
    @Builder
    class PanelEmbellishmentInfo {
        Long panelId;
        String panelLabel;
        int quantity;
        String description;
        String groups;
        List<OperationInfo> operations;
        PanelEmbellishmentWorkStatus status;
    }

    @Value
    @Builder
    class PanelsWithoutEmbellishmentInfo{
        List<String> panels;
        PanelsWithoutEmbellishmentCollectiveStatus status;
    }

    /**
     * OperationInfo class represents information about an operation.
     *
     * This abstract class serves as a base type for different classes
     * that provide details about specific operations, such as sent, 
     * received, or not sent operations. It provides getter methods
     * to access the following information:
     *     - Operation ID (unique identifier of the operation)
     *     - Sequence Number (position of the operation in a sequence)
     *     - Name (name of the operation)
     *     - Code (code associated with the operation)
     *     - Status (current status of the operation, such as received, sent, or not sent)
     **/
    @Getter
    @AllArgsConstructor
    abstract class OperationInfo {
        /**
         * Fields are package-private and set only by the constructor, so the values are fixed once
         * the object is built.
         */
        Long operationId;
        int sequenceNumber;
        String name;
        String code;
        OperationStatus status;
    }

    /**
     * Each subclass fixes its own status in its constructor, so callers cannot pair a subclass
     * with a mismatched OperationStatus.
     */
    @Value
    @EqualsAndHashCode(callSuper = true)
    class SentOperationInfo extends OperationInfo {
        /**
         * Only the send time is carried, since a sent operation has not yet been received.
         */
        String sentTime;

        public SentOperationInfo(Long operationId, int sequenceNumber, String name, String code, String sentTime) {
            super(operationId, sequenceNumber, name, code, OperationStatus.SENT);
            this.sentTime = sentTime;
        }
    }

    @Value
    @EqualsAndHashCode(callSuper = true)
    class ReceivedOperationInfo extends OperationInfo {
        /**
         * A received operation keeps both the send and the receive time of the same operation.
         */
        String sentTime;
        String receivedTime;

        public ReceivedOperationInfo(Long operationId, int sequenceNumber, String name, String code, String sentTime, String receivedTime) {
            super(operationId, sequenceNumber, name, code, OperationStatus.RECEIVED);
            this.sentTime = sentTime;
            this.receivedTime = receivedTime;
        }
    }

    /**
     * Carries no time fields at all; only the base operation data and the NOT_SENT status.
     */
    @Value
    @EqualsAndHashCode(callSuper = true)
    class NotSentOperationInfo extends OperationInfo {
        public NotSentOperationInfo(Long operationId, int sequenceNumber, String name, String code) {
            super(operationId, sequenceNumber, name, code, OperationStatus.NOT_SENT);
        }
    }

    enum OperationStatus {
        SENT,
        RECEIVED,
        NOT_SENT
    }

    enum PanelEmbellishmentWorkStatus {
        COMPLETE,
        NOT_COMPLETE
    }

    enum PanelsWithoutEmbellishmentCollectiveStatus{
        DONE,
        NOT_DONE
    }

    /**
     * Holds only SENT and RECEIVED, unlike OperationStatus, so NOT_SENT cannot be given where this
     * type is expected.
     */
    enum CompleteOperationType {
        SENT,
        RECEIVED
    }
}
