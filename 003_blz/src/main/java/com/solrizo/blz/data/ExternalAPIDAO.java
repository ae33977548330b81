package com.solrizo.blz.data;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;
import com.mongodb.DBRef;
import com.mongodb.client.AggregateIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;
import org.bson.Document;
import org.bson.types.ObjectId;
import play.Logger;

/**
 * Base DAO for the Mongo-backed classes. db is static, so every subclass shares the database
 * handle from the most recently constructed instance.
 */
public class ExternalAPIDAO {

    protected static MongoDatabase db;

    /** the database of the DAOs that read it under this name; the same as db */
    protected MongoDatabase mongoDatabase;

    protected final Logger.ALogger LOGGER = Logger.of(getClass());

    public final static String CLIENT_ID_FIELD = "id";

    public ExternalAPIDAO(Mongo mongo) {
        if (mongo != null) {
            this.db = mongo.getDatabase();
        }
        this.mongoDatabase = db;
    }

    //returns the doc, or an error document when it is null
    protected Document prepareResult(Document doc) {
        if (doc == null) {
            return prepareErrorDocument("No results found", "NoResults");
        }
        return doc;
    }

    /**
     * Returns an error object in the API format
     *
     * @param t Error whose message is used
     * @param code Error code
     */
    protected Document prepareErrorDocument(Throwable t, String code) {
        return prepareErrorDocument(t.getMessage(), code);
    }

    protected Document prepareErrorDocument(String msg, String code) {
        Document error = new Document();
        Document errorDetails = new  Document();
        errorDetails.append("msg", msg);
        // The stored code is the code argument.
        errorDetails.append("code", code);
        error.append("err", errorDetails);
        error.append("code", "error");
        Logger.error(error.toJson());
        return error;
    }

    /**
     * Replaces _id field with id, inside id{} object.
     */
    protected Document dbIdToUserID(Document document) {
        Document id = new Document();
        id.append("id", document.getObjectId("_id").toHexString());
        document.append("id", id);
        document.remove("_id");
        return document;
    }

    /**
     * Extract id from the given id node.
     *
     * @param id Object Node containing the id for the mongo DB
     */
    protected Document userIdToDBid(JsonNode id) {
        Document doc = new Document();
        if (id == null) {
            Logger.error("null id found");
            return null;
        }
        // A non-textual node gives a null textValue, and the ObjectId constructor rejects it.
        doc.append(CLIENT_ID_FIELD, new ObjectId(id.textValue()));
        return doc;
    }

    protected Document userIdToDBid(String id) {
        Document doc = new Document();
        if (id == null) {
            Logger.error("null id found");
            return null;
        }
        Logger.debug("userIdToDBid : " + id);
        doc.append(CLIENT_ID_FIELD, new ObjectId(id));
        return doc;
    }

    /**
     * Write a DBref as a ref object
     */
    protected Document dbRefToUserRef(DBRef ref) {
        Document doc = new Document();
        doc.append("id", ((ObjectId) ref.getId()).toHexString());
        doc.append("collectionName", ref.getCollectionName());
        return doc;
    }

    /**
     * Returns {id: ObjectId} when valid, or an error document when not, so callers must check for
     * the "err" key.
     */
    protected Document isValidDBId(String userId) {
        try {
            ObjectId objId = new ObjectId(userId);
            return userIdToDBid(objId.toString());
        } catch (Exception e) {
            return prepareErrorDocument(e, "InvalidId");
        }
    }

    /** each field (at an even place) equal to the value after it; the null values left out */
    protected static Document fieldsEqual(Object... fieldsAndValues) {
        Document filter = new Document();
        for (int i = 0; i < fieldsAndValues.length; i += 2)
            if (fieldsAndValues[i + 1] != null)
                filter.append((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
        return filter;
    }

    /** the collection of the shared database under this name */
    protected MongoCollection<Document> getCollection(String collectionName) {
        return db.getCollection(collectionName);
    }

    public ArrayList<Document> execAggregate(String collectionName, List<Document> aggregation) {
        ArrayList<Document> result = new ArrayList();
        MongoCollection<Document> col = db.getCollection(collectionName);
        AggregateIterable<Document> out = col.aggregate(aggregation);

        // prepareResult never sees null here, so every element is a real result document.
        for (Document doc : out.useCursor(true)) {
            result.add(prepareResult(doc));
        }
        return result;
    }

    public ArrayList<Document> execFind(String collectionName, Document query, Document projection) {
        ArrayList<Document> result = new ArrayList();
        MongoCollection<Document> col = db.getCollection(collectionName);
        MongoCursor<Document> out = col.find(query).projection(projection).iterator();

        while (out.hasNext()) {
            result.add(prepareResult(out.next()));
        }
        return result;
    }

}
