/*
 * Drives the QC app routes through the QC helpers and checks what they store and answer. A refused
 * round increment or a repeated init leaves the round at 1. Issue and rework posts move garment
 * tags between status lists. The job performance and defect analysis reports pick plans and
 * operations by team and day. Each test makes its own job with operation, and the report test also
 * builds a factory name from newJob, so only its own plans are counted.
 */
package com.solrizo.blz.qc;

import static com.solrizo.blz.TestApp.json;
import static com.solrizo.blz.qc.QC.get;
import static com.solrizo.blz.qc.QC.newJob;
import static com.solrizo.blz.qc.QC.operation;
import static com.solrizo.blz.qc.QC.operationOf;
import static com.solrizo.blz.qc.QC.plan;
import static com.solrizo.blz.qc.QC.post;
import static com.solrizo.blz.qc.QC.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.models.OperationActionHistory;
import com.solrizo.blz.services.qc_app.ActionValidationException;

import java.time.LocalDate;
import java.time.LocalDateTime;

import org.junit.Test;

/**
 * The rules the QC app jobs rest on: when a round may start, the status of a garment after its
 * defects and rework, and what the QC reports count.
 */
public class QCAppRulesTest {

    /** the call fails with the refusal, which rolls its transaction back */
    private static void refused(String path) {
        // get must throw ActionValidationException; fail is reached only when the route accepts
        // the call, and it fails the test with the path as its message.
        try {
            get(path);
            fail(path);
        } catch (ActionValidationException refusal) {
            // refused
        }
    }

    private static void issues(String job, String tagsToIssues) {
        // Marks each listed tag FAULTY with its issues; tagsToIssues is a JSON fragment mapping
        // tag keys to arrays of bodies built by issue, for example "1":[...].
        post("qCApp/addGarmentIssues", "{\"jobId\":\"" + job + "\",\"jobFunction\":\"QC\",\"status\":\"FAULTY\",\"tenant\":\"mas\","
                + "\"garmentTagToIssues\":{" + tagsToIssues + "}}");
    }

    private static String issue(String code) {
        // One MINOR round-1 stitching issue whose name repeats its code, so two calls with the
        // same code give equal issues.
        return "{\"code\":\"" + code + "\",\"name\":\"" + code + "\",\"severity\":\"MINOR\",\"category\":\"Stitching\",\"round\":1}";
    }

    @Test
    public void theNextRoundIsRefusedWhileTheBalanceIsNotZero() {
        String job = operation("F1", "T1", 5, 3, LocalDateTime.now());
        get("qCApp/initQCApp?jobNumber=" + job + "&sampleNumber=QC&round=1");
        // The increment is refused, so the round read back below is still 1 and the history holds
        // one row, the one written by the init.
        refused("qCApp/incrementQCRound?jobNumber=" + job + "&sampleNumber=QC");
        assertEquals(1, (int) operationOf(job).getQcRound());
        assertEquals(1, rows(OperationActionHistory.class, "r.jobId = :key", job).size());
    }

    @Test
    public void qcIsInitiatedOnceOnly() {
        String job = operation("F1", "T1", 5, 5, LocalDateTime.now());
        get("qCApp/initQCApp?jobNumber=" + job + "&sampleNumber=QC&round=1");
        // A second init is refused even when it names round 3, and the round stays at 1.
        refused("qCApp/initQCApp?jobNumber=" + job + "&sampleNumber=QC&round=3");
        assertEquals(1, (int) operationOf(job).getQcRound());
    }

    @Test
    public void aGarmentIsFlaggedWithOneOpenIssueAndReworkedAfterItsRework() {
        String job = operation("F1", "T1", 3, 0, LocalDateTime.now());
        get("qCApp/initQCApp?jobNumber=" + job + "&sampleNumber=QC&round=1");
        get("qCApp/getNewGarmentTags?jobNumber=" + job + "&sampleNumber=QC&count=3&tagType=NEW");
        // Tag 1 gets one issue, tag 2 gets two and tag 3 gets none.
        issues(job, "\"1\":[" + issue("D1") + "],\"2\":[" + issue("D1") + "," + issue("D2") + "]");
        JsonNode garments = json(get("qCApp/getGarments?jobNumber=" + job + "&sampleNumber=QC")).get("garments");
        // Both tags with issues are FAULTY, but only tag 1, with exactly one issue, is also
        // FLAGGED.
        assertEquals("[1,2]", garments.get("FAULTY").toString());
        assertEquals("[1]", garments.get("FLAGGED").toString());
        // Reworking tag 2 moves it out of FAULTY into REWORKED; tag 1 stays FAULTY, and tag 3,
        // which never had an issue, stays NEW.
        post("qCApp/updateReworkedGarments", "{\"jobId\":\"" + job + "\",\"jobFunction\":\"QC\",\"garmentTags\":[2],\"tenant\":\"mas\",\"epfNumber\":\"E7\"}");
        garments = json(get("qCApp/getGarments?jobNumber=" + job + "&sampleNumber=QC")).get("garments");
        assertEquals("[1]", garments.get("FAULTY").toString());
        assertEquals("[2]", garments.get("REWORKED").toString());
        assertEquals("[3]", garments.get("NEW").toString());
    }

    @Test
    public void theReportsCountTheTeamsPlansInThePeriodAndTheirOperationsOfThatDay() {
        // A factory name unique to this run keeps plans stored by other tests out of the report
        // counts.
        String factory = "F-" + newJob();
        LocalDate day = LocalDate.of(2024, 3, 5);
        String job = operation(factory, "T1", 4, 4, day.atTime(10, 0));
        plan(job, factory, "T1", day);
        String dayBefore = operation(factory, "T1", 7, 7, day.minusDays(1).atTime(10, 0));
        // This operation is dated the day before, but its plan falls on the report day.
        plan(dayBefore, factory, "T1", day);
        String later = operation(factory, "T2", 9, 9, day.plusDays(3).atTime(10, 0));
        plan(later, factory, "T2", day.plusDays(3));
        JsonNode teams = json(post("reports/qc/jobPerformance", "{\"startSED\":\"" + day + "\",\"endSED\":\"" + day
                + "\",\"jobFunctionDisplayName\":\"QC\",\"tenant\":\"mas\",\"factory\":\"" + factory + "\"}")).get("teamsInfo");
        // Only T1 has a plan in the one-day window, so T2's plan three days later is left out.
        // plannedQuantity adds up the two T1 plans of the day, while totalQuantity 4 counts only
        // the operation of that day and not the one from the day before.
        assertEquals(1, teams.size());
        assertEquals("T1", teams.get(0).get("team").asText());
        assertEquals(10, teams.get(0).get("plannedQuantity").asInt());
        assertEquals(4, teams.get(0).get("totalQuantity").asInt());
        // A window days before any of these plans gives an empty teamDetails array.
        assertEquals(0, json(post("reports/qc/defectAnalysis", "{\"startSED\":\"" + day.minusDays(9) + "\",\"endSED\":\"" + day.minusDays(8)
                + "\",\"jobFunctionDisplayName\":\"QC\",\"tenant\":\"mas\",\"factory\":\"" + factory + "\"}")).get("teamDetails").size());
    }
}
