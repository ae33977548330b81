/*
 * Covers the guard rails of the upload endpoints and of the plan and calendar services they feed.
 * These include missing files and tokens, documents that do not match their plan row, dropped and
 * replaced plan rows, and job card imports by plant, plus the panel and capacity rules. Most tests
 * post a workbook through Uploads.upload and check both the JSON answer and the MongoDB
 * collections. The panel tests read a JPA entity through the application's injector, and the
 * capacity test calls CalendarService directly. SCD workbooks reuse SCD_HEADER from
 * UploadJobsTest, and unique tenants keep each test's plan rows apart.
 */
package com.solrizo.blz.uploads;

import static com.solrizo.blz.TestApp.json;
import static com.solrizo.blz.TestApp.unique;
import static com.solrizo.blz.uploads.UploadJobsTest.SCD_HEADER;
import static com.solrizo.blz.uploads.Uploads.await;
import static com.solrizo.blz.uploads.Uploads.fields;
import static com.solrizo.blz.uploads.Uploads.find;
import static com.solrizo.blz.uploads.Uploads.get;
import static com.solrizo.blz.uploads.Uploads.upload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.TestApp;
import com.solrizo.blz.services.nirmaana.CalendarService;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bson.Document;
import org.junit.Test;

/**
 * The rules the upload jobs rest on: what an upload must carry, which plan rows are planned or
 * dropped, how a new upload takes an active plan's place, which job cards are taken.
 */
public class UploadRulesTest {

    @Test
    public void uploadWithoutAFileIsRefused() {
        // A null file gets 400 on all three routes. The last call also passes false, as the 401
        // test below does, and the missing file still yields 400.
        assertEquals(400, upload("resource/saveResource", null, fields("type", "scd_plan")).status());
        assertEquals(400, upload("resource/saveJobCardResource", null, fields("plantCode", "BU1")).status());
        assertEquals(400, upload("fileUpload/uploadJobCard", null, fields("orderId", "O-1"), false).status());
    }

    @Test
    public void uploadWithoutATokenIsRefused() {
        String tenant = unique("T");
        // This is a valid SCD workbook, so posting it with false as the last argument isolates the
        // 401 from any content check.
        int status = upload("resource/saveResource", Workbooks.table("SCD", SCD_HEADER, new String[] {"ST-1", "SS25", "Proto", "2099-01-10"}),
                fields("type", "scd_plan", "tenant", tenant), false).status();
        assertEquals(401, status);
        // Nothing reaches the resources collection under the fresh tenant.
        assertTrue(find("resources", new Document("tenant_id", tenant)).isEmpty());
    }

    @Test
    public void batchCardWhoseOrderDoesNotMatchThePlanGivesWAndIsNotKept() {
        String order = unique("PO");
        // The plan row holds customer reference CR-1 while the batch card carries CR-2.
        Document row = new Document("customer_reference_no", "CR-1");
        TestApp.db().getCollection("plan").insertOne(row);
        JsonNode answer = json(upload("resource/saveResource", Workbooks.batchCard("CR-2", order),
                fields("type", "batchCard", "planId", row.getObjectId("_id").toHexString())));
        assertEquals("W", answer.get("message_type").asText());
        // The mismatch gives W, and no resources document is named after the card's order.
        assertTrue(find("resources", new Document("resource_name", order)).isEmpty());
    }

    @Test
    public void designSpecOfAnotherSketchOrWithoutOneIsNotKept() {
        Document row = new Document("sketch_num", unique("SK"));
        TestApp.db().getCollection("plan").insertOne(row);
        String planItem = row.getObjectId("_id").toHexString();
        // Sketch No SK-0 differs from the row's unique sketch number, which gives W.
        assertEquals("W", json(upload("resource/saveResource", Workbooks.table("Design spec", new String[] {"Design", "Lace"}, new String[] {"Sketch No", "SK-0"},
                new String[] {"Customer", "Acme"}), fields("type", "designSpec", "planItemId", planItem))).get("message_type").asText());
        // This workbook has no Sketch No label at all, which gives E rather than W.
        assertEquals("E", json(upload("resource/saveResource", Workbooks.table("Design spec", new String[] {"Design", "Lace"}, new String[] {"Customer", "Acme"}),
                fields("type", "designSpec", "planItemId", planItem))).get("message_type").asText());
        // Neither upload sets design_spec_id on the plan row.
        assertFalse(find("plan", new Document("_id", row.get("_id"))).get(0).containsKey("design_spec_id"));
    }

