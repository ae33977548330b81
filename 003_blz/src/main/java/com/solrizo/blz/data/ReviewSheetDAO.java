/*
 * Stores and looks up review sheet, QC and spec documents in the MSpec collection. Documents are
 * addressed by tenant, department, module and job id. For QC reads and updates the tenant is fixed
 * to TenantNames.TENANT_ID_MAS_FABRIC; elsewhere it is taken from the request JSON.
 * insertMSpecDataForQCjobs upserts the config document that the two JSON-keyed lookups later find
 * by the same keys. updateQcDataForJob writes qcData onto an existing document and never creates
 * one.
 */
package com.solrizo.blz.data;

import java.util.HashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.bson.Document;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.UpdateOptions;
import com.mongodb.client.result.UpdateResult;

/**
 * DAO methods for review sheet, QC and MSpec data.
 */
@Singleton
public class ReviewSheetDAO extends ExternalAPIDAO {

    @Inject
    public ReviewSheetDAO(Mongo mongo) {
        super(mongo);
    }


    /**
     * Inserts a new document on every call, with the raw map nested under reviewSheetData. The
     * document carries none of the tenant, module or job fields that the lookups below filter on.
     */
    public void insertReviewSheet(HashMap data) {
        MongoCollection<Document> collection = mongoDatabase.getCollection(AppConstants.COLLECTION_MSPEC_DB);
        Document document = new Document();
        document.put("reviewSheetData",data);
        collection.insertOne(document);
    }

    public Document getQcDataForjob(String departmentId, String moduleId, String qcSpecName, String stageName, String jobId){

        MongoCollection<Document> collection = mongoDatabase.getCollection(AppConstants.COLLECTION_MSPEC_DB);
        // Returns the first document that matches the fixed tenant plus the given department,
        // module and job, or null when none matches.
        Document query = new Document(AppConstants.MongoOperators.TENANT_ID, TenantNames.TENANT_ID_MAS_FABRIC)
                .append(AppConstants.MongoOperators.DEPARTMENT_ID, departmentId)
                .append(AppConstants.MongoOperators.MODULE_ID, moduleId)
                .append(AppConstants.MongoOperators.JOB_ID, jobId);
        return collection.find(query).first();
    }

    public void updateQcDataForJob(String jobId, String consumerId, ObjectNode qcdata, String departmentId, String moduleId, String qcSpecName) {
        MongoCollection<Document> collection = mongoDatabase.getCollection(AppConstants.COLLECTION_MSPEC_DB);
        Document filterDoc = new Document();
        filterDoc.append(AppConstants.MongoOperators.TENANT_ID, TenantNames.TENANT_ID_MAS_FABRIC);
        filterDoc.append(AppConstants.MongoOperators.DEPARTMENT_ID, departmentId);
        filterDoc.append(AppConstants.MongoOperators.MODULE_ID,moduleId);
        filterDoc.append(AppConstants.MongoOperators.JOB_ID,jobId);


        Document updatedJobIdDoc = new Document();
        // The ObjectNode is serialised to JSON text and parsed back, so qcData is stored as a
        // nested document. It replaces any earlier qcData in full.
        updatedJobIdDoc.append(AppConstants.MongoOperators.SET_UPDATE_OPERATOR, new Document()
                .append("qcData", Document.parse(qcdata.toString())));

        // Upsert is off, so only an existing document matching all four keys is updated. If the
        // job has no document yet, the write changes nothing.
        UpdateResult res = collection.updateOne(filterDoc, updatedJobIdDoc);

        if (res.wasAcknowledged())
        {
            LOGGER.info("Updated QC data in last update "+jobId);
        }

    }

