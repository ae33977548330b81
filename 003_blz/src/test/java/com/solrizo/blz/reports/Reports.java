/*
 * Stores plans and events straight into the test database under one tenant and factory, and calls
 * the report routes under BASE with fake requests routed to the test application. plan returns the
 * new plan's hex id. event stores that id as jobId, and the reports give it back as workflow_id or
 * id. find then picks a test's own element out of an answer.
 */
package com.solrizo.blz.reports;

import static play.test.Helpers.GET;
import static play.test.Helpers.POST;
import static play.test.Helpers.fakeRequest;
import static play.test.Helpers.route;

import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.TestApp;

import java.time.Instant;
import java.util.Arrays;
import java.util.Date;

import org.bson.Document;
import org.bson.types.ObjectId;

import play.libs.Json;
import play.mvc.Http;
import play.mvc.Result;

/**
 * Plans (workflows) of the report factory and their job events, made for a test, and calls of the
 * report routes.
 */
final class Reports {

    private static final String BASE = "/blz/flow_services/api/v1/reports/";

    private Reports() {
    }

    /** a plan of T&A template taName and sample type, cut and sewn at these instants; its id */
    static String plan(String taName, String sampleType, String cut, String sewingStart) {
        // Each plan gets a new style so that style queries meet only it; the cut and the sewing
        // start are stored as BSON dates.
        return plan(new Document("planName", taName).append("customerCategory", "Buyer X")
                .append("taskProfile", new Document("style", "S-" + new ObjectId()).append("season", "SS30").append("sampleType", sampleType))
                .append("planDatesIso", new Document("sample_cut_date", Date.from(Instant.parse(cut)))
                        .append("sample_start_datetime", Date.from(Instant.parse(sewingStart)))));
    }

    static String plan(Document plan) {
        ObjectId id = new ObjectId();
        // Adds the id, tenant and factory to the given document, which is changed in place, and
        // returns the id as hex.
        TestApp.db().getCollection("plan").insertOne(plan.append("_id", id).append("tenantId", "mas-nirmaana").append("factoryId", "nirmaana"));
        return id.toHexString();
    }

    /** stores an event of the plan's job function by the members */
    static void event(String plan, String jobFunction, String action, String at, Document... members) {
        // Stores the event with a null reason.
        event(plan, jobFunction, action, at, null, members);
    }

    static void event(String plan, String jobFunction, String action, String at, String reason, Document... members) {
        // datetime is stored as epoch milliseconds, unlike the plan dates; members go in as a list
        // in the order given.
        TestApp.db().getCollection("event").insertOne(new Document("tenantId", "mas-nirmaana").append("factoryId", "nirmaana")
                .append("jobId", plan).append("jobFunction", jobFunction).append("action", action)
                .append("datetime", Instant.parse(at).toEpochMilli()).append("reason", reason).append("members", Arrays.asList(members)));
    }

    static Document member(String epf, String name) {
        // The EPF number goes under epfNo, the spelling these helpers use.
        return new Document("epfNo", epf).append("name", name).append("group", "Line 1");
    }

    static Result get(String action) {
        return route(TestApp.app(), fakeRequest(GET, BASE + action));
    }

    static Result post(String action, String json, String... headers) {
        // The body is parsed here, so malformed JSON fails before any routing.
        Http.RequestBuilder request = fakeRequest(POST, BASE + action).bodyJson(Json.parse(json));
        // headers run name, value, name, value, so an even count is expected.
        for (int i = 0; i < headers.length; i += 2) {
            request.header(headers[i], headers[i + 1]);
        }
        return route(TestApp.app(), request);
    }

    /** the element of an array whose field has the value */
    static JsonNode find(JsonNode array, String field, String value) {
        for (JsonNode element : array) {
            // path gives empty text for a missing field, so such elements never match a non-empty
            // value.
            if (element.path(field).asText().equals(value)) {
                return element;
            }
        }
        // Failing with the whole array in the message shows what the answer held.
        throw new AssertionError("no " + field + " " + value + " in " + array);
    }
}
