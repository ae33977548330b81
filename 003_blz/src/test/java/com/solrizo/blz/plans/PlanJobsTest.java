/*
 * Calls each plan route once through the Plans helpers. plan stores the rows built by row and
 * returns the plan key they share, and rows reads them back, which the tests take to be in the
 * order given. Each test asserts on the route's reply or on the stored rows. Rows are told apart
 * by plan type, status, group and the fields appended in each test, and keys made from a fresh
 * ObjectId keep one test's rows from matching another's.
 */
package com.solrizo.blz.plans;

import static com.solrizo.blz.TestApp.json;
import static com.solrizo.blz.plans.Plans.get;
import static com.solrizo.blz.plans.Plans.plan;
import static com.solrizo.blz.plans.Plans.post;
import static com.solrizo.blz.plans.Plans.row;
import static com.solrizo.blz.plans.Plans.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static play.test.Helpers.OK;
import static play.test.Helpers.contentAsString;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.LocalDate;
import java.util.Date;
import java.util.List;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.junit.Test;


/**
 * One call of each plan job through the application's routes, on plan rows made here.
 */
public class PlanJobsTest {

    @Test
    public void changeCurrentDateRollsToTheNextWorkingDayAndBack() {
        // Only order and weekdays are checked: the day rolled back is before the day rolled
        // forward, and both fall Monday to Friday, values 1 to 5.
        LocalDate forward = LocalDate.parse(contentAsString(get("changeCurrentDate?rollForward=true&tenant=T1")));
        LocalDate back = LocalDate.parse(contentAsString(get("changeCurrentDate?rollForward=false&tenant=T1")));
        assertTrue(back.isBefore(forward));
        assertTrue(back.getDayOfWeek().getValue() <= 5 && forward.getDayOfWeek().getValue() <= 5);
    }

    @Test
    public void execSearchPlanFiltersByDefectDepartmentAndProductionType() {
        // The first row's department is made unique with a fresh ObjectId and the second row is
        // Sample, so only the first is expected to match both filters.
        String plan = plan(row("ActPlan", "Planned", "G1").append("productionType", "Bulk").append("department", "D-" + new ObjectId()),
                row("ActPlan", "Planned", "G1").append("productionType", "Sample"));
        String department = rows(plan).get(0).getString("department");
        JsonNode found = json(get("execSearchPlan?tenant=T1&factory=F1&departmentFiter=" + department + "&productionType=Bulk"));
        assertEquals(1, found.size());
        assertEquals(plan, found.get(0).get("plan").asText());
    }

    @Test
    public void planRowSearchesFindTheRowsOfThePlan() {
        String plan = plan(row("ActPlan", "Planned", "G1").append("planDate", new Date(0)).append("category", "Knit"),
                row("AbstractPlan", "Planned", "G1").append("category", "Woven"));
        // The ActPlan row is dated at the epoch, inside the window of 1 to 2 January 1970, so one
        // row is expected.
        String byPlanType = "{\"planConfigName\":\"" + plan + "\",\"filter\":{\"tenant\":\"T1\",\"planType\":\"ActPlan\",\"fromDate\":\"1970-01-01\",\"toDate\":\"1970-01-02\"},\"pageSize\":10}";
        assertEquals(1, json(post("SearchPlanByKeysandPlanTypeandDate", byPlanType)).size());
        assertEquals(1, json(post("SearchPlanByPlanKeys", "{\"planKeys\":[\"" + plan + "\"],\"planType\":\"AbstractPlan\"}")).size());
        // This route takes its filter as a JSON string inside input, hence the escaped quotes;
        // category Knit picks the first row.
        assertEquals(1, json(post("SearchPlanByPlanKeysAndDate", "{\"input\":\"{\\\"planKeys\\\":[\\\"" + plan + "\\\"],\\\"category\\\":\\\"Knit\\\"}\"}")).size());
        // Searching by tenant and plan alone finds both rows.
        assertEquals(2, json(post("SearchPlanByKeys", "{\"tenant\":\"T1\",\"plan\":\"" + plan + "\"}")).size());
    }

    @Test
    public void getPlanRowGivesTheRowWithItsAllocationHours() {
        String plan = plan(row("ActPlan", "Planned", "G1").append("espTimeStamp", "2024-01-10T08:00:00.000Z")
                .append("lfeTimeStamp", "2024-01-12T16:00:00.000Z").append("planDate", new Date(0)));
        String row = rows(plan).get(0).getObjectId("_id").toHexString();
        JsonNode found = json(get("getPlanRow?planId=" + row)).get("plan");
        // From 08:00 on 10 January to 16:00 on 12 January is 2 days and 8 hours, so UTCEnd is
        // expected to be 56 hours.
        assertEquals(plan + " 56", found.get("planName").asText() + " " + found.get("UTCEnd").asInt());
    }

