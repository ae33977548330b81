package com.solrizo.blz.workflow;

import static play.test.Helpers.GET;
import static play.test.Helpers.POST;
import static play.test.Helpers.contentAsString;
import static play.test.Helpers.fakeRequest;
import static play.test.Helpers.route;

import akka.actor.ActorSystem;
import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.TestApp;

import java.util.function.Supplier;

import org.bson.types.ObjectId;
import org.flowable.engine.ProcessEngine;
import org.flowable.engine.ProcessEngines;

import play.libs.Json;
import play.mvc.Result;

/**
 * What the workflow tests share: the routes, the application's actors and its Flowable engine.
 */
final class Workflow {

    static final String API = "/blz/flow_services/api/v1/";

    private Workflow() {
    }

    /** a new token, so that a test finds only what it made */
    static String unique(String prefix) {
        return prefix + "-" + new ObjectId().toHexString();
    }

    static Result get(String actionAndQuery) {
        return route(TestApp.app(), fakeRequest(GET, API + actionAndQuery));
    }

    static Result post(String action, JsonNode json) {
        return route(TestApp.app(), fakeRequest(POST, API + action).bodyJson(json));
    }

    static JsonNode json(Result result) {
        return Json.parse(contentAsString(result));
    }

    /** the engine that the application built at start */
    static ProcessEngine flowable() {
        TestApp.app();
        return ProcessEngines.getProcessEngine("blz-flow");
    }

    static void tell(String path, Object message) {
        TestApp.app().injector().instanceOf(ActorSystem.class).actorSelection(path).tell(message, akka.actor.ActorRef.noSender());
    }

    /** what the supplier gives once it is not null (the actors work on their own), within 10 seconds */
    static <T> T await(Supplier<T> supplier) throws InterruptedException {
        long until = System.currentTimeMillis() + 10_000;
        T found = supplier.get();
        while (found == null && System.currentTimeMillis() < until) {
            Thread.sleep(100);
            found = supplier.get();
        }
        return found;
    }
}
