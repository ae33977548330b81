/*
 * Checks embellishment panels and model sheets through the running application. The job helper
 * saves panels for a fresh job through EmbellishmentService, and front reads that job's first
 * listed panel through the getOperations route. Each test then changes state through a route and
 * reads it back through front or through the service's details. Model-sheet tests write their own
 * documents into the documents, jobcard, plan and resources collections, call the modelSheet
 * routes, and read the collections back.
 */
package com.solrizo.blz.uploads;

import static com.solrizo.blz.TestApp.json;
import static com.solrizo.blz.TestApp.unique;
import static com.solrizo.blz.uploads.Uploads.find;
import static com.solrizo.blz.uploads.Uploads.get;
import static com.solrizo.blz.uploads.Uploads.post;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.TestApp;
import com.solrizo.blz.controllers.ResourceController;
import com.solrizo.blz.dto.EmbellishmentDTOs;
import com.solrizo.blz.services.embellishment.EmbellishmentService;
import com.solrizo.blz.services.nirmaana.ModelSheetService.PanelOperationRow;
import com.solrizo.blz.services.nirmaana.ModelSheetService.PanelRow;

import java.time.LocalDateTime;
import java.util.Collections;
import java.util.List;

import org.bson.Document;
import org.bson.types.Binary;
import org.junit.Test;

/**
 * The embellishment and model-sheet jobs through the real application: panels saved for a
 * job through the service, then worked on through the routes; model sheets in Mongo.
 */
public class EmbellishmentJobsTest {

    /**
     * The service comes from the application's injector, so the test saves and reads through the
     * same service the routes use.
     */
    static EmbellishmentService service() {
        return TestApp.app().injector().instanceOf(EmbellishmentService.class);
    }

    /** saves a front panel embroidered then printed, and a strap with no embellishment, for a new job */
    static String job(String resourceId) {
        String job = unique("JOB");
        // Front carries two operations, EMB in order 1 and PRT in order 2; Strap carries none, so
        // it is the only panel without embellishment. resourceId may be null when no upload is
        // linked.
        service().savePanels(job, List.of(
                new PanelRow("Front", 10, "G1", "front panel", List.of(new PanelOperationRow("EMB", "Embroidery", 1), new PanelOperationRow("PRT", "Print", 2))),
                new PanelRow("Strap", 10, "G1", "strap", Collections.emptyList())), resourceId, LocalDateTime.now());
        return job;
    }

    static JsonNode front(String job) {
        // Takes the first element of the answer's data, which these tests expect to be the Front
        // panel.
        return json(get("embellishment/getOperations?embellishment=" + job)).get("data").get(0);
    }

    @Test
    public void savedPanelsAreListedWithTheirOperationsAndTheModelSheetUpload() {
        // The details are expected to show this timestampMS as a day-month-year hour:minute AM/PM
        // string.
        Document sheet = new Document("resource_name", "sheet.xlsx").append("timestampMS", 1_700_000_000_000L);
        TestApp.db().getCollection("resources").insertOne(sheet);
        // The hex id of the inserted resource links the saved panels to this upload.
        String job = job(sheet.getObjectId("_id").toHexString());
        JsonNode front = front(job);
        assertEquals("Front", front.get("panelLabel").asText());
        assertEquals("EMB", front.get("operations").get(0).get("code").asText());
        // The second operation, PRT, is still NOT_SENT right after saving.
        assertEquals("NOT_SENT", front.get("operations").get(1).get("status").asText());
        EmbellishmentDTOs.EmbellishmentDetails details = service().getEmbellishmentDetails(job);
        // Strap is listed as the only panel with no operations.
        assertEquals(List.of("Strap"), details.getPanelsWithoutEmbellishmentInfo().getPanels());
        assertEquals("15-11-2023 03:43 AM", details.getFileUploadTime());
    }

    @Test
    public void operationOfAPanelIsSentThenReceived() {
        String job = job(null);
        // The id of the first operation, EMB, is passed in the panelId parameter, while the
        // embellishment parameter carries the new status.
        long operation = front(job).get("operations").get(0).get("operationId").asLong();
        get("embellishment/completePanelOperation?panelId=" + operation + "&embellishment=SENT");
        assertEquals("SENT", front(job).get("operations").get(0).get("status").asText());
        get("embellishment/completePanelOperation?panelId=" + operation + "&embellishment=RECEIVED");
        JsonNode received = front(job).get("operations").get(0);
        assertEquals("RECEIVED", received.get("status").asText());
        // sentTime must still be set after RECEIVED. asText(null) gives null for a JSON null, so
        // this fails both if sentTime is null and, through get returning null, if it is absent.
        assertNotNull(received.get("sentTime").asText(null));
    }

    @Test
    public void panelIsCompleted() {
        String job = job(null);
        // The panel's own id is passed here, unlike the operation id used in the test above.
        assertEquals(200, get("embellishment/completePanel?panelId=" + front(job).get("panelId").asLong()).status());
        assertEquals("COMPLETE", front(job).get("status").asText());
    }

