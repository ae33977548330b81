/*
 * The cut table of the dashboards: the cutting records of a job (the collection cutting_data:
 * job_id, worksheet_number_end2end_id, number_of_bundles, max_pieces, cutting_duration, ...; the
 * counters as numbers or numeric text), a page at a time, with the job's totals.
 */
package com.solrizo.blz.data.dashboard;

import com.google.inject.Singleton;
import com.solrizo.blz.data.AppConstants;
import com.solrizo.blz.data.Mongo;
import com.solrizo.blz.services.nirmaana.CalendarService;

import org.bson.Document;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

@Singleton
public class CutTableDAO extends DashBoardDAO {

    @Inject
    public CutTableDAO(Mongo mongo, CalendarService calendarService) {
        super(mongo, calendarService);
    }

    /**
     * A widget's page of a job's cut table after an event: the page (its number as text, from 1;
     * the first for none) of pageSize rows (all rows for none), in the order they were stored,
     * with the job's totals: rows, bundles (number_of_bundles) and pieces (max_pieces), and the
     * number of pages.
     */
    public Document getEventUpdate(String eventId, String jobId, String widgetId, String page, Double pageSize) {
        List<Document> rows = getCollection(AppConstants.CUTTING_COLLECTION_RESOURCE_DATABASE).find(new Document("job_id", jobId))
                .sort(new Document("_id", 1)).into(new ArrayList<>());
        double bundles = 0, pieces = 0;
        for (Document row : rows) {
            bundles += number(row.get("number_of_bundles"));
            pieces += number(row.get("max_pieces"));
        }
        int size = pageSize == null || pageSize < 1 ? Math.max(rows.size(), 1) : pageSize.intValue();
        int number = page != null && page.matches("\\d+") && Integer.parseInt(page) > 0 ? Integer.parseInt(page) : 1;
        int from = Math.min((number - 1) * size, rows.size());
        return new Document("event_id", eventId).append("jobId", jobId).append("widgetId", widgetId).append("page", number)
                .append("pageSize", size).append("pages", (rows.size() + size - 1) / size).append("total", rows.size())
                .append("bundles", bundles).append("pieces", pieces).append("rows", rows.subList(from, Math.min(from + size, rows.size())));
    }

    private static double number(Object value) {
        if (value instanceof Number)
            return ((Number) value).doubleValue();
        try {
            return value == null ? 0 : Double.parseDouble(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
