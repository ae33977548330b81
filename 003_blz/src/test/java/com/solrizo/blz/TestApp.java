package com.solrizo.blz;

import static play.test.Helpers.contentAsString;

import com.fasterxml.jackson.databind.JsonNode;
import com.mongodb.client.MongoDatabase;
import com.solrizo.blz.data.Mongo;

import org.bson.types.ObjectId;

import play.Application;
import play.inject.guice.GuiceApplicationBuilder;
import play.libs.Json;
import play.mvc.Result;
import play.test.Helpers;

/**
 * The real application (the project's module, conf/routes, application.conf), started once for all
 * tests against the servers that stubs/start-services.sh starts.
 */
public final class TestApp {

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

    /** a new token, so that a test finds only what it made */
    public static String unique(String prefix) {
        return prefix + "-" + new ObjectId().toHexString();
    }

    /** the JSON that the call answered */
    public static JsonNode json(Result result) {
        return Json.parse(contentAsString(result));
    }
}