    @Test
    public void searchCutLoadPlanListsTheCutProgramsOfTheFactorysGroup() {
        // The first row has resourceKey F2 and the second is in group G2. The program expected
        // first, with 3 of 10 strokes, is the third row's.
        String plan = plan(row("CutLoadPlan", "IP", "G1").append("resourceKey", "F2").append("cutPlanDetail", List.of(new Document("_id", new ObjectId())
                .append("executedStrokes", 1).append("totalStrokeCount", 2))), row("CutLoadPlan", "IP", "G2").append("cutPlanDetail",
                List.of(new Document("_id", new ObjectId()).append("executedStrokes", 1).append("totalStrokeCount", 2))),
                row("CutLoadPlan", "IP", "G1").append("cutPlanDetail", List.of(new Document("_id", new ObjectId())
                .append("key", "T1").append("status", "IP").append("executedStrokes", 3).append("totalStrokeCount", 10))));
        // The group is named Group G1 in the query, with the space encoded as %20.
        JsonNode programs = json(get("searchCutLoadPlan?tenant=T1&factory=F1&planGroupName=Group%20G1&planConfigName=" + plan));
        assertEquals(3, programs.get(0).get("completedStrokeCount").asInt());
        assertEquals(10, programs.get(0).get("totalRequiredStrokeCount").asInt());
    }

    @Test
    public void searchPlanToUploadJobCardPagesTheFactorysGroupAndShowsTheStatusOfPastRowsOnly() {
        // Of the four rows, the future-dated Z2 row and the first epoch row are in group G1
        // without resourceKey F2. With one record a page sorted by styleId, page 1 shows the epoch
        // row's IP and page 2 shows the future row as No Action.
        String plan = plan(row("ActPlan", "IP", "G1").append("planDate", new Date(System.currentTimeMillis() + 86400000L)).append("styleId", "Z2"),
                row("ActPlan", "IP", "G1").append("planDate", new Date(0)), row("ActPlan", "IP", "G2").append("planDate", new Date(0)),
                row("ActPlan", "IP", "G1").append("planDate", new Date(0)).append("resourceKey", "F2"));
        String search = "searchPlanToUploadJobCard?tenant=T1&factory=F1&planConfigName=" + plan + "&planGroupName=Group%20G1&noOfRecords=1&sortField=styleId";
        // The lowercase z2 search is expected to find the Z2 row, the one on page 2.
        JsonNode first = json(get(search + "&pageNo=1")), second = json(get(search + "&pageNo=2")), found = json(get(search + "&pageNo=1&searchText=z2"));
        assertEquals("1 IP 1 No Action", first.size() + " " + first.get(0).get("plan").get("status").asText() + " "
                + second.size() + " " + second.get(0).get("plan").get("status").asText());
        assertEquals(second.get(0).get("plan").get("id"), found.get(0).get("plan").get("id"));
        // Without paging, both matching rows come back.
        assertEquals(2, json(get("searchPlanToUploadJobCard?tenant=T1&factory=F1&planConfigName=" + plan + "&planGroupName=Group%20G1")).size());
    }

    @Test
    public void makePlanRowUrgentMarksTheGroupsRows() {
        // A fresh hex group key keeps other tests' rows out of the update.
        String group = new ObjectId().toHexString();
        String plan = plan(row("ActPlan", "Planned", group));
        post("makePlanRowUrgent", "{\"planRow\":{\"planGroupId\":\"" + group + "\",\"planGroupName\":\"Group " + group + "\"},"
                + "\"urgentness\":{\"status\":\"urgent\",\"data\":[{\"key\":\"r1\"}]},\"user\":\"u1\",\"reason\":\"late\"}");
        Document row = rows(plan).get(0);
        // The row gets the urgentness status and records the user as urgentBy.
        assertEquals("urgent", ((Document) row.get("urgentness")).getString("status"));
        assertEquals("u1", row.getString("urgentBy"));
    }

    @Test
    public void updateWorkFlowStartedFlagsThePlansRows() {
        String plan = plan(row("ActPlan", "Planned", "G1"), row("AbstractPlan", "Planned", "G1"));
        assertEquals(OK, post("updateWorkFlowStarted", "{\"planId\":\"" + plan + "\"}").status());
        assertTrue(rows(plan).stream().allMatch(row -> row.getBoolean("workflowStarted")));
    }

