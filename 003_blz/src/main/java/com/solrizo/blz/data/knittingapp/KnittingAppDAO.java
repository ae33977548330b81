/*
 * Stores and reads per-user item status documents in a collection that the caller names. Saving
 * upserts one document per user and item, and reading returns a user's documents without their
 * userId field.
 */
package com.solrizo.blz.data.knittingapp;

import com.mongodb.client.FindIterable;
import com.mongodb.client.model.UpdateOptions;
import com.mongodb.client.result.UpdateResult;
import com.solrizo.blz.data.ExternalAPIDAO;
import com.solrizo.blz.data.Mongo;

import java.util.ArrayList;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.bson.Document;

@Singleton
public class KnittingAppDAO extends ExternalAPIDAO {

    @Inject
    public KnittingAppDAO(Mongo mongo) {
        super(mongo);
    }

    public boolean saveKnittingAppItemStatus(String userId, String itemKey,
                                             String collectionName, Document itemStatus) {
        com.mongodb.client.MongoCollection<Document> itemCollection = getCollection(collectionName);
        // The document key joins user and item with a dash, so userId "u7" and itemKey "row3" give
        // "u7-row3".
        String docKey = new StringBuilder(userId).append("-").append(itemKey).toString();
        Document query = new Document();
        query.put("_id", docKey);
        // Because userId is part of the filter, an upsert that inserts writes both _id and userId
        // alongside the $set fields.
        query.put("userId", userId);
        UpdateOptions options = new UpdateOptions().upsert(true);
        UpdateResult updateResult = itemCollection.updateOne(query, new Document("$set", itemStatus), options);
        // An existing document rewritten with identical values still counts as saved (matched 1,
        // modified 0), and a fresh insert counts through its upserted id.
        return updateResult.getMatchedCount() + updateResult.getModifiedCount() > 0 || updateResult.getUpsertedId() != null;
    }

    public ArrayList<Document> getKnittingAppItemStatus(String userId, String collectionName) {
        com.mongodb.client.MongoCollection<Document> itemCollection = getCollection(collectionName);
        Document query = new Document();
        // A null userId leaves the filter empty, so every document in the collection is returned.
        if (userId != null)
            query.put("userId", userId);
        Document fieldValues = new Document();
        fieldValues.put("userId", 0);
        FindIterable<Document> itemsQuery = itemCollection.find(query).projection(fieldValues);
        com.mongodb.client.MongoCursor<Document> cursor = itemsQuery.iterator();
        ArrayList<Document> items = new ArrayList<Document>();
        while (cursor.hasNext()) {
            Document item = cursor.next();
            items.add(item);
        }
        return items;
    }
}
