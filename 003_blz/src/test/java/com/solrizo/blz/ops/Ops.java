package com.solrizo.blz.ops;

import static com.solrizo.blz.TestApp.json;
import static play.test.Helpers.GET;
import static play.test.Helpers.POST;
import static play.test.Helpers.fakeRequest;
import static play.test.Helpers.route;

import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.TestApp;

import org.bson.Document;

import play.libs.Json;
import play.mvc.Result;

/**
 * Documents made for the OSS, operations and knitting tests, and calls of their routes.
 */
final class Ops {

    private static final String BASE = "/blz/flow_services/api/v1/";

    private Ops() {
    }

    static Result post(String path, String body) {
        return route(TestApp.app(), fakeRequest(POST, BASE + path).bodyJson(Json.parse(body)));
    }

    static Result get(String pathAndQuery) {
        return route(TestApp.app(), fakeRequest(GET, BASE + pathAndQuery));
    }

    /** stores the document (extended JSON) in the collection; returns it */
    static Document insert(String collection, String json) {
        Document document = Document.parse(json);
        TestApp.db().getCollection(collection).insertOne(document);
        return document;
    }

    static Document find(String collection, Object id) {
        return TestApp.db().getCollection(collection).find(new Document("_id", id)).first();
    }

    /** a plan of the tenant (factory F1, style ST1, season SS24, sample PROTO) with these fields; returns its id */
    static String plan(String tenant, String planName, String fields) {
        Document plan = Document.parse(fields).append("tenantId", tenant).append("factoryId", "F1").append("planName", planName)
                .append("taskProfile", new Document("style", "ST1").append("season", "SS24").append("sampleType", "PROTO"));
        TestApp.db().getCollection("plan").insertOne(plan);
        return plan.getObjectId("_id").toHexString();
    }

    /** the OSS of the tenant's plans in factory F1 */
    static JsonNode oss(String tenant) {
        return json(post("oSS/initOSSData", "{\"tenant\":\"" + tenant + "\",\"factory\":\"F1\"}"));
    }

    /** the sub-node of the job function in the response's nodes */
    static JsonNode subNode(JsonNode response, String jobFunction) {
        for (JsonNode node : response.get("ossNodesInfo")) {
            for (JsonNode subNode : node.get("ossSubNodesInfo")) {
                if (subNode.get("name").asText().equals(jobFunction)) {
                    return subNode;
                }
            }
        }
        return null;
    }
}
