/*
 * Play controller actions that read a JSON request body, bind it to a request DTO, ask the
 * injected ReportsService for one report and send the result back as JSON. The two OTD actions
 * share otdReportCommon, which widens the planned-start dates to whole days, moves them from the
 * X-TIMEZONE header's zone into the factory's local time, turns job function display names into
 * ids and can narrow the result to chosen workflows. One of them returns that report as it is, the
 * other flattens it into one row per job item. Missing mandatory dates and empty reports are
 * answered with status 500 and an ErrorInfo whose errorCode names the case, and that code is
 * logged first.
 */
package com.solrizo.blz.controllers;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.inject.Inject;
import com.solrizo.blz.constants.AppMessageConstants;
import com.solrizo.blz.data.FactoryConstants;
import com.solrizo.blz.dtos.ErrorInfo;
import com.solrizo.blz.dtos.reports.CurrentStatusReport;
import com.solrizo.blz.dtos.reports.FabricUnavailabilityReportDTOs;
import com.solrizo.blz.dtos.reports.JobFunctionSummaryReport;
import com.solrizo.blz.dtos.reports.JobPerformanceReportByStyleSampleNameSeason;
import com.solrizo.blz.dtos.reports.JobPerformanceReportByTime;
import com.solrizo.blz.dtos.reports.JobPerformanceReportByWorkflowId;
import com.solrizo.blz.dtos.reports.JobPerformanceReportRequestByStyleSampleNameSeason;
import com.solrizo.blz.dtos.reports.JobPerformanceReportRequestByTime;
import com.solrizo.blz.dtos.reports.JobPerformanceReportRequestByWorkflowId;
import com.solrizo.blz.dtos.reports.JobTimeDetails;
import com.solrizo.blz.dtos.reports.NirmaanaCurrentStatusReportRequest;
import com.solrizo.blz.dtos.reports.NirmaanaJobFunctionSummaryRequest;
import com.solrizo.blz.dtos.reports.NirmaanaOtdRequest;
import com.solrizo.blz.dtos.reports.OtdReport;
import com.solrizo.blz.dtos.reports.ReportsRequest;
import com.solrizo.blz.services.nirmaana.reports.ReportsService;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import play.libs.Json;
import play.mvc.Controller;
import play.mvc.Result;

import java.io.File;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Each action reads the current request itself, so the injected reportsService is the only state
 * shared between calls.
 */
public class ReportsController extends Controller {

    private static Logger logger = LoggerFactory.getLogger(ReportsController.class);

    private ReportsService reportsService;

    /**
     * Guice supplies the service; every action delegates the report work to it.
     */
    @Inject
    public ReportsController(ReportsService service) {
        this.reportsService = service;
    }

    /**
     * Pairs a workflow item with one of its job items, so that after the flatMap in
     * convertReportFormat both are still at hand for the JobTimeDetails builder.
     */
    private static class WorkflowWithJobItem {
        public OtdReport.OtdWorkflowItem wi;
        public OtdReport.JobItem ji;

        private WorkflowWithJobItem(OtdReport.OtdWorkflowItem wi, OtdReport.JobItem ji) {
            this.wi = wi;
            this.ji = ji;
        }


    }

    /**
     * Sends the file the service builds from the request as the response body.
     */
    public Result downloadReport() {
        JsonNode requestJson = request().body().asJson();
        ReportsRequest request = Json.fromJson(requestJson, ReportsRequest.class);

        String tz = request().getHeader("X-TIMEZONE");
        ZoneId zoneId = Optional.ofNullable(tz).isPresent() ? ZoneId.of(tz) : ZoneId.systemDefault();
        // The service receives the bound DTO serialized again, not the raw body, so only what
        // ReportsRequest binds reaches it.
        File file = reportsService.getFile(Json.toJson(request));

        return ok(file);
    }

    public Result getConfig() {
        // The cast throws ClassCastException if the service's config is not a JSON object node.
        ObjectNode result = (ObjectNode) reportsService.getConfig();
        return ok(Json.toJson(result));
    }

