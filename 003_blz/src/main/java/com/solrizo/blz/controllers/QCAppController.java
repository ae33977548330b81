package com.solrizo.blz.controllers;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Inject;
import com.solrizo.blz.dtos.qc_app.QCAppDTOs.*;
import com.solrizo.blz.services.qc_app.QCAppService;
import com.solrizo.blz.services.qc_app.QCReportsService;
import lombok.NonNull;
import play.libs.Json;
import play.mvc.Controller;
import play.mvc.Result;

import java.util.concurrent.CompletionStage;

import javax.inject.Singleton;

/**
 * This class defines APIs for QCApp
 */
@Singleton
public class QCAppController extends Controller {
    /**
     * Injected once by the framework, so the service is shared by every request this singleton
     * controller handles.
     */
    private QCAppService qcAppService;
    private QCReportsService qcReportsService;

    @Inject
    public QCAppController(QCAppService qcAppService, QCReportsService qcReportsService) {
        this.qcAppService = qcAppService;
        this.qcReportsService = qcReportsService;
    }

    /**
     * The service replies with a JSON string, which is parsed so the result goes out as a JSON
     * body rather than quoted text.
     */
    public CompletionStage<Result> initQCApp(String fromDate, String toDate, Integer sampleSize) {
        return qcAppService.initQCApp(fromDate,toDate,sampleSize).thenApply(response -> {
            return ok(Json.parse(response));
        });
    }

    /**
     * The arguments reach the service in reverse order: round id first, then job number.
     */
    public CompletionStage<Result> incrementQCRound(@NonNull String jobNumber, @NonNull String qcRoundId) {

        return qcAppService.incrementQCRound(qcRoundId,jobNumber).thenApply(response -> {
            return ok(Json.parse(response));
        });
    }

    public CompletionStage<Result> getQCAppDashboard(String jobNumber, String sampleNumber, String fromDate, String toDate) {
        return qcAppService.getQCAppDashboard(jobNumber,sampleNumber,fromDate,toDate).thenApply(response -> {
            return ok(Json.toJson(response));
        });
    }

    public CompletionStage<Result> getNewGarmentTags(String jobNumber, String sampleNumber, Integer count, String tagType) {
        return qcAppService.getNewGarmentTags(jobNumber,sampleNumber,count,tagType).thenApply(response -> {
            return ok(Json.toJson(response));
        });
    }

    /**
     * The request body is mapped onto the DTO, so a body that is not JSON yields a null request
     * for the service.
     */
    public CompletionStage<Result> addGarmentIssues() {
        ObjectMapper objectMapper = new ObjectMapper();
        AddGarmentIssuesRequest garmentIssuesRequest = objectMapper.convertValue(request().body().asJson(),AddGarmentIssuesRequest.class);
        return qcAppService.addGarmentIssues(garmentIssuesRequest).thenApply(response -> {
            return ok(Json.toJson(response));
        });
    }


    public CompletionStage<Result> updateGarmentIssues() {
        ObjectMapper objectMapper = new ObjectMapper();
        UpdateGarmentIssuesRequest garmentIssuesRequest = objectMapper.convertValue(request().body().asJson(),UpdateGarmentIssuesRequest.class);
        return qcAppService.updateGarmentIssues(garmentIssuesRequest).thenApply(response -> {
            return ok(Json.toJson(response));
        });
    }


    public CompletionStage<Result> updateReworkedGarments() {
        ObjectMapper objectMapper = new ObjectMapper();
        UpdateReworkedGarmentsRequest updateReworkedGarments = objectMapper.convertValue(request().body().asJson(),UpdateReworkedGarmentsRequest.class);
        return qcAppService.updateReworkedGarments(updateReworkedGarments).thenApply(response -> {
            return ok(Json.toJson(response));
        });
    }

    public CompletionStage<Result> getGarments(String jobNumber, String sampleNumber) {
        return qcAppService.getGarments(jobNumber,sampleNumber).thenApply(response -> {
            return ok(Json.toJson(response));
        });
    }

    /**
     * Runs on the request thread; only the first "aggregations" node found anywhere in the report
     * JSON is returned.
     */
    public Result getPerformanceReport() {
        ObjectMapper objectMapper = new ObjectMapper();
        PerformanceReportDTO performanceReportDTO = objectMapper.convertValue(request().body().asJson(), PerformanceReportDTO.class);
        String responseJSON = qcReportsService.getPerformanceReport(performanceReportDTO);
        return ok(Json.parse(responseJSON).findValue("aggregations"));
    }


    /**
     * Same shape as the performance report: only the first "aggregations" node is sent back.
     */
    public Result getDefectAnalysisReport() {
        ObjectMapper objectMapper = new ObjectMapper();
        DefectAnalysisReportDTO defectAnalysisReportDTO = objectMapper.convertValue(request().body().asJson(), DefectAnalysisReportDTO.class);
        String responseJSON = qcReportsService.getDefectAnalysisReport(defectAnalysisReportDTO);
        return ok(Json.parse(responseJSON).findValue("aggregations"));
    }
}
