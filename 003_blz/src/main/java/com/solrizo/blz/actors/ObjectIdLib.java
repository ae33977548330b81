package com.solrizo.blz.actors;

import org.bson.types.ObjectId;

/**
 * Ids for the records the actors write.
 */
public final class ObjectIdLib {

    private ObjectIdLib() {
    }

    /** a new ObjectId, as its hex text */
    public static String getObjectId() {
        return new ObjectId().toHexString();
    }
}
