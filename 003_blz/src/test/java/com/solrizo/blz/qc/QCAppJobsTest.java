/*
 * Drives the QC app routes through QC.get and QC.post on QC operations stored with QC.operation,
 * then checks the JSON answers and the JPA rows through QC.rows and QC.operationOf. Most tests
 * start from startedWithTags, which starts round 1 with initQCApp and then hands out three NEW
 * tags, so garments 1 to 3 exist before addIssue marks any of them. Order matters: a garment needs
 * an issue before the issue can be updated or the garment reworked. Report tests use a factory
 * name made from a fresh job number, so only this test's operation and plan fall in the report.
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
import static play.test.Helpers.contentAsString;

import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.TestApp;
import com.solrizo.blz.dtos.qc_app.QCAppDTOs.QCGarmentStatus;
import com.solrizo.blz.models.OperationActionHistory;
import com.solrizo.blz.models.qc_app.QCAppIssueHistory;
import com.solrizo.blz.models.qc_app.QCAppIssues;
import com.solrizo.blz.models.qc_app.QCGarment;

import java.time.LocalDate;
import java.time.LocalDateTime;

import org.bson.Document;
import org.junit.Test;

/**
 * One call of each QC app job through the application's routes, on QC operations made
 * here.
 */
public class QCAppJobsTest {

    /** an operation of 3 garments of which 1 is completed, started in round 1, with tags 1 to 3 handed out */
    private static String startedWithTags(String factory, String team) {
        // Starting 3 and completed 1 are stored on the operation; the round and the tags are then
        // set through the routes rather than written directly.
        String job = operation(factory, team, 3, 1, LocalDateTime.now());
        get("qCApp/initQCApp?jobNumber=" + job + "&sampleNumber=QC&round=1");
        get("qCApp/getNewGarmentTags?jobNumber=" + job + "&sampleNumber=QC&count=3&tagType=NEW");
        return job;
    }

    /**
     * Marks the garment of the tag FAULTY with one MAJOR issue D1 of category Stitching in round
     * 1; garmentTagToIssues is keyed by the tag as text.
     */
    private static void addIssue(String job, int tag) {
        post("qCApp/addGarmentIssues", "{\"jobId\":\"" + job + "\",\"jobFunction\":\"QC\",\"status\":\"FAULTY\",\"team\":\"T1\","
                + "\"tenant\":\"mas\",\"garmentTagToIssues\":{\"" + tag + "\":[{\"code\":\"D1\",\"name\":\"Broken stitch\","
                + "\"severity\":\"MAJOR\",\"category\":\"Stitching\",\"round\":1}]}}");
    }

    @Test
    public void initQCAppSetsTheRoundAndRecordsTheBalance() {
        String job = operation("F1", "T1", 10, 4, LocalDateTime.now());
        // Starting 10 and completed 4 give a balance of 10 - 4 = 6, which is kept on the operation
        // and as a Balance history row.
        assertEquals("\"QC Initiated\"", contentAsString(get("qCApp/initQCApp?jobNumber=" + job + "&sampleNumber=QC&round=1")));
        assertEquals(1, (int) operationOf(job).getQcRound());
        assertEquals(6, (int) operationOf(job).getBalanceQuantity());
        assertEquals(6, (int) rows(OperationActionHistory.class, "r.jobId = :key and r.action = 'Balance'", job).get(0).getQuantity());
    }

    @Test
    public void incrementQCRoundMovesARoundWithNothingLeftToTheNext() {
        // Starting and completed are both 5, so nothing is left in the round and it can move on.
        String job = operation("F1", "T1", 5, 5, LocalDateTime.now());
        get("qCApp/initQCApp?jobNumber=" + job + "&sampleNumber=QC&round=1");
        assertEquals("\"QC Encremented\"", contentAsString(get("qCApp/incrementQCRound?jobNumber=" + job + "&sampleNumber=QC")));
        // The round goes from 1 to 2.
        assertEquals(2, (int) operationOf(job).getQcRound());
    }

