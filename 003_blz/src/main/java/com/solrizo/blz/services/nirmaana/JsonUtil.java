package com.solrizo.blz.services.nirmaana;

import com.fasterxml.jackson.databind.JsonNode;

import org.bson.Document;

/**
 * Play's JSON in the form the Mongo code works on.
 */
public final class JsonUtil {

    private JsonUtil() {
    }

    /** the JSON object as a document (its arrays as lists, its objects as documents) */
    public static Document getObjectFromPlay(JsonNode node) {
        return Document.parse(node.toString());
    }
}
