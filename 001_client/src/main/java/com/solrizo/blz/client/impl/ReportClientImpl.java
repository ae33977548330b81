/*
 * Implements the report calls as JSON POSTs over Play's standalone WS client to endpoints under a
 * configured workflow-services base URL. Every public method serializes its request with Play's
 * Json, posts it, and maps the reply through responseProcessor, which hands it to processResponse.
 * processResponse decodes a 200 body into the expected type, turns a 400 body into an ErrorInfo
 * wrapped in RemoteCallException, and logs and throws a plain RuntimeException for any other
 * status. Because that mapping runs inside thenApply, these exceptions surface as an exceptionally
 * completed stage, not at the call site.
 */
package com.solrizo.blz.client.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.solrizo.blz.client.RemoteCallException;
import com.solrizo.blz.client.ReportClient;
import com.solrizo.blz.dtos.ErrorInfo;
import com.solrizo.blz.dtos.reports.CPIChecklistReportDTOs;
import com.solrizo.blz.dtos.reports.FabricUnavailabilityReportDTOs;
import com.solrizo.blz.dtos.reports.JobPerformanceReport;
import com.solrizo.blz.dtos.reports.JobPerformanceReportRequestByTime;
import com.solrizo.blz.dtos.reports.ModelSheetReportDTOs;
import com.solrizo.blz.dtos.reports.NirmaanaOtdRequest;
import com.solrizo.blz.dtos.reports.OtdReport;
import com.solrizo.blz.dtos.reports.QCReportDTOs;
import com.solrizo.blz.dtos.reports.ReplanReportDTOs;
import com.typesafe.config.Config;

import java.time.LocalDateTime;
import java.util.List;
import java.util.concurrent.CompletionStage;
import java.util.function.Function;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import play.libs.Json;
import play.libs.ws.DefaultObjectMapper;
import play.libs.ws.JsonBodyReadables;
import play.libs.ws.JsonBodyWritables;
import play.libs.ws.StandaloneWSResponse;
import play.libs.ws.ahc.StandaloneAhcWSClient;

public class ReportClientImpl implements ReportClient {

    private static final Logger logger = LoggerFactory.getLogger(ReportClientImpl.class);

    private final StandaloneAhcWSClient wsClient;
    /**
     * Read from the config key blz-workflow-services-url; reportUrl appends to it without adding a
     * separator, so a trailing slash here would yield a double slash in every endpoint.
     */
    private final String wsUrlBase;
    private final JsonBodyWritables jsonBodyWritables;
    /**
     * Jackson mapper shared by success decoding and ErrorInfo decoding.
     */
    private final ObjectMapper om;
    private static final String SR_PREFIX_CONTEXT = "/blz/flow_services";
    /**
     * Endpoint URLs are computed once in the constructor and never change afterwards.
     */
    private final String CPI_CHECKLIST_REPORT_URL;
    private final String QC_JOB_PERFORMANCE_REPORT_URL;
    private final String QC_DEFECT_ANALYSIS_REPORT_URL;
    private final String FABRIC_UNAVAILABILITY_REPORT_URL;
    private final String WORKFLOW_WISE_OTD_DATA_URL;
    private final String JOB_PERFORMANCE_BY_TIME_URL;
    private final String REPLAN_REPORT_URL;
    private final String MODEL_SHEET_SUMMARY_URL;

    public static final String TENANT_ID_MAS_NIRMAANA = "mas-nirmaana";
    public static final String FACTORY_ID_NIRMAANA = "nirmaana";

    @Inject
    public ReportClientImpl(StandaloneAhcWSClient wsClient, Config config) {
        this.wsClient = wsClient;
        this.jsonBodyWritables = JsonBodyWritables.instance;
        this.om = DefaultObjectMapper.instance ;
        // Must be assigned before the reportUrl calls below, which read it; otherwise every
        // endpoint would begin with the text null.
        this.wsUrlBase = config.getString("blz-workflow-services-url");
        CPI_CHECKLIST_REPORT_URL = reportUrl("v1", "cpiChecklistSubmissions");
        QC_JOB_PERFORMANCE_REPORT_URL = reportUrl("v1", "qc/jobPerformance");
        QC_DEFECT_ANALYSIS_REPORT_URL = reportUrl("v1", "qc/defectAnalysis");
        FABRIC_UNAVAILABILITY_REPORT_URL = reportUrl("v1", "fabricUnavailability");
        WORKFLOW_WISE_OTD_DATA_URL = reportUrl("v1", "workflow_wise_otd_data");
        JOB_PERFORMANCE_BY_TIME_URL = reportUrl("v1", "job_performance/by_time");
        REPLAN_REPORT_URL = reportUrl("v1", "toBeReplanned");
        MODEL_SHEET_SUMMARY_URL = reportUrl("v1", "modelSheetSummary");
    }

