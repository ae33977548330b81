/*
 * Builds fake GET, JSON POST and form POST requests on the API base path and routes them through
 * TestApp's application, turning each reply into a JsonNode with TestApp.json. dao takes an object
 * from the same application's injector, so tests reach the DAOs with the wiring the routes use.
 */
package com.solrizo.blz.dashboards;

import static com.solrizo.blz.TestApp.json;
import static play.test.Helpers.GET;
import static play.test.Helpers.POST;
import static play.test.Helpers.fakeRequest;
import static play.test.Helpers.route;

import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.TestApp;

import java.util.Map;

import play.libs.Json;
import play.mvc.Result;

/**
 * Calls of the dashboards' routes, and the application's objects, for their tests.
 */
final class Dashboards {

    /**
     * The path ends in a slash, so callers give their paths without a leading one.
     */
    private static final String BASE = "/blz/flow_services/api/v1/";

    private Dashboards() {
    }

    static JsonNode get(String pathAndQuery) {
        return json(route(TestApp.app(), fakeRequest(GET, BASE + pathAndQuery)));
    }

    static JsonNode post(String path, String body) {
        return json(route(TestApp.app(), fakeRequest(POST, BASE + path).bodyJson(Json.parse(body))));
    }

    static JsonNode postForm(String path, Map<String, String> form) {
        Result result = route(TestApp.app(), fakeRequest(POST, BASE + path).bodyForm(form));
        return json(result);
    }

    static <T> T dao(Class<T> type) {
        return TestApp.app().injector().instanceOf(type);
    }
}
