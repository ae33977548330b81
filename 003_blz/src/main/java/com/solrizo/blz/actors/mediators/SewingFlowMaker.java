package com.solrizo.blz.actors.mediators;

import akka.actor.ActorRef;
import akka.actor.Props;
import akka.actor.UntypedActorContext;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.solrizo.blz.actors.dashboards.SewingFlowActor;
import com.solrizo.blz.data.dashboard.SewingFlowDAO;

/**
 * The sewing flow (subject sewingFlow: timeZone): a SewingFlowActor of the client's own pushes,
 * at each tick of the client's clock, the planned output, the sewing and QC output, rates and
 * defect rate, and the output by style and colour.
 */
public class SewingFlowMaker {

    public static void getSewingFlowSummary(UntypedActorContext context, ActorRef mediator, JsonNode msg, String tenant, String factory, SewingFlowDAO sewingFlowDAO) {
        JsonNode request = Makers.request(msg);
        context.actorOf(Props.create(SewingFlowActor.class, () -> new SewingFlowActor(sewingFlowDAO, "sewingFlow", request)))
                .tell(TextNode.valueOf(request.path("timeZone").asText()), context.sender());
    }
}
