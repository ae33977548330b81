package com.solrizo.blz.data;

import com.solrizo.blz.data.event.EventDAO;
import com.solrizo.blz.dtos.oss.OSSDTOs;
import com.solrizo.blz.models.AuthorizedJobET;
import com.solrizo.blz.models.Plan;
import com.solrizo.blz.models.PlanTaskProfile;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.mongodb.client.model.Filters.and;
import static com.mongodb.client.model.Filters.eq;
import static com.mongodb.client.model.Filters.exists;
import static com.mongodb.client.model.Filters.in;
import static com.mongodb.client.model.Filters.ne;
import static com.mongodb.client.model.Filters.nin;
import static com.mongodb.client.model.Filters.or;
import static com.mongodb.client.model.Sorts.ascending;
import static com.mongodb.client.model.Sorts.descending;
import static com.mongodb.client.model.Updates.addEachToSet;
import static com.mongodb.client.model.Updates.addToSet;
import static com.mongodb.client.model.Updates.combine;
import static com.mongodb.client.model.Updates.inc;
import static com.mongodb.client.model.Updates.pull;
import static com.mongodb.client.model.Updates.pullAll;
import static com.mongodb.client.model.Updates.set;
import static com.mongodb.client.model.Updates.unset;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.bson.types.ObjectId;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import com.fasterxml.jackson.databind.JsonNode;
import com.mongodb.bulk.BulkWriteUpsert;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.InsertOneModel;
import com.mongodb.client.model.ReplaceOneModel;
import com.mongodb.client.model.ReplaceOptions;
import com.mongodb.client.model.UpdateOneModel;
import com.mongodb.client.model.UpdateOptions;
import com.mongodb.client.model.WriteModel;
import com.mongodb.client.result.UpdateResult;

/**
 * Marked as a JSR-330 singleton, so an injector that honours the annotation shares one instance
 * among all callers. Any state added to this class is then shared across requests.
 *
 * The "plan" collection holds the plans (typed as Plan: tenantId, factoryId, taskProfile, ...)
 * and their rows, read as Documents. A plan row has: key (the tenant), plan (the plan's id),
 * resourceKey (the factory), planType (ActPlan, AbstractPlan, ...), status, planDate, category,
 * the plan group (planGroupGuid, planGroupName, planGroupType, combinationKey, buildQty), qty,
 * the task profile (styleId, seasonId, sampleType), jobCardId, and the job-function lists. The
 * rows of a job are those of a plan: a jobcardId or jobId argument is the plan's id (or one row's
 * id) and a jobcardType the plan type. Other arguments name the field they match; a null one
 * matches every row.
 */
@Singleton
public class PlanDAO extends ExternalAPIDAO {

    // fields of the plan rows
    private static final String ID = "_id", KEY = "key", PLAN = "plan", PLAN_TYPE = "planType", RESOURCE = "resourceKey",
            STATUS = "status", PLAN_DATE = "planDate", CATEGORY = "category", STYLE = "styleId", SEASON = "seasonId",
            SAMPLE_TYPE = "sampleType", JOB_CARD = BlzWorkFlowDB.DB_PLAN_PROJ_JOBCARD_ID, GROUP_GUID = "planGroupGuid",
            GROUP_NAME = "planGroupName", UPCOMING = "upcommingFunctions", TODO = "todoJobFunctions",
            ADVANCE = "advanceJobFunctions", DELAY = "delayFunctions", COMPLETED = "completedJobFunctions",
            EMB_CPD_STATUS = "embCpdStatus", WORKFLOW_END = "workflow_end", REPLANNED = "Replanned";
    private static final List<String> JOB_FUNCTION_LISTS = Arrays.asList(UPCOMING, TODO, ADVANCE, DELAY, COMPLETED);
    /** statuses of the rows that a drop or added quantity leaves alone */
    private static final List<String> CLOSED = Arrays.asList("Cancelled", "Canceled", "Completed", "None", "Retired", "Dropped");

    private MongoCollection<Plan> collection;


    @Inject
    public PlanDAO(Mongo mongo) {
        super(mongo);
        collection = db.getCollection(BlzWorkFlowDB.CORE_DB_COLLECTION_PLAN, Plan.class);
    }

    /**
     * Implements Comparable, so instances can be sorted or kept in sorted collections. Any change
     * to compareTo changes that ordering for every caller that sorts descriptors.
     */
    public static class TimeFieldDescriptor implements Comparable<TimeFieldDescriptor> {

        /**
         * The three fields are public and not final, so any holder of a descriptor can change them
         * after construction. That includes descriptors held as map values in
         * getPlansByFactoryAndDateRanges.
         */
        public String field;
        public ZonedDateTime  value;
        /**
         * Kept separate from value, so the same ZonedDateTime can be matched against a field
         * stored either as a Mongo date or in another form.
         */
        public boolean dateFieldInMongo;

        public TimeFieldDescriptor(String field, ZonedDateTime value, boolean dateFieldInMongo){
            this.field = field;
            this.value = value;
            this.dateFieldInMongo = dateFieldInMongo;
        }

        /**
         * The operator is supplied by the caller as a function of field name and value. This lets
         * one descriptor build any comparison filter without this class choosing the operator.
         */
        private Bson filter(BiFunction<String, Object, Bson> operatorAndValues) {
            return operatorAndValues.apply(field, dateFieldInMongo ? Date.from(value.toInstant()) : dtToDateOnlyString(value));
        }

        @Override
        public int compareTo(TimeFieldDescriptor o) {
            int byValue = value.compareTo(o.value);
            return byValue != 0 ? byValue : field.compareTo(o.field);
        }
    }

    public void updateTablePlan(ArrayList<Document> planItems){
        // each item replaces the stored row with its _id, or is added when there is none
        List<WriteModel<Document>> writes = new ArrayList<>();
        for (Document item : planItems)
            writes.add(item.containsKey(ID) ? new ReplaceOneModel<>(eq(ID, item.get(ID)), item, new ReplaceOptions().upsert(true)) : new InsertOneModel<>(item));
        if (!writes.isEmpty())
            rows().bulkWrite(writes);
    }

    /** adds the rows of a table read as plan rows (the cut loading plan's dockets) */
    public void insertTableData(ArrayList<Document> rows) {
        if (!rows.isEmpty())
            rows().insertMany(rows);
    }

    public ArrayList<Document> insertPlanItem(ArrayList<Document> planItems){
        // an item already stored with the same fields is kept as it is; the new ones are returned
        List<WriteModel<Document>> writes = new ArrayList<>();
        for (Document item : planItems)
            writes.add(new UpdateOneModel<>(item, new Document("$setOnInsert", new Document("createdAt", new Date())), new UpdateOptions().upsert(true)));
        if (writes.isEmpty())
            return new ArrayList<>();
        return getPlanItems(rows().bulkWrite(writes).getUpserts());
    }

