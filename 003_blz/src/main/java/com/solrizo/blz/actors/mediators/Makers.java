package com.solrizo.blz.actors.mediators;

import akka.actor.Actor;
import akka.actor.ActorRef;
import akka.actor.ActorSelection;
import akka.actor.ActorSystem;
import akka.actor.InvalidActorNameException;
import akka.actor.Props;
import akka.actor.UntypedActorContext;
import akka.cluster.pubsub.DistributedPubSubMediator;
import akka.japi.Creator;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.bson.Document;

import play.libs.Json;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * What the dashboard mediator's makers and workers share: the request of a dashboard message (its
 * msg), the dashboard actors (the mediator's children, or the actor system's for the workers) by
 * name, their subscription to the events published on "content", and the answer to the client.
 */
final class Makers {

    private Makers() {
    }

    /** the dashboard request of the mediator's message ({messageType: dashboard, msg: {subject, ...}}) */
    static JsonNode request(JsonNode msg) {
        return msg.get("msg");
    }

    /** an actor name of the values */
    static String name(String... parts) {
        return URLEncoder.encode(String.join("_", parts), StandardCharsets.UTF_8);
    }

    /**
     * Hands the request to the mediator's child of that name, from the client (the sender of the
     * mediator's message); a child made now (by the creator) is told first instead, and subscribed
     * to "content" when it takes events.
     */
    static <T extends Actor> void toChild(UntypedActorContext context, String name, Class<T> type, Creator<T> creator, Object request,
                                          Object first, boolean takesEvents) {
        if (context.child(name).isDefined()) {
            context.child(name).get().tell(request, context.sender());
        } else {
            ActorRef child = context.actorOf(Props.create(type, creator), name);
            if (takesEvents) {
                onContent(context.system(), child);
            }
            child.tell(first, context.sender());
        }
    }

    /** the actor system's actor of that name, made by the creator when there is none */
    static <T extends Actor> ActorSelection systemActor(ActorSystem system, String name, Class<T> type, Creator<T> creator) {
        try {
            system.actorOf(Props.create(type, creator), name);
        } catch (InvalidActorNameException exists) {
            // made for another of the factory's mediators
        }
        return system.actorSelection("/user/" + name);
    }

    /** subscribes the actor to the events that the program publishes on "content" */
    static void onContent(ActorSystem system, ActorRef actor) {
        system.actorSelection("/user/dashBoardMediatorProxy").tell(new DistributedPubSubMediator.Subscribe("content", actor), actor);
    }

    /** answers the client that asked: {subject, data} */
    static void reply(UntypedActorContext context, ActorRef mediator, JsonNode request, Object data) {
        ObjectNode answer = Json.newObject().put("subject", request.get("subject").asText());
        answer.set("data", toJson(data));
        context.sender().tell(answer, mediator);
    }

    static JsonNode toJson(Object data) {
        if (data instanceof Document) {
            return Json.parse(((Document) data).toJson());
        }
        if (data instanceof List) {
            ArrayNode list = Json.newArray();
            ((List<?>) data).forEach(item -> list.add(toJson(item)));
            return list;
        }
        return Json.toJson(data);
    }
}
