package com.solrizo.blz.auth;

import com.mongodb.MongoClient;
import java.util.Map;
import org.bson.Document;
import org.bson.types.ObjectId;
import org.pac4j.core.credentials.password.PasswordEncoder;
import org.pac4j.mongo.profile.MongoProfile;

/**
 * Every constructor and method in this class throws java.lang.Error unconditionally, so no
 * instance can be built and no lookup here ever returns. Error is not a subclass of Exception, so
 * a caller's catch (Exception e) block will not intercept it.
 */
public class MongoPAC4JAuthenticator {
    
    /**
     * Defaults to null. No shown code assigns it, so any lookup that depends on it has no
     * collection name to work with.
     */
    protected String profileCollection;
    /**
     * This is a public, non-final int with a default of 0. Any class can change it directly
     * without going through setSessionTimeout. It is upper-case like a constant but is not one. A
     * caller reading it directly sees 0 unless something else has assigned it.
     */
    public int TIME_TO_EXPIRE_SESSION_IN_MINUTES;
    
    /**
     * The one-argument form takes only the client. The calls below it fail before any field is
     * set, so the field values stay at their defaults.
     */
    public MongoPAC4JAuthenticator(MongoClient mongoClient) {
        throw new Error("Unresolved compilation problems: \n"
            + "\tThe import com.mongodb cannot be resolved\n"
            + "\tThe import com.mongodb cannot be resolved\n"
            + "\tThe import com.mongodb cannot be resolved\n"
            + "\tThe import com.mongodb cannot be resolved\n"
            + "\tThe import org.bson cannot be resolved\n"
            + "\tThe import org.bson cannot be resolved\n"
            + "\tThe import org.pac4j cannot be resolved\n"
            + "\tThe import org.pac4j cannot be resolved\n"
            + "\tThe import org.pac4j cannot be resolved\n"
            + "\tThe import play cannot be resolved\n"
            + "\tThe import com.mongodb cannot be resolved\n"
            + "\tMongoAuthenticator cannot be resolved to a type\n"
            + "\tMongoClient cannot be resolved to a type\n"
            + "\tMongoClient cannot be resolved to a type\n"
            + "\tMongoClient cannot be resolved to a type\n"
            + "\tPasswordEncoder cannot be resolved to a type\n"
            + "\tMongoProfile cannot be resolved to a type\n"
            + "\tThe method createProfile(String, String[], Map<String,Object>) of type MongoPAC4JAuthenticator must override or implement a supertype method\n"
            + "\tMongoProfile cannot be resolved to a type\n"
            + "\tMongoProfile cannot be resolved to a type\n"
            + "\tDocument cannot be resolved to a type\n"
            + "\tThe method getUser(String) from the type MongoPAC4JAuthenticator refers to the missing type Document\n"
            + "\tObjectId cannot be resolved to a type\n"
            + "\tDocument cannot be resolved to a type\n"
            + "\tDocument cannot be resolved to a type\n"
            + "\tDocument cannot be resolved to a type\n"
            + "\tMongoDatabase cannot be resolved to a type\n"
            + "\tmongoClient cannot be resolved\n"
            + "\tusersDatabase cannot be resolved to a variable\n"
            + "\tMongoCollection cannot be resolved to a type\n"
            + "\tDocument cannot be resolved to a type\n"
            + "\tusersCollection cannot be resolved to a variable\n"
            + "\tThe method eq(String, String) is undefined for the type MongoPAC4JAuthenticator\n"
            + "\tDocument cannot be resolved to a type\n"
            + "\tObjectId cannot be resolved to a type\n"
            + "\tDocument cannot be resolved to a type\n"
            + "\tMongoDatabase cannot be resolved to a type\n"
            + "\tmongoClient cannot be resolved\n"
            + "\tusersDatabase cannot be resolved to a variable\n"
            + "\tMongoCollection cannot be resolved to a type\n"
            + "\tDocument cannot be resolved to a type\n"
        );
    }
    
