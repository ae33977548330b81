package com.solrizo.blz.actors.mediators;

import akka.actor.ActorRef;
import akka.actor.UntypedActorContext;

import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.actors.dashboards.CutBankFlowActor;
import com.solrizo.blz.actors.dashboards.StartSubscription;
import com.solrizo.blz.data.dashboard.CutBankFlowDAO;

/**
 * A widget's cut bank of a job (subject cutBankFlow: jobId, widgetId, event_id, percentage,
 * scheme, filters, subscribe): one CutBankFlowActor a job and widget takes the client's
 * subscription (or its end) and pushes the bank again on each event of the job.
 */
public class CutBankFlowMaker {

    public static void getCutBankFlowSummary(UntypedActorContext context, ActorRef mediator, JsonNode msg, String tenant, String factory, CutBankFlowDAO cutBankFlowDAO) {
        JsonNode request = Makers.request(msg);
        String topic = Makers.name("cutBankFlow", request.get("jobId").asText(), request.path("widgetId").asText());
        Makers.toChild(context, topic, CutBankFlowActor.class, () -> new CutBankFlowActor(cutBankFlowDAO, topic, request), request,
                new StartSubscription(), true);
    }
}
