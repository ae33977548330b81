package com.solrizo.blz.actors.mediators;

import akka.actor.ActorRef;
import akka.actor.UntypedActorContext;

import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.data.BlzWorkFlowDB;
import com.solrizo.blz.data.dashboard.DashBoardDAO;

import org.bson.Document;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * The job dashboard (subject dashboard): the factory's job updates (job_update) from the start of
 * the client's day (timeOnClient, epoch milliseconds), depth days back, to its end, summed up by the
 * request's attributes (and workDuration) through DashBoardDAO's pipeline.
 */
public class DashBoardMaker {

    public static void getDashBoard(UntypedActorContext context, ActorRef mediator, JsonNode msg, String tenant, String factory, DashBoardDAO dashBoardDAO) {
        JsonNode request = Makers.request(msg);
        long timeOnClient = request.get("timeOnClient").asLong();
        ZonedDateTime from = dashBoardDAO.getZonedClientDate(timeOnClient, request.path("depth").asInt());
        List<String> attributes = new ArrayList<>();
        request.path("attributes").forEach(attribute -> attributes.add(attribute.asText()));
        List<Document> pipe = dashBoardDAO.getAggregatePipe(attributes, dashBoardDAO.getClientDateString(from, false),
                dashBoardDAO.getClientDateString(dashBoardDAO.getZonedClientDate(timeOnClient, 0), true), factory,
                request.has("workDuration") ? request.get("workDuration").asDouble() : null);
        Makers.reply(context, mediator, request, dashBoardDAO.getCollection(BlzWorkFlowDB.CORE_DB_COLLECTION_JOB_UPDATE).aggregate(pipe).into(new ArrayList<>()));
    }
}
