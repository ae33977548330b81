/*
 * Inserts sewing and cutting member documents into separate collections and lists the sewing
 * members of one tenant.
 */
package com.solrizo.blz.data;

import java.util.ArrayList;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.bson.Document;

import com.mongodb.client.MongoCollection;

@Singleton
public class SewingDataDAO extends ExternalAPIDAO{
    @Inject
    public SewingDataDAO(Mongo mongo) {
        super(mongo);
    }

    /**
     * The caller's Document is inserted as given. insertOne adds an _id to it when one is missing,
     * so the caller's object is changed.
     */
    public void insertSewingMemberData(Document jsonBody) {
        MongoCollection<Document> collection = mongoDatabase.getCollection(AppConstants.SEWING_COLLECTION_RESOURCE_DATABASE);
        collection.insertOne(jsonBody);
    }
    public void insertCuttingMemberData(Document jsonBody) {
        MongoCollection<Document> collection = mongoDatabase.getCollection(AppConstants.CUTTING_COLLECTION_RESOURCE_DATABASE);
        collection.insertOne(jsonBody);
    }

    /**
     * Reads every sewing member with the given tenant id into memory. An unknown tenant gives an
     * empty list, never null.
     */
    public ArrayList<Document> getSewingMemberDetails(String tenantId) {
        Document query = new Document();
        query.append(TenantDefinitions.TENANT_ID, tenantId);

        ArrayList<Document> members = new ArrayList<>();

        MongoCollection<Document> collection = mongoDatabase.getCollection(AppConstants.SEWING_COLLECTION_RESOURCE_DATABASE);
        for (Document document : collection.find(query)) {
            members.add(document);
        }
        return members;
    }
}
