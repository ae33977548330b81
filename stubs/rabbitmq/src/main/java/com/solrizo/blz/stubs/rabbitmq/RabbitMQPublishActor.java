package com.solrizo.blz.stubs.rabbitmq;

import akka.actor.UntypedActor;
import akka.event.Logging;
import akka.event.LoggingAdapter;

/**
 * Stand-in for the actor that publishes on a RabbitMQ broker, which is not to be had here: takes
 * the messages (JSON text) sent to <akka.path>RabbitMQPublishActor and logs each one it would
 * publish, publishing nothing.
 */
public class RabbitMQPublishActor extends UntypedActor {

    public static final String NAME = "RabbitMQPublishActor";

    private final LoggingAdapter log = Logging.getLogger(getContext().system(), this);

    @Override
    public void onReceive(Object message) {
        if (message instanceof String) {
            log.info("{} would publish {}", NAME, message);
        } else {
            unhandled(message);
        }
    }
}
