package com.solrizo.blz.services.nirmaana;

import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.dto.ActivityDTO;

import org.bson.Document;

/**
 * Play's JSON in the form the Mongo code works on.
 */
public final class JsonUtil {

    private JsonUtil() {
    }

    /**
     * the JSON object as a document (its arrays as lists, its objects as documents); its start and
     * end in the activity log's text (dd/MM/yyyy hh:mm:ss a) as date-times, as ActivityDAO reads them
     */
    public static Document getObjectFromPlay(JsonNode node) {
        Document document = Document.parse(node.toString());
        for (String field : new String[] {"startDate", "endDate"}) {
            if (document.get(field) instanceof String && document.getString(field).matches("\\d{2}/\\d{2}/\\d{4} \\d{2}:\\d{2}:\\d{2} [AP]M")) {
                document.put(field, ActivityDTO.LOG_DATE_TIME.parseDateTime(document.getString(field)));
            }
        }
        return document;
    }
}