    private ArrayList<Document> getPlanItems(List<BulkWriteUpsert> list) {
        List<Object> ids = new ArrayList<>();
        for (BulkWriteUpsert upsert : list)
            ids.add(upsert.getId().asObjectId().getValue());
        return rows().find(in(ID, ids)).into(new ArrayList<>());
    }

    public void updateNewPlanItemsWithInitData(ArrayList<Document> planItems){
        // new rows start with empty job-function lists
        List<Object> ids = new ArrayList<>();
        planItems.forEach(item -> ids.add(item.get(ID)));
        Document lists = new Document();
        for (String list : JOB_FUNCTION_LISTS)
            lists.append(list, new ArrayList<>());
        rows().updateMany(in(ID, ids), new Document("$set", lists));
    }

    public void updatePropertiesAndDocument(Document setOnInsert, Document properties,Optional<String> setUpdatedTime) {
        // the row that setOnInsert describes, created when missing, takes the properties
        rows().updateOne(setOnInsert, new Document("$set", getPropertiesToBeUpdated(properties, setUpdatedTime)), new UpdateOptions().upsert(true));
    }

    public void updateSCDPlanProperties(ObjectId id, Document properties, Optional<String> setUpdatedTime) {
        rows().updateOne(eq(ID, id), new Document("$set", getPropertiesToBeUpdated(properties, setUpdatedTime)));
    }

    Document getPropertiesToBeUpdated(Document document,Optional<String> setUpdatedTime) {
        // the properties, and the update time under the field named when one is
        Document properties = new Document(document);
        properties.remove(ID);
        setUpdatedTime.ifPresent(field -> properties.append(field, new Date()));
        return properties;
    }

    public void addFuncToUpcommingFuncArray(List<Document> plans,String userId){
        List<Object> ids = new ArrayList<>();
        plans.forEach(plan -> ids.add(plan.get(ID)));
        rows().updateMany(in(ID, ids), addToSet(UPCOMING, userId));
    }

    public void addToReadyFromAdvanceArray(JSONArray nextHopes, String jobId){
        // the next job functions move from the advance list to the to-do list
        rows().updateMany(jobFilter(jobId), combine(pullAll(ADVANCE, nextHopes), addEachToSet(TODO, nextHopes)));
    }

    public void addToAdvanceFromReadyArray(JSONArray nextHopes,String jobId){
        rows().updateMany(jobFilter(jobId), combine(pullAll(TODO, nextHopes), addEachToSet(ADVANCE, nextHopes)));
    }

    public void removeFuncFromUpcomingFuncArray(String jobId,String userId,boolean isUpdate){
        // without a function every upcoming one is cleared; an update makes the function a to-do
        Bson remove = userId == null ? set(UPCOMING, new ArrayList<>()) : pull(UPCOMING, userId);
        rows().updateMany(jobFilter(jobId), isUpdate && userId != null ? combine(remove, addToSet(TODO, userId)) : remove);
    }

    public void addFuncToDelayFuncArray(JSONArray delayedFuncs,String jobId){
        rows().updateMany(jobFilter(jobId), addEachToSet(DELAY, delayedFuncs));
    }


    public void addOrRemoveDropTag(ArrayList<Document> docList, boolean isRemove, String tag, String userId){
        List<Object> ids = new ArrayList<>();
        docList.forEach(doc -> ids.add(doc.get(ID)));
        rows().updateMany(in(ID, ids), combine(isRemove ? pull("dropTags", tag) : addToSet("dropTags", tag), set("dropTaggedBy", userId)));
    }


    public Object insertPlanRow(Document document) {
        rows().insertOne(document);
        return document.get(ID);
    }

    /**
     * The four getPlanRowsByQuery overloads go from a single key, to a key and value, to a full
     * query document, to a query with projections. Callers choose by how much of the filter they
     * build themselves.
     */
    public ArrayList<Document> getPlanRowsByQuery(String key) {
        return getPlanRowsByQuery(new Document(KEY, key));
    }
    public ArrayList<Document> getPlanRowsByQuery(String key, String value) {
        // a JSON query, with the work station it was built for, or a field and its value
        return getPlanRowsByQuery(key.trim().startsWith("{") ? Document.parse(key) : new Document(key, value));
    }
    public ArrayList<Document> getPlanRowsByQuery(Document query) {
        return rows().find(query).into(new ArrayList<>());
    }

    public ArrayList<Document> getPlanRowsByQuery(Document query, Document projections) {
        return rows().find(query).projection(projections).into(new ArrayList<>());
    }

    public boolean checkJobcardMatchWithPlan(String styleID, String seasonID, String planKey,
            String jobcardType, String jobcard_id) {
        return rows().countDocuments(fieldsEqual(STYLE, styleID, SEASON, seasonID, PLAN, planKey, PLAN_TYPE, jobcardType, JOB_CARD, jobcard_id)) > 0;
    }

    public boolean insertJobCardIdtoPlanRow(String styleID, String seasonID, String planKey,
            String jobcardType, String jobcard_id, String pp_month) {
        return rows().updateMany(fieldsEqual(STYLE, styleID, SEASON, seasonID, PLAN, planKey, PLAN_TYPE, jobcardType),
                combine(set(JOB_CARD, jobcard_id), set("ppMonth", pp_month))).getModifiedCount() > 0;
    }

    public ArrayList<Document> searchPlan(String styleId, String seasonId, String plKey, String sampleType, String jobCardDocumentId) {
        // PlanService.SearchPlan passes the key, plan, resource, week and status it searches
        return rows().find(fieldsEqual(KEY, styleId, PLAN, seasonId, RESOURCE, plKey, "planWeekStart", sampleType, STATUS, jobCardDocumentId))
                .into(new ArrayList<>());
    }

    /**
     * Two updateExecutionState overloads exist. This one returns only a boolean. The six-argument
     * one returns the driver's UpdateResult, so callers that need match and modify counts must use
     * that one.
     */
    public boolean  updateExecutionState(String id, String status) {
        ObjectId rowId = objectIdOf(id);
        return rowId != null && rows().updateOne(eq(ID, rowId), set(BlzWorkFlowDB.DB_PLAN_PROJ_EXECUTION_STATE, status)).getMatchedCount() > 0;
    }