    /**
     * Builds the OTD report for the current request; both OTD actions call it and then shape the
     * output differently.
     */
    private OtdReport otdReportCommon() {
        JsonNode receivedJson = request().body().asJson();
        NirmaanaOtdRequest nirmaanaOtdRequest = Json.fromJson(receivedJson, NirmaanaOtdRequest.class);
        Optional<OtdReport> otdReport = null;
        String timezoneId = request().getHeader("X-TIMEZONE");
        String plannedStartDateTimeFrom = nirmaanaOtdRequest.getPlannedStartDateTimeFrom();
        String plannedStartDateTimeTo = nirmaanaOtdRequest.getPlannedStartDateTimeTo();

        // widen the planned date range to cover whole days
        if (StringUtils.isNotEmpty(plannedStartDateTimeFrom)) {
            // The start becomes midnight, so "2024-03-05" turns into "2024-03-05T00:00". Both
            // bounds are optional: an empty value reaches the service as no bound.
            LocalDate plannedFromDate = LocalDate.parse(plannedStartDateTimeFrom, DateTimeFormatter.ISO_DATE);
            nirmaanaOtdRequest.setPlannedStartDateTimeFrom(plannedFromDate.atStartOfDay().toString());
        }

        // The end becomes the last millisecond of that day, so "2024-03-05" turns into
        // "2024-03-05T23:59:59.999". ISO_DATE rejects a value carrying a time, such as
        // "2024-03-05T10:00", with a DateTimeParseException.
        if (StringUtils.isNotEmpty(plannedStartDateTimeTo)) {
            LocalDate plannedToDate = LocalDate.parse(plannedStartDateTimeTo, DateTimeFormatter.ISO_DATE);
            nirmaanaOtdRequest.setPlannedStartDateTimeTo(plannedToDate.atTime(23, 59, 59, 999 * 1000000).toString());
        }

        // The array is used only for the debug log. The service receives the ids of the listed
        // names, or null when there is no list.
        String[] jobFunctionsArray = {};
        if (nirmaanaOtdRequest.getJobFunctionDisplayNames() != null) {
            jobFunctionsArray = nirmaanaOtdRequest.getJobFunctionDisplayNames().toArray(jobFunctionsArray);
        }
        logger.debug("getWorkflowItem for jobfunction=[{}]", String.join(",", jobFunctionsArray));
        // Optional.ofNullable turns a null from the service into an empty Optional, so each get()
        // below then throws NoSuchElementException.
        otdReport = Optional.ofNullable(reportsService.getOtdData(jobFunctionIdsOf(nirmaanaOtdRequest.getJobFunctionDisplayNames()),
                factoryTimeOf(nirmaanaOtdRequest.getPlannedStartDateTimeFrom(), timezoneId),
                factoryTimeOf(nirmaanaOtdRequest.getPlannedStartDateTimeTo(), timezoneId)));
        // get() throws if the service returns an empty Optional. The bounds are days of the zone
        // of the timezone header (the factory's when it is absent); the workflows are those asked
        // for, when given.
        List<String> workflowIds = nirmaanaOtdRequest.getWorkflowIds();
        // With service items w1, w2 and w3 and workflowIds [w2], the answer holds only w2. An
        // empty list gives a report with no items, and the new report carries only the workflow
        // items, not the service report's other fields.
        return workflowIds == null ? otdReport.get() : OtdReport.builder().workflowItems(otdReport.get().getWorkflowItems().stream()
                .filter(item -> workflowIds.contains(item.getWorkflowId())).collect(Collectors.toList())).build();
    }

    // a time of the timezone header's zone (without it, the factory's) as the factory's local time
    private static LocalDateTime factoryTimeOf(String dateTime, String timezoneId) {
        // An empty or null value stays null, meaning no bound. With no header, the time is read in
        // the factory zone and comes back unchanged; with a header zone one hour ahead of the
        // factory, 00:00 becomes 23:00 of the day before.
        return StringUtils.isEmpty(dateTime) ? null : LocalDateTime.parse(dateTime).atZone(timezoneId == null ? FactoryConstants.ZONE_ID_NIRMAANA : ZoneId.of(timezoneId))
                .withZoneSameInstant(FactoryConstants.ZONE_ID_NIRMAANA).toLocalDateTime();
    }

