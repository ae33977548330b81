/*
 * Accepts dashboard state changes as JSON and forwards each one as a BlzDashboardState message to
 * the actor at user/dashboardMediator. It replies at once, without waiting for that actor. Only
 * the creation state sends the dashboard content along with the id and the state number.
 */
package com.solrizo.blz.controllers;

import akka.actor.ActorRef;
import akka.actor.ActorSelection;
import akka.actor.ActorSystem;
import com.fasterxml.jackson.databind.JsonNode;
import play.Logger;
import play.Logger.ALogger;
import play.libs.Json;
import play.mvc.Controller;
import play.mvc.Result;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The Controller for socket requests for dashboard creation ,updation and deletion.
 */
@Singleton
public class DashboardStateController extends Controller {

    ALogger logger = Logger.of(DashboardStateController.class);

    private ActorSystem actorSystem;

    private ActorSelection dashboardMediator;

    @Inject
    public DashboardStateController(ActorSystem actorSystem){

        this.actorSystem = actorSystem;
        // An ActorSelection is resolved by path on every tell, so the mediator may start after
        // this controller. Messages sent while no actor exists at that path are not delivered.
        this.dashboardMediator = actorSystem.actorSelection("user/dashboardMediator");

    }

    public Result changeDashboardState(){
        JsonNode dbStateJson = request().body().asJson();
        if(logger.isTraceEnabled()) logger.trace("Dashboard State - {}", dbStateJson);

        // id and state must be top-level fields; state is read as an int and compared with
        // BlzDashboardState.Creation.
        String id = dbStateJson.get("id").asText();
        int state = dbStateJson.get("state").asInt();

        if(state == BlzDashboardState.Creation){
            // For creation, the message carries only the content subtree, not the whole request.
            dbStateJson = dbStateJson.get("content");
            // With noSender the mediator has no one to reply to, so the HTTP answer never reflects
            // how the message was handled.
            dashboardMediator.tell(new BlzDashboardState(id, state, dbStateJson), ActorRef.noSender());
        }
        else {
            dashboardMediator.tell(new BlzDashboardState(id, state), ActorRef.noSender());
        }


        // "Started!" is returned as soon as the message is queued.
        return ok(Json.toJson(new Results(Results.Ok, "Started!")));
    }
}
