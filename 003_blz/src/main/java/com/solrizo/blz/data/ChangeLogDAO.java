/*
 * Writes change-log entries into the ChangeLog collection, one inserted document per call.
 */
package com.solrizo.blz.data;

import com.google.inject.Singleton;

import java.util.Date;

import javax.inject.Inject;

import com.mongodb.client.MongoCollection;
import org.bson.Document;

@Singleton
public class ChangeLogDAO extends ExternalAPIDAO {

    @Inject
    public ChangeLogDAO(Mongo mongo) {
        super(mongo);
    }
    
    /**
     * Logs a status change of an entity (program, plan) of a key, by whom and why.
     */
    public void log(String key, String entity, String fromStatus, String toStatus, String actor, String remarks, String id) {
        // The time is taken on the machine running this code when the entry is built, and null
        // arguments are stored as null fields.
        insertChangeLog(new Document("key", key).append("entity", entity).append("id", id).append("from", fromStatus)
                .append("to", toStatus).append("actor", actor).append("remarks", remarks).append("time", new Date()));
    }

    /**
     * Inserts the document as given, with no checks.
     */
    public void insertChangeLog(Document doc){
        MongoCollection<Document> col = db.getCollection("ChangeLog");
        col.insertOne(doc);
    }

}
