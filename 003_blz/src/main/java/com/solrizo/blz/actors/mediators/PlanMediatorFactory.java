/*
 * Starts PlanMediatorActor children on request, and each child gets the injected watcher and is
 * named by the CreateChildActor message.
 */
package com.solrizo.blz.actors.mediators;

import akka.actor.ActorRef;
import akka.actor.Props;
import akka.actor.UntypedActor;

import javax.inject.Inject;
import javax.inject.Named;

public class PlanMediatorFactory extends UntypedActor {
    private ActorRef watcherActor;

    @Inject
    public PlanMediatorFactory(@Named("watcherActor") ActorRef watcherActor) {
        this.watcherActor = watcherActor;
    }

    @Override
    public void postStop() {
    }

    @Override
    public void onReceive(Object message) throws Throwable {

        // Messages other than CreateChildActor are ignored here rather than passed to unhandled,
        // so nothing reports them.
        if (message instanceof CreateChildActor){
            CreateChildActor createChildActor = (CreateChildActor) message;
            getContext().actorOf(Props.create(PlanMediatorActor.class, this.watcherActor,createChildActor.getJobUUID(), createChildActor.getPlanUUID()), createChildActor.getName());

        }


    }

}
