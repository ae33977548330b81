package com.solrizo.blz.actors.mediators;

import com.solrizo.blz.actors.AddTestActor;

import akka.actor.ActorRef;

/**
 * The messages a mediator sends to the watcher actor.
 */
public class WatcherProtocol {

    /** Registers the actor with the watcher under the name. */
    public static Object createRegisterMessage(ActorRef actor, String name) {
        return new AddTestActor(name, actor);
    }
}
