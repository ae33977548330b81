/*
 * Constant field names used as keys in query documents.
 */
package com.solrizo.blz.services.dashboard;

public interface BasicQueryParam {
    String BASIC_ID = "_id";
    String BASIC_DATE = "date";
}