    public Document getMSpecDataForQCjobs(JsonNode requestData){
        MongoCollection<Document> collection = mongoDatabase.getCollection(AppConstants.COLLECTION_MSPEC_DB);
        Document filterDoc = new Document();
        // Every key must be present in requestData. For a missing key, Jackson's get returns null
        // and asText then throws NullPointerException.
        filterDoc.append(AppConstants.MongoOperators.TENANT_ID, requestData.get(AppConstants.MongoOperators.TENANT_ID).asText());
        filterDoc.append(AppConstants.MongoOperators.DEPARTMENT_ID, requestData.get(AppConstants.MongoOperators.DEPARTMENT_ID).asText());
        filterDoc.append(AppConstants.MongoOperators.MODULE_ID, requestData.get(AppConstants.MongoOperators.MODULE_ID).asText());
        filterDoc.append(AppConstants.MongoOperators.JOB_ID, requestData.get(AppConstants.MongoOperators.JOB_ID).asText());
        LOGGER.info(filterDoc.toJson());
        return collection.find(filterDoc).first();

    }
    /**
     * Department and module join the filter only when present in the request, so without them the
     * filter matches regardless of those fields. Type and version are fixed to config and v3. With
     * upsert, a missing document is created from the filter's equality fields plus the $set
     * fields.
     */
    public void insertMSpecDataForQCjobs(JsonNode requestData){
        MongoCollection<Document> collection = mongoDatabase.getCollection(AppConstants.COLLECTION_MSPEC_DB);
        Document filterDoc = new Document();
        final String SPREADSHEET_TYPE = "spreadsheetType";
        filterDoc.append(AppConstants.MongoOperators.TENANT_ID, requestData.get(AppConstants.MongoOperators.TENANT_ID).asText());
        if (requestData.has(AppConstants.MongoOperators.DEPARTMENT_ID)) {
            filterDoc.append(AppConstants.MongoOperators.DEPARTMENT_ID, requestData.get(AppConstants.MongoOperators.DEPARTMENT_ID).asText());
        }
        if (requestData.has(AppConstants.MongoOperators.MODULE_ID)) {
            filterDoc.append(AppConstants.MongoOperators.MODULE_ID, requestData.get(AppConstants.MongoOperators.MODULE_ID).asText());
        }
        filterDoc.append(AppConstants.MongoOperators.JOB_ID, requestData.get(AppConstants.MongoOperators.JOB_ID).asText());
        filterDoc.append(SPREADSHEET_TYPE, requestData.get(SPREADSHEET_TYPE).asText());
        filterDoc.append("type", "config");
        filterDoc.append("version", "v3");

        Document updatedDocument = new Document();
        JsonNode reviewSheetData = requestData.get("reviewSheetData");
        // reviewSheetData, metaData and gridOptions must all be present. A missing one gives null,
        // and toString then throws. Each must also serialise to a JSON object, or Document.parse
        // rejects it.
        Document reviewSheetDoc = Document.parse(reviewSheetData.toString());
        JsonNode metaData = requestData.get("metaData");
        Document metaDataDoc = Document.parse(metaData.toString());
        JsonNode gridOptions = requestData.get("gridOptions");
        Document gridDoc = Document.parse(gridOptions.toString());
        String jobId = requestData.get(AppConstants.MongoOperators.JOB_ID).asText();
        updatedDocument.append(AppConstants.MongoOperators.JOB_ID, jobId);
        updatedDocument.append("reviewSheetData", reviewSheetDoc);
        updatedDocument.append("metaData", metaDataDoc);
        updatedDocument.append("gridOptions", gridDoc);

        UpdateOptions options = new UpdateOptions().upsert(true);
        collection.updateOne(filterDoc, new Document(AppConstants.MongoOperators.SET_UPDATE_OPERATOR, updatedDocument), options);

        LOGGER.info("Updated review sheet config data");

    }

    /**
     * Uses the same four keys as getMSpecDataForQCjobs but not spreadsheetType, type or version.
     * If a job has several such documents, the first in natural order is returned.
     */
    public Document getMspecByKeysForDownload(JsonNode jobDetails){
        MongoCollection<Document> collection = mongoDatabase.getCollection(AppConstants.COLLECTION_MSPEC_DB);
        Document document = new Document();
        document.append(AppConstants.MongoOperators.TENANT_ID, jobDetails.get(AppConstants.MongoOperators.TENANT_ID).asText());
        document.append(AppConstants.MongoOperators.MODULE_ID, jobDetails.get(AppConstants.MongoOperators.MODULE_ID).asText());
        document.append(AppConstants.MongoOperators.DEPARTMENT_ID, jobDetails.get(AppConstants.MongoOperators.DEPARTMENT_ID).asText());
        document.append(AppConstants.MongoOperators.JOB_ID, jobDetails.get(AppConstants.MongoOperators.JOB_ID).asText());
        LOGGER.info(document.toJson());
        return collection.find(document).first();
    }
}
