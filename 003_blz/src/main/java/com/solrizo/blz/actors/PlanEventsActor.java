package com.solrizo.blz.actors;

import akka.actor.UntypedActor;

import com.solrizo.blz.services.nirmaana.Events;
import com.solrizo.blz.services.nirmaana.WorkflowEvent;

import play.Logger;
import play.libs.Json;

/**
 * Stand-in for the receivers of the plan changes and of the workflows to start, which are not part
 * of this program: takes what PlanService sends to /user/planService, /user/jobMediator,
 * /user/jobQueueService and /user/workflowMediator (the Events messages and WorkflowEvents) and what
 * the workflow coordinator sends to /user/jobactor (WorkflowMessages, JobMessages), and logs each,
 * by the name it was sent to, with its content.
 */
public class PlanEventsActor extends UntypedActor {

    private final Logger.ALogger logger = Logger.of(PlanEventsActor.class);

    @Override
    public void onReceive(Object message) throws Throwable {
        Class<?> kind = message.getClass().getEnclosingClass();
        if (message instanceof WorkflowEvent || kind == Events.class || kind == WorkflowMessages.class || kind == JobMessages.class) {
            logger.info("{} received {}: {}", self().path().name(), message.getClass().getSimpleName(), Json.toJson(message));
        } else {
            unhandled(message);
        }
    }
}
