package com.solrizo.blz.actors.mediators;

import akka.actor.ActorRef;
import akka.actor.Props;
import akka.actor.Terminated;
import akka.actor.UntypedActor;

import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.actors.ActorEventMessages;
import com.solrizo.blz.actors.SessionPlanActor;
import com.solrizo.blz.actors.SessionPlanMessages;
import com.solrizo.blz.controllers.AdminController;
import com.solrizo.blz.services.common.SessionPlanService;

import javax.inject.Inject;
import javax.inject.Named;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

/**
 * Actor for one session plan; on construction it stamps and saves every filter of the plan and
 * starts a PlanMediatorFactory child per saved filter. A subscriber's Subscribe goes to the
 * SessionPlanActor of its tenant, factory, department and module, started as a child on the first
 * one; a client's request (the JSON that FactoryManagerActor's SessionPlanMediator action forwards:
 * profile.tenant, factoryName, departmentId, moduleId and the topic) is its Subscribe. An update
 * (AdminController.UPDATE) goes to every child, so the session plan actors tell their subscribers the plan.
 */
public class SessionPlanMediatorActor extends UntypedActor {
    private ActorRef watcherActor;
    private SessionPlanService sessionPlanService;

    @Inject
    public SessionPlanMediatorActor(@Named("watcherActor") ActorRef watcherActor, SessionPlanService sessionPlanService, String inSessionPlanUUID, String inSessionUUID) {
        this.watcherActor = watcherActor;
        this.sessionPlanService = sessionPlanService;
        // get() throws when no session plan exists for the UUID, so the actor fails during
        // construction.
        SessionPlanDTO resource = this.sessionPlanService.findOne(inSessionPlanUUID).get();

        //Retrieve the filter under FilePlanDetails
        Stream<FilePlanDetailDTO> detailStream = resource.getFilePlanHeaderDTO().getFilePlanDetails().stream();
        // Collects filters from every detail and every sqlDTO so they go to one saveAll call.
        List<FilePlanFilterDTO> filterList = new ArrayList<>();
        //Loop through the plan filter based on the FilePlanDetail's sqlDTOs
        detailStream.forEach(detailDTO -> {
            detailDTO.getSqlDTOS().forEach(sqlDTO -> {
                sqlDTO.getFilePlanFilterDTOS().forEach(planFilterDTO -> {
                    planFilterDTO.setSessionPlanUUID(resource.getUuid());
                    // Both the session plan and file plan UUID take the session plan's own UUID.
                    planFilterDTO.setFilePlanUUID(resource.getUuid());
                    // Each filter starts as Pending before it is saved.
                    planFilterDTO.setStatus(BlzEnum.FilePlanFilterStatus.Pending);
                    planFilterDTO.setSessionUUID(inSessionUUID);
                    filterList.add(planFilterDTO);
                });
            });
        });
        //Save the plan filters
        Iterator<FilePlanFilterDTO> filterDTOIterator = this.sessionPlanService.saveAll(filterList).iterator();
        FilePlanFilterDTO filterDTO;

        //Invoke the PlanMediatorActor for each filter DTO
        while (filterDTOIterator.hasNext()) {
            filterDTO = filterDTOIterator.next();
            // Children are named by the saved filter's key, so two filters with the same key make
            // actorOf throw.
            getContext().actorOf(Props.create(PlanMediatorFactory.class, watcherActor), filterDTO.getKey());
        }

    }

    @Override
    public void onReceive(Object message) throws Throwable {
        if (message.equals(Constants.EVENT_CREATE)) {
            // creation events need no handling here
        } else if (message instanceof SessionPlanMessages.Subscribe subscribe) {
            subscribe(subscribe);
        } else if (message instanceof JsonNode request) {
            JsonNode profile = request.path("profile");
            subscribe(new SessionPlanMessages.Subscribe(profile.path("tenant").asText(), profile.path("factoryName").asText(),
                    profile.path("departmentId").asText(), profile.path("moduleId").asText(), request.path("topic").asText()));
        } else if (AdminController.UPDATE.equals(message)) {
            notifyChildren(message);
        } else if (message instanceof Terminated terminated) {
            //We can track of this children failure later

        } else {
            unhandled(message);
        }
    }

    @Override
    public void postStop() {
    }

    /**
     * Forwards the Subscribe, with its sender, to the SessionPlanActor of its tenant, factory,
     * department and module, started as a child on the first one.
     */
    private void subscribe(SessionPlanMessages.Subscribe subscribe) {
        String name = String.join(":", ActorEventMessages.ACTOR_TYPE_SESSION_PLAN_ACTOR, subscribe.tenant, subscribe.factory, subscribe.department, subscribe.module);
        ActorRef sessionPlanActor = getContext().getChild(name);
        if (sessionPlanActor == null) {
            sessionPlanActor = getContext().actorOf(Props.create(SessionPlanActor.class, watcherActor, sessionPlanService,
                    subscribe.tenant, subscribe.factory, subscribe.department, subscribe.module), name);
        }
        sessionPlanActor.forward(subscribe, getContext());
    }

    /**
     * Sends the message to every current child with this actor as sender; with no children nothing
     * is sent.
     */
    private void notifyChildren(Object message) {
        getContext().getChildren().forEach(child -> {
            child.tell(message, getSelf());
        });
    }

}
