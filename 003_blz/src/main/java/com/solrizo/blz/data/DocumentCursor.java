package com.solrizo.blz.data;

import java.util.Iterator;

import org.bson.Document;

/**
 * The documents a DAO query found, read one by one.
 */
public class DocumentCursor {

    private final Iterator<Document> documents;

    public DocumentCursor(Iterator<Document> documents) {
        this.documents = documents;
    }

    public boolean hasNext() {
        return documents.hasNext();
    }

    public Document next() {
        return documents.next();
    }
}
