/*
 * Drives the OSS, operation app and knitting routes through Ops, one test a route, on documents
 * each test inserts under fresh names from unique. The OSS tests build plans with Ops.plan and
 * read tags from the response's sub-nodes with Ops.subNode. The operation app tests seed a site in
 * one or more collections, some through twoMonths, and the knitting tests save and read step
 * statuses keyed by operator and job. Each expected value is derived from the seeded documents, as
 * traced below.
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

import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.TestApp;

import org.bson.Document;
import org.junit.Test;

/**
 * One test a job: the OSS of a plan and of a job, the operation app's views and comment
 * and the knitting app's step statuses, through the routes.
 */
public class OpsJobsTest {

    /**
     * Eight knitting steps: three DONE, four PENDING and one NONE. OpsRulesTest reuses them, and
     * the last test here expects them read back under short keys in this same order.
     */
    static final String STEPS = "{\"Set Up Machines and Prepare Conditions\":\"DONE\",\"Select Correct/Appropriate Cone\":\"DONE\","
            + "\"Thread to Feeder\":\"DONE\",\"Fix Feeder in the right Feeder Path\":\"PENDING\",\"Rack Machine\":\"PENDING\","
            + "\"Test Pattern\":\"PENDING\",\"Waste Knitting Cone\":\"PENDING\",\"Apply Sticker\":\"NONE\"}";

    @Test
    public void theOSSOfAPlanTagsEachJobFunctionOfTheNodesOfItsStartingPoint() {
        String tenant = unique("T");
        // This plan starts at cpi_inspection and completed it on 8 March, while the row below
        // plans it for 6 March, so its sub-node is expected as COMPLETED and DELAYED.
        String scdPlan = plan(tenant, "scd_plan", "{\"workflow_starting_point\":\"cpi_inspection\",\"completedJobFunctions\":[\"cpi_inspection\"],"
                + "\"jobCompletedDates\":{\"jobFunctionToCompletedDates\":{\"cpi_inspection\":{\"$date\":\"2024-03-08T10:00:00Z\"}}}}");
        insert("plan", "{\"plan\":\"" + scdPlan + "\",\"jobFunction\":\"cpi_inspection\",\"planDate\":{\"$date\":\"2024-03-06T00:00:00Z\"}}");
        // In the second plan, stores_fabric_issue is both to do and delayed, which gives CURRENT
        // DELAYED, and cutting_lay is upcoming. Its sample cut date and sewing start date become
        // the scd and ssd of planInfo.
        plan(tenant, "production_plan", "{\"completedJobFunctions\":[\"stores_jc_prep\"],\"todoJobFunctions\":[\"stores_fabric_issue\"],"
                + "\"upcommingFunctions\":[\"cutting_lay\"],\"delayFunctions\":[\"stores_fabric_issue\"],\"current_status\":{\"status\":\"START\"},"
                + "\"planDatesIso\":{\"sample_cut_date\":{\"$date\":\"2024-03-10T00:00:00Z\"}},\"sewingInfo\":{\"sewingStartDate\":\"2024-03-12\"}}");
        // Both plans carry the task profile ST1, SS24, PROTO that Ops.plan sets, and their OSS is
        // expected as the first response.
        JsonNode response = oss(tenant).get(0);
        // The cpi node of the starting point comes before the three production nodes.
        assertEquals("[cpi, stores, cutting, cutbank]", response.findValuesAsText("node").toString());
        assertEquals("{\"primaryTag\":\"COMPLETED\",\"secondaryTag\":\"DELAYED\"}", subNode(response, "cpi_inspection").get("tag").toString());
        assertEquals(scdPlan, subNode(response, "cpi_inspection").get("jobFunctionInfo").get("planId").asText());
        assertEquals("CURRENT DELAYED", subNode(response, "stores_fabric_issue").get("tag").get("primaryTag").asText() + " "
                + subNode(response, "stores_fabric_issue").get("tag").get("secondaryTag").asText());
        assertEquals("UPCOMING", subNode(response, "cutting_lay").get("tag").get("primaryTag").asText());
        JsonNode planInfo = response.get("planDetails").get("planInfo");
        assertEquals("2024-03-10 2024-03-12 ST1", planInfo.get("scd").asText() + " " + planInfo.get("ssd").asText() + " "
                + planInfo.get("nirmaanaPlanTaskProfile").get("style").asText());
    }

