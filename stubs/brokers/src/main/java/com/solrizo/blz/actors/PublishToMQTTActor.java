package com.solrizo.blz.actors;

import akka.actor.UntypedActor;
import akka.event.Logging;
import akka.event.LoggingAdapter;

/**
 * Stand-in for the actor that publishes on the MQTT broker of the factory's job apps, which is not
 * to be had here: takes the updates that DatabaseActor tells /user/<tenant>/publisher-<factory>/1
 * (one a job function of a plan) and logs each one it would publish, publishing nothing.
 */
public class PublishToMQTTActor extends UntypedActor {

    private final LoggingAdapter log = Logging.getLogger(getContext().system(), this);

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
    public void onReceive(Object message) {
        if (message instanceof PublishToTopiceWrapper) {
            PublishToTopiceWrapper update = (PublishToTopiceWrapper) message;
            log.info("{} would publish plan {} of {}, job function {}", self().path(), update.planId, update.tenant, update.jobFunction);
        } else {
            unhandled(message);
        }
    }
}
