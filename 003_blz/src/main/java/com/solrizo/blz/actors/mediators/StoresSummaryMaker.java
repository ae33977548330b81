package com.solrizo.blz.actors.mediators;

import akka.actor.ActorRef;
import akka.actor.UntypedActorContext;

import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.actors.dashboards.StoresSummaryActor;
import com.solrizo.blz.data.dashboard.StoresSummaryDAO;

/**
 * A plan's stores summary (subject storeSummary: projectId, planId, plan, job, nodeId, preds,
 * status): one StoresSummaryActor a plan answers its watchers and pushes again on each event.
 */
public class StoresSummaryMaker {

    public static void getSummary(UntypedActorContext context, ActorRef mediator, JsonNode msg, String tenant, String factory, StoresSummaryDAO storesSummaryDAO) {
        JsonNode request = Makers.request(msg);
        String topic = Makers.name("storeSummary", request.get("projectId").asText(), request.get("planId").asText());
        Makers.toChild(context, topic, StoresSummaryActor.class, () -> new StoresSummaryActor(null, null, storesSummaryDAO, topic, request),
                request, request, true);
    }
}
