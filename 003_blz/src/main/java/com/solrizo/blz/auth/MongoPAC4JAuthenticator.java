package com.solrizo.blz.auth;

import static com.mongodb.client.model.Filters.eq;

import com.mongodb.MongoClient;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import java.util.Date;
import java.util.Map;
import org.bson.Document;
import org.bson.types.ObjectId;
import org.pac4j.core.credentials.password.PasswordEncoder;
import org.pac4j.jwt.JwtClaims;
import org.pac4j.mongo.credentials.authenticator.MongoAuthenticator;
import org.pac4j.mongo.profile.MongoProfile;

/**
 * Checks a username and password against the users in Mongo, and gives the profile that it builds
 * the user's profile document (attribute "data") and the time its sign-in expires.
 */
public class MongoPAC4JAuthenticator extends MongoAuthenticator {
    
    /**
     * The collection of the profile documents, in the users' database. ConfigProvider sets it.
     */
    protected String profileCollection;
    /**
     * This is a public, non-final int with a default of 0. Any class can change it directly
     * without going through setSessionTimeout. It is upper-case like a constant but is not one. A
     * caller reading it directly sees 0 unless something else has assigned it.
     */
    public int TIME_TO_EXPIRE_SESSION_IN_MINUTES;
    
    public MongoPAC4JAuthenticator(MongoClient mongoClient) {
        super(mongoClient);
    }
    
    public MongoPAC4JAuthenticator(MongoClient mongoClient, String usersDatabase) {
        super(mongoClient);
        this.usersDatabase = usersDatabase;
    }
    
    public MongoPAC4JAuthenticator(MongoClient mongoClient, String usersDatabase, PasswordEncoder passwordEncoder) {
        super(mongoClient, "", passwordEncoder);
        this.usersDatabase = usersDatabase;
    }

    /**
     * The profile of the user that logged in, with the user's profile document (null when the user
     * has none) and, when a session timeout is set, the time the sign-in expires.
     */
    @Override
    protected MongoProfile createProfile(String id, String[] attributeNames, Map<String,Object> attributes) {
        MongoProfile profile = super.createProfile(id, attributeNames, attributes);
        Document user = getUser(id);
        ObjectId uid = user.getObjectId("_id");
        Document data = getProfile(uid);
        if (data != null) {
            data.remove("_id");
            data.put("userId", uid.toHexString());
        }
        profile.addAttribute("data", data);
        if (TIME_TO_EXPIRE_SESSION_IN_MINUTES > 0) {
            profile.addAttribute(JwtClaims.EXPIRATION_TIME,
                    new Date(System.currentTimeMillis() + TIME_TO_EXPIRE_SESSION_IN_MINUTES * 60_000L));
        }
        return profile;
    }
    
    /**
     * The user Document for a username, or null when there is none.
     */
    protected Document getUser(String username){
        MongoDatabase db = mongoClient.getDatabase(usersDatabase);
        MongoCollection<Document> users = db.getCollection(usersCollection);
        return users.find(eq(usernameAttribute, username)).first();
    }
    
    /**
     * The newest profile Document of the user with this id, or null when there is none.
     */
    protected Document getProfile(ObjectId uid){
        MongoDatabase db = mongoClient.getDatabase(usersDatabase);
        MongoCollection<Document> profiles = db.getCollection(profileCollection);
        return profiles.find(eq("userId", uid)).sort(new Document("_id", -1)).first();
    }
    
    public void setSessionTimeout(int minutes){
        TIME_TO_EXPIRE_SESSION_IN_MINUTES = minutes;
    }

}
