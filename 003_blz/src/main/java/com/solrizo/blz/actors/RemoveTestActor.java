package com.solrizo.blz.actors;

import akka.actor.ActorRef;

/**
 * Removes an actor from the watcher's list of the topic pattern.
 */
public final class RemoveTestActor {
    public final String topicPattern;
    public final ActorRef actorRef;

    public RemoveTestActor(String topicPattern, ActorRef actorRef) {
        this.topicPattern = topicPattern;
        this.actorRef = actorRef;
    }
}