    // the ids of the job functions of these display names (none: the report's default ones)
    private List<String> jobFunctionIdsOf(List<String> displayNames) {
        // The name-to-id map is fetched once per call. Names missing from it are dropped, so a
        // list of only unknown names gives an empty list, not null.
        return displayNames == null ? null : displayNames.stream().map(reportsService.getJobFunctionDisplayNamesToIds()::get)
                .filter(Objects::nonNull).collect(Collectors.toList());
    }

    // flattens the report into one entry per job item of each workflow item
    private List<JobTimeDetails> convertReportFormat(OtdReport otdReport) {
        // Workflow items whose job items are null or empty give no rows. Items with two and three
        // job items give five JobTimeDetails, in the order of the workflow items.
        return otdReport.getWorkflowItems().stream().filter(otdWorkflowItem -> otdWorkflowItem.getJobItems() != null && !otdWorkflowItem.getJobItems().isEmpty()).flatMap(otdWorkflowItem -> {
            return otdWorkflowItem.getJobItems().stream().map(ji -> new WorkflowWithJobItem(otdWorkflowItem, ji));
        }).map(workflowWithJobItem -> {
            return JobTimeDetails.JobTimeDetailsBuilder.newJobTimeDetails().withWorkflowItem(workflowWithJobItem.wi).withJobItem(workflowWithJobItem.ji).build();
        }).collect(Collectors.toList());
    }

    /**
     * Returns the OTD report per workflow, with its job items nested as the service built them.
     */
    public Result nirmaanaWorkflowWiseOtdData() {
        Optional<OtdReport> result = Optional.ofNullable(otdReportCommon());
        // The JSON is sent as a string body rather than as a JSON node.
        String rawResultData = Json.toJson(result.get()).toString();
        return ok(rawResultData);
    }

    /**
     * Returns the same report as nirmaanaWorkflowWiseOtdData, but as a flat list of job rows.
     */
    public Result nirmaanaOtdData() {
        Optional<OtdReport> reportOptional = Optional.ofNullable(otdReportCommon());
        List<JobTimeDetails> result = convertReportFormat(reportOptional.get());
        return ok(Json.toJson(result));
    }

    /**
     * Both completion dates are required. Unlike the OTD report, no timezone conversion is done
     * here, and only the date part of each bound is used.
     */
    public Result nirmaanaCurrentStatusReport() {
        JsonNode receivedJson = request().body().asJson();
        NirmaanaCurrentStatusReportRequest nirmaanaCurrentStatusReportRequest = Json.fromJson(receivedJson, NirmaanaCurrentStatusReportRequest.class);
        // Objects.toString with a null default keeps a missing date as null, so the isEmpty checks
        // below catch it.
        String fromDate = Objects.toString(nirmaanaCurrentStatusReportRequest.getCompletedFrom() == null ? null : nirmaanaCurrentStatusReportRequest.getCompletedFrom().toLocalDate(), null);
        String toDate = Objects.toString(nirmaanaCurrentStatusReportRequest.getCompletedTo() == null ? null : nirmaanaCurrentStatusReportRequest.getCompletedTo().toLocalDate(), null);
        if (StringUtils.isEmpty(fromDate)) {
            return internalServerError(Json.toJson(ErrorInfo.builder().errorCode(AppMessageConstants.E_PARAMS_MANDATORY_STRING).build()));
        }
        if (StringUtils.isEmpty(toDate)) {
            return internalServerError(Json.toJson(ErrorInfo.builder().errorCode(AppMessageConstants.E_PARAMS_MANDATORY_STRING).build()));
        }
        // The time of day is discarded: a completedTo of 2024-03-05T10:15 becomes
        // 2024-03-05T23:59:59.999, and completedFrom becomes midnight of its day.
        LocalDate fromLocalDate = LocalDate.parse(fromDate, DateTimeFormatter.ISO_DATE);
        fromDate = fromLocalDate.atStartOfDay().toString();
        LocalDate toLocalDate = LocalDate.parse(toDate, DateTimeFormatter.ISO_DATE);
        toDate = toLocalDate.atTime(23, 59, 59, 999 * 1000000).toString();
        // A null report and a report with no items are both treated as empty and end in the error
        // below.
        Optional<CurrentStatusReport> result = Optional.ofNullable(reportsService.getNirmaanaCurrentStatusReport(LocalDateTime.parse(fromDate), LocalDateTime.parse(toDate)))
                .filter(report -> !report.getItems().isEmpty());
        if (result.isPresent()) {
            return ok(Json.toJson(result.get()));
        }
        logger.error("E_NAME=[{}]", AppMessageConstants.E_CURRENT_STATUS_REPORT_IS_EMPTY);
        return internalServerError(Json.toJson(ErrorInfo.builder().errorCode(AppMessageConstants.E_CURRENT_STATUS_REPORT_IS_EMPTY).build()));

    }

