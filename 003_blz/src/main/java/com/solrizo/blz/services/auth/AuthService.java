package com.solrizo.blz.services.auth;

import static com.mongodb.client.model.Filters.eq;

import com.fasterxml.jackson.databind.JsonNode;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Updates;
import com.solrizo.blz.auth.SecurityModule;
import com.solrizo.blz.data.AppConstants;
import com.solrizo.blz.data.Mongo;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.bson.Document;
import org.bson.types.ObjectId;

import util.Configurations;

/**
 * The users that sign in (the app users, by emailId, with the salted SHA-512 of their password)
 * and their profiles, in the database that the authenticator of SecurityModule reads.
 */
@Singleton
public class AuthService {

    private final MongoCollection<Document> users;
    private final MongoCollection<Document> profiles;

    @Inject
    public AuthService(Mongo mongo) {
        this.users = mongo.db.getCollection(AppConstants.USER_COLLECTION_RESOURCE_DATABASE);
        this.profiles = mongo.db.getCollection(Configurations.getProfileCollection());
    }

    /**
     * Stores the user as given, with its password encoded; returns the new user's id.
     */
    public String addUser(JsonNode user) {
        Document doc = Document.parse(user.toString());
        doc.put("password", SecurityModule.passwordEncoder.encode(doc.getString("password")));
        users.insertOne(doc);
        return doc.getObjectId("_id").toHexString();
    }

    /**
     * Stores a profile of the user with this id; the newest one is the one a sign-in carries.
     * Returns the new profile's id.
     */
    public String addProfile(String userId, JsonNode profile) {
        Document doc = Document.parse(profile.toString()).append("userId", new ObjectId(userId));
        profiles.insertOne(doc);
        return doc.getObjectId("_id").toHexString();
    }

    /**
     * Marks the user with this emailId blocked; returns how many users matched (0 or 1).
     */
    public long block(String emailId) {
        return users.updateOne(eq("emailId", emailId), Updates.set("blocked", true)).getMatchedCount();
    }
}
