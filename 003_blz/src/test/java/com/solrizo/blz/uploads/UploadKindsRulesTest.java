/*
 * Checks through resource/saveResource that a malformed upload is answered with an E message
 * naming what is missing. It also checks that a row or document matching no plan comes back as W
 * and leaves nothing in the database. Each test builds a small workbook with Workbooks.table and
 * reads the JSON answer. Errors sit under result, warnings under warnings, and message_type sums
 * up the outcome.
 */
package com.solrizo.blz.uploads;

import static com.solrizo.blz.TestApp.json;
import static com.solrizo.blz.TestApp.unique;
import static com.solrizo.blz.uploads.Uploads.fields;
import static com.solrizo.blz.uploads.Uploads.find;
import static com.solrizo.blz.uploads.Uploads.upload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.TestApp;

import org.bson.Document;
import org.junit.Test;

/**
 * The rules the readers of the upload kinds rest on: a missing label or column refuses the file,
 * a row or document that matches no plan is not kept.
 */
public class UploadKindsRulesTest {

    @Test
    public void planWithoutAMandatoryColumnIsRefusedNamingIt() {
        // The sheet has no CDC Number column, so the error details begin with "Missing key: "
        // followed by the absent header.
        JsonNode answer = json(upload("resource/saveResource", Workbooks.table("Sketch", new String[] {"Sketch Number", "Planned Sketch Delivery date"},
                new String[] {"SK-1", "2099-02-01"}), fields("type", "sketch_plan", "tenant", "T1", "factory", "F1")));
        assertEquals("E", answer.get("message_type").asText());
        assertTrue(answer.get("result").get(0).get("details").asText().startsWith("Missing key: CDC Number"));
    }

    @Test
    public void cdcWithoutAMandatoryLabelIsRefusedNamingIt() {
        // For the CDC kind each array is a label and its value. With only Name of Customer given,
        // Season is the label reported, under errorMessage rather than details.
        JsonNode answer = json(upload("resource/saveResource", Workbooks.table("CDC", new String[] {"Name of Customer", "Acme"}),
                fields("type", "cdc", "tenant", "T1", "factory", "F1")));
        assertEquals("E", answer.get("message_type").asText());
        assertEquals("Season is missing!", answer.get("result").get(0).get("errorMessage").asText());
    }

    @Test
    public void cutLoadingPlanNotOnTheSecondSheetIsRefused() {
        // A single-sheet table is answered with a File Type Mismatch entry, which sits one array
        // deeper in result than the other errors.
        JsonNode answer = json(upload("resource/saveResource", Workbooks.table("Cut plan", new String[] {"Module no"}, new String[] {"1"},
                new String[] {"2"}), fields("type", "cut_loading_plan", "tenant", "T1", "factory", "F1")));
        assertEquals("E", answer.get("message_type").asText());
        assertEquals("File Type Mismatch", answer.get("result").get(0).get(0).get("type").asText());
    }

    @Test
    public void sketchOfACdcNotUploadedIsDroppedWithAWarning() {
        String cdc = unique("CDC");
        // The CDC number is unique and no card exists for it, so the sketch row has nothing to
        // attach to.
        JsonNode answer = json(upload("resource/saveResource", Workbooks.table("Sketch", new String[] {"CDC Number", "Sketch Number",
                "Planned Sketch Delivery date"}, new String[] {cdc, "SK-1", "2099-02-01"}), fields("type", "sketch_plan", "tenant", "T1", "factory", "F1")));
        assertEquals("W", answer.get("message_type").asText());
        // The warning names both the CDC and the sketch, and no plan row is written with that CDC
        // number.
        assertEquals("No CDC " + cdc + " for sketch SK-1", answer.get("warnings").get(0).get("details").asText());
        assertTrue(find("plan", new Document("cdc_num", cdc)).isEmpty());
    }

    @Test
    public void cdcOfAnotherNumberThanThePlanRowsIsNotKept() {
        // The plan row already holds one CDC number, and the uploaded document names a different
        // one.
        Document row = new Document("cdc_num", unique("CDC"));
        TestApp.db().getCollection("plan").insertOne(row);
        String other = unique("CDC");
        JsonNode answer = json(upload("resource/saveResource", Workbooks.table("CDC", new String[] {"Name of Customer", "Acme"},
                new String[] {"Season", "SS25"}, new String[] {"CDC Number", other}),
                fields("type", "cdc", "tenant", "T1", "factory", "F1", "planItemId", row.getObjectId("_id").toHexString())));
        // A mismatch yields W instead of E, and no jobcard is created under the other number.
        assertEquals("W", answer.get("message_type").asText());
        assertTrue(find("jobcard", new Document("data.jobCardNo", other)).isEmpty());
    }
}