    /**
     * Concatenates base, context, version and path: with base B, version v1 and path
     * qc/jobPerformance the result is B/blz/flow_services/api/v1/reports/qc/jobPerformance.
     */
    private String reportUrl(String version, String path) {
        return wsUrlBase + SR_PREFIX_CONTEXT + "/api/" + version + "/reports/" + path;
    }

    /**
     * Returns at once; the stage completes only after the POST reply arrives and processResponse
     * has decoded it or thrown.
     */
    @Override
    public CompletionStage<CPIChecklistReportDTOs.CPIChecklistReport> getCPIChecklistSubmissions(CPIChecklistReportDTOs.ChecklistReportRequest checklistReportRequest) {
        return wsClient.url(CPI_CHECKLIST_REPORT_URL)
                .post(jsonBodyWritables.body(Json.toJson(checklistReportRequest)))
                .thenApply(responseProcessor(CPIChecklistReportDTOs.CPIChecklistReport.class));
    }

    @Override
    public CompletionStage<QCReportDTOs.QCPerformanceReportResponse> getQCJobPerformanceReport(QCReportDTOs.QCReportRequest qcJobPerformanceReportRequest) {
        return wsClient.url(QC_JOB_PERFORMANCE_REPORT_URL)
                .post(jsonBodyWritables.body(Json.toJson(qcJobPerformanceReportRequest)))
                .thenApply(responseProcessor(QCReportDTOs.QCPerformanceReportResponse.class));
    }

    @Override
    public CompletionStage<QCReportDTOs.DefectAnalysisReportResponse> getQCDefectAnalysisReport(QCReportDTOs.QCReportRequest qcReportRequest) {
        return wsClient.url(QC_DEFECT_ANALYSIS_REPORT_URL)
                .post(jsonBodyWritables.body(Json.toJson(qcReportRequest)))
                .thenApply(responseProcessor(QCReportDTOs.DefectAnalysisReportResponse.class));
    }

    @Override
    public CompletionStage<FabricUnavailabilityReportDTOs.FabricUnavailabilityReport> getFabricUnavailabilityReport(FabricUnavailabilityReportDTOs.FabricUnavailabilityReportRequest worksheetFabricUnavailabilityReportRequest) {
        return wsClient.url(FABRIC_UNAVAILABILITY_REPORT_URL)
                .post(jsonBodyWritables.body(Json.toJson(worksheetFabricUnavailabilityReportRequest)))
                .thenApply(responseProcessor(FabricUnavailabilityReportDTOs.FabricUnavailabilityReport.class));
    }

    @Override
    public CompletionStage<OtdReport> workflowWiseOtdData(List<String> workflowIds, LocalDateTime startTime, LocalDateTime endTime, String tenantId, String factoryId) {
        // NirmaanaOtdRequest receives tenant and factory before the time range, unlike this
        // method's parameter order, so keep the argument positions aligned when editing.
        return wsClient.url(WORKFLOW_WISE_OTD_DATA_URL)
                .post(jsonBodyWritables.body(Json.toJson(new NirmaanaOtdRequest(workflowIds, tenantId, factoryId, startTime, endTime))))
                .thenApply(responseProcessor(OtdReport.class));
    }

    @Override
    public CompletionStage<JobPerformanceReport> workflowWiseJobPerformance(JobPerformanceReportRequestByTime request) {
        return wsClient.url(JOB_PERFORMANCE_BY_TIME_URL)
                .post(jsonBodyWritables.body(Json.toJson(request)))
                .thenApply(responseProcessor(JobPerformanceReport.class));
    }

