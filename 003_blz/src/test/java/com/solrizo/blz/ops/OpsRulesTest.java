/*
 * Checks the edge rules behind the OSS, operation app and knitting routes with the same Ops
 * helpers. These cover how plans are grouped by task profile and which nodes they get, and how a
 * completion date compared with its planned day sets the secondary tag. They also cover the 404
 * for a job or site with nothing stored, that saving a comment touches one document, the 400 for
 * POSTs without a body, and when a knitting save stores no event.
 */
package com.solrizo.blz.ops;

import static com.solrizo.blz.TestApp.json;
import static com.solrizo.blz.TestApp.unique;
import static com.solrizo.blz.ops.Ops.find;
import static com.solrizo.blz.ops.Ops.get;
import static com.solrizo.blz.ops.Ops.insert;
import static com.solrizo.blz.ops.Ops.oss;
import static com.solrizo.blz.ops.Ops.plan;
import static com.solrizo.blz.ops.Ops.post;
import static com.solrizo.blz.ops.Ops.subNode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static play.test.Helpers.POST;
import static play.test.Helpers.fakeRequest;
import static play.test.Helpers.route;

import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.TestApp;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.junit.Test;

/**
 * The rules the OSS, operations and knitting jobs rest on: the nodes by starting point and the
 * grouping by task profile, the tags of a job function, what is not found, the comment of one
 * document only, and requests without their JSON.
 */
public class OpsRulesTest {

    @Test
    public void plansWithoutAStartingPointGetTheProductionNodesAndEachTaskProfileItsOwnOSS() {
        String tenant = unique("T");
        plan(tenant, "production_plan", "{\"todoJobFunctions\":[\"cutting_lay\"]}");
        // This plan differs from the first only in style ST2, so it forms its own OSS.
        Document other = Document.parse("{\"tenantId\":\"" + tenant + "\",\"factoryId\":\"F1\",\"planName\":\"production_plan\","
                + "\"taskProfile\":{\"style\":\"ST2\",\"season\":\"SS24\",\"sampleType\":\"PROTO\"}}");
        TestApp.db().getCollection("plan").insertOne(other);
        // The costing plan shares the ST1 profile that Ops.plan sets, so the tenant is expected to
        // get two responses, not three.
        plan(tenant, "costing_plan", "{\"workflow_starting_point\":\"sewing_operator\"}");
        JsonNode responses = oss(tenant);
        assertEquals(2, responses.size());
        for (JsonNode response : responses) {
            assertEquals("[stores, cutting, cutbank]", response.findValuesAsText("node").toString());
        }
        // The first response is taken to be the ST1 group, where cutting_lay is to do.
        assertEquals("TODO", subNode(responses.get(0), "cutting_lay").get("tag").get("primaryTag").asText());
    }

    @Test
    public void aJobFunctionCompletedBeforeItsPlannedDayIsAheadAndOnTheDayNeither() {
        String tenant = unique("T");
        // cutting_lay was completed at 16:00 on 4 March, a day before its planned 5 March, hence
        // ADVANCED. cutting_cut was completed at 16:00 on its planned 6 March, and the expected
        // null tag shows the comparison is by day, not by instant.
        String plan = plan(tenant, "production_plan", "{\"completedJobFunctions\":[\"cutting_lay\",\"cutting_cut\"],"
                + "\"jobCompletedDates\":{\"jobFunctionToCompletedDates\":{\"cutting_lay\":{\"$date\":\"2024-03-04T16:00:00Z\"},"
                + "\"cutting_cut\":{\"$date\":\"2024-03-06T16:00:00Z\"}}}}");
        insert("plan", "{\"plan\":\"" + plan + "\",\"jobFunction\":\"cutting_lay\",\"planDate\":{\"$date\":\"2024-03-05T00:00:00Z\"}}");
        insert("plan", "{\"plan\":\"" + plan + "\",\"jobFunction\":\"cutting_cut\",\"planDate\":{\"$date\":\"2024-03-06T00:00:00Z\"}}");
        JsonNode response = oss(tenant).get(0);
        assertEquals("ADVANCED", subNode(response, "cutting_lay").get("tag").get("secondaryTag").asText());
        assertTrue(subNode(response, "cutting_cut").get("tag").get("secondaryTag").isNull());
    }

    @Test
    public void aJobWithoutAnOSSUpdateIsNotFound() {
        assertEquals(404, post("taskProgress/getOSSDataForJob", "\"" + unique("JOB") + "\"").status());
    }

    @Test
    public void aDashboardWithoutLocationsIsNotFound() {
        assertEquals(404, post("operationApp/getAllDashboardData", "{\"site\":\"" + unique("S") + "\"}").status());
    }

    @Test
    public void onlyTheGivenDocumentIsMarkedPassed() {
        ObjectId id = new ObjectId();
        // This _id is an ObjectId while the other document's is a string, so the hex id sent in
        // the request has to be matched as an ObjectId to reach this document.
        insert("cognomaningrepository", "{\"_id\":{\"$oid\":\"" + id + "\"},\"summary\":{\"comment\":\"OPEN\"}}");
        String other = unique("R");
        insert("cognomaningrepository", "{\"_id\":\"" + other + "\",\"summary\":{\"comment\":\"OPEN\"}}");
        post("operationApp/saveComments", "{\"id\":\"" + id + "\"}");
        assertEquals("PASSED", find("cognomaningrepository", id).get("summary", Document.class).getString("comment"));
        assertEquals("OPEN", find("cognomaningrepository", other).get("summary", Document.class).getString("comment"));
    }

    @Test
    public void theTaskViewAndTheKnittingStepsRefuseARequestWithoutJson() {
        assertEquals(400, route(TestApp.app(), fakeRequest(POST, "/blz/flow_services/api/v1/operationApp/getDBCommentsToTaskView")).status());
        assertEquals(400, route(TestApp.app(), fakeRequest(POST, "/blz/flow_services/api/v1/knittingData/saveKnittingAppItemStatus")).status());
    }

    @Test
    public void aJobWhoseKnittingItemsAreUnderWayGetsNoDelayEvent() {
        // Unlike the plan in OpsJobsTest, whose items are empty, this plan already has programming
        // DONE. Saving the same steps is expected to store no event for the operator.
        String job = insert("plan", "{\"items\":{\"programming\":\"DONE\"}}").getObjectId("_id").toHexString();
        String epf = unique("E");
        assertEquals("{\"saved\":true}", json(post("knittingData/saveKnittingAppItemStatus", "{\"jobFunction\":\"knitting\",\"jobId\":\""
                + job + "\",\"epf\":\"" + epf + "\",\"items\":" + OpsJobsTest.STEPS + "}")).toString());
        assertFalse(TestApp.db().getCollection("event").find(new Document("EPFNo", epf)).iterator().hasNext());
    }

    @Test
    public void anOperatorWithoutKnittingStepsHasNone() {
        // An operator with no knitting rows gets an empty array rather than a 404.
        assertEquals("[]", json(get("knittingData/getKnittingAppItemStatus?accountId=A1&branchName=knitting&jobCardId=J1&user="
                + unique("E"))).toString());
    }
}
