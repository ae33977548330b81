package com.solrizo.blz.actors;

import akka.actor.ActorRef;

/**
 * Registers an actor with the watcher under the topic pattern it subscribed to.
 */
public final class AddTestActor {
    public final String topicPattern;
    public final ActorRef actorRef;

    public AddTestActor(String topicPattern, ActorRef actorRef) {
        this.topicPattern = topicPattern;
        this.actorRef = actorRef;
    }
}
