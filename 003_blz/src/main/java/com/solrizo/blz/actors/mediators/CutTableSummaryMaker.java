package com.solrizo.blz.actors.mediators;

import akka.actor.ActorRef;
import akka.actor.UntypedActorContext;

import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.data.dashboard.CutTableDAO;

import org.bson.Document;

import java.util.ArrayList;
import java.util.List;

/**
 * The cut tables of jobs in sum (subject cutTableSummary: jobIds, widgetId, event_id): each job's
 * rows, bundles, pieces and pages, without its rows.
 */
public class CutTableSummaryMaker {

    public static void getSummaryList(UntypedActorContext context, ActorRef mediator, JsonNode msg, String tenant, String factory, CutTableDAO cutTableDAO) {
        JsonNode request = Makers.request(msg);
        List<Document> summaries = new ArrayList<>();
        request.path("jobIds").forEach(jobId -> {
            Document summary = cutTableDAO.getEventUpdate(request.path("event_id").asText(null), jobId.asText(), request.path("widgetId").asText(null), null,
                    request.has("pageSize") ? request.get("pageSize").asDouble() : null);
            summary.remove("rows");
            summaries.add(summary);
        });
        Makers.reply(context, mediator, request, summaries);
    }
}
