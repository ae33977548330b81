package com.solrizo.blz.services.common;

import akka.actor.UntypedActor;
import com.solrizo.blz.data.PlanDAO;
import org.bson.Document;
import play.Logger;

import java.util.ArrayList;

import javax.inject.Inject;

/**
 * The planning actor, at /user/ACTOR_NAME: takes the plan items that the workflow service adds (as
 * BatchPlanUpdate messages) and stores those not stored yet as new plan rows, with empty
 * job-function lists.
 */
public final class PlanningActor extends UntypedActor {

    public static final String ACTOR_NAME = "planningActor";

    private final PlanDAO planDAO;

    @Inject
    public PlanningActor(PlanDAO planDAO) {
        this.planDAO = planDAO;
    }

    @Override
    public void onReceive(Object message) {
        if (message instanceof BatchPlanUpdate) {
            for (Document plan : ((BatchPlanUpdate) message).plans) {
                ArrayList<Document> newRows = planDAO.insertPlanItem(new ArrayList<>(plan.getList("planItems", Document.class)));
                planDAO.updateNewPlanItemsWithInitData(newRows);
                Logger.info("{} added {} plan items", ACTOR_NAME, newRows.size());
            }
        } else {
            unhandled(message);
        }
    }
}
