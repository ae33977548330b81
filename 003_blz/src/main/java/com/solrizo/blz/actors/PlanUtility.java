package com.solrizo.blz.actors;

import org.bson.Document;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * The root node of a plan row: the node the row hangs from (its "rootNode", with the plan's
 * jobFunctionHierarchy), else the row itself.
 */
public final class PlanUtility {

    private PlanUtility() {
    }

    public static Document findRootNodeInPlanRow(Document planRow) {
        if (planRow == null) {
            return null;
        }
        return planRow.get("rootNode") instanceof Document ? planRow.get("rootNode", Document.class) : planRow;
    }

    /** the same of the first plan row of the list; null for an empty list */
    public static JSONObject findRootNodeInPlanRow(JSONArray planRows) {
        if (planRows == null || planRows.isEmpty()) {
            return null;
        }
        JSONObject planRow = (JSONObject) planRows.get(0);
        return planRow.get("rootNode") instanceof JSONObject ? (JSONObject) planRow.get("rootNode") : planRow;
    }
}
