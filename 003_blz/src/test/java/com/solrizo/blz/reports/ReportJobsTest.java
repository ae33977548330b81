/*
 * Calls each report route once on plans and events stored through Reports and checks fields of the
 * answer. Each test builds its plan with plan, adds its events with event and posts to a route. It
 * then finds its own workflow, job or row in the answer with find, because the shared database may
 * hold other data for the same window. The expected values show reported times 5 h 30 min after
 * the stored UTC instants; for example, a cut at 02:30Z is planned at 08:00.
 */
package com.solrizo.blz.reports;

import static com.solrizo.blz.TestApp.json;
import static com.solrizo.blz.reports.Reports.event;
import static com.solrizo.blz.reports.Reports.find;
import static com.solrizo.blz.reports.Reports.get;
import static com.solrizo.blz.reports.Reports.member;
import static com.solrizo.blz.reports.Reports.plan;
import static com.solrizo.blz.reports.Reports.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import akka.stream.Materializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.TestApp;

import java.io.ByteArrayInputStream;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.bson.Document;
import org.bson.types.ObjectId;
import org.junit.Test;

import play.test.Helpers;

/**
 * One call of each report job through the application's routes, on plans and job events made here
 * (each in a week of 2030 of its own).
 */
public class ReportJobsTest {

    @Test
    public void downloadReportListsTheJobsEventsInAWorkbook() throws Exception {
        String plan = plan("TA-PROTO", "PROTO", "2030-01-07T02:30:00Z", "2030-01-08T03:30:00Z");
        // The COMPLETE event is stored before the START event but is later in time.
        event(plan, "sewing", "COMPLETE", "2030-01-08T09:00:00Z", member("E1", "Nimal"));
        event(plan, "sewing", "START", "2030-01-08T04:00:00Z", member("E1", "Nimal"));
        // The response body is collected into bytes with the app's Materializer and then parsed as
        // a workbook.
        byte[] file = Helpers.contentAsBytes(post("downloadReport", "{\"job_ids\":[\"" + plan + "\"],\"columns\":[\"jobId\",\"datetime\",\"action\"]}"),
                TestApp.app().injector().instanceOf(Materializer.class)).toArray();
        Sheet sheet = new XSSFWorkbook(new ByteArrayInputStream(file)).getSheetAt(0);
        // Row 0 holds the headers, and the three requested columns sit in cells 1 to 3, with
        // action last.
        assertEquals("action", sheet.getRow(0).getCell(3).getStringCellValue());
        assertEquals(plan, sheet.getRow(1).getCell(1).getStringCellValue());
        // Rows follow event time, not insert order: START is in row 1 and COMPLETE in row 2.
        assertEquals("START", sheet.getRow(1).getCell(3).getStringCellValue());
        assertEquals("COMPLETE", sheet.getRow(2).getCell(3).getStringCellValue());
    }

    @Test
    public void getConfigGivesTheJobFunctionsOfTheReports() {
        // The job function displayed as Cutting has the id cutting.
        assertEquals("cutting", find(json(get("getConfig")).get("jobFunctions"), "displayName", "Cutting").get("id").asText());
    }

    @Test
    public void workflowWiseOtdDataGivesEachWorkflowsPlannedAndActualTimes() {
        String plan = plan("TA-PROTO", "PROTO", "2030-01-14T02:30:00Z", "2030-01-15T03:30:00Z");
        event(plan, "cutting", "START", "2030-01-14T03:00:00Z", member("E1", "Nimal"));
        event(plan, "cutting", "COMPLETE", "2030-01-14T10:00:00Z", member("E1", "Nimal"));
        // A one-day window on the plan's cut day, for the Cutting job function only.
        JsonNode report = json(post("workflow_wise_otd_data", "{\"job_function_display_names\":[\"Cutting\"],"
                + "\"planned_start_date_time_from\":\"2030-01-14\",\"planned_start_date_time_to\":\"2030-01-14\"}"));
        JsonNode cutting = find(report.get("workflow_items"), "workflow_id", plan).get("job_items").get(0);
        // Planned start is the cut in local time (02:30Z plus 5:30 gives 08:00), planned end is
        // the sewing start (03:30Z gives 09:00 the next day), and actual end is the COMPLETE at
        // 10:00Z, which gives 15:30.
        assertEquals("2030-01-14T08:00:00", cutting.get("planned_times").get("start_time").asText());
        assertEquals("2030-01-15T09:00:00", cutting.get("planned_times").get("end_time").asText());
        assertEquals("2030-01-14T15:30:00", cutting.get("actual_times").get("end_time").asText());
        // The same member on both START and COMPLETE is counted once.
        assertEquals(1, cutting.get("members").asInt());
    }