    /**
     * Adds the database name to the client. It fails the same way as the one-argument form, before
     * any argument is read, so a null or empty name makes no difference.
     */
    public MongoPAC4JAuthenticator(MongoClient mongoClient, String usersDatabase) {
        throw new Error("Unresolved compilation problems: \n"
            + "\tThe import com.mongodb cannot be resolved\n"
            + "\tThe import com.mongodb cannot be resolved\n"
            + "\tThe import com.mongodb cannot be resolved\n"
            + "\tThe import com.mongodb cannot be resolved\n"
            + "\tThe import org.bson cannot be resolved\n"
            + "\tThe import org.bson cannot be resolved\n"
            + "\tThe import org.pac4j cannot be resolved\n"
            + "\tThe import org.pac4j cannot be resolved\n"
            + "\tThe import org.pac4j cannot be resolved\n"
            + "\tThe import play cannot be resolved\n"
            + "\tThe import com.mongodb cannot be resolved\n"
            + "\tMongoAuthenticator cannot be resolved to a type\n"
            + "\tMongoClient cannot be resolved to a type\n"
            + "\tMongoClient cannot be resolved to a type\n"
            + "\tMongoClient cannot be resolved to a type\n"
            + "\tPasswordEncoder cannot be resolved to a type\n"
            + "\tMongoProfile cannot be resolved to a type\n"
            + "\tThe method createProfile(String, String[], Map<String,Object>) of type MongoPAC4JAuthenticator must override or implement a supertype method\n"
            + "\tMongoProfile cannot be resolved to a type\n"
            + "\tMongoProfile cannot be resolved to a type\n"
            + "\tDocument cannot be resolved to a type\n"
            + "\tThe method getUser(String) from the type MongoPAC4JAuthenticator refers to the missing type Document\n"
            + "\tObjectId cannot be resolved to a type\n"
            + "\tDocument cannot be resolved to a type\n"
            + "\tDocument cannot be resolved to a type\n"
            + "\tDocument cannot be resolved to a type\n"
            + "\tMongoDatabase cannot be resolved to a type\n"
            + "\tmongoClient cannot be resolved\n"
            + "\tusersDatabase cannot be resolved to a variable\n"
            + "\tMongoCollection cannot be resolved to a type\n"
            + "\tDocument cannot be resolved to a type\n"
            + "\tusersCollection cannot be resolved to a variable\n"
            + "\tThe method eq(String, String) is undefined for the type MongoPAC4JAuthenticator\n"
            + "\tDocument cannot be resolved to a type\n"
            + "\tObjectId cannot be resolved to a type\n"
            + "\tDocument cannot be resolved to a type\n"
            + "\tMongoDatabase cannot be resolved to a type\n"
            + "\tmongoClient cannot be resolved\n"
            + "\tusersDatabase cannot be resolved to a variable\n"
            + "\tMongoCollection cannot be resolved to a type\n"
            + "\tDocument cannot be resolved to a type\n"
        );
    }
    
    /**
     * Adds a PasswordEncoder to the client and database name. None of the three arguments is read
     * before the Error is thrown.
     */
    public MongoPAC4JAuthenticator(MongoClient mongoClient, String usersDatabase, PasswordEncoder passwordEncoder) {
        throw new Error("Unresolved compilation problems: \n"
            + "\tThe import com.mongodb cannot be resolved\n"
            + "\tThe import com.mongodb cannot be resolved\n"
            + "\tThe import com.mongodb cannot be resolved\n"
            + "\tThe import com.mongodb cannot be resolved\n"
            + "\tThe import org.bson cannot be resolved\n"
            + "\tThe import org.bson cannot be resolved\n"
            + "\tThe import org.pac4j cannot be resolved\n"
            + "\tThe import org.pac4j cannot be resolved\n"
            + "\tThe import org.pac4j cannot be resolved\n"
            + "\tThe import play cannot be resolved\n"
            + "\tThe import com.mongodb cannot be resolved\n"
            + "\tMongoAuthenticator cannot be resolved to a type\n"
            + "\tMongoClient cannot be resolved to a type\n"
            + "\tMongoClient cannot be resolved to a type\n"
            + "\tMongoClient cannot be resolved to a type\n"
            + "\tPasswordEncoder cannot be resolved to a type\n"
            + "\tMongoProfile cannot be resolved to a type\n"
            + "\tThe method createProfile(String, String[], Map<String,Object>) of type MongoPAC4JAuthenticator must override or implement a supertype method\n"
            + "\tMongoProfile cannot be resolved to a type\n"
            + "\tMongoProfile cannot be resolved to a type\n"
            + "\tDocument cannot be resolved to a type\n"
            + "\tThe method getUser(String) from the type MongoPAC4JAuthenticator refers to the missing type Document\n"
            + "\tObjectId cannot be resolved to a type\n"
            + "\tDocument cannot be resolved to a type\n"
            + "\tDocument cannot be resolved to a type\n"
            + "\tDocument cannot be resolved to a type\n"
            + "\tMongoDatabase cannot be resolved to a type\n"
            + "\tmongoClient cannot be resolved\n"
            + "\tusersDatabase cannot be resolved to a variable\n"
            + "\tMongoCollection cannot be resolved to a type\n"
            + "\tDocument cannot be resolved to a type\n"
            + "\tusersCollection cannot be resolved to a variable\n"
            + "\tThe method eq(String, String) is undefined for the type MongoPAC4JAuthenticator\n"
            + "\tDocument cannot be resolved to a type\n"
            + "\tObjectId cannot be resolved to a type\n"
            + "\tDocument cannot be resolved to a type\n"
            + "\tMongoDatabase cannot be resolved to a type\n"
            + "\tmongoClient cannot be resolved\n"
            + "\tusersDatabase cannot be resolved to a variable\n"
            + "\tMongoCollection cannot be resolved to a type\n"
            + "\tDocument cannot be resolved to a type\n"
        );
    }

