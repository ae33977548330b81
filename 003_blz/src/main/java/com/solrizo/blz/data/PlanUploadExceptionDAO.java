package com.solrizo.blz.data;

import com.google.inject.Singleton;
import com.mongodb.client.MongoCollection;

import javax.inject.Inject;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.bson.Document;
import org.bson.codecs.pojo.annotations.BsonId;
import org.bson.types.ObjectId;

/**
 * This uses the Guice Singleton annotation, while the other DAOs here use javax.inject.Singleton.
 */
@Singleton
public class PlanUploadExceptionDAO extends ExternalAPIDAO {
    /**
     * This is a typed collection, so records are read and written as PlanUploadExceptionDocument
     * objects rather than raw Documents.
     */
    private MongoCollection<PlanUploadExceptionDocument> collection;

    @Inject
    public PlanUploadExceptionDAO(Mongo mongo) {
        super(null);
        if (true)
            throw new Error(
                    "Unresolved compilation problems: \n\tThe import com.mongodb cannot be resolved\n\tThe import lombok cannot be resolved\n\tThe import lombok cannot be resolved\n\tThe import lombok cannot be resolved\n\tThe import org.bson cannot be resolved\n\tThe import org.bson cannot be resolved\n\tThe import org.bson cannot be resolved\n\tMongoCollection cannot be resolved to a type\n\tMongoCollection cannot be resolved to a type\n\tMongoDatabase cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tMongoCollection cannot be resolved to a type\n\tData cannot be resolved to a type\n\tNoArgsConstructor cannot be resolved to a type\n\tAllArgsConstructor cannot be resolved to a type\n\tBsonId cannot be resolved to a type\n\tObjectId cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n");
    }

    /**
     * Lombok generates getters, setters, equals, hashCode and both constructors. The no-argument
     * constructor allows instances to be created without arguments, for example when records are
     * decoded from the collection.
     */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class PlanUploadExceptionDocument {

        @BsonId
        private ObjectId id;
        // Filters
        String tenant;
        String factory;
        String planName;
        // Plan and Excel row being processed
        Document excelRow;
        Document existingPlan;
        // Exception message & occurred timestamp <long>
        String stackTrace;
        Long createdAt;

    }

    /**
     * tenant, factory and planName are the filter fields of the record. The stack trace is stored
     * as text.
     */
    public void recordPlanUploadException(String tenant, String factory, String planName, Document excelRow,
                                          Document existingPlan, String stackTrace) {
        throw new Error(
                "Unresolved compilation problems: \n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tMongoCollection cannot be resolved to a type\n");
    }
}
