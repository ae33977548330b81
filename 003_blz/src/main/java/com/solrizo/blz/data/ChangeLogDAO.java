package com.solrizo.blz.data;

import com.google.inject.Singleton;

import javax.inject.Inject;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import org.bson.Document;

/**
 * Appends documents as-is to the "ChangeLog" collection.
 */
@Singleton
public class ChangeLogDAO extends ExternalAPIDAO {

    @Inject
    public ChangeLogDAO(Mongo mongo) {
        super(mongo);
    }
    
    public void insertChangeLog(Document doc){
        MongoDatabase db = this.db;
        MongoCollection<Document> col = db.getCollection("ChangeLog");
        col.insertOne(doc);
    }

}
