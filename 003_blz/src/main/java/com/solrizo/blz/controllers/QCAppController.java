/*
 * Serves the QC app's HTTP endpoints by passing request data to QCAppService and QCReportsService
 * and answering 200 with the result serialised by Json.toJson. The QCAppService calls return a
 * CompletionStage, so those actions complete only when the service stage does, and a failed stage
 * propagates instead of producing a 200. Actions that take a body map its JSON onto a request DTO
 * with a new ObjectMapper before calling the service. Apart from the dashboard and garment
 * lookups, each QCAppService call receives LocalDateTime.now(), read once per request. The two
 * report actions call QCReportsService directly and return a plain Result.
 */
package com.solrizo.blz.controllers;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Inject;
import com.solrizo.blz.dtos.qc_app.QCAppDTOs.*;
import com.solrizo.blz.dtos.reports.QCReportDTOs;
import com.solrizo.blz.services.qc_app.QCAppService;
import com.solrizo.blz.services.qc_app.QCReportsService;
import lombok.NonNull;
import play.libs.Json;
import play.mvc.Controller;
import play.mvc.Result;

import java.time.LocalDateTime;
import java.util.concurrent.CompletionStage;

import javax.inject.Singleton;

/**
 * This class defines APIs for QCApp
 */
@Singleton
public class QCAppController extends Controller {
    /**
     * Both services are set once by the injecting constructor, and because the controller is a
     * singleton, every request shares them.
     */
    private QCAppService qcAppService;
    private QCReportsService qcReportsService;

    @Inject
    public QCAppController(QCAppService qcAppService, QCReportsService qcReportsService) {
        this.qcAppService = qcAppService;
        this.qcReportsService = qcReportsService;
    }

    /**
     * The service replies with a message, which goes out as a JSON string. The sample number names
     * the job function, here and below.
     */
    public CompletionStage<Result> initQCApp(String jobNumber, String sampleNumber, Integer round) {
        // LocalDateTime.now() uses the JVM's default time zone and carries no offset, so the
        // service gets local wall-clock time for this request.
        return qcAppService.initQCApp(jobNumber,sampleNumber,round,LocalDateTime.now()).thenApply(response -> {
            return ok(Json.toJson(response));
        });
    }

    public CompletionStage<Result> incrementQCRound(@NonNull String jobNumber, @NonNull String sampleNumber) {

        return qcAppService.incrementQCRound(jobNumber,sampleNumber,LocalDateTime.now()).thenApply(response -> {
            return ok(Json.toJson(response));
        });
    }

    public CompletionStage<Result> getQCAppDashboard(String factory, String tenant, String team, String userEPF) {
        return qcAppService.getQCAppDashboard(factory,tenant,team,userEPF).thenApply(response -> {
            return ok(Json.toJson(response));
        });
    }

    public CompletionStage<Result> getNewGarmentTags(String jobNumber, String sampleNumber, Integer count, String tagType) {
        // valueOf matches the enum constant name exactly, case included, so a tagType that names
        // no QCGarmentStatus constant throws IllegalArgumentException here and the service is
        // never reached.
        return qcAppService.getNewGarmentTags(jobNumber,sampleNumber,count,QCGarmentStatus.valueOf(tagType),LocalDateTime.now()).thenApply(response -> {
            return ok(Json.toJson(response));
        });
    }

    public CompletionStage<Result> addGarmentIssues() {
        ObjectMapper objectMapper = new ObjectMapper();
        // The new ObjectMapper has Jackson's default settings rather than any configured on Play's
        // Json mapper, so the mapping from body fields to AddGarmentIssuesRequest follows those
        // defaults.
        AddGarmentIssuesRequest garmentIssuesRequest = objectMapper.convertValue(request().body().asJson(),AddGarmentIssuesRequest.class);
        return qcAppService.addGarmentIssues(garmentIssuesRequest,LocalDateTime.now()).thenApply(response -> {
            return ok(Json.toJson(response));
        });
    }


    public CompletionStage<Result> updateGarmentIssues() {
        ObjectMapper objectMapper = new ObjectMapper();
        // This is the same body-to-DTO conversion as addGarmentIssues, here into
        // UpdateGarmentIssuesRequest.
        UpdateGarmentIssuesRequest garmentIssuesRequest = objectMapper.convertValue(request().body().asJson(),UpdateGarmentIssuesRequest.class);
        return qcAppService.updateGarmentIssues(garmentIssuesRequest,LocalDateTime.now()).thenApply(response -> {
            return ok(Json.toJson(response));
        });
    }


    public CompletionStage<Result> updateReworkedGarments() {
        ObjectMapper objectMapper = new ObjectMapper();
        ReworkGarmentsRequest updateReworkedGarments = objectMapper.convertValue(request().body().asJson(),ReworkGarmentsRequest.class);
        return qcAppService.updateReworkedGarments(updateReworkedGarments,LocalDateTime.now()).thenApply(response -> {
            return ok(Json.toJson(response));
        });
    }

    public CompletionStage<Result> getGarments(String jobNumber, String sampleNumber) {
        // Only the two numbers go to the service, and no timestamp is passed.
        return qcAppService.getGarments(jobNumber,sampleNumber).thenApply(response -> {
            return ok(Json.toJson(response));
        });
    }

    /**
     * Runs on the request thread and answers the report as the service computes it.
     */
    public Result getPerformanceReport() {
        ObjectMapper objectMapper = new ObjectMapper();
        QCReportDTOs.QCReportRequest performanceReportDTO = objectMapper.convertValue(request().body().asJson(), QCReportDTOs.QCReportRequest.class);
        // The same QCReportRequest shape feeds both report actions. The response object is
        // serialised as the service returns it, with no stage in between.
        QCReportDTOs.QCPerformanceReportResponse response = qcReportsService.getPerformanceReport(performanceReportDTO);
        return ok(Json.toJson(response));
    }


    /**
     * Same request as the performance report.
     */
    public Result getDefectAnalysisReport() {
        ObjectMapper objectMapper = new ObjectMapper();
        QCReportDTOs.QCReportRequest defectAnalysisReportDTO = objectMapper.convertValue(request().body().asJson(), QCReportDTOs.QCReportRequest.class);
        QCReportDTOs.DefectAnalysisReportResponse response = qcReportsService.getDefectAnalysisReport(defectAnalysisReportDTO);
        return ok(Json.toJson(response));
    }
}
