/*
 * Declares asynchronous calls that fetch report data, each returning a CompletionStage of the
 * decoded report. Guice binds the interface to ReportClientImpl by default through @ImplementedBy,
 * so injecting ReportClient needs no explicit binding module.
 */
package com.solrizo.blz.client;

import com.google.inject.ImplementedBy;
import com.solrizo.blz.client.impl.ReportClientImpl;
import com.solrizo.blz.dtos.reports.CPIChecklistReportDTOs;
import com.solrizo.blz.dtos.reports.FabricUnavailabilityReportDTOs;
import com.solrizo.blz.dtos.reports.JobPerformanceReport;
import com.solrizo.blz.dtos.reports.JobPerformanceReportRequestByTime;
import com.solrizo.blz.dtos.reports.ModelSheetReportDTOs;
import com.solrizo.blz.dtos.reports.OtdReport;
import com.solrizo.blz.dtos.reports.QCReportDTOs;
import com.solrizo.blz.dtos.reports.ReplanReportDTOs;

import java.time.LocalDateTime;
import java.util.List;
import java.util.concurrent.CompletionStage;

/**
 * In ReportClientImpl, a stage completes exceptionally with RemoteCallException when the server
 * answers 400, and with a plain RuntimeException for any other status except 200.
 */
@ImplementedBy(ReportClientImpl.class)
public interface ReportClient {

    CompletionStage<CPIChecklistReportDTOs.CPIChecklistReport> getCPIChecklistSubmissions(CPIChecklistReportDTOs.ChecklistReportRequest checklistReportRequest);
    CompletionStage<QCReportDTOs.QCPerformanceReportResponse> getQCJobPerformanceReport(QCReportDTOs.QCReportRequest qcJobPerformanceReportRequest);
    CompletionStage<QCReportDTOs.DefectAnalysisReportResponse> getQCDefectAnalysisReport(QCReportDTOs.QCReportRequest qcReportRequest);
    CompletionStage<FabricUnavailabilityReportDTOs.FabricUnavailabilityReport> getFabricUnavailabilityReport(FabricUnavailabilityReportDTOs.FabricUnavailabilityReportRequest worksheetFabricUnavailabilityReportRequest);
    /**
     * Unlike the other calls, this takes loose arguments, which the implementation packs into one
     * request body whose constructor orders them differently from these parameters.
     */
    CompletionStage<OtdReport> workflowWiseOtdData(List<String> workflowIds, LocalDateTime startTime, LocalDateTime endTime, String tenantId, String factoryId);
    CompletionStage<JobPerformanceReport> workflowWiseJobPerformance(JobPerformanceReportRequestByTime request);
    CompletionStage<ReplanReportDTOs.ToBeReplannedReport> replanReport(ReplanReportDTOs.ToBeReplannedReportRequest request);
    CompletionStage<ModelSheetReportDTOs.ModelSheetSummaryResponse> modelSheetSummary(ModelSheetReportDTOs.ModelSheetReportRequest reportRequest);

}