    @Test
    public void panelsWithoutEmbellishmentAreCompletedTogether() {
        String job = job(null);
        get("embellishment/completePanelsWithoutEmbellishment?embellishmentOutputREF=" + job);
        // The collective status of the panels without embellishment becomes DONE for the job given
        // as embellishmentOutputREF.
        assertEquals(EmbellishmentDTOs.PanelsWithoutEmbellishmentCollectiveStatus.DONE,
                service().getEmbellishmentDetails(job).getPanelsWithoutEmbellishmentInfo().getStatus());
        // Front has operations, so it stays NOT_COMPLETE.
        assertEquals("NOT_COMPLETE", front(job).get("status").asText());
    }

    @Test
    public void modelSheetPanelsAreListedAndUpdated() {
        String template = unique("TPL");
        Document documents = new Document("data", new Document("templates", List.of(new Document("id", template).append("type", "bra")
                .append("sections", List.of(new Document("color", "Navy").append("panels", List.of(new Document("_id", "p1").append("name", "Cup"))))))));
        // The template is written into the first document of documents, replacing it whole, or
        // inserted when the collection is empty, so an existing first document is overwritten
        // rather than a second one added.
        Document first = TestApp.db().getCollection("documents").find().first();
        if (first == null) {
            TestApp.db().getCollection("documents").insertOne(documents);
        } else {
            TestApp.db().getCollection("documents").replaceOne(new Document("_id", first.get("_id")), documents);
        }
        // tempId, type and color select the template with this id and type, then its Navy section,
        // whose panels are answered.
        JsonNode panels = json(post("modelSheet/getPanelList", "{\"tempId\": \"" + template + "\", \"type\": \"bra\", \"color\": \"Navy\"}")).get("data");
        assertEquals("Cup", panels.get(0).get("name").asText());

        // The job card's model sheet M1 has a section named ST-1 that holds panels a (n 1) and b
        // (n 2).
        Document card = new Document("data", new Document("modelsheets", List.of(new Document("id", "M1").append("type", "bra").append("sections",
                List.of(new Document("panelName", "ST-1").append("panels", List.of(new Document("_id", "a").append("n", 1), new Document("_id", "b").append("n", 2))))))));
        TestApp.db().getCollection("jobcard").insertOne(card);
        // styleNo matches the section's panelName. The data updates a to n 5, leaves out b, and
        // adds c with n 3.
        post("modelSheet/updatePanel", "{\"styleNo\": \"ST-1\", \"jobCardId\": \"" + card.getObjectId("_id").toHexString()
                + "\", \"modelSheetId\": \"M1\", \"type\": \"bra\", \"data\": [{\"_id\": \"a\", \"n\": 5}, {\"_id\": \"c\", \"n\": 3}]}");
        List<Document> updated = find("jobcard", new Document("_id", card.get("_id"))).get(0).get("data", Document.class).getList("modelsheets", Document.class)
                .get(0).getList("sections", Document.class).get(0).getList("panels", Document.class);
        // The expected merge: a changed to 5 in place, b kept but marked isDeleted because it was
        // not sent, and c appended third.
        assertEquals(5, (int) updated.get(0).getInteger("n"));
        assertTrue(updated.get(1).getBoolean("isDeleted"));
        assertEquals("c", updated.get(2).getString("_id"));
    }

    @Test
    public void embellishmentTestDataIsKeptForThePlanRow() {
        Document row = new Document("style", "ST-1");
        TestApp.db().getCollection("plan").insertOne(row);
        String barcode = unique("BC");
        // Only the first entry names the plan row's id; the second, with planId "none", is
        // expected not to be stored.
        JsonNode answer = json(post("modelSheet/insertEmbTestDataForPlan", "[{\"planId\": \"" + row.getObjectId("_id").toHexString() + "\", \"barcode\": \""
                + barcode + "\", \"programJSON\": {\"garmentNo\": 1, \"quantity\": 10}}, {\"planId\": \"none\", \"barcode\": \"x\", \"programJSON\": {}}]"));
        // inserted counts only the stored entries, here 1 of 2.
        assertEquals(1, answer.get("data").get("inserted").asInt());
        Document record = find("embelshmentplanrecord", new Document("barcode", barcode)).get(0);
        // jobcardId holds the plan row's ObjectId itself, so it equals the _id value and not its
        // hex string.
        assertEquals(row.get("_id"), record.get("jobcardId"));
        // quantity is taken from the entry's programJSON.
        assertEquals(10, (int) record.getInteger("quantity"));
    }

    @Test
    public void modelSheetFileBytesByResourceId() {
        Document sheet = new Document("resource_name", "sheet.xlsx").append("FileContents", new Binary(new byte[] {1, 2, 3}));
        TestApp.db().getCollection("resources").insertOne(sheet);
        // The controller method is called directly rather than through a route, and it returns the
        // raw stored bytes.
        assertArrayEquals(new byte[] {1, 2, 3}, TestApp.app().injector().instanceOf(ResourceController.class)
                .getResourceByIdForModelSheet(sheet.getObjectId("_id").toHexString()));
    }
}
