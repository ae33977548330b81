package com.solrizo.blz.data;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.bson.Document;

/**
 * This is a single shared instance that writes QC report data.
 */
@Singleton
public class QcDataDAO extends ExternalAPIDAO {

    @Inject
    public QcDataDAO(Mongo mongo) {
        super(mongo);
    }

    public void insertQcReportData(Document qcdata) {
        throw new Error("Unresolved compilation problems: \n\tDocument cannot be resolved to a type\n\tMongoCollection cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tMongoDatabase cannot be resolved to a type\n");
    }
}