    @Test
    public void ftdWithoutAReferenceIsRefusedAndATextInANumberFieldIsWarned() {
        // With no Reference label the FTD document is refused outright.
        assertEquals("E", json(upload("resource/saveResource", Workbooks.table("FTD", new String[] {"Jauge", "28"}), fields("type", "ftd")))
                .get("message_type").asText());
        String article = unique("A");
        TestApp.db().getCollection("plan").insertOne(new Document("article_num", article));
        // Reference names the article of the seeded plan row, so the document is kept with S even
        // though Jauge holds text; the warning names the Jauge column.
        JsonNode answer = json(upload("resource/saveResource", Workbooks.table("FTD", new String[] {"Reference", article}, new String[] {"Jauge", "fine"}),
                fields("type", "ftd")));
        assertEquals("S", answer.get("message_type").asText());
        assertEquals("Jauge", answer.get("warnings").get(0).get("column").asText());
    }

    @Test
    public void planWorkbookWithoutItsColumnsIsRefusedAndRecorded() {
        // The file is renamed to a unique name because the exception record is looked up by
        // planName, which the test expects to equal that file name.
        String name = unique("scd") + ".xlsx";
        // The sheet carries only three columns, fewer than the seven filled in the replacement
        // test's rows.
        java.io.File file = Workbooks.table("SCD", new String[] {"STYLE", "Season", "S.type"}, new String[] {"ST-1", "SS25", "Proto"});
        java.io.File named = new java.io.File(file.getParentFile(), name);
        assertTrue(file.renameTo(named));
        JsonNode answer = json(upload("resource/saveResource", named, fields("type", "scd_plan", "tenant", "T1", "factory", "F1")));
        assertEquals("E", answer.get("message_type").asText());
        assertTrue(answer.get("result").get(0).get("details").asText().contains("SCD"));
        // Exactly one plan_upload_exception document is written for the refused file.
        assertEquals(1, find("plan_upload_exception", new Document("planName", name)).size());
    }

    @Test
    public void scdRowsPastOrWithoutAnScdAreDroppedAndAPanelHandoverStandsAsTheScd() {
        String tenant = unique("T");
        // ST-1's SCD date is in the past and ST-2 has none, which gives the two warnings. ST-3 has
        // a blank SCD but a date in its fifth column.
        JsonNode answer = json(upload("resource/saveResource", Workbooks.table("SCD", SCD_HEADER,
                new String[] {"ST-1", "SS25", "Proto", "2000-01-10"}, new String[] {"ST-2", "SS25", "Proto", ""},
                new String[] {"ST-3", "SS25", "Fit", "", "2099-02-01"}), fields("type", "scd_plan", "tenant", tenant, "factory", "F1")));
        assertEquals("W", answer.get("message_type").asText());
        assertEquals(2, answer.get("warnings").size());
        List<Document> plans = await(() -> find("plan", new Document("tenantId", tenant)), 1);
        assertEquals(1, plans.size());
        // ST-3's fifth-column date becomes plan_dates.scd of the only plan kept.
        assertEquals("2099-02-01", plans.get(0).get("plan_dates", Document.class).getString("scd"));
    }

    @Test
    public void productionRowWithoutAPlannedQuantityIsDropped() {
        String tenant = unique("T");
        // ST-4 has Planned Qty 0. ST-1's Planned Qty of 120 is expected back as the double
        // orderQty, and its HT column is kept under embellishment_info.
        upload("resource/saveResource", Workbooks.table("Plan", new String[] {"STYLE", "Season", "S.type", "Planned Qty", "HT"},
                new String[] {"ST-1", "SS25", "Proto", "120", "Y"}, new String[] {"ST-4", "SS25", "Proto", "0"}),
                fields("type", "production_plan", "tenant", tenant, "factory", "F1"));
        Document plan = await(() -> find("plan", new Document("tenantId", tenant)), 1).get(0);
        assertEquals(120.0, plan.getDouble("orderQty"), 0);
        assertEquals("Y", plan.get("embellishment_info", Document.class).getString("HT"));
        // The job card number is style and sample type joined by "::", so ST-4 with Proto is
        // looked up as ST-4::Proto and must be absent.
        assertTrue(find("plan", new Document("tenantId", tenant).append("jobCardNo", "ST-4::Proto")).isEmpty());
    }

    @Test
    public void jobBothPlannedAndDroppedInOneUploadIsNotPlanned() {
        String tenant = unique("T");
        // ST-1 appears once with an SCD and once with a blank one.
        upload("resource/saveResource", Workbooks.table("SCD", SCD_HEADER, new String[] {"ST-1", "SS25", "Proto", "2099-01-10"},
                new String[] {"ST-1", "SS25", "Proto", ""}, new String[] {"ST-2", "SS25", "Proto", "2099-01-10"}),
                fields("type", "scd_plan", "tenant", tenant, "factory", "F1"));
        List<Document> plans = await(() -> find("plan", new Document("tenantId", tenant)), 1);
        // The blank ST-1 row counts against the whole job, so only ST-2::Proto is planned even
        // though ST-1 also has a valid row.
        assertEquals(List.of("ST-2::Proto"), plans.stream().map(plan -> plan.getString("jobCardNo")).collect(java.util.stream.Collectors.toList()));
    }

