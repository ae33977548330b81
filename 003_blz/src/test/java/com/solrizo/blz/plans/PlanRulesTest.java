/*
 * Checks how the plan jobs treat stored plan rows by calling the plan routes of the running test
 * application. Each test builds a new plan with Plans.plan, so its rows share a fresh id, and
 * posts one or more jobs with Plans.post. It then reads the rows back and compares their statuses
 * and fields. The expected lists assume that rows come back in the order they were passed to plan.
 * In the undo test the replan has to run first, so that undoReplan has statuses to give back.
 */
package com.solrizo.blz.plans;

import static com.solrizo.blz.TestApp.json;
import static com.solrizo.blz.plans.Plans.plan;
import static com.solrizo.blz.plans.Plans.post;
import static com.solrizo.blz.plans.Plans.row;
import static com.solrizo.blz.plans.Plans.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static play.test.Helpers.BAD_REQUEST;
import static play.test.Helpers.POST;
import static play.test.Helpers.contentAsString;
import static play.test.Helpers.fakeRequest;
import static play.test.Helpers.route;

import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.TestApp;

import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;
import org.junit.Test;

import play.mvc.Result;

/**
 * The rules the plan jobs rest on: which rows a replan takes and which it skips, what an undo
 * gives back, how a drop and added quantity go by plan type, and a request without a body.
 */
public class PlanRulesTest {

    /**
     * Lists the status of each stored row of the plan, so a whole plan can be compared at once
     * against a list that follows the rows given to plan.
     */
    private static List<String> statuses(String plan) {
        return rows(plan).stream().map(row -> row.getString("status")).collect(Collectors.toList());
    }

    /**
     * Posts a replan of group G1 for tenant T1 and factory F1 and returns the raw answer; the undo
     * test calls it only for its effect on the stored rows.
     */
    private static String rePlan(String plan) {
        return contentAsString(post("rePlan", "{\"tennantId\":\"T1\",\"planId\":\"" + plan + "\",\"factoryId\":\"F1\",\"input\":"
                + Plans.groupInput("G1") + "}"));
    }

    @Test
    public void replanTakesTheOpenActAndAbstractRowsOfTheGroupAndAnswersThemAsTheyWere() {
        // Seven G1 rows of the act and abstract types, two of them open (Planned, Started) and
        // five closed, including both the Cancelled and Canceled spellings. Beside them sit a G1
        // SamplePlan row and a Planned G2 row, so every kind of row a replan must skip is present.
        String plan = plan(row("ActPlan", "Planned", "G1"), row("AbstractPlan", "Started", "G1"), row("ActPlan", "Completed", "G1"),
                row("ActPlan", "Cancelled", "G1"), row("AbstractPlan", "Canceled", "G1"), row("ActPlan", "None", "G1"),
                row("AbstractPlan", "Retired", "G1"), row("SamplePlan", "Planned", "G1"), row("ActPlan", "Planned", "G2"));
        // Same body as rePlan, but the answer is parsed so its rows can be inspected.
        JsonNode before = json(post("rePlan", "{\"tennantId\":\"T1\",\"planId\":\"" + plan + "\",\"factoryId\":\"F1\",\"input\":"
                + Plans.groupInput("G1") + "}"));
        // The answer holds only the two open G1 act and abstract rows, with the statuses they had
        // before the replan, in row order.
        assertEquals(2, before.size());
        assertEquals("Planned Started", before.get(0).get("status").asText() + " " + before.get(1).get("status").asText());
        // Only the first two rows become Replanned; the closed statuses, the SamplePlan row and
        // the G2 row stay as stored.
        assertEquals(List.of("Replanned", "Replanned", "Completed", "Cancelled", "Canceled", "None", "Retired", "Planned", "Planned"),
                statuses(plan));
    }

