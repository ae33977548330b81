package com.solrizo.blz.actors.mediators;

import akka.actor.ActorRef;
import akka.actor.UntypedActorContext;

import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.actors.dashboards.CutTableActor;
import com.solrizo.blz.actors.dashboards.StartSubscription;
import com.solrizo.blz.data.dashboard.CutTableDAO;

/**
 * A page of a job's cut table (subject cutTable: jobId, widgetId, event_id, page, pageSize;
 * subscribe, with scheme and percentage, for another page): one CutTableActor a job and widget
 * answers its watchers and pushes again on each event of the job.
 */
public class CutTableDetailMaker {

    public static void getDetails(UntypedActorContext context, ActorRef mediator, JsonNode msg, String tenant, String factory, CutTableDAO cutTableDAO) {
        JsonNode request = Makers.request(msg);
        String topic = Makers.name("cutTable", request.get("jobId").asText(), request.path("widgetId").asText());
        Makers.toChild(context, topic, CutTableActor.class, () -> new CutTableActor(cutTableDAO, topic, request), request,
                new StartSubscription(), true);
    }
}
