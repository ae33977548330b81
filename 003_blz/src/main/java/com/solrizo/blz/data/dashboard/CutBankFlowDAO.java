/*
 * The cut bank flow of the dashboards: the cut pieces of a job that enter the cut bank (IN) and
 * leave it for sewing (OUT), one document a movement in the collection cut_bank_flow: job_id,
 * planId, customerName, planName, type (IN or OUT), qty and the fields a widget breaks the bank
 * down by (colour, size, ...).
 */
package com.solrizo.blz.data.dashboard;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.inject.Singleton;
import com.solrizo.blz.data.Mongo;
import com.solrizo.blz.services.nirmaana.CalendarService;

import org.bson.Document;

import play.libs.Json;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

@Singleton
public class CutBankFlowDAO extends DashBoardDAO {

    static final String COLLECTION = "cut_bank_flow";

    @Inject
    public CutBankFlowDAO(Mongo mongo, CalendarService calendarService) {
        super(mongo, calendarService);
    }

    /**
     * Deletes a dashboard plan: the documents of the plan (planId, and customerName and planName
     * when given) from each named collection. Answers the plan id and, by collection, how many
     * documents went.
     */
    public JsonNode deletePlan(String planID, String collectionName, String collectionName1, String customerName, String planName) {
        Document plan = new Document("planId", planID);
        if (customerName != null && !customerName.isEmpty())
            plan.append("customerName", customerName);
        if (planName != null && !planName.isEmpty())
            plan.append("planName", planName);
        ObjectNode deleted = Json.newObject();
        for (String collection : new String[] { collectionName, collectionName1 }) {
            if (collection != null && !collection.isEmpty())
                deleted.put(collection, getCollection(collection).deleteMany(plan).getDeletedCount());
        }
        ObjectNode result = Json.newObject().put("planID", planID);
        result.set("deleted", deleted);
        return result;
    }

    /**
     * A widget's view of a job's cut bank after an event: the pieces that came in, went out and
     * are left (balance), the level (balance in percent of what came in) and, with a percentage,
     * low: the level is under it. scheme names the field that the bank is broken down by
     * (groups, each with the same figures); filters, a JSON object of further field values that
     * the movements must have ("" for none).
     */
    public Document getEventUpdate(String eventId, String jobId, String widgetId, Double percentage, String scheme, String filters) {
        Document match = filters == null || filters.trim().isEmpty() ? new Document() : Document.parse(filters);
        match.append("job_id", jobId);
        Document total = new Document();
        Map<Object, Document> groups = new LinkedHashMap<>();
        boolean byScheme = scheme != null && !scheme.isEmpty();
        for (Document movement : getCollection(COLLECTION).find(match)) {
            double qty = SewingFlowDAO.number(movement.get("qty"));
            String way = "OUT".equals(movement.getString("type")) ? "out" : "in";
            add(total, way, qty);
            if (byScheme)
                add(groups.computeIfAbsent(movement.get(scheme), value -> new Document(scheme, value)), way, qty);
        }
        List<Document> breakdown = new ArrayList<>();
        for (Document group : groups.values())
            breakdown.add(level(group, percentage));
        return level(total, percentage).append("event_id", eventId).append("jobId", jobId).append("widgetId", widgetId)
                .append("scheme", scheme).append("percentage", percentage).append("groups", breakdown);
    }

    private static void add(Document figures, String way, double qty) {
        figures.put(way, figures.get(way, 0d) + qty);
    }

    private static Document level(Document figures, Double percentage) {
        double in = figures.get("in", 0d), out = figures.get("out", 0d);
        double level = in == 0 ? 0 : Math.round((in - out) * 10000 / in) / 100d;
        return figures.append("in", in).append("out", out).append("balance", in - out).append("level", level)
                .append("low", percentage == null ? null : level < percentage);
    }
}
