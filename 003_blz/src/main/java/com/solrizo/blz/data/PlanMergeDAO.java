package com.solrizo.blz.data;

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
        planRows().deleteMany(new Document("appId", appId).append("orgId", orgId).append("id", id));
    }

    // Taking merged rows off the plan and truncating the change history belong to the plan merge
    // (P9), which is not written yet: these refuse until it is.
    public void bulkUpdatePlanPull(ArrayList<Document> rows, String appId, String orgId) {
        throw new UnsupportedOperationException();
    }

    public Object truncateChangeHistory() {
        throw new UnsupportedOperationException();
    }

    private MongoCollection<Document> planRows() {
        return db.getCollection(BlzWorkFlowDB.CORE_DB_COLLECTION_PLAN);
    }
}
