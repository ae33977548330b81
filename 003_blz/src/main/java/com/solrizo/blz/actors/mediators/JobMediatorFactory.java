/*
 * Creates job mediators on request. Each CreateChildActor message starts a JobMediatorActor child
 * that gets the injected watcher and services, so the child can load and save its plans itself.
 */
package com.solrizo.blz.actors.mediators;

import akka.actor.ActorRef;
import akka.actor.Props;
import akka.actor.UntypedActor;

import com.solrizo.blz.services.nirmaana.PlanFilterService;
import com.solrizo.blz.services.nirmaana.PlanService;

import javax.inject.Inject;
import javax.inject.Named;

public class JobMediatorFactory extends UntypedActor {
    private ActorRef watcherActor;
    private PlanService planService;
    private PlanFilterService planFilterService;

    @Inject
    public JobMediatorFactory(@Named("watcherActor") ActorRef watcherActor, PlanService planService, PlanFilterService planFilterService) {
        this.watcherActor = watcherActor;
        this.planService = planService;
        this.planFilterService = planFilterService;
    }

    @Override
    public void postStop() {
    }

    @Override
    public void onReceive(Object message) throws Throwable {
        if (message instanceof CreateChildActor) {
            CreateChildActor createChildActor = (CreateChildActor) message;
            String actorId = createChildActor.getUuid();
            String actorName = createChildActor.getName();

            // The message's uuid becomes the job UUID, and its name is both the child's plan UUID
            // argument and its actor name. A name that a child already uses makes actorOf throw.
            getContext().actorOf(Props.create(JobMediatorActor.class, watcherActor, planService, planFilterService, actorId, actorName), actorName);

        } else {
            unhandled(message);
        }
    }
}
