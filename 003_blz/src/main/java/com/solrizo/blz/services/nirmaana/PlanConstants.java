package com.solrizo.blz.services.nirmaana;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

import org.bson.Document;

/**
 * The plan data of the operation app's kanban dashboards, which OperationAppService's
 * getAllDashboardData and getProgressData read and no route reaches: not written, its members
 * refuse.
 */
public class PlanConstants {

    private static final PlanConstants INSTANCE = new PlanConstants();

    public static PlanConstants getInstance() {
        return INSTANCE;
    }

    public ArrayNode readPlanData(JsonNode filter) {
        throw new UnsupportedOperationException();
    }

    public Document getMatchingPlan(JsonNode filter) {
        throw new UnsupportedOperationException();
    }
}
