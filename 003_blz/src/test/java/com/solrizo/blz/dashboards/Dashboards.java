package com.solrizo.blz.dashboards;

import static play.test.Helpers.GET;
import static play.test.Helpers.POST;
import static play.test.Helpers.contentAsString;
import static play.test.Helpers.fakeRequest;
import static play.test.Helpers.route;

import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.TestApp;

import org.bson.Document;

import java.util.Map;

import play.libs.Json;
import play.mvc.Result;

/**
 * Documents made for the dashboards' tests, and calls of their routes.
 */
final class Dashboards {

    private static final String BASE = "/blz/flow_services/api/v1/";

    private Dashboards() {
    }

    static JsonNode get(String pathAndQuery) {
        return Json.parse(contentAsString(route(TestApp.app(), fakeRequest(GET, BASE + pathAndQuery))));
    }

    static JsonNode post(String path, String body) {
        return Json.parse(contentAsString(route(TestApp.app(), fakeRequest(POST, BASE + path).bodyJson(Json.parse(body)))));
    }

    static JsonNode postForm(String path, Map<String, String> form) {
        Result result = route(TestApp.app(), fakeRequest(POST, BASE + path).bodyForm(form));
        return Json.parse(contentAsString(result));
    }

    /** stores the documents (JSON, single quotes for double) in the collection */
    static void insert(String collection, String... json) {
        for (String document : json) {
            TestApp.db().getCollection(collection).insertOne(Document.parse(json(document)));
        }
    }

    static String json(String singleQuoted) {
        return singleQuoted.replace('\'', '"');
    }

    static <T> T dao(Class<T> type) {
        return TestApp.app().injector().instanceOf(type);
    }
}
