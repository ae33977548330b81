package com.solrizo.blz.plans;

import static com.solrizo.blz.plans.Plans.plan;
import static com.solrizo.blz.plans.Plans.row;
import static com.solrizo.blz.plans.Plans.rows;
import static org.junit.Assert.assertEquals;

import com.solrizo.blz.TestApp;
import com.solrizo.blz.data.PlanDAO;
import com.solrizo.blz.models.Plan;
import com.solrizo.blz.services.app.ResourceService;
import com.solrizo.blz.services.nirmaana.WFHeplperService;

import java.util.List;

import org.bson.Document;
import org.bson.types.Binary;
import org.bson.types.ObjectId;
import org.junit.Test;

/**
 * The plan jobs whose controllers are not in the build yet (ResourceController,
 * WFHelperController), through the services that the application injects into them, and the
 * plans read as Plan.
 */
public class PlanServicesTest {

    @Test
    public void uploadHistoryListsThePlansUploadsNewestFirstWithoutTheirBytes() {
        String plan = new ObjectId().toHexString();
        TestApp.db().getCollection("resource_files").insertMany(List.of(
                new Document("module_id", plan).append("timestampMS", 100L).append("byte_stream_plan_sheet", new Binary(new byte[]{1})),
                new Document("module_id", plan).append("timestampMS", 200L).append("byte_stream_cad_file", new Binary(new byte[]{2}))));
        List<Document> history = (List<Document>) TestApp.app().injector().instanceOf(ResourceService.class)
                .getFileUploadHistory(plan, 0, null, null).get("history");
        assertEquals(List.of("cad_file"), history.get(0).get("files"));
        assertEquals(List.of(100L, false), List.of(history.get(1).get("timestampMS"), history.get(1).containsKey("byte_stream_plan_sheet")));
    }

    @Test
    public void changePlanStatusGivesThePlansRowsTheStatus() {
        String plan = plan(row("ActPlan", "Planned", "G1"), row("AbstractPlan", "Started", "G1"));
        TestApp.app().injector().instanceOf(WFHeplperService.class).changePlanStatus(plan, "PLANNED");
        assertEquals(List.of("PLANNED", "PLANNED"), List.of(rows(plan).get(0).getString("status"), rows(plan).get(1).getString("status")));
    }

    @Test
    public void plansAreReadAsPlanByTheirTaskProfile() {
        String tenant = new ObjectId().toHexString();
        TestApp.db().getCollection("plan").insertOne(new Document("tenantId", tenant).append("factoryId", "F1").append("planName", "P1")
                .append("taskProfile", new Document("style", "S1").append("season", "SS24").append("sampleType", "PROTO")));
        List<Plan> plans = TestApp.app().injector().instanceOf(PlanDAO.class).getPlansByStyleSeasonAndSampleType(tenant, "S1", "SS24", "PROTO", "F1");
        assertEquals("P1 PROTO", plans.get(0).getPlanName() + " " + plans.get(0).getTaskProfile().getSampleType());
    }
}
