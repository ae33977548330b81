package com.solrizo.blz.actors.mediators;

import akka.actor.ActorRef;
import akka.actor.UntypedActorContext;

import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.data.dashboard.TaskProgressDAO;

/**
 * The progress of a task (subject taskProgress): its nodes' progress for the user (userId), the
 * task (dqName) and the jobs of the filter, as TaskProgressDAO computes it.
 */
public class TaskProgressMaker {

    public static void getProgressSummary(UntypedActorContext context, ActorRef mediator, JsonNode msg, String tenant, String factory, TaskProgressDAO taskProgressDAO) {
        JsonNode request = Makers.request(msg);
        Makers.reply(context, mediator, request, taskProgressDAO.getProgressInit(request.path("userId").asText(null),
                request.path("dqName").asText(null), request.get("filter")));
    }
}
