package com.solrizo.blz.activities;

import static play.test.Helpers.GET;
import static play.test.Helpers.POST;
import static play.test.Helpers.fakeRequest;
import static play.test.Helpers.route;

import com.solrizo.blz.TestApp;

import java.util.UUID;

import org.bson.Document;

import play.libs.Json;
import play.mvc.Result;

/**
 * Documents made for the activity tests, and calls of their routes.
 */
final class Activities {

    private static final String BASE = "/blz/flow_services/api/v1/";

    private Activities() {
    }

    static Result post(String path, String body) {
        return route(TestApp.app(), fakeRequest(POST, BASE + path).bodyJson(Json.parse(body)));
    }

    static Result get(String pathAndQuery) {
        return route(TestApp.app(), fakeRequest(GET, BASE + pathAndQuery));
    }

    /** the call with the JWT of a new user (email) signed in */
    static Result getSignedIn(String email, String pathAndQuery) {
        String token = TestApp.token(email);
        return route(TestApp.app(), fakeRequest(GET, BASE + pathAndQuery).header("Authorization", "Bearer " + token));
    }

    static String newEmail() {
        return UUID.randomUUID() + "@factory.lk";
    }

    /** stores the document (extended JSON) in the collection; returns it */
    static Document insert(String collection, String json) {
        Document document = Document.parse(json);
        TestApp.db().getCollection(collection).insertOne(document);
        return document;
    }

    static Document find(String collection, Document filter) {
        return TestApp.db().getCollection(collection).find(filter).first();
    }

    /** an activity of the log: of the job, job function and operator, starting at the time of 05/03/2024 */
    static Document activity(String job, String epf, String start, String fields) {
        return insert("activity", Document.parse(fields).append("jobId", job).append("jobFunction", "knitting").append("epf", epf)
                .append("jsid", "JS1").append("activity", "Knitting").append("type", "wfon").append("startDate", "05/03/2024 " + start).toJson());
    }
}