    @Test
    public void newUploadTakesThePlaceOfTheActivePlanOfTheJobOperation() {
        String tenant = unique("T");
        // The two rows differ in their last two columns. The calendar check at the end expects
        // their allocations to split into one external and one not.
        String[][] rows = {{"ST-1", "SS25", "Proto", "2099-01-10", "", "opf", ""}, {"ST-3", "SS25", "Fit", "2099-01-12", "", "cpi", "2099-01-01"}};
        upload("resource/saveResource", Workbooks.table("SCD", SCD_HEADER, rows), fields("type", "scd_plan", "tenant", tenant, "factory", "F1"));
        List<Document> first = await(() -> find("plan", new Document("tenantId", tenant)), 2);
        // Progress is written directly onto one first-upload plan so that the test can see it
        // carried over to the plan that replaces it.
        TestApp.db().getCollection("plan").updateOne(new Document("_id", first.get(0).get("_id")),
                new Document("$set", new Document("actualQtyProduced", 40).append("taskStatus", "STARTED")));
        // The same rows are uploaded again for the same tenant.
        upload("resource/saveResource", Workbooks.table("SCD", SCD_HEADER, rows), fields("type", "scd_plan", "tenant", tenant, "factory", "F1"));
        List<Document> active = await(() -> find("plan", new Document("tenantId", tenant).append("active", true).append("syncStatus", "INCOMPLETE")), 2);
        Document replaced = find("plan", new Document("_id", first.get(0).get("_id"))).get(0);
        // The first-upload row is set inactive, and its replacedBy holds the id field of the new
        // row.
        assertFalse(replaced.getBoolean("active"));
        Document replacing = find("plan", new Document("id", replaced.getString("replacedBy"))).get(0);
        // The replacing row inherits actualQtyProduced 40 and taskStatus STARTED from the row it
        // replaced.
        assertEquals(40, (int) replacing.getInteger("actualQtyProduced"));
        assertEquals("STARTED", replacing.getString("taskStatus"));
        // Calendar allocations are looked up by the hex _ids of the first upload's two plans.
        List<String> firstIds = List.of(first.get(0).getObjectId("_id").toHexString(), first.get(1).getObjectId("_id").toHexString());
        Set<Boolean> external = new HashSet<>();
        await(() -> find("calendar", new Document("planId", new Document("$in", firstIds))), 2).forEach(allocation -> external.add(allocation.getBoolean("external")));
        // Their external flags must cover both true and false.
        assertEquals(Set.of(true, false), external);
        assertEquals(2, active.size());
    }

    @Test
    public void jobCardOfAnotherPlantIsRefused() {
        String jobCardNo = unique("JC");
        // The card is made for plant BU7 while plantCode allows BU1 and BU2 as a comma-separated
        // list. The result is Failed, and nothing is written under the jobCardNo given in
        // importOptions.
        JsonNode answer = json(upload("resource/saveJobCardResource", Workbooks.jobCard("BU7", "ST-9", "SS25", "Proto", "Acme"),
                fields("tenantId", "T1", "plantCode", "BU1,BU2", "importOptions", "{\"jobCardNo\": \"" + jobCardNo + "\"}")));
        assertEquals("Failed", answer.get("jobCards").get(0).get("status").asText());
        assertTrue(find("jobcard", new Document("data.jobCardNo", jobCardNo)).isEmpty());
    }

    @Test
    public void workbookThatIsNoJobCardOfTheVersionIsRefused() {
        String jobCardNo = unique("JC");
        // A plain Plan table is not a job card workbook, so it fails in the same way and nothing
        // is written.
        JsonNode answer = json(upload("resource/saveJobCardResource", Workbooks.table("Plan", new String[] {"STYLE"}, new String[] {"ST-1"}),
                fields("plantCode", "BU1", "importOptions", "{\"jobCardNo\": \"" + jobCardNo + "\"}")));
        assertEquals("Failed", answer.get("jobCards").get(0).get("status").asText());
        assertTrue(find("jobcard", new Document("data.jobCardNo", jobCardNo)).isEmpty());
    }

