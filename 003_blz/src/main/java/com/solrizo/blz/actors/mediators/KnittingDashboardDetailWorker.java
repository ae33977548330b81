package com.solrizo.blz.actors.mediators;

import akka.actor.ActorRef;
import akka.actor.ActorSystem;

import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.actors.dashboards.KnittingDashBoardProtocol;

/**
 * The knitting dashboard's detail (subject knittingDetail): the factory's KnittingDashboardActor
 * (made by a knitting request) sends each of its sections again to all its watchers.
 */
public class KnittingDashboardDetailWorker {

    public static void getDetailList(ActorSystem system, ActorRef mediator, JsonNode msg, String tenant, String factory) {
        system.actorSelection("/user/" + Makers.name("knittingDashboard", tenant, factory)).tell(new KnittingDashBoardProtocol.Initialize(), mediator);
    }
}