    @Test
    public void getQCAppDashboardCountsTheGarmentsOfTheTeamsOperation() {
        // A team name used by no other test, so the dashboard for it finds only this operation.
        String team = "T-" + newJob();
        String job = startedWithTags("F1", team);
        addIssue(job, 2);
        JsonNode dashboard = json(get("qCApp/getQCAppDashboard?factory=F1&tenant=mas&team=" + team));
        assertEquals(job, dashboard.get("jobId").asText());
        // Three tags handed out and one marked faulty give 3 received, 3 - 1 = 2 good and 1
        // defective.
        assertEquals(3, dashboard.get("receivedQty").asInt());
        assertEquals(2, dashboard.get("goodGarmentsQty").asInt());
        assertEquals(1, dashboard.get("defectiveGarmentsQty").asInt());
    }

    @Test
    public void getNewGarmentTagsCarriesOnFromTheLastTagHandedOut() {
        String job = startedWithTags("F1", "T1");
        // After tags 1 to 3, a request for two more answers 4 and 5, so five garments exist and
        // the tag range ends at 5.
        assertEquals("[4,5]", contentAsString(get("qCApp/getNewGarmentTags?jobNumber=" + job + "&sampleNumber=QC&count=2&tagType=NEW")));
        assertEquals(5, rows(QCGarment.class, "r.jobId = :key", Long.valueOf(job)).size());
        assertEquals(5, (int) operationOf(job).getTagRangeEnd());
    }

    @Test
    public void addGarmentIssuesMarksTheGarmentFaultyAndOpensItsIssues() {
        String job = startedWithTags("F1", "T1");
        addIssue(job, 2);
        // The issue makes garment 2 FAULTY, opens an issue with status OPEN and records a Faulty
        // history row of quantity 1.
        assertEquals(QCGarmentStatus.FAULTY, rows(QCGarment.class, "r.jobId = :key and r.tag = 2", Long.valueOf(job)).get(0).getStatus());
        assertEquals("OPEN", rows(QCAppIssues.class, "r.jobId = :key", Long.valueOf(job)).get(0).getStatus());
        assertEquals(1, (int) rows(OperationActionHistory.class, "r.jobId = :key and r.action = 'Faulty'", job).get(0).getQuantity());
    }

    @Test
    public void updateGarmentIssuesSetsTheIssueStatus() {
        String job = startedWithTags("F1", "T1");
        addIssue(job, 2);
        QCAppIssues issue = rows(QCAppIssues.class, "r.jobId = :key", Long.valueOf(job)).get(0);
        // The issue's first history row gives the id that the update must name together with the
        // unique issue id.
        QCAppIssueHistory added = rows(QCAppIssueHistory.class, "r.uniqueIssueId = :key", issue.getUniqueIssueId()).get(0);
        post("qCApp/updateGarmentIssues", "{\"jobId\":\"" + job + "\",\"jobFunction\":\"QC\",\"garmentTag\":2,\"updateGarmentIssuesList\":"
                + "[{\"id\":" + added.getId() + ",\"uniqueIssueCode\":" + issue.getUniqueIssueId() + ",\"issueCode\":\"D1\","
                + "\"issueTitle\":\"Broken stitch\",\"category\":\"Stitching\",\"severity\":\"MAJOR\",\"status\":\"FAULTY\",\"addedByEPF\":\"E7\"}]}");
        // The issue takes the posted status FAULTY, and the update adds a second history row after
        // the one added with the issue.
        assertEquals("FAULTY", rows(QCAppIssues.class, "r.jobId = :key", Long.valueOf(job)).get(0).getStatus());
        assertEquals(2, rows(QCAppIssueHistory.class, "r.uniqueIssueId = :key", issue.getUniqueIssueId()).size());
    }

    @Test
    public void updateReworkedGarmentsCountsTheRework() {
        String job = startedWithTags("F1", "T1");
        addIssue(job, 2);
        // Reworks tag 2, the garment that addIssue just marked faulty.
        post("qCApp/updateReworkedGarments", "{\"jobId\":\"" + job + "\",\"jobFunction\":\"QC\",\"garmentTags\":[2],\"tenant\":\"mas\",\"epfNumber\":\"E7\"}");
        QCGarment garment = rows(QCGarment.class, "r.jobId = :key and r.tag = 2", Long.valueOf(job)).get(0);
        assertEquals(QCGarmentStatus.REWORKED, garment.getStatus());
        // One rework leaves the garment REWORKED with a count of 1.
        assertEquals(1, (int) garment.getReworkedCount());
    }

