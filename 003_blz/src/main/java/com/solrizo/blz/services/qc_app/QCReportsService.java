/*
 * Report operations of the QC service, bound by Guice to QCReportServiceImpl; unlike QCAppService,
 * they return their results directly rather than as stages.
 */
package com.solrizo.blz.services.qc_app;

import com.google.inject.ImplementedBy;
import com.solrizo.blz.dtos.reports.QCReportDTOs;

@ImplementedBy(QCReportServiceImpl.class)
public interface QCReportsService {
	QCReportDTOs.QCPerformanceReportResponse getPerformanceReport(QCReportDTOs.QCReportRequest request);
	QCReportDTOs.DefectAnalysisReportResponse getDefectAnalysisReport(QCReportDTOs.QCReportRequest request);
}
