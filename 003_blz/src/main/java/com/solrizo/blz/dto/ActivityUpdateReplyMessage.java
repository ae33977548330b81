/*
 * Reply sent back after an activity update. The constructor fills in the type and job fields.
 * epfNo and totalEtDuration stay null until ActivityUpdateStatus subclasses that carry them set
 * them.
 */
package com.solrizo.blz.dto;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.annotation.JsonNaming;
import java.time.Duration;
import javax.annotation.Nullable;

@JsonNaming(PropertyNamingStrategy.SnakeCaseStrategy.class)
public class ActivityUpdateReplyMessage {
    public ActivityUpdateReplyMessage(String type, String jobId, String jobFunction, String jobStatus) {
        this.type = type;
        this.jobId = jobId;
        this.jobFunction = jobFunction;
        this.jobStatus = jobStatus;
    }

    public String type;

    @JsonProperty("jobID")
    public String jobId;

    public String jobFunction;
    public String jobStatus;
    public String topic;
    @Nullable public String epfNo;
    public Duration totalEtDuration;

}