    @Test
    public void undoReplanGivesBackTheStatusesOfTheTaskProfilesRows() {
        // The third row is in group G1 but has style S2, so the replan takes it while the undo,
        // which names style S1, leaves it out.
        String plan = plan(row("ActPlan", "Planned", "G1"), row("AbstractPlan", "Started", "G1"),
                row("ActPlan", "Planned", "G1").append("styleId", "S2"));
        rePlan(plan);
        // Undo is keyed by the plan and a task profile of tenant, factory, style, season and
        // sample type, and its field names differ from the replan body (tenant, not tennantId).
        JsonNode restored = json(post("undoReplan", "{\"planId\":\"" + plan + "\",\"tenant\":\"T1\",\"factory\":\"F1\","
                + "\"style\":\"S1\",\"season\":\"SS24\",\"sampleType\":\"PROTO\"}"));
        // Two rows come back, as Planned and Started, while the S2 row keeps Replanned.
        assertEquals(2, restored.size());
        assertEquals(List.of("Planned", "Started", "Replanned"), statuses(plan));
        // A restored row carries no replan field afterwards.
        assertNull(rows(plan).get(0).get("replan"));
    }

    @Test
    public void addedQuantityCompletesAnActPlanAndCountsSamplesOnOtherPlans() {
        String plan = plan(row("ActPlan", "Planned", "G1"), row("AbstractPlan", "Planned", "G1"), row("ActPlan", "Completed", "G1"));
        // One add of 5 for each plan type; each job touches only rows of its own planType.
        post("addQtyForJob", "{\"planId\":\"" + plan + "\",\"addQty\":5,\"planType\":\"ActPlan\"}");
        post("addQtyForJob", "{\"planId\":\"" + plan + "\",\"addQty\":5,\"planType\":\"AbstractPlan\"}");
        List<Document> rows = rows(plan);
        // The open ActPlan row goes from 10 to 10 + 5 = 15 and is set to Completed.
        assertEquals("Completed 15", rows.get(0).getString("status") + " " + rows.get(0).getInteger("qty"));
        // The AbstractPlan row also reaches 15 but stays Planned, and keeps the 5 it got under
        // Sample in its addedQty document.
        assertEquals("Planned 15 5", rows.get(1).getString("status") + " " + rows.get(1).getInteger("qty") + " "
                + ((Document) rows.get(1).get("addedQty")).getInteger("Sample"));
        // The ActPlan row that was already Completed keeps 10, so the add passes over closed rows.
        assertEquals(10, (int) rows.get(2).getInteger("qty"));
    }

    @Test
    public void dropTakesTheGroupsOpenRowsOrAllOpenRowsOfThePlanType() {
        String plan = plan(row("ActPlan", "Planned", "G1"), row("ActPlan", "Planned", "G2"), row("ActPlan", "Completed", "G2"),
                row("AbstractPlan", "Planned", "G2"));
        // A drop with isAllSampleRow false and a group input takes only the open ActPlan rows of
        // group G2.
        post("dropPlan", "{\"planId\":\"" + plan + "\",\"planType\":\"ActPlan\",\"isAllSampleRow\":false,\"status\":\"Dropped\","
                + "\"input\":" + Plans.groupInput("G2") + "}");
        // Only the Planned G2 ActPlan row is Dropped; the Completed G2 row and the AbstractPlan
        // row stay as they were.
        assertEquals(List.of("Planned", "Dropped", "Completed", "Planned"), statuses(plan));
        // With isAllSampleRow true and no input, the drop takes every open ActPlan row of the plan
        // whatever its group, and sets the given status.
        post("dropPlan", "{\"planId\":\"" + plan + "\",\"planType\":\"ActPlan\",\"isAllSampleRow\":true,\"status\":\"Cancelled\"}");
        // The G1 row becomes Cancelled, and the row Dropped earlier is not open any more, so it is
        // left alone.
        assertEquals(List.of("Cancelled", "Dropped", "Completed", "Planned"), statuses(plan));
        // A dropped row keeps the status it had before, under drop.previousStatus.
        assertEquals("Planned", ((Document) rows(plan).get(0).get("drop")).getString("previousStatus"));
    }

    @Test
    public void searchesWithoutABodyAreBadRequests() {
        // Each of these plan routes is posted with no body at all and must refuse it in the same
        // way.
        for (String action : List.of("SearchPlanByKeys", "SearchPlanByPlanKeys", "SearchPlanByPlanKeysAndDate",
                "SearchPlanByKeysandPlanTypeandDate", "makePlanRowUrgent", "rePlan")) {
            Result result = route(TestApp.app(), fakeRequest(POST, "/blz/flow_services/api/v1/plan/" + action));
            // The action name is the assertion message, so a failure shows which route answered
            // wrongly.
            assertEquals(action, BAD_REQUEST, result.status());
            assertEquals("Expecting Json data", contentAsString(result));
        }
    }
}
