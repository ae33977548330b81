/*
 * Declares the checklist operations bound by default to CPIServiceImpl through Guice: storing a
 * job's checklist answers, reading a job's checklist with any saved answers, and building a report
 * over a time window.
 */
package com.solrizo.blz.services.cpi;

import com.google.inject.ImplementedBy;
import com.solrizo.blz.dto.CPIChecklistDTOs;
import com.solrizo.blz.dtos.reports.CPIChecklistReportDTOs;

import java.time.LocalDateTime;

@ImplementedBy(CPIServiceImpl.class)
public interface CPIService {
    void submitChecklist(CPIChecklistDTOs.ChecklistSubmissionRequest request, LocalDateTime submittedTime);

    CPIChecklistDTOs.ChecklistResponse getChecklist(String jobId, String businessDivision, String taskProfile);

    CPIChecklistReportDTOs.CPIChecklistReport getChecklistReport(CPIChecklistReportDTOs.ChecklistReportRequest request);
}
