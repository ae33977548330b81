/*
 * Reads blzzstyle entries by ObjectId, creates them with an _id taken from their style_id, and
 * merges JSON field changes into a stored ztyle before writing them to jlzbom. Ids travel as hex
 * strings and become ObjectIds through the base class's userIdToDBid.
 */
package com.solrizo.blz.data;

import static com.mongodb.client.model.Filters.and;
import static com.mongodb.client.model.Filters.eq;
import static com.mongodb.client.model.Projections.fields;
import static com.mongodb.client.model.Projections.include;

import java.util.Iterator;

import javax.inject.Inject;
import javax.inject.Singleton;

import com.fasterxml.jackson.databind.JsonNode;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.result.UpdateResult;
import org.bson.Document;
import org.bson.types.ObjectId;

@Singleton
public class CoreBlzDAO extends ExternalAPIDAO {

    @Inject
    public CoreBlzDAO(Mongo mongo) {
        super(mongo);
    }
    
    public Document findZtyleById(String id) {
        Document result;
        // A null or empty id skips the query and yields {ztyleId: null}. Any other text that is
        // not a valid ObjectId makes the ObjectId constructor throw.
        if (id != null && !"".equals(id)) {
            ObjectId objId = new ObjectId(id);
            result = findZtyleById(objId);
        } else {
            result = new Document();
            result.append("ztyleId", null);
        }
        return result;
    }
    
    //return ztyle part json of the given id
    public Document findZtyleById(ObjectId id) {
        MongoCollection<Document> col = db.getCollection("blzzstyle");  
        // The projection keeps _id alongside ztyleId and ztyle, and the result is null when no
        // document has the id.
        return col.find(eq("_id", id)).projection(fields(include("ztyleId", "ztyle"))).first();
    }
    
    public Document createNewZtyle(Document doc) {
        // The style_id becomes the _id, so inserting a second entry with the same style_id fails
        // as a duplicate key.
        ObjectId id = this.userIdToDBid(doc.getString("style_id")).getObjectId("id");
        doc.append("_id", id);
        MongoCollection<Document> col = db.getCollection("blzzstyle");
        col.insertOne(doc);
        return this.findZtyleById(id);
    }
    
    public Document updateZtyle(String id, JsonNode node) {
        ObjectId objId = new ObjectId(id);
        Document doc = this.findZtyleById(objId);
        Document ztyle = (Document)doc.get("ztyle");
        Document setObj = new Document();
        for (Iterator<String> it = node.fieldNames(); it.hasNext();) {
            String key = it.next();
            System.out.println("key: " + key);
            // Object values are stored as their JSON text, and other nodes as their text form.
            String value = node.get(key).isObject() ? node.get(key).toString() : node.get(key).asText();
            System.out.println("value: " + value);
            if ("id".equals(key)) {
                ObjectId tmpId = this.userIdToDBid(value).getObjectId("id");
                setObj.append("ztyleId", tmpId.toHexString());
            } else {
                // Each key is merged into the fetched ztyle, so the whole sub-document, with its
                // old fields kept, is set again.
                setObj.append("ztyle", ztyle.append(key, value));
            }
        }
        System.out.println("setObj: " + setObj.toJson());
        MongoCollection<Document> col = db.getCollection("jlzbom");  
        // The filter compares vszYzygeId with the id string, not the ObjectId, and the caller gets
        // the UpdateResult under "id".
        UpdateResult resObj = col.updateMany(and(eq("vszYzygeId", id)),  new Document("$set", setObj));
        return new Document("id", resObj);
    }

}
