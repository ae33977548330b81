/*
 * Drives the resource and workflow helper routes with Play's fake requests against the test
 * application's stores, and reads plan documents through the injected PlanDAO. Test data goes
 * straight into the resource_files, resources and plan collections under a fresh ObjectId used as
 * plan or tenant id, which keeps the tests apart. Upload history is fetched by GET with filters
 * appended to the plan id. The other jobs are posted as JSON bodies to the wFHelper routes.
 */
package com.solrizo.blz.plans;

import static com.solrizo.blz.plans.Plans.plan;
import static com.solrizo.blz.plans.Plans.row;
import static com.solrizo.blz.plans.Plans.rows;
import static org.junit.Assert.assertEquals;
import static play.test.Helpers.GET;
import static play.test.Helpers.POST;
import static play.test.Helpers.contentAsString;
import static play.test.Helpers.fakeRequest;
import static play.test.Helpers.route;

import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.TestApp;
import com.solrizo.blz.data.PlanDAO;
import com.solrizo.blz.models.Plan;

import java.util.List;

import org.bson.Document;
import org.bson.types.Binary;
import org.bson.types.ObjectId;
import org.junit.Test;

import play.libs.Json;
import play.mvc.Result;

/**
 * The plan jobs of ResourceController and WFHelperController through their routes, and
 * the plans read as Plan.
 */
public class PlanServicesTest {

    /**
     * Common prefix of the routes; the resource and wFHelper paths are appended to it.
     */
    private static final String API = "/blz/flow_services/api/v1/";

    /** a plan with two uploads, a plan sheet at 100 and a CAD file at 200 */
    private static String planWithUploads() {
        // A new id for each call, so the history of one test never holds another test's uploads.
        String plan = new ObjectId().toHexString();
        // Each document holds a single byte field. The tests expect the history to report the part
        // of its name after byte_stream_ as the file type.
        TestApp.db().getCollection("resource_files").insertMany(List.of(
                new Document("module_id", plan).append("timestampMS", 100L).append("byte_stream_plan_sheet", new Binary(new byte[]{1})),
                new Document("module_id", plan).append("timestampMS", 200L).append("byte_stream_cad_file", new Binary(new byte[]{2}))));
        return plan;
    }

    /**
     * The query starts with the plan id and may carry extra parameters such as &type, or &from and
     * &to.
     */
    private static JsonNode history(String query) {
        return Json.parse(contentAsString(route(TestApp.app(), fakeRequest(GET, API + "resource/getUploadHistory?planId=" + query))));
    }

    /**
     * Posts the JSON text as the body to the named wFHelper action and returns the result unread.
     */
    private static Result postWFHelper(String action, String json) {
        return route(TestApp.app(), fakeRequest(POST, API + "wFHelper/" + action).bodyJson(Json.parse(json)));
    }

    @Test
    public void uploadHistoryListsThePlansUploadsNewestFirstWithoutTheirBytes() {
        // The newest upload, at 200, comes first and names cad_file as its file.
        JsonNode history = history(planWithUploads());
        assertEquals("cad_file", history.get(0).get("files").get(0).asText());
        // The second entry is the upload at 100, and the answer leaves out its byte field.
        assertEquals(List.of(100L, false), List.of(history.get(1).get("timestampMS").asLong(), history.get(1).has("byte_stream_plan_sheet")));
    }

    @Test
    public void uploadHistoryIsFilteredByFileTypeAndUploadTime() {
        String plan = planWithUploads();
        // Filtering by type plan_sheet keeps only the upload at 100.
        JsonNode planSheets = history(plan + "&type=plan_sheet");
        assertEquals(List.of(1, 100L), List.of(planSheets.size(), planSheets.get(0).get("timestampMS").asLong()));
        // The window from 150 to 300 holds only the upload at 200.
        JsonNode late = history(plan + "&from=150&to=300");
        assertEquals(List.of(1, 200L), List.of(late.size(), late.get(0).get("timestampMS").asLong()));
    }

    @Test
    public void createPlanTakesTheProducedPlan() {
        // Only a name and a quantity are sent, and the answer is a fixed confirmation text.
        Result result = postWFHelper("createPlan", "{\"planName\":\"produced\",\"qty\":10}");
        assertEquals("Produced plan created successfully", contentAsString(result));
    }

    @Test
    public void matchAllJcWithPlanGivesThePlansRowsTheStatusPlanned() {
        String plan = plan(row("ActPlan", "Planned", "G1"), row("AbstractPlan", "Started", "G1"));
        // Both rows, Planned and Started before, are set to the upper-case PLANNED, unlike the
        // mixed-case statuses the plan jobs use.
        assertEquals("planned updated", contentAsString(postWFHelper("matchAllJcWithPlan", "{\"planId\":\"" + plan + "\"}")));
        assertEquals(List.of("PLANNED", "PLANNED"), List.of(rows(plan).get(0).getString("status"), rows(plan).get(1).getString("status")));
    }

    @Test
    public void findResourceIDGivesTheTenantsResourcesOfTheName() {
        String tenant = new ObjectId().toHexString();
        // Two resources of a new tenant, of which only one is named M1 and has a line.
        TestApp.db().getCollection("resources").insertMany(List.of(new Document("tenant_id", tenant).append("resource_name", "M1").append("line", "L1"),
                new Document("tenant_id", tenant).append("resource_name", "M2")));
        JsonNode found = Json.parse(contentAsString(postWFHelper("findResourceID", "{\"tenantId\":\"" + tenant + "\",\"resourceName\":\"M1\"}")));
        // Exactly one match comes back, with its line field.
        assertEquals(List.of(1, "L1"), List.of(found.size(), found.get(0).get("line").asText()));
    }

    @Test
    public void plansAreReadAsPlanByTheirTaskProfile() {
        String tenant = new ObjectId().toHexString();
        // The plan document nests style, season and sample type under taskProfile, which is where
        // the DAO looks for them.
        TestApp.db().getCollection("plan").insertOne(new Document("tenantId", tenant).append("factoryId", "F1").append("planName", "P1")
                .append("taskProfile", new Document("style", "S1").append("season", "SS24").append("sampleType", "PROTO")));
        // The DAO is taken from the application's injector and called directly, not through a
        // route, and maps the found documents to Plan.
        List<Plan> plans = TestApp.app().injector().instanceOf(PlanDAO.class).getPlansByStyleSeasonAndSampleType(tenant, "S1", "SS24", "PROTO", "F1");
        assertEquals("P1 PROTO", plans.get(0).getPlanName() + " " + plans.get(0).getTaskProfile().getSampleType());
    }
}
