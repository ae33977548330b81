package com.solrizo.blz.data;

import java.util.Map;

import org.bson.Document;

/**
 * A QC data document that reads as its JSON, so a list of them reads as a JSON array.
 */
public class QCDataDocument extends Document {

    public QCDataDocument(Map<String, Object> fields) {
        super(fields);
    }

    @Override
    public String toString() {
        return toJson();
    }
}