    public UpdateResult updateExecutionState(String id,List ids, List status, String by,String jobCardType,String time){
        // PlanService passes the key, the program ids, the plan row ids, the actor, the new state
        // and the user: the rows of the key with those ids take the state
        List<Object> rowIds = new ArrayList<>();
        for (Object rowId : ids) rowIds.add(objectIdOf(rowId.toString()));
        for (Object rowId : status) rowIds.add(objectIdOf(rowId.toString()));
        return rows().updateMany(and(eq(KEY, id), in(ID, rowIds)), combine(set(BlzWorkFlowDB.DB_PLAN_PROJ_EXECUTION_STATE, jobCardType),
                set("executionStateBy", by), set("executionStateUser", time), set("executionStateTime", new Date())));
    }

    /**
     * findPlanRow has a one-argument and a two-argument form. The second also takes a type string
     * alongside the id.
     */
    public Document findPlanRow(String id) {
        ObjectId rowId = objectIdOf(id);
        return rowId == null ? null : rows().find(eq(ID, rowId)).first();
    }

    public Document findPlanRow(String type, String id) {
        return rows().find(fieldsEqual(PLAN_TYPE, type, PLAN, id)).first();
    }

    public UpdateResult updateTaskActions(String planid, String formName, JsonNode data){
        return rows().updateMany(jobFilter(planid), set("taskActions." + formName, bsonOf(data)));
    }

    public Document getTaskActionDetails(String id, String templateId){
        Document row = rows().find(and(jobFilter(id), exists("taskActions." + templateId))).first();
        return row == null ? null : (Document) ((Document) row.get("taskActions")).get(templateId);
    }

    public ArrayList<Document> findPlanRowsByJobcardID(String id, String plan, String type) {
        return rows().find(fieldsEqual(JOB_CARD, id, PLAN, plan, PLAN_TYPE, type)).into(new ArrayList<>());
    }

    public Document findPlanRowByJcId(String id, String type) {
        return rows().find(fieldsEqual(JOB_CARD, id, PLAN_TYPE, type)).first();
    }

    public void dropPlanCollection() {
        rows().drop();
    }

    public ArrayList<Document> getPlanRowsByKey(String styleId, String seasonId, String planKey, String sampleType, String factoryId) {
        return rows().find(fieldsEqual(STYLE, styleId, SEASON, seasonId, PLAN, planKey, SAMPLE_TYPE, sampleType, RESOURCE, factoryId))
                .into(new ArrayList<>());
    }
    public ArrayList<Document> getPlanRowsByKeys(String styleId, String seasonId, String planKey, String sampleType, String factoryId,String categoryId){
        return rows().find(fieldsEqual(STYLE, styleId, SEASON, seasonId, PLAN, planKey, SAMPLE_TYPE, sampleType, RESOURCE, factoryId,
                CATEGORY, categoryId)).into(new ArrayList<>());
    }

    public void insertStartJobFunctionOfPlanItems(String jobcardId, String funList, String jobcardType,
            ArrayList earlyAcceptPlanItems) {
        // the job's rows start at the listed job functions; the early-accepted rows are marked
        rows().updateMany(and(jobFilter(jobcardId), fieldsEqual(PLAN_TYPE, jobcardType)),
                set("startJobFunctions", Arrays.asList(funList.split("\\s*,\\s*"))));
        List<Object> early = new ArrayList<>();
        for (Object row : earlyAcceptPlanItems)
            early.add(row instanceof Document ? ((Document) row).get(ID) : objectIdOf(row.toString()));
        rows().updateMany(in(ID, early), set("earlyAccepted", true));
    }

    public ArrayList<Document>  getCutLoadPlanDetailsByPlanDate(Date fromDate,Date toDate, String cutOderId, String customer, String factory, String planGroupName) {
        // the cut load plans of the cut order (plan) of the customer (key), the factory and the plan
        // group dated in the range
        return rows().find(and(fieldsEqual(PLAN, cutOderId, KEY, customer, RESOURCE, factory, GROUP_NAME, planGroupName), dateRange(PLAN_DATE, fromDate, toDate),
                exists("cutPlanDetail"))).into(new ArrayList<>());
    }

    public void addActivityStatusByJobIdandJobFunc(String activityId, String jobcardId, String jobcardType) {
        rows().updateMany(and(jobFilter(jobcardId), fieldsEqual(PLAN_TYPE, jobcardType)), addToSet("activities", activityId));
    }

    public void addModelSheetIdToMultiplePlan(ArrayList list, Document doc){
        List<Object> ids = new ArrayList<>();
        for (Object row : list)
            ids.add(objectIdOf(row.toString()));
        rows().updateMany(in(ID, ids), set("modelSheet", doc));
    }

    public Document getModuleResourseId(String metaData) {
        // the resource stored for the module; for a job card uploaded from a file, that file (the
        // card's resourceCode, the "key" of the resource)
        Document card = ObjectId.isValid(metaData) ? db.getCollection("jobcard").find(eq(ID, new ObjectId(metaData))).first() : null;
        Object file = card == null ? null : card.get("resourceCode");
        return db.getCollection(AppConstants.LUMINA_COLLECTION_RESOURCE).find(file == null ? eq(AppConstants.BLZ_MODULE_ID, metaData) : eq("key", file)).first();
    }


    public ArrayList<Document> searchPlanByKeyAndDateRange(String plKey, String styleId, String seasonId, String acc,Date fromDate,Date toDate, String sampleType, String jobcardId,
            String planGroupName, String searchText, String sortField, int skip, int limit) {
        // PlanService.SearchPlanToUploadJobCard passes the key, plan, resource, date range name,
        // the range, status, category and plan group it searches, the text found in the style,
        // season or sample type (case aside), the field the rows are sorted by and the page
        Bson text = searchText == null ? new Document() : or(Filters.regex(STYLE, Pattern.quote(searchText), "i"),
                Filters.regex(SEASON, Pattern.quote(searchText), "i"), Filters.regex(SAMPLE_TYPE, Pattern.quote(searchText), "i"));
        return rows().find(and(fieldsEqual(KEY, plKey, PLAN, styleId, RESOURCE, seasonId, STATUS, sampleType, CATEGORY, jobcardId, GROUP_NAME, planGroupName),
                dateRange(PLAN_DATE, fromDate, toDate), text)).sort(sortField == null ? null : ascending(sortField))
                .skip(skip).limit(limit).into(new ArrayList<>());
    }

