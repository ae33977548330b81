/*
 * Calls each job-card action once through the application's routes, mostly through the JobCards
 * helpers on the jobCard path, then checks the jobcard, plan and jobsummaries collections
 * directly. Cards are stored through the InsertAsNewJobcard route with season SS25, plan P-1, type
 * Sewing, colour Navy and business unit BU1. Plan rows go straight into the plan collection with
 * status Planned. A row carries a card only after matchAllJcWithPlan runs, which is why several
 * tests call it before reading a row. Unique styles, numbers and buyers keep other tests'
 * documents out of each match.
 */
package com.solrizo.blz.jobcards;

import static com.solrizo.blz.TestApp.json;
import static com.solrizo.blz.TestApp.unique;
import static com.solrizo.blz.jobcards.JobCards.get;
import static com.solrizo.blz.jobcards.JobCards.insert;
import static com.solrizo.blz.jobcards.JobCards.jobCard;
import static com.solrizo.blz.jobcards.JobCards.planRow;
import static com.solrizo.blz.jobcards.JobCards.post;
import static com.solrizo.blz.jobcards.JobCards.summaries;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static play.test.Helpers.GET;
import static play.test.Helpers.contentAsString;
import static play.test.Helpers.fakeRequest;
import static play.test.Helpers.route;

import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.TestApp;

import java.time.LocalDateTime;
import java.util.Date;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.junit.Test;

/**
 * One call of each job-card job through the application's routes, on job cards and plan rows made
 * here.
 */
public class JobCardJobsTest {

    @Test
    public void showJCShowsTheStoredCardForTheAccountAndLanguage() {
        // The account, branch, user and language come in the query, and the stored card is
        // expected under jobCard with the language echoed back.
        String id = insert(unique("JC"), "ST-1", "Acme");
        JsonNode shown = json(get("showJC?accountId=BU1&branchName=Kandy&jobCardID=" + id + "&user=u1&language=si"));
        assertEquals("ST-1", shown.get("jobCard").get("data").get("styleNo").asText());
        assertEquals("si", shown.get("language").asText());
    }

    @Test
    public void searchJobCardFindsTheUploadReportOfAnInsertedCard() {
        // A unique buyer makes the keyword match this card alone, so exactly one upload report,
        // with status Uploaded, is expected.
        String buyer = unique("Buyer");
        String id = insert(unique("JC"), "ST-2", buyer);
        JsonNode found = json(post("searchJobCard", "{\"keyword\":\"" + buyer + "\",\"start\":0,\"count\":5}"));
        assertEquals(1, found.size());
        assertEquals(id, found.get(0).get("jobCardId").asText());
        assertEquals("Uploaded", found.get(0).get("status").asText());
    }

    @Test
    public void jobCardsAreGotByIdAndByIds() {
        String first = insert(unique("JC"), "ST-3", "Acme");
        String second = insert(unique("JC"), "ST-4", "Acme");
        assertEquals("ST-3", json(get("getJobCardById?jobCardId=" + first)).get("data").get("styleNo").asText());
        // The same lookup is also routed under the jobCardTest path, which needs the full path
        // because JobCards.get adds the jobCard one.
        assertEquals("ST-3", json(route(TestApp.app(), fakeRequest(GET, "/blz/flow_services/api/v1/jobCardTest/getJobCardById?jobCardId=" + first)))
                .get("data").get("styleNo").asText());
        // The freshly made ObjectId matches no card and is dropped, leaving 2 answers. ST-4 coming
        // first shows the answers are expected in the requested order, not in insertion order.
        JsonNode both = json(post("getJobCardsById", "[\"" + second + "\",\"" + new ObjectId() + "\",\"" + first + "\"]"));
        assertEquals(2, both.size());
        assertEquals("ST-4", both.get(0).get("data").get("styleNo").asText());
    }

    @Test
    public void jobDetailsTellThatTheRowCarriesTheCard() {
        String style = unique("ST");
        String jobCardNo = unique("JC");
        String id = insert(jobCardNo, style, "Acme");
        // The row's style, season SS25, plan P-1 and type Sewing all equal the card's, so matching
        // links the two.
        ObjectId row = planRow(style, "Sewing", "Acme");
        get("matchAllJcWithPlan");
        // Once run after matching, the details are expected to name the card and report the row as
        // matched.
        JsonNode details = json(post("getJobDetails", "{\"planId\":\"" + row + "\",\"clientNameId\":\"Acme\",\"styleNo\":\"" + style
                + "\",\"jcNumber\":\"" + jobCardNo + "\",\"clientUserId\":\"u1\"}"));
        assertEquals(id, details.get("jobCardId").asText());
        assertTrue(details.get("matched").asBoolean());
    }

