/*
 * Inserts a caller-built QC report document unchanged, looking up its collection through
 * mongoDatabase on every call.
 */
package com.solrizo.blz.data;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.bson.Document;

import com.mongodb.client.MongoCollection;

@Singleton
public class QcDataDAO extends ExternalAPIDAO {

    @Inject
    public QcDataDAO(Mongo mongo) {
        super(mongo);
    }

    public void insertQcReportData(Document qcdata) {
        MongoCollection<Document> collection = mongoDatabase.getCollection(BlzWorkFlowDB.CORE_DB_COLLECTION_QC_REPORT_DATA);
        collection.insertOne(qcdata);
    }
}
