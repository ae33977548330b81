/*
 * Mediates one plan filter: it keeps the watcher and a selection of its job mediator under
 * /user/jobDispatcherActor, and it accepts only creation events, without acting on them.
 */
package com.solrizo.blz.actors.mediators;

import akka.actor.ActorRef;
import akka.actor.ActorSelection;
import akka.actor.UntypedActor;

import javax.inject.Inject;
import javax.inject.Named;

public class PlanMediatorActor extends UntypedActor {
    private ActorRef watcherActor;
    ActorSelection jobMediatorActorSelection;

    @Inject
    public PlanMediatorActor(@Named("watcherActor") ActorRef watcherActor, String inPlanFilterUUID, String inJobUUID) {
        this.watcherActor = watcherActor;
        // An ActorSelection is resolved when messages are sent, so the target does not have to
        // exist yet.
        this.jobMediatorActorSelection = getContext().actorSelection("/user/jobDispatcherActor/"+inJobUUID);
    }

    @Override
    public void postStop() {
    }

    @Override
    public void onReceive(Object message) throws Exception {
        if (message.equals(Constants.EVENT_CREATE)) {

        } else {
            unhandled(message);
        }
    }

}