    @Override
    public CompletionStage<ReplanReportDTOs.ToBeReplannedReport> replanReport(ReplanReportDTOs.ToBeReplannedReportRequest request) {
        return wsClient.url(REPLAN_REPORT_URL)
                .post(jsonBodyWritables.body(Json.toJson(request)))
                .thenApply(responseProcessor(ReplanReportDTOs.ToBeReplannedReport.class));
    }

    @Override
    public CompletionStage<ModelSheetReportDTOs.ModelSheetSummaryResponse> modelSheetSummary(ModelSheetReportDTOs.ModelSheetReportRequest reportRequest) {
        return wsClient.url(MODEL_SHEET_SUMMARY_URL)
                .post(jsonBodyWritables.body(Json.toJson(reportRequest)))
                .thenApply(responseProcessor(ModelSheetReportDTOs.ModelSheetSummaryResponse.class));
    }


    /**
     * Lets lambdas throw Jackson's checked JsonProcessingException, which treeToValue declares and
     * java.util.function.Function would not permit.
     */
    @FunctionalInterface
    private interface JsonFunc<R> {
        R apply(JsonNode jsonNode) throws JsonProcessingException;
    }

    /**
     * Reads the whole body as a JSON tree first, then applies func; a JsonProcessingException from
     * func is rethrown unchecked with the original kept as cause.
     */
    private <T> T readJson(StandaloneWSResponse response, JsonFunc<T> func) {
        JsonNode body = response.getBody(JsonBodyReadables.instance.json());
        try {
            return func.apply(body);
        } catch (JsonProcessingException e) { // Invalid JSON/JSON Schema
            throw new RuntimeException("Error while deserializing object: " + e.getMessage(), e);
        }
    }

    /**
     * Used for the 400 path; treeToValue reports a shape mismatch as JsonProcessingException,
     * which readJson then wraps.
     */
    private <T> T readJson(StandaloneWSResponse response, Class<T> c) {
        return readJson(response, (node) -> om.treeToValue(node, c));
    }

    private <T> T processResponse(StandaloneWSResponse response, TypeReference<T> typeReference) {
        // convertValue signals mapping failures with an unchecked IllegalArgumentException, so
        // such errors pass readJson's catch unwrapped.
        return processResponse(response, (node) -> om.convertValue(node, typeReference));
    }

    private <T> T processResponse(StandaloneWSResponse response, Class<T> responseClass) {
        return processResponse(response, (node) -> om.convertValue(node, responseClass));
    }

    private <T> T processResponse(StandaloneWSResponse response, JsonFunc<T> func) {
        // Only 200 counts as success: a 201, 204 or redirect status falls to default and fails. A
        // 400 reply is expected to carry an ErrorInfo JSON body.
        switch (response.getStatus()) {
            case 200:
                return readJson(response, func);
            case 400:
                throw new RemoteCallException(readJson(response, ErrorInfo.class));
            default:
                logger.error("Error from server: Status {} {}", response.getStatus(), response.getStatusText());
                // The body is emitted only at debug level, and through textWhenPossible, so
                // non-text payloads appear as a placeholder.
                logger.debug("Error body: {}", textWhenPossible(response));
                throw new RuntimeException("Exception from server: Status: " + response.getStatus() + " " + response.getStatusText());
        }
    }

    private String textWhenPossible(StandaloneWSResponse response) {
        String ct = response.getContentType();
        // Compares the whole content-type string exactly, so a value with parameters such as
        // application/json; charset=utf-8 falls to default and yields "<application/json;
        // charset=utf-8 response>" instead of the text.
        switch (ct) {
            case "application/json":
            case "text/plain":
            case "text/html":
            case "text/xml":
            case "application/xml":
                return response.getBody() ;
            default:
                return "<" + ct + " response>" ;
        }
    }

    /**
     * Adapts processResponse into a Function for thenApply; this overload serves generic result
     * types that a Class object cannot express.
     */
    private <T> Function<StandaloneWSResponse, T> responseProcessor(TypeReference<T> ref) {
        return (response) -> processResponse(response, ref);
    }

    /**
     * Overload taken by every public call in this class, each passing the concrete report class it
     * expects.
     */
    private <T> Function<StandaloneWSResponse, T> responseProcessor(Class<T> clz) {
        return (response) -> processResponse(response, clz);
    }
}
