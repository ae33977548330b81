package com.solrizo.blz.actors;

import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.dto.ActivityUpdateStatus;

import java.time.Instant;

/**
 * The job manager's answer to a message it handled: the outcome's status, with the message's data
 * and the time it was made.
 */
public class StartEvent {
    public final ActivityUpdateStatus status;
    public final JsonNode data;
    public final Instant created;
    public final boolean retry;

    public StartEvent(ActivityUpdateStatus status, JsonNode data, Instant created, boolean retry) {
        this.status = status;
        this.data = data;
        this.created = created;
        this.retry = retry;
    }
}
