package com.solrizo.blz.services.nirmaana;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.solrizo.blz.data.ReviewSheetDAO;
import com.solrizo.blz.data.TenantNames;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.bson.Document;

import play.libs.Json;

/**
 * The QC data of a job, kept in the job's review-sheet document of the sewing department and a
 * module (ReviewSheetDAO). The job is named by its first sample number.
 */
@Singleton
public class QCDataService {

    private final ReviewSheetDAO reviewSheetDAO;

    @Inject
    public QCDataService(ReviewSheetDAO reviewSheetDAO) {
        this.reviewSheetDAO = reviewSheetDAO;
    }

    /** the job's QC data, empty when the job has none */
    public Document getQcDataForjob(String firstSample, String fromDate, String toDate, String module, String colour) {
        Document job = reviewSheetDAO.getQcDataForjob(TenantNames.DEPARTMENT_ID_SEWING, module, null, null, firstSample);
        Document qcData = job == null ? null : job.get("qcData", Document.class);
        return qcData == null ? new Document() : qcData;
    }

    /**
     * Writes the QC data ({FirstSampleNo, Module, qcData}) onto the job's document, which must
     * exist, and answers the job's QC data as stored.
     */
    public Document updateQcDataForJob(String body) {
        JsonNode request = Json.parse(body);
        String job = request.path("FirstSampleNo").asText();
        String module = request.path("Module").asText();
        reviewSheetDAO.updateQcDataForJob(job, request.path("consumerId").asText(null), (ObjectNode) request.get("qcData"),
                TenantNames.DEPARTMENT_ID_SEWING, module, null);
        return getQcDataForjob(job, null, null, module, null);
    }
}
