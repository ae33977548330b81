/*
 * Checks the rules of the reports using the Reports helpers. Missing mandatory fields and empty
 * answers come back as HTTP 500 with an error_code. The OTD route is probed with plans set near
 * day edges, around a weekend, as a QRS sample and with replan events. otd sends a one-day window
 * for the named job functions with optional header pairs, and assertError checks the status and
 * the code together.
 */
package com.solrizo.blz.reports;

import static com.solrizo.blz.TestApp.json;
import static com.solrizo.blz.reports.Reports.event;
import static com.solrizo.blz.reports.Reports.find;
import static com.solrizo.blz.reports.Reports.plan;
import static com.solrizo.blz.reports.Reports.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static play.test.Helpers.INTERNAL_SERVER_ERROR;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;

import play.mvc.Result;

/**
 * The rules the reports rest on: mandatory dates, empty reports, the OTD window in whole days of
 * the caller's zone, working days, QRS samples, the job functions of a T&A and the replan status.
 */
public class ReportRulesTest {

    private static final String OTD = "workflow_wise_otd_data";

    @Test
    public void aMissingDateIsA500WithTheMandatoryParameterCode() {
        // completed_to is left out of the first body and start_time out of the second.
        assertError(post("nirmaanaCurrentStatusReport", "{\"completed_from\":\"2030-02-04T00:00:00\"}"), "E_PARAMS_MANDATORY_STRING");
        assertError(post("job_performance/by_time", "{\"end_time\":\"2030-02-04T00:00:00\"}"), "E_PARAMS_MANDATORY_STRING");
    }

    @Test
    public void anEmptyReportIsA500WithItsEmptyCode() {
        // A day for which none of these tests stores plans or events, so each report has nothing
        // to give.
        assertError(post("nirmaanaCurrentStatusReport", "{\"completed_from\":\"2030-12-25T00:00:00\",\"completed_to\":\"2030-12-25T00:00:00\"}"),
                "E_CURRENT_STATUS_REPORT_IS_EMPTY");
        assertError(post("nirmaanaJobFunctionSummary", "{\"report_for_date\":\"2030-12-25\"}"), "E_JOB_FUNCTION_SUMMARY_REPORT_IS_EMPTY");
        assertError(post("job_performance/by_time", "{\"start_time\":\"2030-12-25T00:00:00\",\"end_time\":\"2030-12-25T23:00:00\"}"),
                "E_JOB_PERFORMANCE_BY_TIME_IS_EMPTY");
        // A workflow id that matches no plan.
        assertError(post("nirmaanaJobPerformanceByWorkflowId", "{\"workflow_id\":\"none\",\"tenant\":\"mas-nirmaana\",\"factory\":\"nirmaana\"}"), "E_JOB_PERFORMANCE_BY_WORKFLOW_ID_IS_EMPTY");
    }

    @Test
    public void theOtdWindowIsWidenedToWholeDays() {
        // 18:00Z is 23:30 local on the window day and 19:00Z is 00:30 on the next day, so taking
        // the whole local day puts the day's end between the two.
        String lastMinutes = plan("TA-PROTO", "PROTO", "2030-04-02T18:00:00Z", "2030-04-03T03:30:00Z"); // 23:30 at the factory
        String nextDay = plan("TA-PROTO", "PROTO", "2030-04-02T19:00:00Z", "2030-04-03T03:30:00Z"); // 00:30 the day after
        JsonNode items = otd("[\"Cutting\"]", "2030-04-02").get("workflow_items");
        assertEquals("2030-04-02T23:30:00", find(items, "workflow_id", lastMinutes).get("job_items").get(0).get("planned_times").get("start_time").asText());
        assertFalse(items.toString().contains(nextDay));
    }

    @Test
    public void theTimezoneHeaderNamesTheZoneOfTheWindowsDays() {
        String plan = plan("TA-PROTO", "PROTO", "2030-04-08T20:30:00Z", "2030-04-10T03:30:00Z"); // 02:00 on the 9th at the factory
        // 20:30Z still falls on the window day in UTC, so with X-TIMEZONE UTC the plan is in;
        // without the header the day is read in local time, where the cut falls on the next day.
        assertTrue(otd("[\"Cutting\"]", "2030-04-08", "X-TIMEZONE", "UTC").toString().contains(plan));
        assertFalse(otd("[\"Cutting\"]", "2030-04-08").toString().contains(plan));
    }

