package com.solrizo.blz.actors.mediators;

import akka.actor.ActorRef;
import akka.actor.UntypedActorContext;

import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.actors.dashboards.SimpleQueryTopicActor;
import com.solrizo.blz.data.dashboard.SimpleDashboardDAO;

/**
 * The simple (embellishment) dashboard (subject simpleDashboard: topic, table, filters, params):
 * the factory's SimpleQueryTopicActor answers the client's query and keeps it for the events.
 */
public class SimpleDashboardWorker {

    public static void getDashBoard(UntypedActorContext context, ActorRef mediator, JsonNode msg, String tenant, String factory, SimpleDashboardDAO simpleDashboardDAO) {
        JsonNode request = Makers.request(msg);
        Makers.toChild(context, "simpleDashboard", SimpleQueryTopicActor.class, () -> new SimpleQueryTopicActor(simpleDashboardDAO, tenant, factory),
                request, request, true);
    }
}