    public ArrayList<Document> searchPlanByPlanKeysAndDate(JsonNode keys,String styleId, String seasonId, String plKey, String factoryId,String sampleType,String user,int startIndex,int limit) {
        // PlanService passes the request, then the key, plan, resource, month, category and
        // workspace it searches; the request may name plans ("planKeys") and a plan type
        List<Bson> filters = new ArrayList<>();
        filters.add(fieldsEqual(KEY, styleId, PLAN, seasonId, RESOURCE, plKey, "month", factoryId, CATEGORY, sampleType, "workspace", user));
        if (keys != null && keys.has("planKeys")) {
            List<String> plans = new ArrayList<>();
            keys.get("planKeys").forEach(plan -> plans.add(plan.asText()));
            filters.add(in(PLAN, plans));
        }
        if (keys != null && keys.hasNonNull(PLAN_TYPE))
            filters.add(eq(PLAN_TYPE, keys.get(PLAN_TYPE).asText()));
        return rows().find(and(filters)).skip(startIndex).limit(limit).into(new ArrayList<>());
    }


    public List<Document> searchPlanByKeys(String planKey, String styleId, String seasonId, String sampleType, String factoryId, int skip, int limit) {
        // PlanService.SearchPlanByKeys passes the key, plan, resource, month and workspace
        return rows().find(fieldsEqual(KEY, planKey, PLAN, styleId, RESOURCE, seasonId, "month", sampleType, "workspace", factoryId))
                .skip(skip).limit(limit).into(new ArrayList<>());
    }

    public List<Document> searchPlanByKeyAndPlanAndDateRange(String plKey, String styleId, String seasonId, String acc, String factoryId, Date fromDate, Date toDate, String sampleType,String user,int skip, int limit) {
        // PlanService.SearchPlanByKeysAndDatesRangeAndType passes the key, plan, resource, date
        // range name, status, the range, plan type and workspace
        return rows().find(and(fieldsEqual(KEY, plKey, PLAN, styleId, RESOURCE, seasonId, STATUS, factoryId, PLAN_TYPE, sampleType,
                "workspace", user), dateRange(PLAN_DATE, fromDate, toDate))).skip(skip).limit(limit).into(new ArrayList<>());
    }


    public void updateCutOrderForSCDPlan(String styleId, String seasonId, String planKey, String userId, String company, Integer cutNo){
        Bson rowsOfPlan = fieldsEqual(STYLE, styleId, SEASON, seasonId, PLAN, planKey, KEY, company);
        rows().updateMany(rowsOfPlan, combine(set("cutNo", cutNo), set("cutOrderUpdatedBy", userId)));
    }

    public HashMap check_stores_jc_prep_completed_inJC(Document jcDetails) {
        // whether the job card's rows have completed stores and job-card preparation
        HashMap<String, Boolean> completed = new HashMap<>();
        Bson ofJobCard = eq(JOB_CARD, jcDetails.get(ID).toString());
        completed.put("stores", rows().countDocuments(and(ofJobCard, eq(COMPLETED, "Stores"))) > 0);
        completed.put("jc_prep", rows().countDocuments(and(ofJobCard, eq(COMPLETED, "JC Prep"))) > 0);
        return completed;
    }

    public void makePlanRowUrgent(String planId, String type, JsonNode changes, String user, String reason) {
        // planId and type name the plan group (its guid and name); its rows take the urgentness
        rows().updateMany(fieldsEqual(GROUP_GUID, planId, GROUP_NAME, type), combine(set("urgentness", bsonOf(changes)),
                set("urgentBy", user), set("urgentReason", reason), set("urgentAt", new Date())));
    }

    public void editPlan(String by, JsonNode changes,JsonNode query){
        Document edits = (Document) bsonOf(changes);
        rows().updateMany(Document.parse(query.toString()), new Document("$set", edits.append("editedBy", by).append("editedAt", new Date())));
    }

    public void updateWorkflowstartedStatus(String jobcardId) {
        rows().updateMany(jobFilter(jobcardId), combine(set("workflowStarted", true), set("workflowStartedAt", new Date())));
    }

    public void updateJCUploadInPlanRows(String jobcardId) {
        rows().updateMany(eq(JOB_CARD, jobcardId), combine(set("jcUploaded", true), set("jcUploadedAt", new Date())));
    }

    public ArrayList<Document> updateReplanInPlanRows(JsonNode replanData, String jobcardId, String jobcardType, String styleID, String seasonID ){
        // The job's rows of the plan type (or of the "planTypes"), not in the "excludedStatuses",
        // of the plan group in "key" (every field but key) and of the style and season. Each
        // keeps its status and the fields that "changes" sets under "replan", becomes
        // "Replanned" and takes the changes. Returns the rows as they were.
        List<Bson> filters = new ArrayList<>();
        filters.add(jobFilter(jobcardId));
        filters.add(fieldsEqual(PLAN_TYPE, jobcardType, STYLE, styleID, SEASON, seasonID));
        if (replanData.has("planTypes"))
            filters.add(in(PLAN_TYPE, textsOf(replanData.get("planTypes"))));
        if (replanData.has("excludedStatuses"))
            filters.add(nin(STATUS, textsOf(replanData.get("excludedStatuses"))));
        filters.add(groupFilter(replanData.get("key")));
        ArrayList<Document> before = rows().find(and(filters)).into(new ArrayList<>());
        Document changes = replanData.has("changes") ? (Document) bsonOf(replanData.get("changes")) : new Document();
        List<WriteModel<Document>> writes = new ArrayList<>();
        for (Document row : before) {
            Document previous = new Document(STATUS, row.get(STATUS));
            changes.keySet().forEach(field -> previous.append(field, row.get(field)));
            writes.add(new UpdateOneModel<>(eq(ID, row.get(ID)), new Document("$set",
                    new Document(changes).append(STATUS, REPLANNED).append("replan", new Document("previous", previous).append("at", new Date())))));
        }
        if (!writes.isEmpty())
            rows().bulkWrite(writes);
        return before;
    }

    public ArrayList<Document> undoReplan(String jobcardId,String jobcardType,PlanTaskProfile lastReplan){
        // the job's replanned rows of the plan type and task profile get back what the replan
        // kept; returns them as restored
        Bson filter = and(jobFilter(jobcardId), exists("replan"), fieldsEqual(PLAN_TYPE, jobcardType, STYLE, lastReplan.getStyle(),
                SEASON, lastReplan.getSeason(), SAMPLE_TYPE, lastReplan.getSampleType()));
        List<Object> ids = new ArrayList<>();
        List<WriteModel<Document>> writes = new ArrayList<>();
        for (Document row : rows().find(filter)) {
            ids.add(row.get(ID));
            Document previous = (Document) ((Document) row.get("replan")).get("previous");
            writes.add(new UpdateOneModel<>(eq(ID, row.get(ID)), new Document("$set", previous).append("$unset", new Document("replan", ""))));
        }
        if (!writes.isEmpty())
            rows().bulkWrite(writes);
        return rows().find(in(ID, ids)).into(new ArrayList<>());
    }

