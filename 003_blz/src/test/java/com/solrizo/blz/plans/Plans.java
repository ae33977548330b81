package com.solrizo.blz.plans;

import static play.test.Helpers.GET;
import static play.test.Helpers.POST;
import static play.test.Helpers.fakeRequest;
import static play.test.Helpers.route;

import com.solrizo.blz.TestApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bson.Document;
import org.bson.types.ObjectId;

import play.libs.Json;
import play.mvc.Result;

/**
 * Plan rows made for a test, and calls of the plan routes.
 */
final class Plans {

    private static final String BASE = "/blz/flow_services/api/v1/plan/";

    private Plans() {
    }

    /** a row of tenant T1, factory F1, style S1, season SS24, sample type PROTO, quantity 10 */
    static Document row(String planType, String status, String group) {
        return new Document("key", "T1").append("resourceKey", "F1").append("planType", planType).append("status", status)
                .append("planGroupGuid", group).append("planGroupName", "Group " + group).append("planGroupType", "Line")
                .append("combinationKey", "CK").append("buildQty", 10).append("qty", 10)
                .append("styleId", "S1").append("seasonId", "SS24").append("sampleType", "PROTO");
    }

    /** stores the rows as the rows of a new plan, whose id it returns */
    static String plan(Document... rows) {
        String plan = new ObjectId().toHexString();
        Arrays.stream(rows).forEach(row -> row.append("plan", plan));
        TestApp.db().getCollection("plan").insertMany(Arrays.asList(rows));
        return plan;
    }

    static List<Document> rows(String plan) {
        return TestApp.db().getCollection("plan").find(new Document("plan", plan)).into(new ArrayList<>());
    }

    static Document row(ObjectId id) {
        return TestApp.db().getCollection("plan").find(new Document("_id", id)).first();
    }

    static Result get(String actionAndQuery) {
        return route(TestApp.app(), fakeRequest(GET, BASE + actionAndQuery));
    }

    static Result post(String action, String json) {
        return route(TestApp.app(), fakeRequest(POST, BASE + action).bodyJson(Json.parse(json)));
    }

    /** the plan group input of a replan or edit */
    static String groupInput(String group) {
        return Json.toJson(Json.newObject().set("_id", Json.newObject().put("combinationKey", "CK").put("buildQty", 10)
                .put("planGroupGuid", group).put("planGroupName", "Group " + group).put("planGroupType", "Line"))
                .toString()).toString();
    }
}
