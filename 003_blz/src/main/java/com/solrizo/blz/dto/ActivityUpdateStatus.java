/*
 * Represents a job update's status and turns it into an ActivityUpdateReplyMessage. Each subclass
 * override calls super first and then sets its own field on the returned reply, so UpdateForMember
 * adds the epf number and ETAddActivityStatus also adds the total ET duration. Lombok generates
 * the accessors, the constructors and equality that includes parent fields; the no-argument
 * constructors are private.
 */
package com.solrizo.blz.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.annotation.JsonNaming;
import java.time.Duration;
import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@JsonNaming(PropertyNamingStrategy.SnakeCaseStrategy.class)
public class ActivityUpdateStatus {

    @JsonProperty(value = "jobID")
    private String jobId;
    private String status;
    private String jobFunction;
    /** a saved activity's message (the count of documents written: "ID: 1") */
    private String msg;
    /** whether an update of activities (or a task) went through, and what it said */
    private Boolean updateStatus;
    private String updateStatusMessage;
    /** the plan of an activity update, and the indexes of its last saved and its failed event (-1: none) */
    private String tenant;
    private String factory;
    private String plan;
    private int lastSucessfulEvent = -1;
    private int lastErroredEvent = -1;
    /** the activity of a task's update that the job manager publishes, and its data ("" for none) */
    @JsonIgnore
    private String activity;
    @JsonIgnore
    public String data;

    public ActivityUpdateStatus(String jobId, String status, String jobFunction) {
        this.jobId = jobId;
        this.status = status;
        this.jobFunction = jobFunction;
    }

    public ActivityUpdateStatus(String status, String msg) {
        this.status = status;
        this.msg = msg;
    }

    public ActivityUpdateStatus(boolean updateStatus, String updateStatusMessage) {
        this.updateStatus = updateStatus;
        this.updateStatusMessage = updateStatusMessage;
    }

    public ActivityUpdateStatus(boolean updateStatus) {
        this(updateStatus, "");
    }

    @Data
    @AllArgsConstructor
    @NoArgsConstructor(access = AccessLevel.PRIVATE)
    @EqualsAndHashCode(callSuper = true)
    @JsonNaming(PropertyNamingStrategy.SnakeCaseStrategy.class)
    public static class UpdateForMember extends ActivityUpdateStatus {
        @JsonProperty("epfno")
        private String epfNo;

        @Override
        public ActivityUpdateReplyMessage toActivityUpdateReplyMessage(String topic) {
            ActivityUpdateReplyMessage reply = super.toActivityUpdateReplyMessage(topic);
            reply.epfNo = epfNo;
            return reply;
        }
    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    @JsonNaming(PropertyNamingStrategy.SnakeCaseStrategy.class)
    public static class ETAddActivityStatus extends UpdateForMember {
        private Duration totalEtDuration;

        /**
         * Builds through the parent's private no-argument constructor and setters, because
         * UpdateForMember's all-args constructor takes no duration.
         */
        public ETAddActivityStatus(String jobId, String status, String jobFunction, String epfNo, Duration totalEtDuration) {
            this.setJobId(jobId);
            this.setStatus(status);
            this.setJobFunction(jobFunction);
            this.setEpfNo(epfNo);
            this.totalEtDuration = totalEtDuration;
        }

        @Override
        public ActivityUpdateReplyMessage toActivityUpdateReplyMessage(String topic) {
            ActivityUpdateReplyMessage reply = super.toActivityUpdateReplyMessage(topic);
            reply.totalEtDuration = totalEtDuration;
            return reply;
        }
    }

    /**
     * The reply type is always activityResponse, this object's status becomes the reply's job
     * status, and the reply goes to the topic.
     */
    public ActivityUpdateReplyMessage toActivityUpdateReplyMessage(String topic) {
        ActivityUpdateReplyMessage message = new ActivityUpdateReplyMessage("activityResponse",
                this.getJobId(), this.getJobFunction(), this.getStatus());
        message.topic = topic;
        return message;
    }
}