    public void endWorkflow(ObjectId jobcardId, String jobcardType){
        // the job's rows, and the plan itself, end their workflow at the job function
        Bson end = combine(set(WORKFLOW_END, true), set("workflow_end_function", jobcardType), set("workflowEndedAt", new Date()));
        rows().updateMany(jobFilter(jobcardId.toHexString()), end);
        rows().updateOne(eq(ID, jobcardId), end);
    }

    public ArrayList<Document> updateDropInPlanRows(JsonNode dropData, String jobcardId, String jobcardType){
        // The job's open rows of the plan type, all of them when "isAllSampleRow", else those of
        // the plan group in "key", take the "status" (else "Dropped") and keep the old one under
        // "drop". Returns the dropped rows.
        Bson filter = and(jobFilter(jobcardId), fieldsEqual(PLAN_TYPE, jobcardType), nin(STATUS, CLOSED),
                dropData.path("isAllSampleRow").asBoolean() ? new Document() : groupFilter(dropData.get("key")));
        String status = dropData.hasNonNull(STATUS) ? dropData.get(STATUS).asText() : "Dropped";
        List<Object> ids = new ArrayList<>();
        List<WriteModel<Document>> writes = new ArrayList<>();
        for (Document row : rows().find(filter)) {
            ids.add(row.get(ID));
            writes.add(new UpdateOneModel<>(eq(ID, row.get(ID)), combine(set(STATUS, status),
                    set("drop", new Document("previousStatus", row.get(STATUS)).append("at", new Date())))));
        }
        if (!writes.isEmpty())
            rows().bulkWrite(writes);
        return rows().find(in(ID, ids)).into(new ArrayList<>());
    }

    public void addQtyForJob(String jobcardId, int qty, String jobcardType,String taskType){
        // the job's open rows of the plan type count the quantity added by task type; a
        // "Process" addition also adds to the rows' quantity
        Bson added = inc("addedQty." + taskType, qty);
        rows().updateMany(and(jobFilter(jobcardId), fieldsEqual(PLAN_TYPE, jobcardType), nin(STATUS, CLOSED)),
                "Process".equals(taskType) ? combine(added, inc("qty", qty)) : added);
    }

    public void updatePlanGroup(String id, String group, String user) {
        // the rows of plan group id move to the group
        rows().updateMany(eq(GROUP_GUID, id), combine(set(GROUP_NAME, group), set("planGroupUpdatedBy", user)));
    }

    public void addNewKeyForPlan(String styleId, String seasonId,String keyForColl,String planKey,String userName){
        rows().updateMany(fieldsEqual(STYLE, styleId, SEASON, seasonId), combine(set(keyForColl, planKey), set("updatedBy", userName)));
    }

    public void inactivePlanRow(String id) {
        rows().updateOne(eq(ID, objectIdOf(id)), set("active", false));
    }

    public String updateModelSheetResourcreIdInPlan(String sheetId, String ppId, String user, String jobcardId){
        rows().updateMany(eq(JOB_CARD, jobcardId), combine(set("modelSheetResourceId", sheetId), set("ppId", ppId), set("modelSheetBy", user)));
        return sheetId;
    }

    public Document getReplanInfo(String jcId){
        Document row = rows().find(and(jobFilter(jcId), exists("replan"))).first();
        return row == null ? null : (Document) row.get("replan");
    }

    public ArrayList<Document> getRunningPlanRows(Document plan,String factoryId, String styleId,String sampleType){
        // the open rows with the plan's fields, of the factory, style and sample type
        return rows().find(and(plan, fieldsEqual(RESOURCE, factoryId, STYLE, styleId, SAMPLE_TYPE, sampleType), nin(STATUS, CLOSED)))
                .into(new ArrayList<>());
    }

    public HashMap checkWorkflowStartProductionPlan(String styleID, String seasonID, String planKey){
        // how many rows the plan has and whether its workflow has started
        Bson rowsOfPlan = fieldsEqual(STYLE, styleID, SEASON, seasonID, PLAN, planKey);
        HashMap<String, Object> state = new HashMap<>();
        state.put("planRowCount", rows().countDocuments(rowsOfPlan));
        state.put("isWorkflowStarted", rows().countDocuments(and(rowsOfPlan, eq("workflowStarted", true))) > 0);
        return state;
    }

    public void updateOpsPushBackInPlanRows(JsonNode data,String jobcardId, String jobcardType,JsonNode dates){
        // the job's rows of the plan type are pushed back as the data says, to the dates if given
        Bson pushBack = combine(set("opsPushBack", bsonOf(data)), set("opsPushBackAt", new Date()));
        rows().updateMany(and(jobFilter(jobcardId), fieldsEqual(PLAN_TYPE, jobcardType)),
                dates == null ? pushBack : combine(pushBack, set("planDatesIso", getISODatesforOPSPuhBack(dates))));
    }

    public Document getISODatesforOPSPuhBack(JsonNode d){
        // each date ("2024-01-05" or an ISO instant) as a Mongo date
        Document dates = new Document();
        d.fields().forEachRemaining(date -> dates.append(date.getKey(), date.getValue().asText().length() == 10
                ? Date.from(LocalDate.parse(date.getValue().asText()).atStartOfDay(ZoneOffset.UTC).toInstant())
                : Date.from(Instant.parse(date.getValue().asText()))));
        return dates;
    }

    public boolean updateTimeDelayjob(String jobcardId,String setName,String time){
        return rows().updateMany(jobFilter(jobcardId), set(setName, time)).getModifiedCount() > 0;
    }

    public boolean isReadyToCollectCpd(String styleID, String seasonID, String planKey){
        return rows().countDocuments(and(fieldsEqual(STYLE, styleID, SEASON, seasonID, PLAN, planKey), eq(EMB_CPD_STATUS, "Ready"))) > 0;
    }

    public void updateEmbCpdStatus(String updatedBy,String styleId, String seasonId, String cpdStatus){
        rows().updateMany(fieldsEqual(STYLE, styleId, SEASON, seasonId), combine(set(EMB_CPD_STATUS, cpdStatus), set("embCpdStatusBy", updatedBy)));
    }

    public void clearEmbellishmentPlans(String styleId, String seasonId, String planKey){
        rows().updateMany(fieldsEqual(STYLE, styleId, SEASON, seasonId, PLAN, planKey), unset(BlzWorkFlowDB.DB_PLAN_PROJ_EMBELLISHMENT_INFO));
    }

