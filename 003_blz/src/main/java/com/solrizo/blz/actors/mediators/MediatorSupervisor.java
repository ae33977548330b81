package com.solrizo.blz.actors.mediators;

import akka.actor.ActorRef;
import akka.actor.Props;
import akka.actor.UntypedActor;

import com.solrizo.blz.services.common.SessionPlanService;
import com.solrizo.blz.services.nirmaana.PlanFilterService;
import com.solrizo.blz.services.nirmaana.PlanService;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * The parent of the job and session-plan mediators, at /user/Supervisor, where the timers and the
 * admin updates select them: a CreateChildActor with a job UUID starts the JobMediatorActor of the
 * job and its plan (planUUID) as JobMediator<job UUID>, one without starts the SessionPlanMediatorActor
 * of the session plan (uuid) and its session (name) as SesssionPlmJobMediator<uuid>, once each. At its
 * start it starts the mediator of every session plan kept.
 */
public class MediatorSupervisor extends UntypedActor {
    public static final String NAME = "Supervisor";

    private ActorRef watcherActor;
    private SessionPlanService sessionPlanService;
    private PlanService planService;
    private PlanFilterService planFilterService;

    @Inject
    public MediatorSupervisor(@Named("watcherActor") ActorRef watcherActor, SessionPlanService sessionPlanService, PlanService planService,
                              PlanFilterService planFilterService) {
        this.watcherActor = watcherActor;
        this.sessionPlanService = sessionPlanService;
        this.planService = planService;
        this.planFilterService = planFilterService;
    }

    /** starts the mediator of each session plan kept, so that the updates reach its subscribers from the start */
    @Override
    public void preStart() {
        sessionPlanService.findAllUUIDs().forEach(uuid -> self().tell(new CreateChildActor(uuid, null, null, null), self()));
    }

    @Override
    public void onReceive(Object message) throws Throwable {
        if (message instanceof CreateChildActor createChildActor) {
            String name = createChildActor.getJobUUID() != null ? "JobMediator" + createChildActor.getJobUUID()
                    : "SesssionPlmJobMediator" + createChildActor.getUuid();
            if (getContext().getChild(name) != null) {
                // a mediator runs once for its job or session plan
            } else if (createChildActor.getJobUUID() != null) {
                getContext().actorOf(Props.create(JobMediatorActor.class, watcherActor, planService, planFilterService,
                        createChildActor.getJobUUID(), createChildActor.getPlanUUID()), name);
            } else {
                getContext().actorOf(Props.create(SessionPlanMediatorActor.class, watcherActor, sessionPlanService,
                        createChildActor.getUuid(), createChildActor.getName()), name);
            }
        } else {
            unhandled(message);
        }
    }
}
