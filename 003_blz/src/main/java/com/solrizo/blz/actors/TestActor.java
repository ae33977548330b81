/*
 * Declares an Akka actor created through injection with the reference bound under the name
 * "watcherActor" plus a tenant and factory string, and keeps the watcher reference in a field.
 */
package com.solrizo.blz.actors;

import akka.actor.ActorRef;
import akka.actor.UntypedActor;

import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;

public class TestActor extends UntypedActor {

    private ActorRef watcherActor;
    private Set<ActorRef> watchers;

    @Inject
    public TestActor(@Named("watcherActor")ActorRef watcherActor, String tenant, String factory) {
        this.watcherActor = watcherActor;
    }
    @Override
    public void postStop() {
    }

    @Override
    public void onReceive(Object message) throws Exception {
    }
}
