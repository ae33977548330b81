package com.solrizo.blz.actors;

import akka.actor.UntypedActor;

import com.solrizo.blz.services.nirmaana.Events;
import com.solrizo.blz.services.nirmaana.WorkflowEvent;

import play.Logger;
import play.libs.Json;

/**
 * Stand-in for the receivers of the plan changes, which are not part of this program: takes what
 * PlanService sends to /user/planService, /user/jobMediator, /user/jobQueueService and
 * /user/workflowMediator (the Events messages and WorkflowEvents) and logs each, by the name it was
 * sent to, with its content.
 */
public class PlanEventsActor extends UntypedActor {

    private final Logger.ALogger logger = Logger.of(PlanEventsActor.class);

    @Override
    public void onReceive(Object message) throws Throwable {
        if (message instanceof WorkflowEvent || message.getClass().getEnclosingClass() == Events.class) {
            logger.info("{} received {}: {}", self().path().name(), message.getClass().getSimpleName(), Json.toJson(message));
        } else {
            unhandled(message);
        }
    }
}
