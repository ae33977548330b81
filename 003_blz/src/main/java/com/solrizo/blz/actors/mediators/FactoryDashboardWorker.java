package com.solrizo.blz.actors.mediators;

import akka.actor.ActorRef;
import akka.actor.ActorSystem;

import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.actors.dashboards.FactoryDashboardActor;
import com.solrizo.blz.actors.dashboards.QueryTopicActor;
import com.solrizo.blz.data.ConfDAO;
import com.solrizo.blz.data.dashboard.FactoryDashboardDAO;
import com.solrizo.blz.services.nirmaana.CalendarService;

/**
 * The factory dashboard (subject factory), read from the factory's own Mongo that the request names
 * (url, dbName): a query of its tables (topic, filter, params, aggregation) goes to the factory's
 * QueryTopicActor, anything else to its FactoryDashboardActor. Both answer the mediator, which
 * hands the answer to all its watchers.
 */
public class FactoryDashboardWorker {

    public static void getDashBoard(ActorSystem system, ActorRef mediator, JsonNode msg, String tenant, String factory,
                                    FactoryDashboardDAO factoryDashboardDAO, CalendarService calendarService, ConfDAO confDAO) {
        JsonNode request = Makers.request(msg);
        if (request.has("topic")) {
            Makers.systemActor(system, Makers.name("factoryQuery", tenant, factory), QueryTopicActor.class,
                    () -> new QueryTopicActor(factoryDashboardDAO, tenant, factory)).tell(request, mediator);
        } else {
            Makers.systemActor(system, Makers.name("factoryDashboard", tenant, factory), FactoryDashboardActor.class,
                    () -> new FactoryDashboardActor(factoryDashboardDAO, "factory", request)).tell(request, mediator);
        }
    }
}
