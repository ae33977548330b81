/*
 * Singleton Play controller with two handlers: one for app UI configuration keyed by organisation,
 * locale and font size, and one that sends a message to the actor at a given path. It holds the
 * injected AppService and the ActorSystem.
 */
package com.solrizo.blz.controllers;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.inject.Singleton;
import com.solrizo.blz.services.app.AppService;

import akka.actor.ActorRef;
import akka.actor.ActorSystem;
import play.libs.Json;
import play.mvc.Controller;
import play.mvc.Result;

import javax.inject.Inject;

@Singleton
public class AppController extends Controller {
    private AppService appService;
    private ActorSystem actorSystem;

    @Inject
    public AppController(AppService appService, ActorSystem actorSystem) {
        this.appService = appService;
        this.actorSystem = actorSystem;
    }

    public Result getAppUIConfig(String organisation, String locale, String fontSize) {
        JsonNode uiConfig = appService.getAppUiConfig(organisation, locale, fontSize);
        // the DAO answers a missing config with its error document
        if (uiConfig.has("err")) {
            return ok(Json.toJson(new Results(Results.Error, uiConfig.get("err"))));
        }
        return ok(Json.toJson(new Results(Results.Ok, uiConfig)));
    }

    public Result rebootActor(String actorPath, String message) {
        actorSystem.actorSelection(actorPath).tell(message, ActorRef.noSender());
        return ok(Json.toJson(new Results(Results.Ok, actorPath)));
    }
}
