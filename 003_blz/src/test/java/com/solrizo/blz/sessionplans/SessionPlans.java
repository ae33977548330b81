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

import org.bson.Document;

import play.libs.Json;

/**
 * What the session-plan tests make and call: documents and the routes.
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
        return TestApp.json(result).get("data");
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
}
