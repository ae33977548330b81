package com.solrizo.blz.actors.mediators;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * A job's update as the dashboard mediator's watchers get it: the job, its stage and place in the
 * flow, and the update (messageType jobUpdate; jobClosed when the job is closed).
 */
public class JobUpdateMsgDirect {
    public final String messageType;
    public final String jobId;
    public final String stage;
    public final int sequence;
    public final JsonNode update;

    public JobUpdateMsgDirect(String messageType, String jobId, String stage, int sequence, JsonNode update) {
        this.messageType = messageType;
        this.jobId = jobId;
        this.stage = stage;
        this.sequence = sequence;
        this.update = update;
    }
}
