package com.solrizo.blz;

import static org.junit.Assert.assertEquals;
import static play.test.Helpers.POST;
import static play.test.Helpers.contentAsString;
import static play.test.Helpers.fakeRequest;
import static play.test.Helpers.route;

import com.fasterxml.jackson.databind.JsonNode;
import com.mongodb.client.MongoDatabase;
import com.solrizo.blz.data.Mongo;

import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.bson.Document;
import org.bson.types.ObjectId;

import akka.actor.ActorIdentity;
import akka.actor.ActorRef;
import akka.actor.ActorSystem;
import akka.actor.Identify;
import akka.pattern.Patterns;
import play.Application;
import play.inject.guice.GuiceApplicationBuilder;
import play.libs.Json;
import play.mvc.Result;
import play.test.Helpers;
import scala.concurrent.Await;
import scala.concurrent.duration.Duration;

/**
 * The real application (the project's module, conf/routes, application.conf), started once for all
 * tests against the servers that stubs/start-services.sh starts; and what the tests share of it:
 * its database and actors, JSON, a signed-in user's JWT, waiting for what the actors do.
 */
public final class TestApp {

    private static final String API = "/blz/flow_services/api/v1/";

    private static Application app;

    private TestApp() {
    }

    public static synchronized Application app() {
        if (app == null) {
            app = new GuiceApplicationBuilder().build();
            Helpers.start(app);
            Runtime.getRuntime().addShutdownHook(new Thread(() -> Helpers.stop(app)));
        }
        return app;
    }

    public static MongoDatabase db() {
        return app().injector().instanceOf(Mongo.class).db;
    }

    public static ActorSystem system() {
        return app().injector().instanceOf(ActorSystem.class);
    }

    /** a new token, so that a test finds only what it made */
    public static String unique(String prefix) {
        return prefix + "-" + new ObjectId().toHexString();
    }

    /** the JSON that the call answered */
    public static JsonNode json(Result result) {
        return Json.parse(contentAsString(result));
    }

    /** JSON written with single quotes for double */
    public static String json(String singleQuoted) {
        return singleQuoted.replace('\'', '"');
    }

    /** stores the documents (JSON, single quotes for double) in the collection */
    public static void insert(String collection, String... documents) {
        for (String document : documents) {
            db().getCollection(collection).insertOne(Document.parse(json(document)));
        }
    }

    /** the JWT of a new user (email, password "pw"), added through auth/addUser (checked to answer 200) and signed in */
    public static String token(String email) {
        assertEquals(200, route(app(), fakeRequest(POST, API + "auth/addUser")
                .bodyJson(Json.newObject().put("emailId", email).put("password", "pw"))).status());
        return json(route(app(), fakeRequest(POST, API + "auth/authenticate")
                .bodyForm(Map.of("username", email, "password", "pw")))).get("data").asText();
    }

    /** what the supplier gives once it is not null (the actors work on their own), within 10 seconds; else null */
    public static <T> T await(Supplier<T> supplier) throws InterruptedException {
        long until = System.currentTimeMillis() + 10_000;
        T found = supplier.get();
        while (found == null && System.currentTimeMillis() < until) {
            Thread.sleep(100);
            found = supplier.get();
        }
        return found;
    }

    /** the actor at the path, once it has started (waits up to five seconds) */
    public static ActorRef actor(String path) throws Exception {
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
