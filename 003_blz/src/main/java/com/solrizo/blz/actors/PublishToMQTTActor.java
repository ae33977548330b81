package com.solrizo.blz.actors;

import akka.actor.UntypedActor;

import play.Logger;
import play.libs.Json;

/**
 * Stand-in for the MQTT publisher of the factory's job apps, which is not part of this program:
 * takes the updates that DatabaseActor tells /user/<tenant>/publisher-<factory>/1 (one a job
 * function of a plan) and logs each.
 */
public class PublishToMQTTActor extends UntypedActor {

    private final Logger.ALogger logger = Logger.of(PublishToMQTTActor.class);

    /** the plan of the tenant whose job function's topic is to be published */
    public static final class PublishToTopiceWrapper {
        public final String tenant;
        public final String planId;
        public final String jobFunction;

        public PublishToTopiceWrapper(String tenant, String planId, String jobFunction) {
            this.tenant = tenant;
            this.planId = planId;
            this.jobFunction = jobFunction;
        }
    }

    @Override
    public void onReceive(Object message) throws Throwable {
        if (message instanceof PublishToTopiceWrapper) {
            logger.info("{} received {}", self().path(), Json.toJson(message));
        } else {
            unhandled(message);
        }
    }
}
