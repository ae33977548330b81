/*
 * Asynchronous client contract for fetching report data from a remote service, covering OTD,
 * current job status, job performance, CPI checklist submissions and QC reports. Every method
 * returns a CompletionStage, so callers chain on the result instead of blocking on it. Guice binds
 * the interface to ReportClientImpl unless a module supplies another binding.
 */
package com.solrizo.blz.client;

import com.google.inject.ImplementedBy;
import com.solrizo.blz.client.impl.ReportClientImpl;
import com.solrizo.blz.dtos.reports.CPIChecklistReportDTOs;
import com.solrizo.blz.dtos.reports.CurrentStatusReport;
import com.solrizo.blz.dtos.reports.JobFunctionSummaryInfo;
import com.solrizo.blz.dtos.reports.JobPerformanceReport;
import com.solrizo.blz.dtos.reports.JobPerformanceReportRequestByStyleSampleNameSeason;
import com.solrizo.blz.dtos.reports.JobPerformanceReportRequestByTime;
import com.solrizo.blz.dtos.reports.JobTimeDetails;
import com.solrizo.blz.dtos.reports.OtdReport;
import com.solrizo.blz.dtos.reports.QCReportDTOs;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import java.util.concurrent.CompletionStage;

@ImplementedBy(ReportClientImpl.class)
public interface ReportClient {

    public CompletionStage<List<JobTimeDetails>>  nirmaanaOtdData(List<String> userAccountIds, LocalDateTime fromDt, LocalDateTime toDt);
    public CompletionStage<OtdReport> nirmaanaWorkflowWiseOtdData(List<String> workflowIds, LocalDateTime fromDt, LocalDateTime toDt);

    public CompletionStage<CurrentStatusReport> nirmaanaCurrentJobStatus(LocalDateTime fromDate, LocalDateTime toDate);

    public CompletionStage<JobFunctionSummaryInfo> nirmaanaJobPerformanceSummary(LocalDate date);
    /**
     * Three overloads select the workflow performance report by a time-range request, by a single
     * job id, or by a style, sample name and season request.
     */
    public CompletionStage<JobPerformanceReport> nirmaanaWorkflowWiseJobPerformance(JobPerformanceReportRequestByTime request);
    public CompletionStage<JobPerformanceReport> nirmaanaWorkflowWiseJobPerformance(String jobId);
    public CompletionStage<JobPerformanceReport> nirmaanaWorkflowWiseJobPerformance(JobPerformanceReportRequestByStyleSampleNameSeason request);

    public CompletionStage<CPIChecklistReportDTOs.CPIChecklistReport> getCPIChecklistSubmissions(CPIChecklistReportDTOs.ChecklistReportRequest request);

    public CompletionStage<QCReportDTOs.QCPerformanceReportResponse> getQCJobPerformanceReport(QCReportDTOs.QCReportRequest request);

    /**
     * Takes the same QCReportRequest type as getQCJobPerformanceReport but resolves to a defect
     * analysis response.
     */
    public CompletionStage<QCReportDTOs.DefectAnalysisReportResponse> getQCDefectAnalysisReport(QCReportDTOs.QCReportRequest request);
}
