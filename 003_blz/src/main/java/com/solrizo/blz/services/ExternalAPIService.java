/*
 * Turns stored MongoDB documents into JSON for callers and drops the database's _id field from
 * each object, so _id never appears in the answer. AppService passes its DAO results through these
 * helpers.
 */
package com.solrizo.blz.services;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;

import org.bson.Document;

import play.libs.Json;

public class ExternalAPIService {
    protected JsonNode convertDBObjectToUserObject(Document document){
        // deepCopy gives an ObjectNode that can be edited; removing _id does nothing when the key
        // is absent.
        ObjectNode json = Json.toJson(document).deepCopy();
        json.remove("_id");
        return json;
    }

    protected JsonNode convertDBObjectToUserObject(List<Document> documentList){
        JsonNode json = Json.toJson(documentList);
        ArrayNode array = Json.newArray();
        // Each element is copied as an object, so the array keeps the list's length and order,
        // with _id removed from every entry.
        for(JsonNode node: json) {
            ObjectNode object = node.deepCopy();
            object.remove("_id");
            array.add(object);
        }
        return array;
    }



}