    public Document getReplanRequestDetails(String jobcardId, String key, String id){
        ObjectId rowId = objectIdOf(id);
        Document row = rows().find(and(jobFilter(jobcardId), fieldsEqual(KEY, key), rowId == null ? new Document() : eq(ID, rowId),
                exists("replan"))).first();
        return row == null ? null : (Document) row.get("replan");
    }

    public void removeReplanTag(String jobCardId){
        rows().updateMany(jobFilter(jobCardId), unset("replan"));
    }

    public void updatePlanItems(Document thisQuery, Document thisUpdate){
        rows().updateMany(thisQuery, thisUpdate);
    }


    public void test(){
        LOGGER.info("plan rows: " + rows().countDocuments());
    }

    public boolean saveAestheticData(String aestheticFormName, String key, Document aestheticData, List comments, String user){
        // the plan's rows keep the form's data under aestheticData.<form>
        Document form = new Document(aestheticData).append("comments", comments).append("savedBy", user).append("savedAt", new Date());
        return rows().updateMany(jobFilter(key), set("aestheticData." + aestheticFormName, form)).getMatchedCount() > 0;
    }

    public Document getAestheticData(String key,String name){
        Document row = rows().find(and(jobFilter(key), exists("aestheticData." + name))).first();
        return row == null ? null : (Document) ((Document) row.get("aestheticData")).get(name);
    }

    public void saveActuals(String key,Document actuals){
        rows().updateMany(jobFilter(key), set("actuals", new Document(actuals).append("savedAt", new Date())));
    }

    public Document getActuals(String key){
        Document row = rows().find(and(jobFilter(key), exists("actuals"))).first();
        return row == null ? null : (Document) row.get("actuals");
    }

    public ArrayList<Document> getJcUploadAndTaskNotCompletedJobs(String styleId, String seasonId, String planKey){
        return rows().find(and(fieldsEqual(STYLE, styleId, SEASON, seasonId, PLAN, planKey), eq("jcUploaded", true), ne(STATUS, "Completed")))
                .into(new ArrayList<>());
    }

    public ArrayList<Document> getPlanRecordsWithoutJc(String customerId, String styleId,
            String seasonId) {
        return rows().find(and(fieldsEqual("customerId", customerId, STYLE, styleId, SEASON, seasonId), exists(JOB_CARD, false)))
                .into(new ArrayList<>());
    }

    private static String dtToDateOnlyString(ZonedDateTime dateTime){
        return dateTime.toLocalDate().toString();
    }

    /**
     * Package-private and static, so other classes in this package can turn a FindIterable of
     * plans into an ArrayList without a DAO instance.
     */
    static ArrayList<Plan> listOf(FindIterable<Plan> documents) {
        return documents.into(new ArrayList<>());
    }

    /**
     * Both maps are keyed by String and hold TimeFieldDescriptor values. One is for required dates
     * and one for required end dates, each keyed by task field, and templateIds narrows the plans
     * by template.
     */
    public ArrayList<Plan> getPlansByFactoryAndDateRanges(String factoryId, String department,
            HashMap<String, TimeFieldDescriptor> requiredDatesByTaskFields,
            HashMap<String, TimeFieldDescriptor> requiredEndDateByTaskFields,
            Set<String> templateIds) {
        // plans due on or after each required date and ending on or before each required end
        List<Bson> filters = new ArrayList<>();
        filters.add(fieldsEqual("factoryId", factoryId, "department", department));
        if (templateIds != null && !templateIds.isEmpty())
            filters.add(in("planName", templateIds)); // a plan names its T&A template
        requiredDatesByTaskFields.values().forEach(date -> filters.add(checkNotNull(date).filter(Filters::gte)));
        requiredEndDateByTaskFields.values().forEach(date -> filters.add(checkNotNull(date).filter(Filters::lte)));
        return listOf(collection.find(and(filters)));
    }

    public ArrayList<Plan> getPlansByStyleSeasonAndSampleType(String customerId, String styleId ,String seasonId, String sampleType, String factoryId) {
        return listOf(collection.find(getTaskProfileFilter(factoryId, customerId, styleId, seasonId, sampleType)));
    }

    public ArrayList<Plan> getPlansByOSSRequest(OSSDTOs.OSSRequest request) {
        return listOf(collection.find(getTaskProfileFilter(request.getFactory(), request.getTenant(), request.getStyle(),
                request.getSeason(), request.getSampleType())));
    }

    public Plan getById(String factoryId, String department, ObjectId id) {
        return collection.find(and(eq(ID, id), fieldsEqual("factoryId", factoryId, "department", department))).first();
    }

    /** the plan of a job (its job number) in a business division */
    public Plan getPlanByJobId(String jobId, String businessDivision) {
        return collection.find(fieldsEqual("jobId", jobId, "businessDivision", businessDivision)).first();
    }

    public Date getPlanDate(String planKey, String jobFunction) {
        // the date the plan's row of the job function is planned on
        Document row = rows().find(fieldsEqual(PLAN, planKey, "jobFunction", jobFunction)).first();
        return row == null ? null : row.getDate(PLAN_DATE);
    }

    /**
     * The result is keyed by ObjectId. Callers look plans up by id rather than by position in the
     * input collection.
     */
    public Map<ObjectId, Plan> getByIds(Collection<ObjectId> ids) {
        Map<ObjectId, Plan> plans = new HashMap<>();
        collection.find(in(ID, ids)).forEach((Consumer<Plan>) plan -> plans.put(plan.getId(), plan));
        return plans;
    }

    /**
     * Returns Optional rather than null, so callers must handle the case where no active plan
     * matches the customer, style, season, sample type, factory and department.
     */
    public Optional<Document> getActivePlan(String customerId,String styleId, String seasonId, String sampleType, String factoryId, String department) {
        return Optional.ofNullable(rows().find(and(getTaskProfileFilter(factoryId, customerId, styleId, seasonId, sampleType),
                fieldsEqual("department", department), ne("active", false))).first());
    }

    public void upsertDroppedPlan(Document droppedPlanTasks, String factoryId,String department,String customerId, String styleId, String seasonId, String sampleType) {
        // the plan of the task profile keeps the tasks dropped from it
        rows().updateOne(and(getTaskProfileFilter(factoryId, customerId, styleId, seasonId, sampleType), fieldsEqual("department", department)),
                combine(set("droppedTasks", droppedPlanTasks), set("dropped", true)), new UpdateOptions().upsert(true));
    }

    public void updateAuthorizedET(ObjectId id, Map<String, AuthorizedJobET> authorizedJobs) {
        collection.updateOne(eq(ID, id), set("jobWiseEtDetails", authorizedJobs));
    }