    @Test
    public void nirmaanaOtdDataGivesARowForEachJobOfEachWorkflow() {
        // A template name of its own lets the test pick out its rows from any others in the
        // window.
        String template = "TA-" + new ObjectId();
        plan(template, "PROTO", "2030-01-21T02:30:00Z", "2030-01-22T03:30:00Z");
        JsonNode rows = json(post("nirmaanaOtdData", "{\"job_function_display_names\":[\"Cutting\",\"Sewing\"],"
                + "\"planned_start_date_time_from\":\"2030-01-21\",\"planned_start_date_time_to\":\"2030-01-21\"}"));
        List<JsonNode> ours = new ArrayList<>();
        rows.forEach(row -> {
            if (row.get("ta_id").asText().equals(template)) {
                ours.add(row);
            }
        });
        // Asking for two job functions gives two rows for the one workflow, Cutting first;
        // Sewing's planned start is the sewing start of 03:30Z, which is 09:00 local.
        assertEquals(2, ours.size());
        assertEquals("Cutting", ours.get(0).get("job_name").asText());
        assertEquals("2030-01-22T09:00:00", ours.get(1).get("planned_times").get("start_time").asText());
    }

    @Test
    public void currentStatusReportGivesTheCompletionsOfTheWorkflowsCompletedThatDay() {
        String plan = plan("TA-PROTO", "PROTO", "2030-02-04T02:30:00Z", "2030-02-05T03:30:00Z");
        event(plan, "cutting", "COMPLETE", "2030-02-04T10:00:00Z");
        event(plan, "sewing", "COMPLETE", "2030-02-06T09:00:00Z");
        // From and to are the same instant, yet cutting's completion at 15:30 local is later than
        // that and still selected, so the window covers the whole day.
        JsonNode item = find(json(post("nirmaanaCurrentStatusReport", "{\"completed_from\":\"2030-02-04T12:00:00\","
                + "\"completed_to\":\"2030-02-04T12:00:00\"}")).get("items"), "job_id", plan);
        // Sewing, completed two days later, is still listed: once a workflow qualifies, all of its
        // completions are given.
        assertEquals("2030-02-04T15:30:00", item.get("job_statuses").get("Cutting").asText());
        assertEquals("2030-02-06T14:30:00", item.get("job_statuses").get("Sewing").asText());
        // t_and_id carries the plan's planName.
        assertEquals("TA-PROTO", item.get("t_and_id").asText());
    }

    @Test
    public void jobFunctionSummaryCountsTheDaysPlannedAndStartedJobs() {
        // Read before the plan is stored so the counts from other data of the day can be
        // subtracted; path yields a missing node that reads as 0 when Cutting or a field is
        // absent.
        JsonNode before = cuttingSummary();
        String plan = plan("TA-PROTO", "PROTO", "2030-02-12T02:30:00Z", "2030-02-13T03:30:00Z");
        event(plan, "cutting", "START", "2030-02-12T03:00:00Z", member("E1", "Nimal"));
        // A second START on the same job, by another member.
        event(plan, "cutting", "START", "2030-02-12T03:10:00Z", member("E2", "Kamal"));
        JsonNode cutting = cuttingSummary();
        // The job counts once in planned_to_start and once in started, despite the two START
        // events.
        assertEquals(before.path("planned_to_start").asInt() + 1, cutting.get("planned_to_start").asInt());
        assertEquals(before.path("started").asInt() + 1, cutting.get("started").asInt());
        // With no COMPLETE event, completed is JSON null.
        assertTrue(cutting.get("completed").isNull());
    }

    private static JsonNode cuttingSummary() {
        return json(post("nirmaanaJobFunctionSummary", "{\"report_for_date\":\"2030-02-12\"}")).path("summary_info_map").path("Cutting");
    }

