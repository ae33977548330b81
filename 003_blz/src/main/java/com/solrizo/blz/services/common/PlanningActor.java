package com.solrizo.blz.services.common;

/**
 * The planning actor, which takes the plan items that the workflow service adds (as
 * BatchPlanUpdate messages) at /user/ACTOR_NAME. No actor of that name is started yet, so those
 * messages go to the dead letters.
 */
public final class PlanningActor {

    private PlanningActor() {
    }

    public static final String ACTOR_NAME = "planningActor";
}