    @Test
    public void replaceJobCardKeysByPlanGivesTheCardThePlansKeys() {
        String id = insert(unique("JC"), "ST-5", "Acme");
        // The plan's keys replace the card's styleNo, season, planKey and type, and a second
        // summary with status Updated follows the first.
        String plan = "{\"styleId\":\"ST-77\",\"seasonId\":\"AW25\",\"plan\":\"P-9\",\"planType\":\"Cutting\"}";
        assertEquals(200, post("replaceJobCardKeysByPlan", "{\"jobCardId\":\"" + id + "\",\"plan\":" + plan + "}").status());
        Document data = (Document) jobCard(id).get("data");
        assertEquals("ST-77 AW25 P-9 Cutting", String.join(" ", data.getString("styleNo"), data.getString("season"),
                data.getString("planKey"), data.getString("type")));
        assertEquals("Updated", summaries(id).get(1).getString("status"));
    }

    @Test
    public void insertedCardIsStoredAndUpdatedWithReports() {
        String id = insert(unique("JC"), "ST-6", "Acme");
        assertEquals("Navy", ((Document) jobCard(id).get("data")).getString("color"));
        // The update's key is a dotted path into the stored document.
        assertEquals(200, post("UpdateJobCard", "{\"jobCardId\":\"" + id + "\",\"update\":{\"data.color\":\"Teal\"}}").status());
        assertEquals("Teal", ((Document) jobCard(id).get("data")).getString("color"));
        // Each write leaves a summary: Uploaded for the insert and Updated for the change.
        assertEquals("Uploaded Updated", summaries(id).get(0).getString("status") + " " + summaries(id).get(1).getString("status"));
    }

    @Test
    public void matchAllJcWithPlanGivesTheRowsOfTheCardsKeysItsId() {
        String style = unique("ST");
        String id = insert(unique("JC"), style, "Acme");
        // Both rows share the card's style, season and plan, but only the Sewing row also shares
        // its type.
        ObjectId sewing = planRow(style, "Sewing", "Acme");
        ObjectId cutting = planRow(style, "Cutting", "Acme");
        assertEquals(200, get("matchAllJcWithPlan").status());
        assertEquals(id, planRow(sewing).getString("jobCardId"));
        assertTrue(planRow(sewing).getBoolean("jcUploaded"));
        // The Cutting row gets no jobCardId at all.
        assertFalse(planRow(cutting).containsKey("jobCardId"));
    }

    @Test
    public void openJcUploadTasksAreCompletedWithTheirFlowVariables() {
        String style = unique("ST");
        insert(unique("JC"), style, "Acme");
        ObjectId row = planRow(style, "Sewing", "Acme");
        // The row lists stores and nca as required and Stores as its starting point, and the
        // completed task's variables are expected to carry all three.
        TestApp.db().getCollection("plan").updateOne(new Document("_id", row), new Document("$set",
                new Document("requiredComponents", java.util.Arrays.asList("stores", "nca")).append("workflow_starting_point", "Stores")));
        get("matchAllJcWithPlan");
        // The check is for at least one, since rows left by other tests may be completed in the
        // same call.
        assertTrue(json(get("completeJcUploadedAndNotCompletedTask")).get("completed").asInt() >= 1);
        Document completed = planRow(row);
        assertEquals("Completed", completed.getString("status"));
        Document variables = (Document) ((Document) ((Document) completed.get("taskActions")).get("jcUpload")).get("variables");
        // stores and nca are listed, so they are true, while sewing is not listed, so it is false;
        // wf_start_point copies workflow_starting_point.
        assertEquals("true true false Stores", variables.get("stores") + " " + variables.get("nca") + " " + variables.get("sewing")
                + " " + variables.get("wf_start_point"));
    }

