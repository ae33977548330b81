package com.solrizo.blz.data;

import com.solrizo.blz.models.AppConf;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.bson.Document;
import com.fasterxml.jackson.databind.JsonNode;
import com.mongodb.client.MongoCollection;

/**
 * Uses javax.inject.Singleton while ActivityDAO uses the Guice annotation; Guice honours both as
 * singleton scope.
 */
@Singleton
public class AppConfDAO extends ExternalAPIDAO {

    /**
     * Typed to AppConf, so reads through this handle return AppConf models rather than raw
     * documents.
     */
    private MongoCollection<AppConf> collection;

    @Inject
    public AppConfDAO(Mongo mongo) {
        super(mongo);
        throw new Error("Unresolved compilation problems: \n\tThe import com.fasterxml cannot be resolved\n\tThe import com.mongodb cannot be resolved\n\tThe import org.bson cannot be resolved\n\tThe import com.mongodb cannot be resolved\n\tThe import com.mongodb cannot be resolved\n\tMongoCollection cannot be resolved to a type\n\tMongoCollection cannot be resolved to a type\n\tMongoDatabase cannot be resolved to a type\n\tMongoCollection cannot be resolved to a type\n\tThe method eq(String, String) is undefined for the type AppConfDAO\n\tThe method eq(String, String) is undefined for the type AppConfDAO\n\tDocument cannot be resolved to a type\n\tMongoCollection cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tMongoDatabase cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved\n\tDocument cannot be resolved to a type\n\tMongoCollection cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tMongoDatabase cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tThe method eq(String, String) is undefined for the type AppConfDAO\n\tThe method eq(String, String) is undefined for the type AppConfDAO\n\tThe method eq(String, String) is undefined for the type AppConfDAO\n\tDocument cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved\n\tMongoCollection cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tMongoDatabase cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tThe method eq(String, String) is undefined for the type AppConfDAO\n\tThe method eq(String, String) is undefined for the type AppConfDAO\n\tThe method eq(String, String) is undefined for the type AppConfDAO\n");
    }

    /**
     * The second argument is passed as it stands next to the factory id; the result is a List,
     * which may hold several AppConf entries.
     */
    public List<AppConf> getAllForFactory(String factoryId, String apa) {
        throw new Error("Unresolved compilation problems: \n\tMongoCollection cannot be resolved to a type\n\tThe method eq(String, String) is undefined for the type AppConfDAO\n\tThe method eq(String, String) is undefined for the type AppConfDAO\n");
    }

    /**
     * Looked up by the vendor, job and job function triple; the same three keys are used by
     * getAppUiConfig.
     */
    public Document getAppViewByFunction(final String vendorId, final String jobId, final String jobFn) {
        throw new Error("Unresolved compilation problems: \n\tDocument cannot be resolved to a type\n\tMongoCollection cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tMongoDatabase cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved\n");
    }

    public Document getAppUiConfig(final String vendorId, final String jobId, final String jobFn) {
        throw new Error("Unresolved compilation problems: \n\tDocument cannot be resolved to a type\n\tMongoCollection cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tMongoDatabase cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tThe method eq(String, String) is undefined for the type AppConfDAO\n\tThe method eq(String, String) is undefined for the type AppConfDAO\n\tThe method eq(String, String) is undefined for the type AppConfDAO\n");
    }

    /**
     * Takes the activity payload as a Jackson JsonNode and returns a Document, unlike
     * ActivityDAO's update, which returns an UpdateResult.
     */
    public Document updateLiveStatus(final String vendorId,
                                     final String jobId,
                                     final String jobCardId,
                                     final JsonNode activityData) {
        throw new Error("Unresolved compilation problems: \n\tDocument cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved\n\tMongoCollection cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tMongoDatabase cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tThe method eq(String, String) is undefined for the type AppConfDAO\n\tThe method eq(String, String) is undefined for the type AppConfDAO\n\tThe method eq(String, String) is undefined for the type AppConfDAO\n");
    }
}
