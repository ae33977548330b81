/*
 * Singleton Play controller with two handlers: one for app UI configuration keyed by organisation,
 * locale and font size, and one that sends a message to the actor at a given path. It holds the
 * injected AppService and the ActorSystem.
 */
package com.solrizo.blz.controllers;

import com.google.inject.Singleton;
import com.solrizo.blz.services.app.AppService;

import akka.actor.ActorSystem;
import play.mvc.Result;

import javax.inject.Inject;

@Singleton
public class AppController {
    private AppService appService;
    private ActorSystem actorSystem;

    @Inject
    public AppController(AppService appService, ActorSystem actorSystem) {
        this.appService = appService;
        this.actorSystem = actorSystem;
    }

    public Result getAppUIConfig(String organisation, String locale, String fontSize) {
        return null;
    }

    public Result rebootActor(String actorPath, String message) {
        return null;
    }
}
