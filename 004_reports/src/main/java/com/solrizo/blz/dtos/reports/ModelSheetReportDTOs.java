package com.solrizo.blz.dtos.reports;

/**
 * The types of the model-sheet summary report that the report client names. No service computes
 * this report, and the client names no member of them, so they hold none.
 */
public interface ModelSheetReportDTOs {

    class ModelSheetReportRequest {
    }

    class ModelSheetSummaryResponse {
    }
}
