/*
 * Seeds the QC data collections directly in the test database and checks the answer of each qCData
 * route against those records. sample builds one sample's records with increasing createdAt
 * values, so routes that order records or pick the latest one have a fixed answer. keys and mSpec
 * build the matching request bodies. The last test sends a message to the QC data actor and then
 * polls the plan collection, because the actor does its work after tell returns.
 */
package com.solrizo.blz.qc;

import static com.solrizo.blz.TestApp.json;
import static com.solrizo.blz.qc.QC.newJob;
import static com.solrizo.blz.qc.QC.post;
import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.TestApp;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.junit.Test;

import akka.actor.ActorRef;
import akka.actor.ActorSystem;
import play.libs.Json;

/**
 * One call of each QC data job through the application's routes, and of the QC data
 * actor, on QC records made here.
 */
public class QCDataJobsTest {

    /** the QC records of a new sample: in round 1 of module M1 a pass and a rework, of M2 a rework; in round 2 a pass */
    static String sample() {
        String sample = "S-" + newJob();
        // createdAt runs from 1000 to 4000 ms after the epoch, so Broken stitch is older than Open
        // seam and the round-2 pass is the newest record of set A.
        List<Document> records = List.of(record(sample, 1, "M1", "PASS", null, 1000), record(sample, 1, "M1", "REWORK", "Broken stitch", 2000),
                record(sample, 1, "M2", "REWORK", "Open seam", 3000), record(sample, 2, "M1", "PASS", null, 4000));
        TestApp.db().getCollection("qcapp_data").insertMany(new ArrayList<>(records));
        return sample;
    }

    private static Document record(String sample, int round, String module, String status, String defect, long time) {
        Document record = new Document("samplecode", sample).append("qcroundid", round).append("modulename", module).append("setId", "A")
                .append("status", status).append("createdAt", new Date(time));
        // Pass records carry no defect field at all, rather than a null one.
        return defect == null ? record : record.append("defect", defect);
    }

    static String keys(String sample, int round) {
        // Body fields shared by the qCData calls; the round is sent as a JSON string, for example
        // "qcroundid":"1", not as a number.
        return "\"samplecode\":\"" + sample + "\",\"qcroundid\":\"" + round + "\",\"useraccesstoken\":\"token\"";
    }

    static String mSpec(String sample, String module, String size) {
        // An MSpec body for round 1 of the module with a single size row; style, remarks, fit and
        // the measured values are fixed, and only the size title changes.
        return "{" + keys(sample, 1) + ",\"modulename\":\"" + module + "\",\"style\":\"ST1\",\"remarks\":\"ok\",\"isfit\":true,"
                + "\"isGradeIndicatorUsed\":false,\"MSpec\":[{\"SizeTitle\":\"" + size + "\",\"Size\":32,\"AverageCheckedValue\":31.5,"
                + "\"AverageMeasuredValue\":31.8}]}";
    }

    @Test
    public void qcDataOfAJobIsWrittenAndReadBack() {
        String job = "J-" + newJob();
        // Seeds a qcapp_mspec_data record that ties the job to module M1, the module named by both
        // calls below.
        TestApp.db().getCollection("qcapp_mspec_data").insertOne(new Document("tenant_id", "mas-fabric").append("department_id", "sewing")
                .append("module_id", "M1").append("job_id", job));
        assertEquals(8, json(post("qCData/updateQcDataForJob", "{\"FirstSampleNo\":\"" + job + "\",\"Module\":\"M1\",\"qcData\":{\"passed\":8}}"))
                .get("passed").asInt());
        // FromDate uses dashes and ToDate uses percent-encoded slashes; the read still returns the
        // passed count of 8 written just before.
        JsonNode read = json(post("qCData/getQcDataForJob", "{\"FirstSampleNo\":\"" + job + "\",\"FromDate\":\"2024-01-01\",\"ToDate\":\"2024%2F12%2F31\","
                + "\"Module\":\"M1\",\"Colour\":\"Red\"}"));
        assertEquals(8, read.get("passed").asInt());
    }

    @Test
    public void getQCRoundForSampleQcGivesEachRound() {
        JsonNode rounds = json(post("qCData/getQCRoundForSampleQc", "{\"samplecode\":\"" + sample() + "\",\"useraccesstoken\":\"token\"}"));
        // The sample has rounds 1 and 2; round 1 holds three records, so its checked count is 3.
        assertEquals(2, rounds.size());
        assertEquals(3, rounds.get(0).get("checked").asInt());
    }

