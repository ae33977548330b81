package com.solrizo.blz.actors.mediators;

import akka.actor.ActorRef;
import akka.actor.UntypedActorContext;

import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.actors.dashboards.StoresSummaryActor;
import com.solrizo.blz.data.dashboard.StoresSummaryDAO;

/**
 * The stores' flow of a plan (subject summaryList: projectId, planId, plan, job, nodeId, preds,
 * status): its nodes with their jobs, as StoresSummaryDAO's flow updates give them.
 */
public class StoreSummaryListMaker {

    public static void getSummaryList(UntypedActorContext context, ActorRef mediator, JsonNode msg, String tenant, String factory, StoresSummaryDAO storesSummaryDAO) {
        JsonNode request = Makers.request(msg);
        Makers.reply(context, mediator, request, storesSummaryDAO.getFlowUpdates(request.get("projectId").asText(), request.get("planId").asText(),
                request.get("plan"), request.get("job"), request.path("nodeId").asText(null), StoresSummaryActor.preds(request),
                request.path("status").asText(null)));
    }
}
