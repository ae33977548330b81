package com.solrizo.blz.actors;

import akka.actor.UntypedActor;

import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.data.PlanDAO;

import javax.inject.Inject;

import play.Logger;
import play.libs.Json;

/**
 * Takes the plan requests sent to it as JSON text ({data, myMessage, class}): a "REPLAN REQUEST"
 * replans every row of the plan data.planId (each row becomes Replanned and keeps its status
 * before under "replan").
 */
public class PlanMergeActor extends UntypedActor {

    public static final String NAME = "PlanMergeActor";

    private final PlanDAO planDAO;

    @Inject
    public PlanMergeActor(PlanDAO planDAO) {
        this.planDAO = planDAO;
    }

    @Override
    public void onReceive(Object message) throws Throwable {
        JsonNode request = message instanceof String ? Json.parse((String) message) : null;
        if (request != null && "REPLAN REQUEST".equals(request.path("myMessage").asText())) {
            String planId = request.path("data").path("planId").asText();
            int rows = planDAO.updateReplanInPlanRows(Json.newObject(), planId, null, null, null).size();
            Logger.info("{}: plan {} replanned, {} rows", NAME, planId, rows);
        } else {
            unhandled(message);
        }
    }
}
