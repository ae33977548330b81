/*
 * Calls the CPI checklist routes end to end. getChecklist reads the seeded item definitions,
 * submit sends a checklist inside a VALIDATE task update, and reported finds a job in the
 * cpiChecklistSubmissions report for a time window. The helpers are package-visible so
 * CPIRulesTest reuses them. Each test takes a fresh job number from QC.newJob. A job that must
 * show in the report first gets a plan document from QC.plan, which supplies its division and task
 * profile.
 */
package com.solrizo.blz.qc;

import static com.solrizo.blz.TestApp.json;
import static com.solrizo.blz.qc.QC.get;
import static com.solrizo.blz.qc.QC.newJob;
import static com.solrizo.blz.qc.QC.plan;
import static com.solrizo.blz.qc.QC.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.LocalDate;
import java.time.LocalDateTime;

import org.junit.Test;

/**
 * One call of each CPI checklist job through the application's routes, on the seeded
 * checklist and submissions made here; a checklist is submitted with its task's claim.
 */
public class CPIJobsTest {

    /** the id of the seeded item of that title */
    static long item(String title) {
        // Scans every category of the checklist fetched for job none; this call is used here only
        // to read the item ids by title.
        for (JsonNode category : json(get("cPI/getChecklist?jobId=none")).get("categories")) {
            for (JsonNode item : category.get("items")) {
                if (item.get("title").asText().equals(title)) {
                    return item.get("id").asLong();
                }
            }
        }
        // No seeded item has the title, so the test fails and the message names it.
        throw new AssertionError(title);
    }

    /** the job's checklist, carried by the claim of its validation task (the task path) */
    static void submit(String job, boolean defectsFound, String items) {
        // The checklist rides as the checklist field of an updateTask call with isCheckList TRUE,
        // and the call must answer 200. items is the comma-joined text built by defective and
        // fine.
        assertEquals(200, post("task/updateTask", "{\"tenant\":\"mas-nirmaana\",\"factory\":\"nirmaana\",\"action\":\"VALIDATE\",\"activity\":\"cpi_inspection\","
                + "\"plan_transaction_id\":\"" + job + "\",\"isCheckList\":\"TRUE\",\"checklist\":"
                + "{\"jobId\":\"" + job + "\",\"userId\":\"U1\",\"userJobCardId\":\"JC1\",\"defectsFound\":"
                + defectsFound + ",\"remarks\":\"r\",\"items\":[" + items + "]}}").status());
    }

    /**
     * An item entry marked DEFECTIVE with a count, naming the item by its seeded id.
     */
    static String defective(String title, int count) {
        return "{\"status\":\"DEFECTIVE\",\"itemDefinitionId\":" + item(title) + ",\"count\":" + count + "}";
    }

    /**
     * A NON_DEFECTIVE entry, which carries no count.
     */
    static String fine(String title) {
        return "{\"status\":\"NON_DEFECTIVE\",\"itemDefinitionId\":" + item(title) + "}";
    }

    /** the report's entry of the job for the period, null when it has none */
    static JsonNode reported(String job, LocalDateTime from, LocalDateTime to, String filters) {
        // filters is JSON text starting with a comma and is pasted inside the request object, or
        // is empty for no filters. The times go in LocalDateTime's ISO text form.
        for (JsonNode info : json(post("reports/cpiChecklistSubmissions", "{\"startTime\":\"" + from + "\",\"endTime\":\"" + to + "\"" + filters + "}"))
                .get("checklistsInfo")) {
            // The window may also hold other tests' submissions, so the entry is picked by job id.
            if (info.get("jobId").asText().equals(job)) {
                return info;
            }
        }
        return null;
    }

    @Test
    public void getChecklistGivesTheCategoriesOfTheDivisionAndProfile() {
        // Division SBD and profile PROTO narrow the seeded checklist down to two categories.
        JsonNode categories = json(get("cPI/getChecklist?jobId=" + newJob() + "&businessDivision=SBD&taskProfile=PROTO")).get("categories");
        assertEquals(2, categories.size());
        assertEquals("Panel shading", categories.get(0).get("title").asText());
        assertEquals("[Notch missing]", categories.get(1).get("items").findValuesAsText("title").toString());
    }

    @Test
    public void submitChecklistStoresTheJobsSubmission() {
        String job = newJob();
        submit(job, true, defective("Notch missing", 2) + "," + fine("Fabric fault"));
        JsonNode checklist = json(get("cPI/getChecklist?jobId=" + job));
        // The submitting user and the defects flag are stored with the job's checklist.
        assertEquals("U1", checklist.get("userDetails").get("userId").asText());
        assertTrue(checklist.get("defectsFound").asBoolean());
        // Item statuses come back in the order they were submitted.
        assertEquals("[DEFECTIVE, NON_DEFECTIVE]", checklist.get("itemSubmissions").findValuesAsText("status").toString());
    }

    @Test
    public void theSubmissionsReportGivesEachSubmissionOfThePeriodWithItsPlan() {
        String job = newJob();
        // The plan must exist before the report is asked for, since the report takes the division
        // and profile from it.
        plan(job, "F1", "T1", LocalDate.of(2024, 3, 5));
        // The window opens a second before the submission and closes a minute after it, so the
        // submission falls inside it.
        LocalDateTime from = LocalDateTime.now().minusSeconds(1);
        submit(job, true, defective("Notch missing", 2));
        JsonNode info = reported(job, from, LocalDateTime.now().plusMinutes(1), "");
        // One defective item makes pass false, and that item is listed under its category Cutting
        // with type DEFECTIVE.
        assertFalse(info.get("pass").asBoolean());
        assertEquals("SBD", info.get("businessDivisionId").asText());
        assertEquals("PROTO", info.get("taskProfile").asText());
        assertEquals("DEFECTIVE", info.get("itemInfo").get("Cutting").get(0).get("type").asText());
    }
}