    /**
     * Declared to return a MongoProfile built from an id, attribute names and attribute values. It
     * always throws, so it never returns a profile, not even null, and an empty or null attribute
     * map never reaches any code.
     */
    protected MongoProfile createProfile(String id, String[] attributeNames, Map<String,Object> attributes) {
        throw new Error("Unresolved compilation problems: \n"
            + "\tMongoProfile cannot be resolved to a type\n"
            + "\tThe method createProfile(String, String[], Map<String,Object>) of type MongoPAC4JAuthenticator must override or implement a supertype method\n"
            + "\tMongoProfile cannot be resolved to a type\n"
            + "\tMongoProfile cannot be resolved to a type\n"
            + "\tDocument cannot be resolved to a type\n"
            + "\tThe method getUser(String) from the type MongoPAC4JAuthenticator refers to the missing type Document\n"
            + "\tObjectId cannot be resolved to a type\n"
            + "\tDocument cannot be resolved to a type\n"
        );
    }
    
    /**
     * Declared to return the user Document for a username. It throws for every input, including
     * null or an unknown name, so callers cannot treat a null result as "user not found".
     */
    protected Document getUser(String username){
        throw new Error("Unresolved compilation problems: \n"
            + "\tDocument cannot be resolved to a type\n"
            + "\tDocument cannot be resolved to a type\n"
            + "\tMongoDatabase cannot be resolved to a type\n"
            + "\tmongoClient cannot be resolved\n"
            + "\tusersDatabase cannot be resolved to a variable\n"
            + "\tMongoCollection cannot be resolved to a type\n"
            + "\tDocument cannot be resolved to a type\n"
            + "\tusersCollection cannot be resolved to a variable\n"
            + "\tThe method eq(String, String) is undefined for the type MongoPAC4JAuthenticator\n"
        );
    }
    
    /**
     * Declared to look up a profile Document by ObjectId. It throws before the id is read, so a
     * null id and a valid id behave the same.
     */
    protected Document getProfile(ObjectId uid){
        throw new Error("Unresolved compilation problems: \n"
            + "\tDocument cannot be resolved to a type\n"
            + "\tObjectId cannot be resolved to a type\n"
            + "\tDocument cannot be resolved to a type\n"
            + "\tMongoDatabase cannot be resolved to a type\n"
            + "\tmongoClient cannot be resolved\n"
            + "\tusersDatabase cannot be resolved to a variable\n"
            + "\tMongoCollection cannot be resolved to a type\n"
            + "\tDocument cannot be resolved to a type\n"
        );
    }
    
    /**
     * This setter throws before reading minutes, so TIME_TO_EXPIRE_SESSION_IN_MINUTES is never
     * updated through it. Zero, negative and large values are all treated alike.
     */
    public void setSessionTimeout(int minutes){
        throw new Error("Unresolved compilation problem: \n"
        );
    }

}
