package com.solrizo.blz.actors;

import akka.actor.ActorRef;
import akka.actor.Terminated;
import akka.actor.UntypedActor;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.google.inject.assistedinject.Assisted;
import com.solrizo.blz.actors.managers.Mute;
import com.solrizo.blz.actors.managers.UnMute;

import org.bson.Document;

import play.Logger;
import play.libs.Json;

import javax.inject.Inject;

/**
 * A live client's actor, a child of its user manager. What the client sends comes from its out (the
 * WebSocket): worksheet events (with an "event") go to the worksheet mediator, the other requests to
 * the user's IncomingTaskFinder, with this actor as their sender. Everything else that reaches it is
 * what the dashboards, watchers and the time manager push to the user: it goes to the client as
 * JSON, unless the user is muted. It stops when its client is gone.
 */
public class UserActor extends UntypedActor {

    /** Made by Guice (UserManagerActor's childFactory). */
    public interface Factory {
        UserActor create(@Assisted("id") String id, @Assisted("out") ActorRef out, @Assisted("userName") String userName,
                         @Assisted("tenant") String tenant, @Assisted("factory") String factory, @Assisted("role") String role,
                         @Assisted("departmentId") String departmentId, @Assisted("deviceId") String deviceId,
                         @Assisted("worksheetMediator") ActorRef worksheetMediator);
    }

    /** Gives the user its IncomingTaskFinder. */
    public static class Init {
        public final ActorRef incomingTaskFinder;

        public Init(ActorRef incomingTaskFinder) {
            this.incomingTaskFinder = incomingTaskFinder;
        }
    }

    /** The user is set up: told to the client with the user's path. */
    public static class UserReady {
        public final String id;
        public final String tenant;
        public final String factory;
        public final String departmentId;
        public final String userName;
        public final String moduleId;
        public final ActorRef userManagerActor;

        public UserReady(String id, String tenant, String factory, String departmentId, String userName, String moduleId, ActorRef userManagerActor) {
            this.id = id;
            this.tenant = tenant;
            this.factory = factory;
            this.departmentId = departmentId;
            this.userName = userName;
            this.moduleId = moduleId;
            this.userManagerActor = userManagerActor;
        }
    }

    Logger.ALogger logger = Logger.of(UserActor.class);

    private final String id;
    private final ActorRef out;
    private final String userName;
    private final String tenant;
    private final String factory;
    private final String role;
    private final String departmentId;
    private final String deviceId;
    private final ActorRef worksheetMediator;
    private ActorRef incomingTaskFinder;
    private String moduleId;
    private boolean muted;

    @Inject
    public UserActor(@Assisted("id") String id, @Assisted("out") ActorRef out, @Assisted("userName") String userName,
                     @Assisted("tenant") String tenant, @Assisted("factory") String factory, @Assisted("role") String role,
                     @Assisted("departmentId") String departmentId, @Assisted("deviceId") String deviceId,
                     @Assisted("worksheetMediator") ActorRef worksheetMediator) {
        this.id = id;
        this.out = out;
        this.userName = userName;
        this.tenant = tenant;
        this.factory = factory;
        this.role = role;
        this.departmentId = departmentId;
        this.deviceId = deviceId;
        this.worksheetMediator = worksheetMediator;
    }

    @Override
    public void preStart() {
        getContext().watch(out);
    }

    @Override
    public void onReceive(Object message) throws Exception {
        if (message instanceof Init) {
            incomingTaskFinder = ((Init) message).incomingTaskFinder;
        } else if (message instanceof UserReady) {
            UserReady ready = (UserReady) message;
            moduleId = ready.moduleId;
            ObjectNode node = Json.newObject().put("messageType", "userReady").put("id", ready.id).put("userName", ready.userName)
                    .put("tenant", ready.tenant).put("factory", ready.factory).put("role", role).put("departmentId", ready.departmentId)
                    .put("moduleId", moduleId).put("deviceId", deviceId).put("path", self().path().toStringWithoutAddress());
            out.tell(node, self());
        } else if (message instanceof Mute) {
            muted = true;
        } else if (message instanceof UnMute) {
            muted = false;
        } else if (message instanceof Terminated) {
            if (((Terminated) message).actor().equals(out)) {
                getContext().stop(self());
            }
        } else if (message instanceof JsonNode && getSender().equals(out)) {
            JsonNode request = (JsonNode) message;
            logger.debug("user {} asks {}", id, request);
            (request.has("event") ? worksheetMediator : incomingTaskFinder).tell(request, self());
        } else if (!muted) {
            out.tell(toJson(message), self());
        }
    }

    /** what is pushed, as the client's JSON: text that is no JSON as a JSON string */
    static JsonNode toJson(Object message) {
        if (message instanceof JsonNode) {
            return (JsonNode) message;
        }
        if (message instanceof Document) {
            return Json.parse(((Document) message).toJson());
        }
        if (message instanceof String) {
            try {
                return Json.parse((String) message);
            } catch (RuntimeException notJson) {
                return TextNode.valueOf((String) message);
            }
        }
        return Json.toJson(message);
    }
}
