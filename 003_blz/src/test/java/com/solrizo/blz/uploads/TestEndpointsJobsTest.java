/*
 * Checks the test and development endpoints through the running application. Some tests compare
 * the answer text; others read plan rows written after the request through await. The trace lines
 * written during a request are collected through Probes.capture, and the call-mediator route is
 * sent both a JSON body and a request with no body.
 */
package com.solrizo.blz.uploads;

import static com.solrizo.blz.TestApp.unique;
import static com.solrizo.blz.uploads.Uploads.await;
import static com.solrizo.blz.uploads.Uploads.fields;
import static com.solrizo.blz.uploads.Uploads.find;
import static com.solrizo.blz.uploads.Uploads.get;
import static com.solrizo.blz.uploads.Uploads.post;
import static com.solrizo.blz.uploads.Uploads.upload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static play.test.Helpers.POST;
import static play.test.Helpers.contentAsString;
import static play.test.Helpers.fakeRequest;

import com.solrizo.blz.TestApp;
import com.solrizo.blz.admin.Probes;

import java.util.List;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.junit.Test;

/**
 * The test and development endpoints through the real application, and the actors they
 * address.
 */
public class TestEndpointsJobsTest {

    @Test
    public void debugMessageIsHandedToTheBrokersPublisher() {
        // The answer is "received " followed by the body as compact JSON, with the spaces of the
        // sent text gone.
        assertEquals("received {\"note\":\"hi\"}", contentAsString(post("test/test", "{\"note\": \"hi\"}")));
    }

    @Test
    public void databaseSmokeTestWritesTheUploadedCutPlansToTheTraceLog() {
        String docket = unique("D");
        // First stores a cut-loading plan with a unique docket, so the trace can be searched for
        // it.
        upload("resource/saveResource", Workbooks.cutLoadingPlan("2025/01/10", docket, "D-2", "D-3", "D-4"), fields("type", "cut_loading_plan", "tenant", "T1", "factory", "F1"));
        // Capturing starts before the testDb request, so the lines it writes are collected.
        List<String> traced = Probes.capture("trace");
        // The answer is "received " with nothing after it; the uploaded rows only show up in the
        // trace.
        assertEquals("received ", contentAsString(get("test/testDb")));
        assertTrue(traced.stream().anyMatch(message -> message.contains(docket)));
    }

    @Test
    public void replanRequestReplansTheRowsOfThePlan() {
        ObjectId planId = new ObjectId();
        // The id is new, so the delete normally matches nothing; the insert then starts the row at
        // status Open.
        TestApp.db().getCollection("plan").deleteOne(new Document("_id", planId));
        TestApp.db().getCollection("plan").insertOne(new Document("_id", planId).append("status", "Open"));
        assertEquals(200, get("test/testReplan?planId=" + planId).status());
        Document replanned = await(() -> find("plan", new Document("_id", planId).append("status", "Replanned")), 1).get(0);
        // After the replan, the row's replan.previous keeps the status it had before, Open.
        assertEquals("Open", replanned.get("replan", Document.class).get("previous", Document.class).getString("status"));
    }

    @Test
    public void jobStateChangeGivesThePlanRowsTheState() {
        String plan = unique("P");
        TestApp.db().getCollection("plan").insertOne(new Document("plan", plan).append("status", "Open"));
        // planId carries the row's plan field, not its _id, and the row is expected to take the
        // status Completed.
        post("test/testJobUpdateMessage", "{\"planId\": \"" + plan + "\", \"status\": \"Completed\"}");
        assertEquals(1, await(() -> find("plan", new Document("plan", plan).append("status", "Completed")), 1).size());
    }

    @Test
    public void actorCacheIsPrintedAndReviewSheetRuns() {
        assertEquals(200, get("test/PrintActorCache?cacheKey=db&cacheValue=any").status());
        assertEquals("Update done", contentAsString(get("testReviewSheet/run")));
    }

    @Test
    public void callMediatorTakesJsonCallsOnly() {
        assertEquals(200, post("zexp/test/test", "{\"calls\": 2}").status());
        // The same route without a JSON body answers 400.
        assertEquals(400, Uploads.call(fakeRequest(POST, Uploads.API + "zexp/test/test")).status());
    }
}
