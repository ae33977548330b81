package com.solrizo.blz.data;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;

import javax.inject.Inject;
import javax.inject.Singleton;

import java.util.List;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.UpdateManyModel;
import com.mongodb.client.model.UpdateOptions;
import org.bson.Document;

/**
 * This is a single injected instance that is shared by every caller.
 */
@Singleton
public class PlanMergeDAO extends ExternalAPIDAO{

    @Inject
    public PlanMergeDAO(Mongo mongo) {
        super(mongo);
    }

    /**
     * Rows are selected by plan date together with tenant, factory, plan name, style number and
     * sample type.
     */
    public ArrayList<Document> getPlanRowsByPlanDate(Date date,String tenant,String factory,String planName, String styleNo,String sampleType){
        // plan rows as PlanDAO keeps them: key (tenant), resourceKey (factory) and plan
        return planRows().find(new Document("planDate", date).append("key", tenant).append("resourceKey", factory)
                .append("plan", planName).append("styleId", styleNo).append("sampleType", sampleType)).into(new ArrayList<>());
    }

    /**
     * Same filters as getPlanRowsByPlanDate, but with no sample type, so it can match rows of
     * every sample type for the style.
     */
    public ArrayList<Document> getPlanRowsByPlanDates(Date date,String tenant,String factory,String planName,String styleNo){
        return planRows().find(new Document("planDate", date).append("key", tenant).append("resourceKey", factory)
                .append("plan", planName).append("styleId", styleNo)).into(new ArrayList<>());
    }


    /**
     * Takes a batch of plan row documents to replace. An empty list supplies no rows.
     */
    public void replacePlanRow(ArrayList<Document> rows){
        // each row's fields are written over the stored row with its _id, which is added if gone
        List<UpdateManyModel<Document>> writes = new ArrayList<>();
        for (Document row : rows) {
            Document fields = new Document(row);
            fields.remove("_id");
            writes.add(new UpdateManyModel<>(new Document("_id", row.get("_id")), new Document("$set", fields), new UpdateOptions().upsert(true)));
        }
        if (!writes.isEmpty())
            planRows().bulkWrite(writes);
    }

    /** deletes the plan rows with this id of an app and organisation */
    public void deleteExistingRowsById(String appId, String orgId, String id) {
        planRows().deleteMany(new Document("key", appId).append("resourceKey", orgId).append("id", id));
    }

    /**
     * Takes the merged rows off the plan of the app and organisation: each row (by its _id, else
     * by its job card and sequence) stops being active, with the time it was taken off.
     */
    public void bulkUpdatePlanPull(ArrayList<Document> rows, String appId, String orgId) {
        List<UpdateManyModel<Document>> writes = new ArrayList<>();
        for (Document row : rows) {
            Document filter = row.containsKey("_id") ? new Document("_id", row.get("_id"))
                    : new Document("key", appId).append("resourceKey", orgId).append("jobCardId", row.get("jobCardId")).append("sequenceId", row.get("sequenceId"));
            writes.add(new UpdateManyModel<>(filter, new Document("$set", new Document("active", false).append("pulledAt", new Date()))));
        }
        if (!writes.isEmpty())
            planRows().bulkWrite(writes);
    }

    /**
     * Drops the plan change history older than HISTORY_DAYS days; answers how many entries went.
     */
    public Object truncateChangeHistory() {
        Date oldest = Date.from(Instant.now().minus(HISTORY_DAYS, ChronoUnit.DAYS));
        return db.getCollection(BlzWorkFlowDB.CORE_DB_COLLECTION_PLAN_HISTORY).deleteMany(new Document("historyCreatedAt", new Document("$lt", oldest)))
                .getDeletedCount();
    }

    /** the days of plan change history that a merge keeps */
    static final int HISTORY_DAYS = 30;

    private MongoCollection<Document> planRows() {
        return db.getCollection(BlzWorkFlowDB.CORE_DB_COLLECTION_PLAN);
    }
}