    @Test
    public void theOSSOfAJobIsItsJobUpdate() {
        String job = unique("JOB");
        insert("job_update", "{\"_id\":\"" + job + "\",\"type\":\"OSS\",\"node\":{\"cutting\":\"TODO\"}}");
        // The body is a bare JSON string, the job id, matching the _id of the job_update inserted
        // above.
        JsonNode oss = json(post("taskProgress/getOSSDataForJob", "\"" + job + "\""));
        assertEquals("TODO", oss.get("node").get("cutting").asText());
    }

    @Test
    public void theDashboardHasTheLocationsTheFilterDatesAndTheProgressMeter() {
        String site = unique("S");
        // The progress meter counts every goodoldtable document whatever its site, so the
        // collection is emptied first. With the three rows below, total is 3 and passed is 1, and
        // progress 33 is 1 × 100 / 3 with the fraction dropped.
        TestApp.db().getCollection("goodoldtable").drop();
        insert("goodoldtable", "{\"site\":\"" + site + "\",\"summary\":{\"accountMonth\":{\"month\":202403},\"comment\":\"PASSED\"}}");
        insert("goodoldtable", "{\"site\":\"" + site + "\",\"summary\":{\"accountMonth\":{\"month\":202402},\"comment\":\"Needle broken\"}}");
        insert("goodoldtable", "{\"site\":\"other\",\"summary\":{\"accountMonth\":{\"month\":202401}}}");
        insert("producationoffunctions", "{\"site\":\"" + site + "\",\"summary\":{\"location\":\"Line 1\",\"accountMonth\":{\"month\":202402}},\"jobs\":[{},{}]}");
        insert("producationoffunctions", "{\"site\":\"" + site + "\",\"summary\":{\"location\":\"Line 2\",\"accountMonth\":{\"month\":202403}},\"jobs\":[{}]}");
        JsonNode dashboard = json(post("operationApp/getAllDashboardData", "{\"site\":\"" + site + "\"}"));
        // Locations come latest month first, each with jobCount set to the length of its jobs
        // array. filterDates holds only this site's months in ascending order and leaves out the
        // other site's 202401.
        assertEquals("[{\"location\":\"Line 2\",\"accountMonth\":{\"month\":202403},\"jobCount\":1},"
                + "{\"location\":\"Line 1\",\"accountMonth\":{\"month\":202402},\"jobCount\":2},{\"filterDates\":[202402,202403]},"
                + "{\"total\":3,\"passed\":1,\"progress\":33}]", dashboard.toString());
    }

    /** documents 1 and 2 of a new site in the collection, with job J1 or J2 and the summary (N: 1 or 2); returns the site */
    private static String twoMonths(String collection, String summary) {
        String site = unique("S");
        for (int month = 1; month <= 2; month++) {
            // Every capital N in the summary becomes the month, so {"started":N} turns into
            // started 1 and started 2. A summary with any other N would be changed as well.
            insert(collection, "{\"_id\":\"" + site + "-" + month + "\",\"site\":\"" + site + "\",\"jobs\":[\"J" + month + "\"],\"summary\":"
                    + summary.replace("N", String.valueOf(month)) + "}");
        }
        return site;
    }

    @Test
    public void theFunctionsSummaryIsTheMatchingCrossFunctionalActivity() {
        String site = twoMonths("crossfunctionalactivity", "{\"started\":N}");
        JsonNode summary = json(post("operationApp/getFunctionsSummary", "{\"site\":\"" + site + "\"}"));
        // Whole documents come back in _id order, site-1 then site-2.
        assertEquals("[" + site + "-1, " + site + "-2]", summary.findValuesAsText("_id").toString());
        assertEquals(2, summary.get(1).get("summary").get("started").asInt());
    }

    @Test
    public void theIncompleteJobsAreTheLocationsJobsLatestMonthFirst() {
        String site = twoMonths("producationoffunctions", "{\"accountMonth\":{\"month\":N}}");
        // Only _id and jobs are expected, with month 2 before month 1.
        assertEquals("[{\"_id\":\"" + site + "-2\",\"jobs\":[\"J2\"]},{\"_id\":\"" + site + "-1\",\"jobs\":[\"J1\"]}]",
                json(post("operationApp/getIncompleteJobs", "{\"site\":\"" + site + "\"}")).toString());
    }

    @Test
    public void theDecodedFiltersAreTheSummariesLatestMonthFirst() {
        String site = twoMonths("cognomaningrepository", "{\"month\":N}");
        assertEquals("[{\"_id\":\"" + site + "-2\",\"summary\":{\"month\":2}},{\"_id\":\"" + site + "-1\",\"summary\":{\"month\":1}}]",
                json(post("operationApp/decodeFilters", "{\"site\":\"" + site + "\"}")).toString());
    }

