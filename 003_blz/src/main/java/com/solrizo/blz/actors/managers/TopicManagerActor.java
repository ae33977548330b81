/*
 * An actor that does nothing with the messages it receives and, once stopped, tells the injected
 * watcher actor a TOPICSTOPPED string carrying its own reference.
 */
package com.solrizo.blz.actors.managers;

import akka.actor.ActorRef;
import akka.actor.UntypedActor;

import javax.inject.Inject;
import javax.inject.Named;

public class TopicManagerActor extends UntypedActor {

    private ActorRef watcherActor;

    @Inject
    public TopicManagerActor(@Named("watcherActor") ActorRef watcherActor) {
        this.watcherActor = watcherActor;
    }

    @Override
    public void postStop() {
        watcherActor.tell("TOPICSTOPPED," + self(), self());
    }

    @Override
    public void onReceive(Object message) throws Throwable {

    }
}