    /**
     * Also returns Optional. An empty result means no existing active SCD plan was found for the
     * given plan, factory and department.
     */
    public Optional<Document> getExistingActiveSCDPlan(Document thisPlan,String factoryId, String department) {
        // another active plan of the same task profile in the factory and department
        return Optional.ofNullable(rows().find(and(eq("taskProfile", thisPlan.get("taskProfile")), ne(ID, thisPlan.get(ID)),
                fieldsEqual("factoryId", factoryId, "department", department), ne("active", false))).first());
    }


    public List<Plan> getPlansWithSEDInDateRange(String factoryId, String department,
            LocalDate fromDate, LocalDate toDate) {
        // the plans whose sample end date falls on a day of the range
        return listOf(collection.find(and(fieldsEqual("factoryId", factoryId, "department", department),
                dateRange("planDatesIso.sample_end_datetime", Date.from(fromDate.atStartOfDay(ZoneOffset.UTC).toInstant()),
                        Date.from(toDate.plusDays(1).atStartOfDay(ZoneOffset.UTC).toInstant().minusMillis(1))))));
    }


    /**
     * Private helper whose name and arguments suggest it builds a Bson filter from factory,
     * customer, style, season and sample type. Keep its parameter order in mind, since all five
     * are Strings and the compiler cannot catch swapped arguments.
     */
    private Bson getTaskProfileFilter(String factoryId, String customerId, String styleId, String seasonId, String sampleType) {
        return fieldsEqual("factoryId", factoryId, "tenantId", customerId, "taskProfile.style", styleId, "taskProfile.season", seasonId,
                "taskProfile.sampleType", sampleType);
    }

    /** the rows of the plan with this id in a factory (resourceKey) of a tenant (key) */
    public DocumentCursor findByFactoryAndTenantIdAndPlanDocId(String factory, String tenant, ObjectId planId) {
        return new DocumentCursor(rows().find(fieldsEqual(RESOURCE, factory, KEY, tenant, PLAN, planId.toHexString())).iterator());
    }

    /**
     * The id of the active plan of a job card's operation in the tenant's factory (department and
     * module when given); none without a job card number.
     */
    public Optional<String> getActivePlanId(String tenant, String factory, String department, String module, String jobCardNo, String operationNo) {
        if (jobCardNo == null) {
            return Optional.empty();
        }
        Document plan = rows().find(and(fieldsEqual("tenantId", tenant, "factoryId", factory, "department", department, "module", module,
                "jobCardNo", jobCardNo, "operationNo", operationNo), ne("active", false))).sort(descending(ID)).first();
        return plan == null ? Optional.empty() : Optional.of(plan.getObjectId(ID).toHexString());
    }

    /**
     * Stores an uploaded plan record as the active plan of the tenant's factory, department and
     * module for the plan date (none when null), taking the place of the active plan of the same
     * job card operation; answers its id, which the record also keeps as "id".
     */
    public String insertPlan(String tenant, String factory, String department, String module, Document plan, String planDate) {
        Optional<String> previous = getActivePlanId(tenant, factory, department, module, plan.getString("jobCardNo"), plan.getString("operationNo"));
        Document row = new Document(plan).append("tenantId", tenant).append("factoryId", factory).append("department", department)
                .append("module", module).append(PLAN_DATE, planDate).append("active", true);
        row.remove(ID);
        rows().insertOne(row);
        String planId = row.getObjectId(ID).toHexString();
        rows().updateOne(eq(ID, row.get(ID)), set("id", planId));
        plan.put("id", planId);
        previous.ifPresent(id -> rows().updateOne(eq(ID, new ObjectId(id)), combine(set("active", false), set("replacedBy", planId))));
        return planId;
    }

    /**
     * The plan of the tenant's factory with this id takes the sync status and the actual production
     * and completion, task status and quantity produced (of the plan it replaces).
     */
    public void updateSyncDetailsAndTaskStatus(String tenant, String factory, String planId, String syncStatus, Object productionDate,
            Object productionTime, Object completeDate, Object completeTime, Object taskStatus, Object qtyProduced) {
        ObjectId id = objectIdOf(planId);
        if (id == null) {
            return;
        }
        rows().updateOne(fieldsEqual(ID, id, "tenantId", tenant, "factoryId", factory),
                combine(set("syncStatus", syncStatus), set("actualProductionDate", productionDate), set("actualProductionTime", productionTime),
                        set("actualCompleteDate", completeDate), set("actualCompleteTime", completeTime), set("taskStatus", taskStatus),
                        set("actualQtyProduced", qtyProduced)));
    }

    /** whether the plan's task is done outside the factory (outsourced, or with an outsourced sending date) */
    public boolean isExternalTask(Document plan) {
        return Boolean.TRUE.equals(plan.get("outsourced")) || plan.get(PlanDefinitions.SYSTEM_PLAN_OUTSOURCED_SENDING_DATE) != null
                && !plan.get(PlanDefinitions.SYSTEM_PLAN_OUTSOURCED_SENDING_DATE).toString().isEmpty();
    }

    /** the workflow rules of a type for an event on a kind of object (workflow collection) */
    public ArrayList<Document> getWorkflowRules(String ruleType, String event, String objectType) {
        return db.getCollection(BlzWorkFlowDB.CORE_DB_COLLECTION_WORKFLOW)
                .find(fieldsEqual("ruleType", ruleType, "event", event, "objectType", objectType)).into(new ArrayList<>());
    }

    /** the plan CDC row (plan_cdc) of the tenant's factory for the plan execution, null when there is none */
    public Document findPlanCdcRowForExecution(String tenant, String factory, String executionIdString) {
        return planCdcRows().find(fieldsEqual("tenant", tenant, "factory", factory, "executionIdString", executionIdString)).first();
    }

    /** stores the plan CDC row as the tenant's factory's, in place of the one of its _id (a new row without one) */
    public void updatePlanCdcDoc(Document planCdcDoc, String tenant, String factory) {
        planCdcDoc.append("tenant", tenant).append("factory", factory);
        planCdcDoc.putIfAbsent(ID, new ObjectId());
        planCdcRows().replaceOne(eq(ID, planCdcDoc.get(ID)), planCdcDoc, new ReplaceOptions().upsert(true));
    }

    public void updatePlanCdcDoc(JsonNode planCdcDoc, String tenant, String factory) {
        updatePlanCdcDoc(Document.parse(planCdcDoc.toString()), tenant, factory);
    }

    /** stores the plan row in place of the one of its _id */
    public void saveNew(Document planRow) {
        planRow.putIfAbsent(ID, new ObjectId());
        rows().replaceOne(eq(ID, planRow.get(ID)), planRow, new ReplaceOptions().upsert(true));
    }

    private MongoCollection<Document> planCdcRows() {
        return db.getCollection("plan_cdc");
    }

