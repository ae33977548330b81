/*
 * Builds one job's mediator: on construction it loads the job's file plans, saves the filters
 * built from the first plan and starts a PlanMediatorFactory child for each saved filter, named by
 * the filter's key. After that it accepts creation events and child terminations without acting on
 * them and passes any other message to unhandled. A child that fails is stopped rather than
 * restarted, under the shared stopping strategy.
 */
package com.solrizo.blz.actors.mediators;

import akka.actor.ActorRef;
import akka.actor.Props;
import akka.actor.SupervisorStrategy;
import akka.actor.Terminated;
import akka.actor.UntypedActor;

import com.solrizo.blz.services.nirmaana.PlanFilterService;
import com.solrizo.blz.services.nirmaana.PlanService;

import javax.inject.Inject;
import javax.inject.Named;
import java.util.Iterator;
import java.util.List;

public class JobMediatorActor extends UntypedActor {
    private ActorRef watcherActor;
    private PlanService planService;
    private PlanFilterService planFilterService;
    /**
     * Static, so every instance returns the same stopping strategy, and a child that throws is
     * stopped, not restarted.
     */
    private static SupervisorStrategy strategy = akka.actor.SupervisorStrategy.stoppingStrategy();

    @Inject
    public JobMediatorActor(@Named("watcherActor") ActorRef watcherActor, PlanService planService, PlanFilterService planFilterService, String inJobUUID, String inPlanUUID) {
        this.watcherActor = watcherActor;
        this.planService = planService;
        this.planFilterService = planFilterService;
        //Retrieve FilePlan Entity from the backend and create FilePlan Filter Entities for the these entity
        List<FilePlanHeaderDTO> listPlan = planService.findByJobUUID(inJobUUID);
        FilePlanHeaderDTO planHeader = null;

        if (listPlan != null) {
            Iterator theIterator = listPlan.iterator();
            // Only the first plan is used, and a null or empty list leaves the actor with no
            // children.
            if (theIterator.hasNext()) {
                planHeader = listPlan.get(0);
                //Save the plan filters
                for (FilePlanFilterDTO filter : planFilterService.saveAll(this.planFilterService.fromPlanHeader(inJobUUID, planHeader))) {
                    //Create PlanFilterActor for each filter DTO
                    getContext().actorOf(Props.create(PlanMediatorFactory.class, watcherActor), filter.getKey());
                }

            }
        }

    }

    @Override
    public void postStop() {
    }

    @Override
    public void onReceive(Object message) throws Exception {
        if (message.equals(Constants.EVENT_CREATE)) {
            // creation events need no handling here
        } else if (message instanceof Terminated terminated) {
            //We can track of this children failure later

        } else {
            unhandled(message);
        }
    }

    private void notifyChildren(Object message) {
        getContext().getChildren().forEach(child -> {
            child.tell(message, getSelf());
        });
    }

    @Override
    public SupervisorStrategy supervisorStrategy() {
        return strategy;
    }
}
