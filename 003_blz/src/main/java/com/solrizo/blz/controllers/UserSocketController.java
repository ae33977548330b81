package com.solrizo.blz.controllers;

import akka.actor.ActorRef;
import akka.actor.ActorSystem;
import akka.actor.Props;
import akka.actor.UntypedActor;

import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.actors.managers.UserManagerActor;

import play.inject.Injector;
import play.mvc.Controller;
import play.mvc.LegacyWebSocket;
import play.mvc.WebSocket;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The live clients' WebSocket (JSON both ways). A connection is a user of a tenant's factory: the
 * user manager of that factory (/user/userManagerForTimeMan:<tenant>:<factory>, made with the first
 * of its users, the one the time manager tells of delayed jobs) is told to Create the user's actor
 * with the socket's out; what the client sends goes to that actor, from the out.
 */
@Singleton
public class UserSocketController extends Controller {

    private final ActorSystem actorSystem;
    private final Injector injector;
    private final Map<String, ActorRef> userManagers = new ConcurrentHashMap<>();

    @Inject
    public UserSocketController(ActorSystem actorSystem, Injector injector) {
        this.actorSystem = actorSystem;
        this.injector = injector;
    }

    public LegacyWebSocket<JsonNode> connect(String id, String userName, String tenant, String factory, String role, String departmentId,
                             String moduleId, String deviceId) {
        ActorRef userManager = userManagers.computeIfAbsent(tenant + ":" + factory, key -> actorSystem.actorOf(
                Props.create(UserManagerActor.class, () -> injector.instanceOf(UserManagerActor.class)), "userManagerForTimeMan:" + key));
        return WebSocket.withActor(out -> Props.create(Socket.class, () -> new Socket(userManager, out,
                new UserManagerActor.Create(id, out, userName, tenant, factory, role, departmentId, moduleId, deviceId), id)));
    }

    /** The connection's actor: has the user created, then hands it what the client sends. */
    static class Socket extends UntypedActor {
        private final ActorRef userManager;
        private final ActorRef out;
        private final UserManagerActor.Create create;
        private final String id;

        Socket(ActorRef userManager, ActorRef out, UserManagerActor.Create create, String id) {
            this.userManager = userManager;
            this.out = out;
            this.create = create;
            this.id = id;
        }

        @Override
        public void preStart() {
            userManager.tell(create, self());
        }

        @Override
        public void onReceive(Object message) {
            if (message instanceof JsonNode) {
                getContext().actorSelection(userManager.path().child(id)).tell(message, out);
            } else {
                unhandled(message);
            }
        }
    }
}
