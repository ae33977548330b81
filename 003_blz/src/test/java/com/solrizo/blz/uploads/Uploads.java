package com.solrizo.blz.uploads;

import static play.test.Helpers.GET;
import static play.test.Helpers.POST;
import static play.test.Helpers.contentAsBytes;
import static play.test.Helpers.fakeRequest;
import static play.test.Helpers.route;

import com.solrizo.blz.TestApp;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import org.bson.Document;

import akka.stream.Materializer;
import akka.stream.javadsl.FileIO;
import akka.stream.javadsl.Source;
import akka.util.ByteString;
import play.libs.Json;
import play.mvc.Http.MultipartFormData;
import play.mvc.Http.RequestBuilder;
import play.mvc.Result;

/**
 * Calls of the upload routes: multipart posts of a file and form fields, signed in with a JWT of a
 * user made for the tests.
 */
final class Uploads {

    static final String API = "/blz/flow_services/api/v1/";

    private static String token;

    private Uploads() {
    }

    /** the JWT of a user made once for the upload tests */
    static synchronized String token() {
        if (token == null) {
            String email = UUID.randomUUID() + "@factory.lk";
            token = TestApp.token(email);
        }
        return token;
    }

    /** posts the file (part "file", none when null) and the fields to the action, with the JWT when signed */
    static Result upload(String action, File file, Map<String, String> fields, boolean signed) {
        List<MultipartFormData.Part<Source<ByteString, ?>>> parts = new ArrayList<>();
        fields.forEach((key, value) -> parts.add(new MultipartFormData.DataPart(key, value)));
        if (file != null) {
            parts.add(new MultipartFormData.FilePart<>("file", file.getName(), "application/octet-stream", FileIO.fromFile(file)));
        }
        RequestBuilder request = fakeRequest(POST, API + action).bodyMultipart(parts, TestApp.app().injector().instanceOf(Materializer.class));
        return call(signed ? request.header("Authorization", "Bearer " + token()) : request);
    }

    static Result upload(String action, File file, Map<String, String> fields) {
        return upload(action, file, fields, true);
    }

    static Result get(String actionAndQuery) {
        return call(fakeRequest(GET, API + actionAndQuery));
    }

    static Result post(String action, String json) {
        return call(fakeRequest(POST, API + action).bodyJson(Json.parse(json)));
    }

    static Result call(RequestBuilder request) {
        return route(TestApp.app(), request);
    }

    static byte[] bytes(Result result) {
        return contentAsBytes(result, TestApp.app().injector().instanceOf(Materializer.class)).toArray();
    }

    static List<Document> find(String collection, Document filter) {
        return TestApp.db().getCollection(collection).find(filter).into(new ArrayList<>());
    }

    /** what the supplier gives once it is not empty (the actors work on their own), within 10 seconds */
    static <T extends List<?>> T await(Supplier<T> supplier, int size) {
        long until = System.currentTimeMillis() + 10_000;
        T found = supplier.get();
        while (found.size() < size && System.currentTimeMillis() < until) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            found = supplier.get();
        }
        return found;
    }

    /** stores a job card of this number and answers its id */
    static String card(String jobCardNo) {
        Document card = new Document("data", new Document("jobCardNo", jobCardNo).append("isJobcardDeleted", false));
        TestApp.db().getCollection("jobcard").insertOne(card);
        return card.getObjectId("_id").toHexString();
    }

    static Map<String, String> fields(String... keysAndValues) {
        Map<String, String> fields = new java.util.LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            fields.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return fields.isEmpty() ? Collections.emptyMap() : fields;
    }
}