    @Test
    public void jobCardUploadedAgainUpdatesItsCard() {
        String jobCardNo = unique("JC");
        String options = "{\"jobCardNo\": \"" + jobCardNo + "\"}";
        // The first import creates the card with buyer Acme. The second import, under the same
        // jobCardNo from importOptions, carries buyer Beta.
        upload("resource/saveJobCardResource", Workbooks.jobCard("BU1", "ST-9", "SS25", "Proto", "Acme"), fields("plantCode", "BU1", "importOptions", options));
        JsonNode answer = json(upload("resource/saveJobCardResource", Workbooks.jobCard("BU1", "ST-9", "SS25", "Proto", "Beta"),
                fields("plantCode", "BU1", "importOptions", options)));
        // A repeated import reports Updated and leaves a single card, which now has buyer Beta.
        assertEquals("Updated", answer.get("jobCards").get(0).get("status").asText());
        List<Document> cards = find("jobcard", new Document("data.jobCardNo", jobCardNo));
        assertEquals(1, cards.size());
        assertEquals("Beta", cards.get(0).get("data", Document.class).getString("buyer"));
    }

    @Test
    public void panelIsCompletedOnlyOnce() throws InterruptedException {
        String job = EmbellishmentJobsTest.job(null);
        long panel = EmbellishmentJobsTest.front(job).get("panelId").asLong();
        get("embellishment/completePanel?panelId=" + panel);
        String completed = completedAt(panel);
        // The pause of over a second means a second completion stamp would differ from the first.
        Thread.sleep(1100);
        get("embellishment/completePanel?panelId=" + panel);
        // An unchanged completedAt shows that the second call left the panel's stamp as it was.
        assertEquals(completed, completedAt(panel));
    }

    private static String completedAt(long panel) {
        // The Panel entity is read inside a JPA transaction. Its completedAt is returned through
        // String.valueOf, so an unset value compares as the string "null".
        return TestApp.app().injector().instanceOf(play.db.jpa.JPAApi.class).withTransaction(em ->
                String.valueOf(em.find(com.solrizo.blz.models.embellishment.Panel.class, panel).getCompletedAt()));
    }

    @Test
    public void newModelSheetOfAJobTakesThePlaceOfItsPanels() {
        String job = EmbellishmentJobsTest.job(null);
        long first = EmbellishmentJobsTest.front(job).get("panelId").asLong();
        // savePanels is called directly with one Back panel holding a single HT operation.
        EmbellishmentJobsTest.service().savePanels(job, List.of(new com.solrizo.blz.services.nirmaana.ModelSheetService.PanelRow("Back", 4, "G2", "back",
                List.of(new com.solrizo.blz.services.nirmaana.ModelSheetService.PanelOperationRow("HT", "Heat transfer", 1)))), null, java.time.LocalDateTime.now());
        JsonNode panels = json(get("embellishment/getOperations?embellishment=" + job)).get("data");
        // getOperations then lists only the Back panel, under a panelId different from the one
        // front returned.
        assertEquals(1, panels.size());
        assertEquals("Back", panels.get(0).get("panelLabel").asText());
        assertNotEquals(first, panels.get(0).get("panelId").asLong());
    }

    @Test
    public void resourceAllocatedOverItsCapacityIsFlagged() {
        String resource = unique("R");
        // The resource has capacity 100.
        TestApp.db().getCollection("resources").insertOne(new Document("key", resource).append("capacity", 100));
        CalendarService calendar = TestApp.app().injector().instanceOf(CalendarService.class);
        calendar.addPlan(new Document("_id", unique("P")).append("resourceId", resource).append("planDate", "2099-03-01").append("orderQty", 60.0), "T1",
                new HashSet<>(), new HashSet<>());
        // A single plan of 60 on the day stays within capacity, so no violation is reported.
        assertEquals(0, calendar.findCapacityViolations(resource, "2099-03-01").size());
        calendar.addPlan(new Document("_id", unique("P")).append("resourceId", resource).append("planDate", "2099-03-01").append("orderQty", 50.0), "T1",
                new HashSet<>(), new HashSet<>());
        // A plan of 50 on the same day brings the total to 110. The external plan of 500 is set on
        // the next day.
        calendar.addExtPlan(new Document("_id", unique("P")).append("resourceId", resource).append("planDate", "2099-03-02").append("orderQty", 500.0), "T1");
        // The violation for the first day reports allocated as 110, that is 60 plus 50.
        assertEquals(110.0, ((Number) ((org.json.simple.JSONObject) calendar.findCapacityViolations(resource, "2099-03-01").get(0)).get("allocated")).doubleValue(), 0);
        // The external 500 on the second day yields no violation for that day.
        assertEquals(0, calendar.findCapacityViolations(resource, "2099-03-02").size());
    }
}