    private MongoCollection<Document> rows() {
        return collection.withDocumentClass(Document.class);
    }

    /** the rows of a job: those of the plan with this id, or the row with it */
    private static Bson jobFilter(String jobId) {
        ObjectId rowId = objectIdOf(jobId);
        return rowId == null ? eq(PLAN, jobId) : or(eq(PLAN, jobId), eq(ID, rowId));
    }

    private static ObjectId objectIdOf(String id) {
        return id != null && ObjectId.isValid(id) ? new ObjectId(id) : null;
    }

    /** the field's date from one date to another, either open when null */
    private static Document dateRange(String field, Date from, Date to) {
        Document range = new Document();
        if (from != null) range.append("$gte", from);
        if (to != null) range.append("$lte", to);
        return range.isEmpty() ? new Document() : new Document(field, range);
    }

    /** the rows of the plan group that a replan or drop names: each field of its key but "key" */
    private static Document groupFilter(JsonNode key) {
        Document group = key == null || !key.isObject() ? new Document() : Document.parse(key.toString());
        group.remove(KEY);
        return group;
    }

    private static List<String> textsOf(JsonNode array) {
        List<String> texts = new ArrayList<>();
        array.forEach(text -> texts.add(text.asText()));
        return texts;
    }

    /** a JSON value as the value Mongo stores */
    private static Object bsonOf(JsonNode value) {
        return value == null ? null : Document.parse("{\"v\": " + value + "}").get("v");
    }

    /**
     * Keeps a record of a plan of the type (PROG: the knitting app's programming plan): it replaces
     * the record of that type with its _id, else with its jsId, or is added.
     */
    public void upsertPlanRecord(Document planRecord, String type) {
        Bson filter = planRecord.get(ID) != null ? eq(ID, planRecord.get(ID)) : and(eq("type", type), eq("jsId", planRecord.getString("jsId")));
        rows().replaceOne(filter, planRecord.append("type", type), new ReplaceOptions().upsert(true));
    }

    /**
     * The running jobs (collection job_update: _id "<planId>_<job type>", job_type, tenant,
     * factory, status START or RESUME) of the tenant and factory, of the job type when one is
     * given.
     */
    public ArrayList<Document> getRunningJobs(String tenant, String factory, String jobType) {
        Bson filter = and(fieldsEqual("tenant", tenant, "factory", factory), jobType == null ? exists("job_type") : eq("job_type", jobType),
                in(STATUS, EventDAO.START, EventDAO.RESUME));
        return db.getCollection(BlzWorkFlowDB.CORE_DB_COLLECTION_JOB_UPDATE).find(filter).into(new ArrayList<>());
    }

    // ---- the plan tracking of DatabaseActor: a job function's activity moves it along the
    // job-function lists of its plan's rows (the plan's id, or one row's id)

    /** the plan's ready job functions: those always ready and those that became ready */
    public void updatePlanRecord(String planId, List<String> alwaysReadyJobFunctions, List readyJobFunctions) {
        List<Object> ready = new ArrayList<>(alwaysReadyJobFunctions);
        ready.addAll(readyJobFunctions);
        rows().updateMany(jobFilter(planId), set("readyJobFunctions", ready));
    }

    /** the job function of the row had its activity: it leaves the upcoming, to-do and delayed lists for the completed one */
    public void updatePlanRecord(Document planRow, String jobFunction) {
        rows().updateOne(eq(ID, planRow.get(ID)), combine(pull(UPCOMING, jobFunction), pull(TODO, jobFunction), pull(DELAY, jobFunction),
                addToSet(COMPLETED, jobFunction)));
    }

    /** the delayed job function joins the row's delayed list, with the node the delay moved it to */
    public void updatePlanRecordForDelay(Document planRow, String delayedJobFunction, JsonNode movedTo) {
        rows().updateOne(eq(ID, planRow.get(ID)), combine(addToSet(DELAY, delayedJobFunction), set("delayMovedTo", bsonOf(movedTo))));
    }

    /** keeps a job function's activity of a plan in the activity log, in its partition; returns it */
    public Document saveActivityCollection(int partition, Document activity) {
        db.getCollection(BlzWorkFlowDB.CORE_DB_COLLECTION_ACTIVITY).insertOne(activity.append("partitionId", partition).append("createdAt", new Date()));
        return activity;
    }

    /** the plan's upcoming job functions: those of the events */
    public void updateUpcomingJobList(List<Document> eventList, String planId) {
        List<Object> upcoming = new ArrayList<>();
        eventList.forEach(event -> upcoming.add(event.get("jobFunction")));
        rows().updateMany(jobFilter(planId), set(UPCOMING, upcoming));
    }

    /** the job functions become ready on the plan's rows */
    public void updateReadyJobList(JSONArray readyJobFunctions, String planId) {
        rows().updateMany(jobFilter(planId), addEachToSet("readyJobFunctions", new ArrayList<>(readyJobFunctions)));
    }

    /** the job functions (each an event's) become upcoming and ready on the plan's rows */
    public void updateUpcomingAndReadyJobList(ArrayList<Document> events, String planId) {
        List<Object> jobFunctions = new ArrayList<>();
        events.forEach(event -> jobFunctions.add(event.get("jobFunction")));
        rows().updateMany(jobFilter(planId), combine(addEachToSet(UPCOMING, jobFunctions), addEachToSet("readyJobFunctions", jobFunctions)));
    }

    /** the job functions are done in advance on the plan's rows */
    public void updateAdvanceJobList(JSONArray advanceJobFunctions, String planId) {
        rows().updateMany(jobFilter(planId), addEachToSet(ADVANCE, new ArrayList<>(advanceJobFunctions)));
    }

    /** the job function's date (of the event) on the row of the root node takes the new value */
    public void updateDate(String newValue, String jobFunction, Document event, JSONObject rootNode) {
        rows().updateOne(eq(ID, objectIdOf(String.valueOf(((Map) rootNode.get(ID)).get("$oid")))),
                combine(set("jobFunctionDates." + jobFunction, newValue), set("jobFunctionDateChange." + jobFunction, event)));
    }

    /** the row's embellishment status and when its production is */
    public void updateEmbField(Document planRow, JsonNode embStatus, long productionAt) {
        rows().updateOne(eq(ID, planRow.get(ID)), combine(set("planEmbStatus", bsonOf(embStatus)), set("productionAt", productionAt)));
    }

    /** the job function of the plan is to be reworked, from the date */
    public void updateNotifyReworkJobStatus(String planId, String jobFunction, String date) {
        rows().updateMany(jobFilter(planId), set("reworkJobFunctions." + jobFunction, date));
    }
}
