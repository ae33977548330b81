package com.solrizo.blz;

import com.mongodb.client.MongoDatabase;
import com.solrizo.blz.data.Mongo;

import play.Application;
import play.inject.guice.GuiceApplicationBuilder;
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
}
