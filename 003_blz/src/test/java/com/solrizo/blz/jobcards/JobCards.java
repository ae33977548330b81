package com.solrizo.blz.jobcards;

import static org.junit.Assert.assertEquals;
import static play.test.Helpers.GET;
import static play.test.Helpers.POST;
import static play.test.Helpers.fakeRequest;
import static play.test.Helpers.route;

import com.solrizo.blz.TestApp;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.bson.types.ObjectId;

import play.libs.Json;
import play.mvc.Http.RequestBuilder;
import play.mvc.Result;

/**
 * Job cards and plan rows made for a test, and calls of the job-card routes.
 */
final class JobCards {

    private static final String BASE = "/blz/flow_services/api/v1/jobCard/";

    private JobCards() {
    }

    /** stores a card of this number, style and buyer for season SS25, plan P-1, type Sewing through the route; returns its id */
    static String insert(String jobCardNo, String style, String buyer) {
        String card = Json.newObject().put("buCode", "BU1").set("data", Json.newObject().put("jobCardNo", jobCardNo)
                .put("styleNo", style).put("season", "SS25").put("planKey", "P-1").put("type", "Sewing").put("color", "Navy")
                .put("size", "M").put("buyer", buyer).put("ppMonth", "2025-05").put("isJobcardDeleted", false)).toString();
        assertEquals(200, post("InsertAsNewJobcard", card).status());
        return TestApp.db().getCollection("jobcard").find(new Document("data.jobCardNo", jobCardNo)).first().getObjectId("_id").toHexString();
    }

    /** a plan row of the style for season SS25, plan P-1 and the type, stored; returns its id */
    static ObjectId planRow(String style, String planType, String customer) {
        Document row = new Document("styleId", style).append("seasonId", "SS25").append("plan", "P-1").append("planType", planType)
                .append("status", "Planned").append("customerId", customer);
        TestApp.db().getCollection("plan").insertOne(row);
        return row.getObjectId("_id");
    }

    static Document planRow(ObjectId id) {
        return TestApp.db().getCollection("plan").find(new Document("_id", id)).first();
    }

    static Document jobCard(String id) {
        return TestApp.db().getCollection("jobcard").find(new Document("_id", new ObjectId(id))).first();
    }

    static List<Document> summaries(String jobCardId) {
        return TestApp.db().getCollection("jobsummaries").find(new Document("jobCardId", jobCardId)).into(new ArrayList<>());
    }

    /** a job-card action called with the query, or posted the JSON */
    static Result get(String actionAndQuery) {
        return call(fakeRequest(GET, BASE + actionAndQuery));
    }

    static Result post(String action, String json) {
        return call(fakeRequest(POST, BASE + action).bodyJson(Json.parse(json)));
    }

    private static Result call(RequestBuilder request) {
        return route(TestApp.app(), request);
    }
}