    @Test
    public void getToBeReworkeDefectListGivesTheRoundsReworks() {
        JsonNode defects = json(post("qCData/getToBeReworkeDefectList", "{" + keys(sample(), 1) + "}"));
        // Round 1 has two REWORK records, and Broken stitch, created first, comes first.
        assertEquals("Broken stitch", defects.get(0).get("defect").asText());
        assertEquals(2, defects.size());
    }

    @Test
    public void getQCCountCountsTheRoundByStatus() {
        JsonNode counts = json(post("qCData/getQCCount", "{" + keys(sample(), 1) + "}"));
        // Round 1 is grouped by status with _id sorted, giving one PASS and two REWORK records;
        // the round-2 pass is not counted.
        assertEquals("[{\"_id\":\"PASS\",\"count\":1},{\"_id\":\"REWORK\",\"count\":2}]", counts.toString());
    }

    @Test
    public void getLatestDefectGivesTheSetsLastDefect() {
        JsonNode defect = json(post("qCData/getLatestDefect", "{\"setId\":\"A\",\"samplecode\":\"" + sample() + "\",\"useraccesstoken\":\"token\"}"));
        // The newest record of set A is the round-2 pass, which has no defect, so the answer is
        // Open seam, the newest record that has one.
        assertEquals("Open seam", defect.get("defect").asText());
    }

    @Test
    public void anMSpecIsStoredReadAndDownloaded() {
        String sample = "S-" + newJob();
        post("qCData/insertMSpecDataForQC", mSpec(sample, "M1", "M"));
        post("qCData/insertMSpecDataForQC", mSpec(sample, "M2", "L"));
        // Reading module M1 gives its array of size rows.
        JsonNode read = json(post("qCData/getMSpecForQC", "{" + keys(sample, 1) + ",\"modulename\":\"M1\"}"));
        assertEquals(31.8, read.get(0).get("AverageMeasuredValue").asDouble(), 0);
        // The download keys each stored module of the round by module name, so two modules give
        // two fields.
        JsonNode download = json(post("qCData/downloadtMSpecForQC", "{" + keys(sample, 1) + "}"));
        assertEquals("L", download.get("M2").get("MSpec").get(0).get("SizeTitle").asText());
        assertEquals(2, download.size());
    }

    @Test
    public void getQCDefectListByModuleGroupsTheRoundsDefects() {
        JsonNode modules = json(post("qCData/getQCDefectListByModule", "{" + keys(sample(), 1) + "}"));
        // M1's group comes first, and M2's group lists only its one defect.
        assertEquals("M1", modules.get(0).get("_id").asText());
        assertEquals("[\"Open seam\"]", modules.get(1).get("defects").toString());
    }

    @Test
    public void theQcDataActorAttachesQcDataToThePlanRowsAndSnapshotsTheReportData() throws Exception {
        String plan = "P-" + newJob();
        TestApp.db().getCollection("plan").insertOne(new Document("plan", plan).append("jobNo", "J1").append("jobCardNo", "JC1"));
        TestApp.db().getCollection("qc_report_data").insertOne(new Document("tenant", "mas").append("factory", "F1").append("planId", plan)
                .append("defects", 2));
        // The actor is looked up by path in the application's actor system and told the plan id
        // with its tenant and factory; tell returns at once.
        TestApp.app().injector().instanceOf(ActorSystem.class).actorSelection("/user/qcDataActor")
                .tell(Json.parse("{\"id\":\"" + plan + "\",\"tenant\":\"mas\",\"factory\":\"F1\"}"), ActorRef.noSender());
        Document row = null;
        // Polls every 100 ms, at most 50 times (about 5 s), until the plan row has qcData.
        for (int i = 0; i < 50 && (row == null || !row.containsKey("qcData")); i++) {
            TimeUnit.MILLISECONDS.sleep(100);
            row = TestApp.db().getCollection("plan").find(new Document("plan", plan)).first();
        }
        // qcData holds the job card number copied from the plan row.
        assertEquals("JC1", row.get("qcData", Document.class).getString("jobCardNo"));
        // The report data of the plan is copied into qc_report with its defect count of 2 and its
        // tenant.
        Document snapshot = TestApp.db().getCollection("qc_report").find(new Document("planId", plan)).first();
        assertEquals(2, (int) snapshot.getInteger("defects"));
        assertEquals("mas", snapshot.getString("tenant"));
    }
}
