package com.solrizo.blz.actors.mediators;

import akka.actor.ActorRef;
import akka.actor.UntypedActor;

/**
 * Carries one message to the dashboard mediator's watchers: hands it to the mediator, which sends
 * it to each of them, and stops.
 */
public class GenericWatcherActor extends UntypedActor {
    private final Object message;
    private final ActorRef mediator;

    public GenericWatcherActor(Object message, ActorRef mediator) {
        this.message = message;
        this.mediator = mediator;
    }

    @Override
    public void preStart() {
        mediator.tell(message, self());
        getContext().stop(self());
    }

    @Override
    public void onReceive(Object message) {
        unhandled(message);
    }
}