    @Test
    public void jobPerformanceByTimeTimesTheTasksAndTheirMembers() {
        // A plan with ET details of 1800 s for E1 in sewing and with only a sewing start date.
        String plan = plan(new Document("planName", "TA-PROTO").append("taskProfile", new Document("style", "S7").append("sampleType", "PROTO"))
                .append("planDatesIso", new Document("sample_start_datetime", Date.from(Instant.parse("2030-02-19T03:30:00Z"))))
                .append("jobWiseEtDetails", new Document("sewing", new Document("memberWiseEtDetails",
                        new Document("E1", new Document("totalEtDuration", 1800L).append("etDetails", new ArrayList<>()))))));
        event(plan, "sewing", "START", "2030-02-19T04:00:00Z", member("E1", "Nimal"), member("E2", "Kamal"));
        // E1 pauses for the reason machine from 06:00 to 06:30Z, which is 1800 s.
        event(plan, "sewing", "PAUSE", "2030-02-19T06:00:00Z", "machine", member("E1", "Nimal"));
        event(plan, "sewing", "RESUME", "2030-02-19T06:30:00Z", member("E1", "Nimal"));
        event(plan, "sewing", "COMPLETE", "2030-02-19T09:00:00Z", member("E1", "Nimal"), member("E2", "Kamal"));
        JsonNode task = find(json(post("job_performance/by_time", "{\"start_time\":\"2030-02-19T00:00:00\",\"end_time\":\"2030-02-19T23:59:59\","
                + "\"job_function_names\":[\"Sewing\"]}")).get("workflows"), "id", plan).get("tasks").get(0);
        // actual_duration runs from START to COMPLETE, 04:00 to 09:00Z, which is 5 h or 18000 s,
        // and the 30 min pause is not taken off.
        assertEquals(18000, task.get("actual_duration").asInt());
        assertEquals(2, task.get("members").asInt());
        JsonNode nimal = find(task.get("member_details"), "epf", "E1");
        // E1's pause is the 1800 s between PAUSE and RESUME, reported with the event's reason;
        // et_duration is the plan's totalEtDuration for E1.
        assertEquals(1800, nimal.get("pause_duration").asInt());
        assertEquals("machine", nimal.get("pause_details").get(0).get("reason").asText());
        assertEquals(1800, nimal.get("et_duration").asInt());
    }

    @Test
    public void jobPerformanceByWorkflowIdGivesTheWorkflowsTasks() {
        String plan = plan("TA-PROTO", "PROTO", "2030-03-04T02:30:00Z", "2030-03-05T03:30:00Z");
        event(plan, "cutting", "START", "2030-03-04T03:00:00Z", member("E1", "Nimal"));
        JsonNode workflow = json(post("nirmaanaJobPerformanceByWorkflowId", "{\"workflow_id\":\"" + plan + "\",\"tenant\":\"mas-nirmaana\","
                + "\"factory\":\"nirmaana\"}")).get("workflows").get(0);
        assertEquals(plan, workflow.get("id").asText());
        assertEquals("cutting", workflow.get("tasks").get(0).get("job_function_id").asText());
        // Only a START is stored, so the member's activity end time is null.
        assertTrue(workflow.get("tasks").get(0).get("member_details").get(0).get("activity_time").get("end_time").isNull());
    }

    @Test
    public void jobPerformanceByStyleSeasonSampleTypeGivesTheWorkflowsOfTheStyle() {
        // A style of its own, so the style, season and sample type query can match only this plan.
        String style = "S-" + new ObjectId();
        String plan = plan(new Document("planName", "TA-PROTO").append("taskProfile", new Document("style", style).append("season", "SS30")
                .append("sampleType", "FIT")));
        event(plan, "sewing", "START", "2030-03-12T04:00:00Z", member("E1", "Nimal"));
        JsonNode workflows = json(post("nirmaanaJobPerformanceByStyleSeasonSampleType", "{\"style\":\"" + style + "\",\"season\":\"SS30\","
                + "\"sample_type\":\"FIT\"}")).get("workflows");
        assertEquals(1, workflows.size());
        assertEquals(plan, workflows.get(0).get("id").asText());
    }

    @Test
    public void fabricUnavailabilityListsTheReportedSamples() {
        String plan = plan("TA-PROTO", "PROTO", "2030-03-18T02:30:00Z", "2030-03-19T03:30:00Z");
        // Reported days before the plan's cut, at 05:00Z; the window applies to the event time.
        event(plan, "cutting", "FABRIC_UNAVAILABLE", "2030-03-13T05:00:00Z", "late fabric", member("M1", "Merchant One"));
        JsonNode info = find(json(post("fabricUnavailability", "{\"startTime\":\"2030-03-13T00:00:00\",\"endTime\":\"2030-03-13T23:00:00\","
                + "\"tenant\":\"mas-nirmaana\",\"factory\":\"nirmaana\"}")).get("fabricAvailabilitiesInfo"), "id", plan);
        assertEquals("late fabric", info.get("reason").asText());
        assertEquals("Merchant One", info.get("merchantName").asText());
        // 05:00Z is shown as 10:30 local; the reason comes from the event and the merchant name
        // from its member.
        assertEquals("2030-03-13T10:30:00", info.get("eventTime").asText());
    }
}