    @Test
    public void getGarmentsGroupsTheTagsByStatus() {
        String job = startedWithTags("F1", "T1");
        addIssue(job, 3);
        JsonNode garments = json(get("qCApp/getGarments?jobNumber=" + job + "&sampleNumber=QC")).get("garments");
        // The answer groups the tags by status: 1 and 2 still NEW, 3 FAULTY.
        assertEquals("[1,2]", garments.get("NEW").toString());
        assertEquals("[3]", garments.get("FAULTY").toString());
    }

    @Test
    public void performanceReportGivesEachTeamsDayFromItsPlansAndOperations() {
        String factory = "F-" + newJob();
        String job = startedWithTags(factory, "T1");
        // A plan for today with total quantity 5 for team T1, inside the report's one-day range.
        plan(job, factory, "T1", LocalDate.now());
        // An activity document of the job supplies the team member whose epf the report lists.
        TestApp.db().getCollection("activity").insertOne(Document.parse("{jobId:'" + job + "', action:'Done', members:[{name:'Ann', epfNumber:'E7'}]}"));
        JsonNode team = json(post("reports/qc/jobPerformance", "{\"startSED\":\"" + LocalDate.now() + "\",\"endSED\":\"" + LocalDate.now()
                + "\",\"jobFunctionDisplayName\":\"QC\",\"tenant\":\"mas\",\"factory\":\"" + factory + "\"}")).get("teamsInfo").get(0);
        assertEquals("T1", team.get("team").asText());
        // Three garments with no issues give a certified output and a total of 3, while the
        // planned quantity is the plan's total of 5.
        assertEquals(3.0, team.get("certifiedOutput").asDouble(), 0);
        assertEquals(5, team.get("plannedQuantity").asInt());
        assertEquals(3, team.get("totalQuantity").asInt());
        assertEquals("E7", team.get("members").get(0).get("epf").asText());
    }

    @Test
    public void defectAnalysisCountsTheIssuesOfEachTeamsDay() {
        String factory = "F-" + newJob();
        String job = startedWithTags(factory, "T1");
        addIssue(job, 1);
        // The second issue has the same code D1, on a different garment.
        addIssue(job, 2);
        plan(job, factory, "T1", LocalDate.now());
        JsonNode team = json(post("reports/qc/defectAnalysis", "{\"startSED\":\"" + LocalDate.now() + "\",\"endSED\":\"" + LocalDate.now()
                + "\",\"jobFunctionDisplayName\":\"QC\",\"tenant\":\"mas\",\"factory\":\"" + factory + "\"}")).get("teamDetails").get(0);
        // Two issues give 2 under sev but only one unique issue, as both share code D1.
        assertEquals(2, team.get("sev").asInt());
        assertEquals(1, team.get("uniqueIssueCount").asInt());
    }

    @Test
    public void newGarmentTagsSkipTheTagsThatHoldAGarmentAndLeaveThemAsTheyAre() {
        // Nothing completed and no tags handed out yet.
        String job = operation("F1", "T1", 3, 0, LocalDateTime.now());
        get("qCApp/initQCApp?jobNumber=" + job + "&sampleNumber=QC&round=1");
        // Garments for tags 1 and 2 are stored directly, FAULTY with one rework, without going
        // through the tag route.
        QC.inStore(em -> {
            for (int tag = 1; tag <= 2; tag++) {
                em.persist(QCGarment.builder().jobId(Long.valueOf(job)).tag(tag).function("QC").tenant("mas").status(QCGarmentStatus.FAULTY)
                        .reworkedCount(1).createdAt(LocalDateTime.now()).lastUpdatedAt(LocalDateTime.now()).build());
            }
            // withTransaction needs a result, and nothing here uses it.
            return null;
        });
        // The new tags pass over 1 and 2, which already hold garments, and come out as 3 and 4.
        assertEquals("[3,4]", contentAsString(get("qCApp/getNewGarmentTags?jobNumber=" + job + "&sampleNumber=QC&count=2&tagType=NEW")));
        // The garments stored before keep their status and rework count.
        for (QCGarment kept : rows(QCGarment.class, "r.jobId = :key and r.tag < 3", Long.valueOf(job))) {
            assertEquals(QCGarmentStatus.FAULTY, kept.getStatus());
            assertEquals(1, (int) kept.getReworkedCount());
        }
    }
}