    @Test
    public void editPlanGivesTheGroupTheEditedStyleSeasonAndSampleType() {
        String plan = plan(row("ActPlan", "Planned", "G1"), row("ActPlan", "Planned", "G2"));
        // The input built for G2 limits the edit to that group's row. Season and sample type are
        // expected upper-cased, aw25 to AW25 and fit to FIT, while the G1 row keeps S1.
        post("editPlan", "{\"tennantId\":\"T1\",\"factoryId\":\"F1\",\"planId\":\"" + plan + "\",\"season\":\"aw25\",\"styleNo\":\"S9\","
                + "\"sampleType\":\"fit\",\"input\":" + Plans.groupInput("G2") + "}");
        List<Document> rows = rows(plan);
        assertEquals("S1", rows.get(0).getString("styleId"));
        assertEquals("S9 AW25 FIT", rows.get(1).getString("styleId") + " " + rows.get(1).getString("seasonId") + " " + rows.get(1).getString("sampleType"));
    }

    @Test
    public void updatePlanGroupMovesTheGroupsRows() {
        String group = new ObjectId().toHexString();
        String plan = plan(row("ActPlan", "Planned", group));
        JsonNode moved = json(post("updatePlanGroup", "{\"planGroupKey\":\"" + group + "\",\"planGroupKeyValTo\":\"Group Z\","
                + "\"predBuildOrder\":\"1\",\"tennantId\":\"T1\",\"factoryId\":\"F1\",\"token\":\"t\"}"));
        assertEquals("Group Z", moved.get(0).get("planGroupName").asText());
        assertEquals("Group Z", rows(plan).get(0).getString("planGroupName"));
    }

    @Test
    public void opsPushBackPushesBackThePlanTypesRows() {
        String plan = plan(row("ActPlan", "Planned", "G1"), row("AbstractPlan", "Planned", "G1"));
        // Only the row whose plan type matches, the AbstractPlan one, gets opsPushBack.
        post("opsPushBack", "{\"tennantId\":\"T1\",\"token\":\"t\",\"factoryId\":\"F1\",\"planType\":\"AbstractPlan\","
                + "\"planId\":\"" + plan + "\",\"pushBackTo\":\"Cutting\"}");
        List<Document> rows = rows(plan);
        assertEquals(null, rows.get(0).get("opsPushBack"));
        assertEquals("Cutting", ((Document) rows.get(1).get("opsPushBack")).getString("pushBackTo"));
    }

    @Test
    public void endWorkflowEndsThePlansWorkflowAtTheJobFunction() {
        String plan = plan(row("ActPlan", "Planned", "G1"));
        JsonNode ended = json(post("endWorkflow", "{\"planId\":\"" + plan + "\",\"tennantId\":\"T1\",\"factoryId\":\"F1\","
                + "\"currentJobFunction\":\"Sewing\",\"reason\":\"done\"}"));
        // The reply names the job function the workflow ended at, and the stored row is flagged
        // workflow_end.
        assertEquals("Sewing", ended.get(0).get("workflow_end_function").asText());
        assertTrue(rows(plan).get(0).getBoolean("workflow_end"));
    }

    @Test
    public void planActualsAreSavedAndReadBack() {
        String plan = plan(row("ActPlan", "Planned", "G1"));
        post("savePlanActuals", "{\"planId\":\"" + plan + "\",\"eventId\":\"e1\",\"tenantId\":\"T1\",\"factoryId\":\"F1\","
                + "\"plannedActual\":{\"qty\":10},\"actuals\":[{\"day\":1,\"qty\":4}]}");
        // The actuals read back are the ones saved for the same tenant, factory and plan.
        JsonNode actuals = json(post("getPlanActuals", "{\"tenantId\":\"T1\",\"factoryId\":\"F1\",\"planId\":\"" + plan + "\"}"));
        assertEquals(4, actuals.get("actuals").get(0).get("qty").asInt());
    }

    @Test
    public void aestheticDataIsSavedAndReadBack() {
        String plan = plan(row("ActPlan", "Planned", "G1"));
        post("saveAestheticdata", "{\"planId\":\"" + plan + "\",\"eventId\":\"e1\",\"factoryId\":\"F1\",\"dbGuid\":\"T1\","
                + "\"aestheticAnalytics\":{\"wash\":\"stone\"},\"totalWashPercent\":40}");
        // Here the tenant goes in dbGuid, in both the save and the read.
        JsonNode data = json(post("getAestheticdata", "{\"dbGuid\":\"T1\",\"factoryId\":\"F1\",\"planId\":\"" + plan + "\"}"));
        assertEquals("stone", data.get("aestheticAnalytics").get("wash").asText());
        assertEquals(40, data.get("totalWashPercent").asInt());
    }
}
