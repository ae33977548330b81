package com.solrizo.blz.services.nirmaana;

import java.util.Objects;

import org.bson.Document;

/**
 * Compares plan rows with the system's remark tags left out, since a merge records those itself.
 */
public final class UtilsRemarkTagSripper {

    private UtilsRemarkTagSripper() {
    }

    /** whether the new row changes the field: never for a remark tag, else when the values differ */
    public static boolean isModified(Document newRow, Document oldRow, String field) {
        return !field.contains(BLZConstants.ATTR_SYSTEM_REMARKS_TAG) && !Objects.equals(newRow.get(field), oldRow.get(field));
    }
}