    @Test
    public void theProgressDataIsTheMatchingRowsAndTheTestViewTheirSummaries() {
        String site = unique("S");
        insert("goodoldtable", "{\"_id\":\"" + site + "\",\"site\":\"" + site + "\",\"summary\":{\"comment\":\"PASSED\"}}");
        assertEquals("[{\"_id\":\"" + site + "\",\"site\":\"" + site + "\",\"summary\":{\"comment\":\"PASSED\"}}]",
                json(post("operationApp/getProgressData", "{\"site\":\"" + site + "\"}")).toString());
        // The test view keeps only the summary of each matching row, without _id or site.
        assertEquals("[{\"summary\":{\"comment\":\"PASSED\"}}]", json(post("operationApp/getProgressDataTest", "{\"site\":\"" + site + "\"}")).toString());
    }

    @Test
    public void savingACommentMarksItsSummaryPassed() {
        String id = unique("R");
        insert("cognomaningrepository", "{\"_id\":\"" + id + "\",\"summary\":{\"month\":2,\"comment\":\"OPEN\"}}");
        JsonNode saved = json(post("operationApp/saveComments", "{\"id\":\"" + id + "\"}"));
        assertEquals("PASSED", saved.get(0).get("summary").get("comment").asText());
        // The stored summary keeps month 2 beside the new comment, so only the comment field is
        // set.
        assertEquals(new Document("month", 2).append("comment", "PASSED"), find("cognomaningrepository", id).get("summary"));
    }

    @Test
    public void theTaskViewHasTheCommentsOfTheTask() {
        String task = unique("TPM");
        insert("goodoldtable", "{\"task_name\":\"" + task + "\",\"summary\":{\"comment\":\"Needle broken\"}}");
        // A row without a comment adds nothing to the comments list.
        insert("goodoldtable", "{\"task_name\":\"" + task + "\",\"summary\":{}}");
        assertEquals("{\"comments\":[{\"comment\":\"Needle broken\"}]}",
                json(post("operationApp/getDBCommentsToTaskView", "{\"task_name\":\"" + task + "\"}")).toString());
    }

    @Test
    public void savingTheKnittingStepsStoresThemForTheOperatorAndJob() {
        // The plan's hex ObjectId serves as the job id. Its empty items and its CoPerson contact
        // number show up in the delay event checked below.
        String job = Ops.insert("plan", "{\"items\":{},\"CoPerson\":\"0771234567\"}").getObjectId("_id").toHexString();
        String epf = unique("E");
        JsonNode saved = json(post("knittingData/saveKnittingAppItemStatus", "{\"jobFunction\":\"knitting\",\"jobId\":\"" + job
                + "\",\"epf\":\"" + epf + "\",\"items\":" + STEPS + "}"));
        assertEquals("{\"saved\":true}", saved.toString());
        // The steps are stored flat in knitting under the id epf-job, with userId set to the
        // operator.
        Document stored = TestApp.db().getCollection("knitting").find(new Document("_id", epf + "-" + job)).first();
        assertEquals("DONE", stored.getString("Thread to Feeder"));
        assertEquals(epf, stored.getString("userId"));
        Document event = TestApp.db().getCollection("event").find(new Document("EPFNo", epf)).first();
        // With the plan's items empty, one Knitting Delayed event is expected for the operator,
        // naming the job and the plan's CoPerson number.
        assertEquals("Knitting Delayed " + job + " 0771234567", event.getString("event") + " " + event.getString("JsId") + " " + event.getString("ContactNo"));
    }

    @Test
    public void theKnittingStepsOfTheOperatorsJobReadBackWithTheirShortKeys() {
        String epf = unique("E");
        // The J0 row has every DONE turned into NONE, so the DONE values expected for J1 show that
        // jobCardId chooses the row.
        TestApp.db().getCollection("knitting").insertOne(Document.parse(STEPS.replace("DONE", "NONE")).append("_id", epf + "-J0").append("userId", epf));
        TestApp.db().getCollection("knitting").insertOne(Document.parse(STEPS).append("_id", epf + "-J1").append("userId", epf));
        JsonNode status = json(get("knittingData/getKnittingAppItemStatus?accountId=A1&branchName=knitting&jobCardId=J1&user=" + epf)).get(0);
        assertEquals("{\"ml\":\"DONE\",\"c\":\"DONE\",\"tf\":\"DONE\",\"ffmf\":\"PENDING\",\"rm\":\"PENDING\",\"tp\":\"PENDING\",\"w\":\"PENDING\",\"a\":\"NONE\"}",
                status.get("items").toString());
        // userId is stored on the row but is left out of the reply.
        assertFalse(status.has("userId"));
    }
}
