package com.solrizo.blz.worksheets;

import static com.solrizo.blz.TestApp.json;
import static play.test.Helpers.GET;
import static play.test.Helpers.POST;
import static play.test.Helpers.fakeRequest;
import static play.test.Helpers.route;

import com.solrizo.blz.TestApp;
import com.solrizo.blz.services.worksheet.WorksheetService;

import akka.actor.ActorRef;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import play.libs.Json;
import play.mvc.Result;

/**
 * Worksheets made for a test, calls of the worksheet routes, and what a user of the live editing receives.
 */
final class Worksheets {

    private static final String BASE = "/blz/flow_services/api/v1/workSheet/";

    private Worksheets() {
    }

    static WorksheetService service() {
        return TestApp.app().injector().instanceOf(WorksheetService.class);
    }

    /** a new worksheet of the config, owned by user 7; its sheet key */
    static String sheet(String config) {
        return json(post("createNewWorksheet", "{\"name\":\"" + config + "\",\"createdById\":7}")).get("sheetKey").asText();
    }

    /** adds the row (COL_n, value, ...) keyed by its first value, owned by the user */
    static void row(String sheetKey, int owner, String... colsAndValues) {
        Map<String, String> cols = new java.util.HashMap<>();
        for (int i = 0; i < colsAndValues.length; i += 2) {
            cols.put(colsAndValues[i], colsAndValues[i + 1]);
        }
        service().insertNewRow(sheetKey, owner, cols);
    }

    static Result get(String actionAndQuery) {
        return route(TestApp.app(), fakeRequest(GET, BASE + actionAndQuery));
    }

    static Result post(String action, String json) {
        return route(TestApp.app(), fakeRequest(POST, BASE + action).bodyJson(Json.parse(json)));
    }

    /** the next message of the class that the user receives within five seconds, or null */
    static <T> T next(BlockingQueue<Object> received, Class<T> type) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        for (Object m = received.poll(5, TimeUnit.SECONDS); m != null; m = received.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) {
            if (type.isInstance(m)) {
                return type.cast(m);
            }
        }
        return null;
    }

    static ActorRef noSender() {
        return ActorRef.noSender();
    }
}