    @Test
    public void insertTempJcGivesRowsWithoutACardATemporaryOne() {
        String style = unique("ST");
        // Two rows of one style and customer and no card are expected to share a single temporary
        // card.
        ObjectId row = planRow(style, "Sewing", "Zenith");
        ObjectId sameGroup = planRow(style, "Sewing", "Zenith");
        // The check is for at least one, since rows of other tests without a card may get one too.
        assertTrue(json(get("insertTempJc")).get("inserted").asInt() >= 1);
        String temp = planRow(row).getString("jobCardId");
        assertEquals(temp, planRow(sameGroup).getString("jobCardId"));
        Document data = (Document) jobCard(temp).get("data");
        assertTrue(data.getBoolean("isTemp"));
        // The temporary card takes its style and buyer from the row's style and customer.
        assertEquals(style + " Zenith", data.getString("styleNo") + " " + data.getString("buyer"));
    }

    @Test
    public void updateBomDateNcaQcSetsTheDateOfBothParts() {
        String jobCardNo = unique("JC");
        String id = insert(jobCardNo, "ST-8", "Acme");
        // A date with no time is expected to be stored as the start of that day in UTC, in both
        // the nca and qc parts.
        assertEquals(200, post("updateBomDateNcaQc", "{\"jobCardNo\":\"" + jobCardNo + "\",\"date\":\"2025-06-01\"}").status());
        Date expected = Date.from(java.time.LocalDate.of(2025, 6, 1).atStartOfDay(java.time.ZoneOffset.UTC).toInstant());
        assertEquals(expected, ((Document) jobCard(id).get("nca")).getDate("bomDate"));
        assertEquals(expected, ((Document) jobCard(id).get("qc")).getDate("bomDate"));
    }

    @Test
    public void uploadDateTimeIsTheFirstUploadAndTheLastUpdate() {
        String id = insert(unique("JC"), "ST-9", "Acme");
        // An update after the insert makes the last update a separate event from the first upload.
        post("UpdateJobCard", "{\"jobCardId\":\"" + id + "\",\"update\":{\"data.size\":\"L\"}}");
        JsonNode times = json(post("getUploadDateTime", "{\"jobCardId\":\"" + id + "\"}"));
        LocalDateTime uploaded = LocalDateTime.parse(times.get("uploadDateTime").asText());
        // Both times are ISO local date-times, and the update is expected not to be before the
        // upload.
        assertFalse(LocalDateTime.parse(times.get("updateDateTime").asText()).isBefore(uploaded));
    }

    @Test
    public void commentsAreSavedThenReadInOrder() {
        String id = insert(unique("JC"), "ST-10", "Acme");
        post("saveJobCardComments", "{\"jobCardId\":\"" + id + "\",\"comment\":\"Check trims\"}");
        // The reply to a save is the plain text 'Comment saved'.
        assertEquals("Comment saved", contentAsString(post("saveJobCardComments", "{\"jobCardId\":\"" + id + "\",\"comment\":\"Trims OK\"}")));
        JsonNode comments = json(post("getJobCardComments", "{\"jobCardId\":\"" + id + "\"}")).get("comments");
        // Comments come back in the order they were saved.
        assertEquals("Check trims Trims OK", comments.get(0).get("comment").asText() + " " + comments.get(1).get("comment").asText());
    }

    @Test
    public void resourceIdsAreFoundForAJobCardAndForItsPlanRow() {
        String style = unique("ST");
        String id = insert(unique("JC"), style, "Acme");
        ObjectId row = planRow(style, "Sewing", "Acme");
        get("matchAllJcWithPlan");
        String key = unique("RES");
        // The resource points at the card through module_id.
        TestApp.db().getCollection("resources").insertOne(new Document("module_id", id).append("key", key));
        String resource = "/blz/flow_services/api/v1/resource/";
        // The reply is the resource key as plain text, not JSON, and the action name is spelled as
        // it is routed.
        assertEquals(key, contentAsString(route(TestApp.app(), fakeRequest(GET, resource + "getResourseIdByJobCardID?jobCardId=" + id))));
        // The plan row's lookup goes through the jobCardId that matching wrote on the row.
        JsonNode ofRow = json(route(TestApp.app(), fakeRequest(GET, resource + "getResourceIdByPlanID?planId=" + row)));
        assertEquals(id + " " + key, ofRow.get("jobCardId").asText() + " " + ofRow.get("resourceId").asText());
    }
}
