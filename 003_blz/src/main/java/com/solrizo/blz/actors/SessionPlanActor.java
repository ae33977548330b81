/*
 * Serves one session plan scope that is fixed when the actor is built. Every subscriber is watched
 * through Akka death watch and removed when it terminates. An update message rebuilds today's plan
 * once and sends it to every current subscriber. On stop, the actor tells the watcher actor its
 * scope.
 */
package com.solrizo.blz.actors;

import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.controllers.AdminController;
import com.solrizo.blz.services.common.SessionPlanService;

import java.util.HashSet;

import javax.inject.Inject;
import javax.inject.Named;

import akka.actor.ActorRef;
import akka.actor.Terminated;
import akka.actor.UntypedActor;
import play.Logger;
import play.libs.Json;

/**
 * Keeps the set of subscribers to the session plan for one tenant, factory, department and module,
 * and tells a new subscriber today's plan (SessionPlanMessages.SessionPlan, topic
 * tenant/factory/department/module), and each of them again when the plan is updated (AdminController.UPDATE).
 */
public class SessionPlanActor extends UntypedActor {
    private ActorRef watcherActor;
    /**
     * A HashSet, so a subscriber that subscribes twice is kept once, but it still gets an
     * immediate plan for each Subscribe.
     */
    private HashSet<ActorRef> watchers;
    private SessionPlanService sessionPlanService;
    private String tenant;
    private String factory;
    private String department;
    private String module;
    @Inject
    public SessionPlanActor(@Named("watcherActor") ActorRef watcherActor,
                            SessionPlanService sessionPlanService,
                            String tenant,
                            String factory,
                            String department,
                            String module) {
        this.watcherActor = watcherActor;
        this.watchers = new HashSet<>();
        this.sessionPlanService = sessionPlanService;
        this.tenant = tenant;
        this.factory = factory;
        this.department = department;
        this.module = module;
    }

    @Override
    public void postStop() {
        watcherActor.tell(new WatcherActorMessages.SessionPlanStopped(tenant,factory,department,module),self());
    }

    @Override
    public void onReceive(Object message) throws Exception {
        if(message instanceof SessionPlanMessages.Subscribe){
            // The message's tenant and factory are used only in the log line; the plan is always
            // built from this actor's own scope.
            String tenant = ((SessionPlanMessages.Subscribe) message).tenant;
            String factory = ((SessionPlanMessages.Subscribe) message).factory;
            Logger.debug("Adding subscription for Session Plan: "+tenant+" "+factory);
            watchers.add(sender());
            // Watching the sender makes Akka deliver Terminated when it stops, which is what
            // removes it from the set.
            getContext().watch(sender());
            sender().tell(todaySessionPlan(), self());
        } else if (AdminController.UPDATE.equals(message)) {
            // The plan is built once and the same object is sent to each subscriber.
            SessionPlanMessages.SessionPlan sessionPlan = todaySessionPlan();
            watchers.forEach(watcher -> watcher.tell(sessionPlan, self()));
        } else if (message instanceof Terminated) {
            watchers.remove(((Terminated) message).getActor());
        }
    }

    /** today's plan of this actor's module, on the topic tenant/factory/department/module */
    private SessionPlanMessages.SessionPlan todaySessionPlan() {
        // Whatever the service returns is turned into JSON with Play's Json helper.
        JsonNode sessionPlan = Json.toJson(sessionPlanService.getTodaySessionPlan(tenant, factory, department, module));
        return new SessionPlanMessages.SessionPlan(String.join("/", tenant, factory, department, module), sessionPlan);
    }
}