    /**
     * reportForDate is passed on without a check. An empty summary map counts as no report.
     */
    public Result nirmaanaJobFunctionSummary() {
        JsonNode receivedJson = request().body().asJson();
        NirmaanaJobFunctionSummaryRequest nirmaanaJobFunctionSummaryRequest = Json.fromJson(receivedJson, NirmaanaJobFunctionSummaryRequest.class);
        // The service's result is passed to JobFunctionSummaryReport's constructor, and that
        // object is what gets serialized.
        Optional<JobFunctionSummaryReport> result = Optional.ofNullable(reportsService.getNirmaanaJobFunctionSummaryReport(nirmaanaJobFunctionSummaryRequest.getReportForDate()))
                .filter(summary -> !summary.getSummaryInfoMap().isEmpty()).map(JobFunctionSummaryReport::new);
        if (result.isPresent()) {
            return ok(Json.toJson(result.get()));
        }
        logger.error("E_NAME=[{}]", AppMessageConstants.E_JOB_FUNCTION_SUMMARY_REPORT_IS_EMPTY);
        return internalServerError(Json.toJson(ErrorInfo.builder().errorCode(AppMessageConstants.E_JOB_FUNCTION_SUMMARY_REPORT_IS_EMPTY).build()));

    }

    /**
     * The start and end times are mandatory; the job function names are optional and map to ids as
     * in jobFunctionIdsOf.
     */
    public Result nirmaanaJobPerformanceByTime() {
        JsonNode receivedJson = request().body().asJson();
        JobPerformanceReportRequestByTime jobPerformanceReportRequestByTime = Json.fromJson(receivedJson, JobPerformanceReportRequestByTime.class);
        // The strings serve only the presence checks; the service gets the original values.
        String startTime = Objects.toString(jobPerformanceReportRequestByTime.getStartTime(), null);
        String endTime = Objects.toString(jobPerformanceReportRequestByTime.getEndTime(), null);
        if (StringUtils.isEmpty(startTime)) {
            return internalServerError(Json.toJson(ErrorInfo.builder().errorCode(AppMessageConstants.E_PARAMS_MANDATORY_STRING).build()));
        }
        if (StringUtils.isEmpty(endTime)) {
            return internalServerError(Json.toJson(ErrorInfo.builder().errorCode(AppMessageConstants.E_PARAMS_MANDATORY_STRING).build()));
        }
        // A report with no workflows is treated like no report and leads to the error below.
        Optional<JobPerformanceReportByTime> result = Optional.ofNullable(reportsService.getNirmaanaJobFunctionReport(jobPerformanceReportRequestByTime.getStartTime(),
                jobPerformanceReportRequestByTime.getEndTime(), jobFunctionIdsOf(jobPerformanceReportRequestByTime.getJobFunctionNames())))
                .filter(report -> !report.getWorkflows().isEmpty()).map(JobPerformanceReportByTime::new);
        if (result.isPresent()) {
            return ok(Json.toJson(result.get()));
        }
        logger.error("E_NAME=[{}]", AppMessageConstants.E_JOB_PERFORMANCE_BY_TIME_IS_EMPTY);
        return internalServerError(Json.toJson(ErrorInfo.builder().errorCode(AppMessageConstants.E_JOB_PERFORMANCE_BY_TIME_IS_EMPTY).build()));

    }

