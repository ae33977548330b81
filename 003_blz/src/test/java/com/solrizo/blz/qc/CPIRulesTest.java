/*
 * Checks two rules of the CPI checklist flow with the helpers of CPIJobsTest and QC. First, a
 * second submission for a job replaces the items of the first instead of adding to them. Second,
 * the submissions report filters by period, division and profile. Stored rows are counted with JPA
 * queries through QC.rows, to confirm that only one submission row and one item row remain.
 */
package com.solrizo.blz.qc;

import static com.solrizo.blz.TestApp.json;
import static com.solrizo.blz.qc.CPIJobsTest.defective;
import static com.solrizo.blz.qc.CPIJobsTest.fine;
import static com.solrizo.blz.qc.CPIJobsTest.reported;
import static com.solrizo.blz.qc.CPIJobsTest.submit;
import static com.solrizo.blz.qc.QC.get;
import static com.solrizo.blz.qc.QC.newJob;
import static com.solrizo.blz.qc.QC.plan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.models.cpi.CPIChecklistItemSubmission;
import com.solrizo.blz.models.cpi.CPIChecklistSubmission;

import java.time.LocalDate;
import java.time.LocalDateTime;

import org.junit.Test;

/**
 * The rules the CPI checklist jobs rest on: a job has one submission, whose items a new one
 * replaces, and the report holds the submissions of its period, divisions and profiles only.
 */
public class CPIRulesTest {

    @Test
    public void aResubmissionReplacesTheItems() {
        String job = newJob();
        submit(job, true, defective("Notch missing", 2) + "," + fine("Fabric fault"));
        // The second submission reports no defect and a single, different item.
        submit(job, false, fine("Shading within a panel"));
        JsonNode checklist = json(get("cPI/getChecklist?jobId=" + job));
        // The checklist now holds only the item of the second submission.
        assertEquals(1, checklist.get("itemSubmissions").size());
        assertEquals(CPIJobsTest.item("Shading within a panel"), checklist.get("itemSubmissions").get(0).get("itemId").asLong());
        // In the JPA store the job has one submission row and one item row linked to it.
        assertEquals(1, QC.rows(CPIChecklistSubmission.class, "r.jobId = :key", job).size());
        assertEquals(1, QC.rows(CPIChecklistItemSubmission.class, "r.submission.jobId = :key", job).size());
    }

    @Test
    public void theReportHoldsTheSubmissionsOfItsPeriodDivisionsAndProfiles() {
        String job = newJob();
        plan(job, "F1", "T1", LocalDate.of(2024, 3, 5));
        LocalDateTime from = LocalDateTime.now().minusSeconds(1);
        submit(job, false, fine("Notch missing"));
        LocalDateTime to = LocalDateTime.now().plusMinutes(1);
        // With only the period as filter the job is reported, and its single fine item makes pass
        // true.
        assertTrue(reported(job, from, to, "").get("pass").asBoolean());
        // A window that ends before the submission leaves the job out.
        assertNull(reported(job, from.minusDays(2), from.minusDays(1), ""));
        // The lower-case sbd filter still matches the plan's SBD division.
        assertNotNull(reported(job, from, to, ",\"businessDivisionId\":[\"sbd\"],\"taskProfile\":[\"PROTO\"]"));
        // A profile filter the plan does not have leaves the job out.
        assertNull(reported(job, from, to, ",\"taskProfile\":[\"SMS\"]"));
    }
}
