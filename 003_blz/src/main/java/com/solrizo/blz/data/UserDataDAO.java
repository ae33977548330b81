/*
 * Reads per-user data: the user's recent resources from the request log collection, and a user's
 * config document looked up by email.
 */
package com.solrizo.blz.data;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.bson.Document;
import org.bson.types.ObjectId;

import com.mongodb.client.AggregateIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;

@Singleton
public class UserDataDAO extends ExternalAPIDAO {
    private CoreBlzDAO coreBlzDAO;

    @Inject
    UserDataDAO(Mongo mongo, CoreBlzDAO coreBlzDAO) {
        super(mongo);
        this.coreBlzDAO = coreBlzDAO;
    }

    /**
     * Only the user's newest 50 log entries are considered, so a resource seen only earlier is
     * left out. Because the input is already sorted newest first, $first in the group keeps each
     * resource's latest time. The second sort and limit then return at most 5 resources, newest
     * first.
     */
    public List<Document> getRecentItemsPerUser(String userId) {
        // Latest distinct resources requested by the user
        List<Document> pipeline = new ArrayList<>();
        pipeline.add(new Document("$match", new Document("consumerId", userId)));
        pipeline.add(Document.parse("{$sort: {\"requestedDatetime\": -1}}"));
        pipeline.add(Document.parse("{ $limit: 50 }"));
        pipeline.add(Document.parse("{ $group: { _id: \"$resourceId\", \"mongoTimestamp\": { $first: \"$requestedDatetime\"}, \"consumerId\": { $first: \"$consumerId\" } } }"));
        pipeline.add(Document.parse("{ $sort: { \"mongoTimestamp\": -1 } }"));
        pipeline.add(Document.parse("{ $limit: 5 }"));

        AggregateIterable<Document> recentTasksByUser = mongoDatabase
                .getCollection(AppConstants.LOG_COLLECTION_RESOURCE_DATABASE)
                .aggregate(pipeline);

        List<Document> recentItems = new ArrayList<>();
        for (Document element : recentTasksByUser) {
            // getObjectId throws ClassCastException if a grouped resourceId is not an ObjectId.
            // Log entries without a resourceId fall into a group whose _id is null.
            ObjectId objectId = element.getObjectId("_id");
            recentItems.add(new Document("resourceId", objectId)
                    .append("consumerId", element.getString("consumerId"))
                    .append("requestedDatetime", element.get("mongoTimestamp")));
        }

        return recentItems;

    }

    public Document getUserConfig(String emailId) {
        MongoCollection<Document> appUser = mongoDatabase.getCollection(AppConstants.USER_COLLECTION_RESOURCE_DATABASE);
        // The match on emailId is exact and case-sensitive. Returns null when no user matches.
        return appUser.find(Filters.eq("emailId", emailId)).first();
    }
}
