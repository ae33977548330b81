package com.solrizo.blz.data;

import javax.inject.Inject;
import javax.inject.Singleton;

import java.util.Date;

import org.bson.Document;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

@Singleton
public class PlanHistoryDAO extends ExternalAPIDAO {

    /**
     * The Mongo handle is supplied by injection and passed to ExternalAPIDAO.
     */
    @Inject
    public PlanHistoryDAO(Mongo mongo) {
        super(mongo);
    }

    public void insertPlanRowHistory(JSONObject rowObj) {
        // a plan row as it was, with the time it was kept
        db.getCollection(BlzWorkFlowDB.CORE_DB_COLLECTION_PLAN_HISTORY)
                .insertOne(Document.parse(rowObj.toJSONString()).append("historyCreatedAt", new Date()));
    }

    /** a merged plan row with the changes the merge made to it, at the time of the merge */
    public void pushNewChange(Object planRow, JSONArray changes, Date changedAt) {
        db.getCollection(BlzWorkFlowDB.CORE_DB_COLLECTION_PLAN_HISTORY)
                .insertOne(new Document("planRow", planRow).append("changes", changes).append("historyCreatedAt", changedAt));
    }
}