    /**
     * With no JSON body the error is only logged; requireNonNull then throws NullPointerException,
     * so that case gets no ErrorInfo response.
     */
    public Result nirmaanaJobPerformanceByWorkflowId() {

        JobPerformanceReportRequestByWorkflowId jobPerformanceReportRequestByWorkflowId = null;
        if (request().body().asJson() != null) {
            // The body is written to text and parsed again, giving the same tree before it is
            // bound.
            String receivedJSON = request().body().asJson().toString();
            jobPerformanceReportRequestByWorkflowId = Json.fromJson(Json.parse(receivedJSON), JobPerformanceReportRequestByWorkflowId.class);
        } else {
            String errmsg = "Request body cannot be empty.";
            logger.error("[ERROR-CODE=[{}], ERR-MSG=[{}]", "E-BAD-REQ", errmsg);
        }
        Optional<JobPerformanceReportByWorkflowId> result = reportsService.getJobPerformanceReportByWorkflowId(Objects.requireNonNull(jobPerformanceReportRequestByWorkflowId).getWorkflowId());
        if (result.isPresent()) {
            return ok(Json.toJson(result.get()));
        }
        logger.error("E_NAME=[{}]", AppMessageConstants.E_JOB_PERFORMANCE_BY_WORKFLOW_ID_IS_EMPTY);
        return internalServerError(Json.toJson(ErrorInfo.builder().errorCode(AppMessageConstants.E_JOB_PERFORMANCE_BY_WORKFLOW_ID_IS_EMPTY).build()));
    }

    /**
     * Style, season and sample type are forwarded as given, including null ones; the service
     * decides how to match them.
     */
    public Result nirmaanaJobPerformanceByStyleSeasonSampleType() {
        JsonNode receivedJson = request().body().asJson();
        JobPerformanceReportRequestByStyleSampleNameSeason jobPerformanceReportRequestByStyleSampleNameSeason = Json.fromJson(receivedJson, JobPerformanceReportRequestByStyleSampleNameSeason.class);
        Optional<JobPerformanceReportByStyleSampleNameSeason> result = reportsService.getJobPerformanceReportByStyleSeasonSampleType(
                jobPerformanceReportRequestByStyleSampleNameSeason.getStyle(),
                jobPerformanceReportRequestByStyleSampleNameSeason.getSeason(),
                jobPerformanceReportRequestByStyleSampleNameSeason.getSampleType());
        if (result.isPresent()) {
            return ok(Json.toJson(result.get()));
        }
        logger.error("E_NAME=[{}]", AppMessageConstants.E_JOB_PERFORMANCE_BY_STYLE_SAMPLE_TYPE_SEASON_IS_EMPTY);
        return internalServerError(Json.toJson(ErrorInfo.builder().errorCode(AppMessageConstants.E_JOB_PERFORMANCE_BY_STYLE_SAMPLE_TYPE_SEASON_IS_EMPTY).build()));
    }

    /**
     * The fabric-unavailability report of a factory over a window.
     */
    public Result fabricUnavailability() {
        // No fields are checked here: the bound request goes to the service and its result is
        // serialized as it comes.
        FabricUnavailabilityReportDTOs.FabricUnavailabilityReportRequest request = Json.fromJson(request().body().asJson(),
                FabricUnavailabilityReportDTOs.FabricUnavailabilityReportRequest.class);
        return ok(Json.toJson(reportsService.getFabricUnavailabilityReport(request)));
    }
}