    @Test
    public void aJobPlannedDaysBeforeItsPlanDateCountsWorkingDaysOnly() {
        String plan = plan("TA-PROTO", "PROTO", "2030-05-06T02:30:00Z", "2030-05-07T03:30:00Z"); // cut on a Monday
        // The Pattern job of a plan cut on a Monday is planned two working days back, skipping the
        // weekend: it starts Thursday and ends Friday, each at the cut's local time of 08:00.
        JsonNode pattern = find(otd("[\"Pattern\"]", "2030-05-02").get("workflow_items"), "workflow_id", plan).get("job_items").get(0);
        assertEquals("2030-05-02T08:00:00", pattern.get("planned_times").get("start_time").asText()); // Thursday
        assertEquals("2030-05-03T08:00:00", pattern.get("planned_times").get("end_time").asText()); // Friday
    }

    @Test
    public void aQrsSampleSewsFromItsCutDateAndPackingIsOnlyTheListedTemplates() {
        // Template TA-OTHER with a QRS sample, sewing starting three days after the cut.
        String plan = plan("TA-OTHER", "QRS", "2030-05-13T02:30:00Z", "2030-05-16T03:30:00Z");
        JsonNode jobs = find(otd("[\"Sewing\",\"Packing\"]", "2030-05-13").get("workflow_items"), "workflow_id", plan).get("job_items");
        // Packing is not given for this template, so only sewing is listed, and it is planned from
        // the cut at 08:00 local rather than from the sewing start.
        assertEquals(1, jobs.size());
        assertEquals("2030-05-13T08:00:00", find(jobs, "job_id", "sewing").get("planned_times").get("start_time").asText());
    }

    @Test
    public void theReplanStatusComparesTheReplanWithTheWindow() {
        String plan = plan("TA-PROTO", "PROTO", "2030-06-03T02:30:00Z", "2030-06-04T03:30:00Z");
        // A replan inside the window day.
        event(plan, "cutting", "REPLAN", "2030-06-03T05:00:00Z");
        // A replan two weeks before the window.
        event(plan, "sewing", "REPLAN", "2030-05-20T05:00:00Z");
        JsonNode jobs = find(otd("[\"Cutting\",\"Sewing\",\"Pattern\"]", "2030-06-03").get("workflow_items"), "workflow_id", plan).get("job_items");
        assertEquals("RE_PLANNED", find(jobs, "job_id", "cutting").get("re_plan_report_status").asText());
        assertEquals("PREVIOUSLY_RE_PLANNED", find(jobs, "job_id", "sewing").get("re_plan_report_status").asText());
        // Pattern has no replan event.
        assertEquals("NOT_RE_PLANNED", find(jobs, "job_id", "pattern").get("re_plan_report_status").asText());
    }

    @Test
    public void aMemberStoredUnderEitherSpellingOfTheEpfIsReported() {
        String plan = plan("TA-PROTO", "PROTO", "2030-03-11T02:30:00Z", "2030-03-12T03:30:00Z");
        // One member is stored under epfno, and the other under epfNo by member.
        event(plan, "cutting", "START", "2030-03-11T03:00:00Z", new org.bson.Document("epfno", "E7").append("name", "Kamal"), Reports.member("E8", "Sunil"));
        JsonNode members = json(post("nirmaanaJobPerformanceByWorkflowId", "{\"workflow_id\":\"" + plan + "\",\"tenant\":\"mas-nirmaana\",\"factory\":\"nirmaana\"}")).get("workflows").get(0)
                .get("tasks").get(0).get("member_details");
        // Both members come back with their epf, in the order they were stored.
        assertEquals("E7 E8", members.get(0).get("epf").asText() + " " + members.get(1).get("epf").asText());
    }

    private static JsonNode otd(String jobFunctions, String day, String... headers) {
        // headers are name-value pairs passed on to Reports.post.
        return json(post(OTD, "{\"job_function_display_names\":" + jobFunctions + ",\"planned_start_date_time_from\":\"" + day
                + "\",\"planned_start_date_time_to\":\"" + day + "\"}", headers));
    }

    private static void assertError(Result result, String errorCode) {
        // Error answers from the reports are 500s whose JSON body carries error_code.
        assertEquals(INTERNAL_SERVER_ERROR, result.status());
        assertEquals(errorCode, json(result).get("error_code").asText());
    }
}
