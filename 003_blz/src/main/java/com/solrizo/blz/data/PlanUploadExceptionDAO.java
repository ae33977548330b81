/*
 * Stores one document per call in a typed collection of PlanUploadExceptionDocument, fetched once
 * in the constructor. Both public methods end in the same insert. insertPlanUpload passes only an
 * upload's tenant, factory and plan name, leaving the rows and stack trace null.
 */
package com.solrizo.blz.data;

import com.google.inject.Singleton;
import com.mongodb.client.MongoCollection;
import com.solrizo.blz.actors.JobFunctionMessages;

import javax.inject.Inject;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.bson.Document;
import org.bson.codecs.pojo.annotations.BsonId;
import org.bson.types.ObjectId;

@Singleton
public class PlanUploadExceptionDAO extends ExternalAPIDAO {
    private MongoCollection<PlanUploadExceptionDocument> collection;

    @Inject
    public PlanUploadExceptionDAO(Mongo mongo) {
        super(mongo);
        collection = db.getCollection(BlzWorkFlowDB.CORE_DB_COLLECTION_PLAN_UPLOAD_EXCEPTION, PlanUploadExceptionDocument.class);
    }

    /**
     * Lombok's all-args constructor takes its parameters in declared field order, which the insert
     * relies on. Reordering the String fields would silently put tenant, factory or plan name in
     * the wrong place.
     */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class PlanUploadExceptionDocument {

        @BsonId
        private ObjectId id;
        // Filters
        String tenant;
        String factory;
        String planName;
        // Plan and Excel row being processed
        Document excelRow;
        Document existingPlan;
        // Exception message & occurred timestamp <long>
        String stackTrace;
        /**
         * Set from System.currentTimeMillis(), so it holds epoch milliseconds, not a Date.
         */
        Long createdAt;

    }

    /** records that a plan upload is being processed: a record with no rows and no stack trace */
    public void insertPlanUpload(JobFunctionMessages.PlanUpload upload) {
        recordPlanUploadException(upload.tenantId, upload.factoryId, upload.planName, null, null, null);
    }

    public void recordPlanUploadException(String tenant, String factory, String planName, Document excelRow,
                                          Document existingPlan, String stackTrace) {
        collection.insertOne(new PlanUploadExceptionDocument(null, tenant, factory, planName, excelRow, existingPlan, stackTrace,
                System.currentTimeMillis()));
    }
}
