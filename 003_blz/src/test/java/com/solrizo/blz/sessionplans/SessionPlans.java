package com.solrizo.blz.sessionplans;

import static play.test.Helpers.GET;
import static play.test.Helpers.POST;
import static play.test.Helpers.contentAsString;
import static play.test.Helpers.fakeRequest;
import static play.test.Helpers.route;

import com.fasterxml.jackson.databind.JsonNode;
import com.mongodb.client.MongoCollection;
import com.solrizo.blz.TestApp;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.bson.Document;

import akka.actor.ActorIdentity;
import akka.actor.ActorRef;
import akka.actor.ActorSystem;
import akka.actor.Identify;
import akka.pattern.Patterns;
import play.libs.Json;
import scala.concurrent.Await;
import scala.concurrent.duration.Duration;

/**
 * What the session-plan tests make and call: documents, the routes, and the actors by path.
 */
final class SessionPlans {

    private static final String BASE = "/blz/flow_services/api/v1/";

    private SessionPlans() {
    }

    static MongoCollection<Document> collection(String name) {
        return TestApp.db().getCollection(name);
    }

    /** the data of the route's answer (the Results envelope), after checking that it answered 200 */
    static JsonNode get(String pathAndQuery) {
        return data(route(TestApp.app(), fakeRequest(GET, BASE + pathAndQuery)));
    }

    static JsonNode post(String path, String body) {
        return data(route(TestApp.app(), fakeRequest(POST, BASE + path).bodyJson(Json.parse(body))));
    }

    private static JsonNode data(play.mvc.Result result) {
        if (result.status() != 200) {
            throw new AssertionError(result.status() + " " + contentAsString(result));
        }
        return Json.parse(contentAsString(result)).get("data");
    }

    /** a session of a template, as it is kept with its times and status */
    static Document session(String name) {
        return new Document("session", name).append("morningStartTime", "08:00").append("lunchStartTime", "12:30")
                .append("afterNoonStartTime", "13:30").append("status", "Started").append("endTime", "17:00");
    }

    /** a file plan header of the job with one detail whose query has a filter of each key */
    static Document header(String uuid, String jobUUID, String... keys) {
        List<Document> filters = new java.util.ArrayList<>();
        for (String key : keys) {
            filters.add(new Document("key", key));
        }
        return new Document("uuid", uuid).append("jobUUID", jobUUID).append("filePlanDetails",
                List.of(new Document("sqlDTOS", List.of(new Document("filePlanFilterDTOS", filters)))));
    }

    static ActorSystem system() {
        return TestApp.app().injector().instanceOf(ActorSystem.class);
    }

    /** the actor at the path, once it has started (waits up to five seconds) */
    static ActorRef actor(String path) throws Exception {
        for (int i = 0; i < 50; i++) {
            ActorIdentity identity = (ActorIdentity) Await.result(Patterns.ask(system().actorSelection(path), new Identify(path), 5000),
                    Duration.create(5, TimeUnit.SECONDS));
            if (identity.getRef() != null) {
                return identity.getRef();
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no actor at " + path);
    }
}
