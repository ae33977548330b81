package com.solrizo.blz.actors.managers;

import akka.actor.ActorRef;
import akka.actor.UntypedActor;

import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.actors.AddTestActor;
import com.solrizo.blz.services.nirmaana.ActivityService;
import com.solrizo.blz.services.nirmaana.PlanService;

import play.Logger;

/**
 * A registered encoding station (a RequestRegistration of plan "Encoding"), a child of the job
 * manager named by its path: registered with the watcher; each activity update routed to it
 * afterwards ({tenant, factory, plan, event-data}) is saved by the activity service.
 */
public class EncodingActor extends UntypedActor {

    Logger.ALogger logger = Logger.of(EncodingActor.class);

    private final ActorRef watcherActor;
    private final JsonNode registration;
    private final PlanService planService;
    private final ActivityService activityService;

    public EncodingActor(ActorRef watcherActor, JsonNode registration, PlanService planService, ActivityService activityService) {
        this.watcherActor = watcherActor;
        this.registration = registration;
        this.planService = planService;
        this.activityService = activityService;
    }

    @Override
    public void preStart() {
        watcherActor.tell(new AddTestActor(registration.get("path").textValue(), self()), self());
    }

    @Override
    public void onReceive(Object message) {
        if (message == registration) {
            logger.info("encoding station {} registered", self().path().name());
        } else if (message instanceof JsonNode) {
            logger.info("encoding {}: {}", self().path().name(), activityService.updateActivity((JsonNode) message).getUpdateStatusMessage());
        } else {
            unhandled(message);
        }
    }
}
