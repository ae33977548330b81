package com.solrizo.blz.actors;

import akka.actor.UntypedActor;

import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.controllers.Messages;
import com.solrizo.blz.services.nirmaana.WFHeplperService;

import javax.inject.Inject;

import play.libs.Json;

/**
 * Takes the workflow notices sent to it as JSON text ({data, myMessage, class}): a
 * NOTIFY_JOB_STATE_CHANGE gives every row of the job's plan (data.planId) the job's new state
 * (data.status).
 */
public class WFHelperActor extends UntypedActor {

    public static final String NAME = "WFHelperActor";

    private final WFHeplperService wfHeplperService;

    @Inject
    public WFHelperActor(WFHeplperService wfHeplperService) {
        this.wfHeplperService = wfHeplperService;
    }

    @Override
    public void onReceive(Object message) throws Throwable {
        JsonNode notice = message instanceof String ? Json.parse((String) message) : null;
        if (notice != null && Messages.NOTIFY_JOB_STATE_CHANGE.toString().equals(notice.path("myMessage").asText())) {
            wfHeplperService.changePlanStatus(notice.path("data").path("planId").asText(), notice.path("data").path("status").asText());
        } else {
            unhandled(message);
        }
    }
}
