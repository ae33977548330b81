package com.solrizo.blz.actors.managers;

import akka.actor.ActorRef;
import akka.actor.Props;
import akka.actor.UntypedActor;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;

/**
 * A user's finder of where the user's requests go, on behalf of the user (the sender is kept): the
 * factory's (actionType WatchTopic, RequestMediator, WatchDashboard, SessionPlanMediator) to the
 * factory manager, with the user's tenant and factory in the request's profile unless it names
 * them; the jobs' (RequestRegistration, and the actions of a registered job) to the job manager.
 */
public class IncomingTaskFinder extends UntypedActor {

    private static final List<String> FACTORY_ACTIONS = List.of("WatchTopic", "RequestMediator", "WatchDashboard", "SessionPlanMediator");

    private final String tenant;
    private final String factory;
    private final ActorRef factoryManagerActor;

    public static Props props(String tenant, String factory, ActorRef factoryManagerActor) {
        return Props.create(IncomingTaskFinder.class, () -> new IncomingTaskFinder(tenant, factory, factoryManagerActor));
    }

    IncomingTaskFinder(String tenant, String factory, ActorRef factoryManagerActor) {
        this.tenant = tenant;
        this.factory = factory;
        this.factoryManagerActor = factoryManagerActor;
    }

    @Override
    public void onReceive(Object message) {
        if (!(message instanceof ObjectNode) || !((JsonNode) message).has("actionType")) {
            unhandled(message);
        } else if (!FACTORY_ACTIONS.contains(((JsonNode) message).get("actionType").asText())) {
            getContext().actorSelection("/user/jobManagerActor").forward(message, getContext());
        } else {
            ObjectNode profile = ((ObjectNode) message).with("profile");
            if (!profile.has("tenant")) {
                profile.put("tenant", tenant);
            }
            if (!profile.has("factoryName")) {
                profile.put("factoryName", factory);
            }
            factoryManagerActor.forward(message, getContext());
        }
    }
}
