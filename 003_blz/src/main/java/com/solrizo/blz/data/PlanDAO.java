package com.solrizo.blz.data;

import com.solrizo.blz.dtos.oss.OSSDTOs;
import com.solrizo.blz.models.AuthorizedJobET;
import com.solrizo.blz.models.Plan;
import com.solrizo.blz.models.PlanTaskProfile;

import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiFunction;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.bson.types.ObjectId;
import org.json.simple.JSONArray;

import com.fasterxml.jackson.databind.JsonNode;
import com.mongodb.bulk.BulkWriteUpsert;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.result.UpdateResult;

/**
 * Marked as a JSR-330 singleton, so an injector that honours the annotation shares one instance
 * among all callers. Any state added to this class is then shared across requests.
 */
@Singleton
public class PlanDAO extends ExternalAPIDAO {


    private MongoCollection<Plan> collection;


    /**
     * The injector supplies the Mongo handle, but this constructor never stores it. It also passes
     * null to the superclass, so nothing inherited from the superclass receives a Mongo handle
     * through this constructor.
     */
    @Inject
    public PlanDAO(Mongo mongo) {

        super(null);

        throw new Error("Unresolved compilation problems: \n\tThe import com.fasterxml cannot be resolved\n\tThe import com.fasterxml cannot be resolved\n\tThe import com.fasterxml cannot be resolved\n\tThe import com.mongodb cannot be resolved\n\tThe import com.mongodb cannot be resolved\n\tThe import com.mongodb cannot be resolved\n\tThe import com.mongodb cannot be resolved\n\tThe import com.mongodb cannot be resolved\n\tThe import com.mongodb cannot be resolved\n\tThe import com.mongodb cannot be resolved\n\tThe import org.bson cannot be resolved\n\tThe import org.bson cannot be resolved\n\tThe import org.bson cannot be resolved\n\tThe import org.bson cannot be resolved\n\tThe import org.bson cannot be resolved\n\tThe import play cannot be resolved\n\tThe import com.mongodb cannot be resolved\n\tThe import com.mongodb cannot be resolved\n\tThe import com.google.common cannot be resolved\n\tMongoCollection cannot be resolved to a type\n\tMongoCollection cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tBulkWriteUpsert cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tObjectId cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tMongoCollection cannot be resolved to a type\n\tMongoCollection cannot be resolved to a type\n\tMongoCollection cannot be resolved to a type\n\tMongoCollection cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tMongoCollection cannot be resolved to a type\n\tMongoCollection cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tMongoCollection cannot be resolved to a type\n\tUpdateResult cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tMongoCollection cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tMongoCollection cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tMongoCollection cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tBson cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tMongoCollection cannot be resolved to a type\n\tMongoCollection cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tBson cannot be resolved to a type\n\tObjectId cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tMongoCollection cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tMongoCollection cannot be resolved to a type\n\tMongoCollection cannot be resolved to a type\n\tMongoCollection cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tMongoCollection cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tMongoCollection cannot be resolved to a type\n\tMongoCollection cannot be resolved to a type\n\tMongoCollection cannot be resolved to a type\n\tMongoCollection cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tMongoCollection cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tMongoCollection cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tFindIterable cannot be resolved to a type\n\tFilters cannot be resolved\n\tThe method checkNotNull(PlanDAO.TimeFieldDescriptor) is undefined for the type PlanDAO\n\tFilters cannot be resolved\n\tThe method getId() is undefined for the type Plan\n");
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
            throw new Error("Unresolved compilation problems: \n\tThe import com.fasterxml cannot be resolved\n\tThe import com.fasterxml cannot be resolved\n\tThe import com.fasterxml cannot be resolved\n\tThe import com.mongodb cannot be resolved\n\tThe import com.mongodb cannot be resolved\n\tThe import com.mongodb cannot be resolved\n\tThe import com.mongodb cannot be resolved\n\tThe import com.mongodb cannot be resolved\n\tThe import com.mongodb cannot be resolved\n\tThe import com.mongodb cannot be resolved\n\tThe import org.bson cannot be resolved\n\tThe import org.bson cannot be resolved\n\tThe import org.bson cannot be resolved\n\tThe import org.bson cannot be resolved\n\tThe import org.bson cannot be resolved\n\tThe import play cannot be resolved\n\tThe import com.mongodb cannot be resolved\n\tThe import com.mongodb cannot be resolved\n\tThe import com.google.common cannot be resolved\n\tMongoCollection cannot be resolved to a type\n\tMongoCollection cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tBulkWriteUpsert cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tObjectId cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tMongoCollection cannot be resolved to a type\n\tMongoCollection cannot be resolved to a type\n\tMongoCollection cannot be resolved to a type\n\tMongoCollection cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tMongoCollection cannot be resolved to a type\n\tMongoCollection cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tMongoCollection cannot be resolved to a type\n\tUpdateResult cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tMongoCollection cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tMongoCollection cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tMongoCollection cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tBson cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tMongoCollection cannot be resolved to a type\n\tMongoCollection cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tBson cannot be resolved to a type\n\tObjectId cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tMongoCollection cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tMongoCollection cannot be resolved to a type\n\tMongoCollection cannot be resolved to a type\n\tMongoCollection cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tMongoCollection cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tMongoCollection cannot be resolved to a type\n\tMongoCollection cannot be resolved to a type\n\tMongoCollection cannot be resolved to a type\n\tMongoCollection cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tMongoCollection cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tMongoCollection cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tFindIterable cannot be resolved to a type\n\tFilters cannot be resolved\n\tThe method checkNotNull(PlanDAO.TimeFieldDescriptor) is undefined for the type PlanDAO\n\tFilters cannot be resolved\n\tThe method getId() is undefined for the type Plan\n");
        }

        /**
         * The operator is supplied by the caller as a function of field name and value. This lets
         * one descriptor build any comparison filter without this class choosing the operator.
         */
        private Bson filter(BiFunction<String, Object, Bson> operatorAndValues) {
            throw new Error("Unresolved compilation problem: \n");
        }

        @Override
        public int compareTo(TimeFieldDescriptor o) {
            throw new Error("Unresolved compilation problem: \n");
        }
    }

    public void updateTablePlan(ArrayList<Document> planItems){
        throw new Error("Unresolved compilation problem: \n\tDocument cannot be resolved to a type\n");
    }

    public ArrayList<Document> insertPlanItem(ArrayList<Document> planItems){
        throw new Error("Unresolved compilation problem: \n\tDocument cannot be resolved to a type\n");
    }

    private ArrayList<Document> getPlanItems(List<BulkWriteUpsert> list) {
        throw new Error("Unresolved compilation problem: \n\tBulkWriteUpsert cannot be resolved to a type\n");
    }

    public void updateNewPlanItemsWithInitData(ArrayList<Document> planItems){
        throw new Error("Unresolved compilation problem: \n\tDocument cannot be resolved to a type\n");
    }

    public void updatePropertiesAndDocument(Document setOnInsert, Document properties,Optional<String> setUpdatedTime) {
        throw new Error("Unresolved compilation problem: \n\tDocument cannot be resolved to a type\n");
    }

    public void updateSCDPlanProperties(ObjectId id, Document properties, Optional<String> setUpdatedTime) {
        throw new Error("Unresolved compilation problem: \n\tObjectId cannot be resolved to a type\n");
    }

    Document getPropertiesToBeUpdated(Document document,Optional<String> setUpdatedTime) {
        throw new Error("Unresolved compilation problem: \n\tDocument cannot be resolved to a type\n");
    }

    public void addFuncToUpcommingFuncArray(List<Document> plans,String userId){
        throw new Error("Unresolved compilation problem: \n\tDocument cannot be resolved to a type\n");
    }

    public void addToReadyFromAdvanceArray(JSONArray nextHopes, String jobId){
        throw new Error("Unresolved compilation problem: \n\tMongoCollection cannot be resolved to a type\n");
    }

    public void addToAdvanceFromReadyArray(JSONArray nextHopes,String jobId){
        throw new Error("Unresolved compilation problem: \n\tMongoCollection cannot be resolved to a type\n");
    }

    public void removeFuncFromUpcomingFuncArray(String jobId,String userId,boolean isUpdate){
        throw new Error("Unresolved compilation problem: \n\tMongoCollection cannot be resolved to a type\n");
    }

    public void addFuncToDelayFuncArray(JSONArray delayedFuncs,String jobId){
        throw new Error("Unresolved compilation problem: \n\tMongoCollection cannot be resolved to a type\n");
    }


    public void addOrRemoveDropTag(ArrayList<Document> docList, boolean isRemove, String tag, String userId){
        throw new Error("Unresolved compilation problem: \n\tDocument cannot be resolved to a type\n");
    }


    public Object insertPlanRow(Document document) {
        throw new Error("Unresolved compilation problem: \n\tDocument cannot be resolved to a type\n");
    }

    /**
     * The four getPlanRowsByQuery overloads go from a single key, to a key and value, to a full
     * query document, to a query with projections. Callers choose by how much of the filter they
     * build themselves.
     */
    public ArrayList<Document> getPlanRowsByQuery(String key) {
        throw new Error("Unresolved compilation problem: \n\tDocument cannot be resolved to a type\n");
    }
    public ArrayList<Document> getPlanRowsByQuery(String key, String value) {
        throw new Error("Unresolved compilation problem: \n\tDocument cannot be resolved to a type\n");
    }
    public ArrayList<Document> getPlanRowsByQuery(Document query) {
        throw new Error("Unresolved compilation problem: \n\tDocument cannot be resolved to a type\n");
    }

    public ArrayList<Document> getPlanRowsByQuery(Document query, Document projections) {
        throw new Error("Unresolved compilation problem: \n\tDocument cannot be resolved to a type\n");
    }

    public boolean checkJobcardMatchWithPlan(String styleID, String seasonID, String planKey,
            String jobcardType, String jobcard_id) {
        throw new Error("Unresolved compilation problem: \n\tMongoCollection cannot be resolved to a type\n");
    }

    public boolean insertJobCardIdtoPlanRow(String styleID, String seasonID, String planKey,
            String jobcardType, String jobcard_id, String pp_month) {
        throw new Error("Unresolved compilation problem: \n\tMongoCollection cannot be resolved to a type\n");
    }

    public ArrayList<Document> searchPlan(String styleId, String seasonId, String plKey, String sampleType, String jobCardDocumentId) {
        throw new Error("Unresolved compilation problem: \n\tDocument cannot be resolved to a type\n");
    }

    /**
     * Two updateExecutionState overloads exist. This one returns only a boolean. The six-argument
     * one returns the driver's UpdateResult, so callers that need match and modify counts must use
     * that one.
     */
    public boolean  updateExecutionState(String id, String status) {
        throw new Error("Unresolved compilation problem: \n\tMongoCollection cannot be resolved to a type\n");
    }


    public UpdateResult updateExecutionState(String id,List ids, List status, String by,String jobCardType,String time){
        throw new Error("Unresolved compilation problem: \n\tUpdateResult cannot be resolved to a type\n");
    }

    /**
     * findPlanRow has a one-argument and a two-argument form. The second also takes a type string
     * alongside the id.
     */
    public Document findPlanRow(String id) {
        throw new Error("Unresolved compilation problem: \n\tDocument cannot be resolved to a type\n");
    }

    public Document findPlanRow(String type, String id) {
        throw new Error("Unresolved compilation problem: \n\tDocument cannot be resolved to a type\n");
    }

    public UpdateResult updateTaskActions(String planid, String formName, JsonNode data){
        throw new Error("Unresolved compilation problem: \n\tJsonNode cannot be resolved to a type\n");
    }

    public Document getTaskActionDetails(String id, String templateId){
        throw new Error("Unresolved compilation problem: \n\tDocument cannot be resolved to a type\n");
    }

    public ArrayList<Document> findPlanRowsByJobcardID(String id, String plan, String type) {
        throw new Error("Unresolved compilation problem: \n\tDocument cannot be resolved to a type\n");
    }

    public Document findPlanRowByJcId(String id, String type) {
        throw new Error("Unresolved compilation problem: \n\tDocument cannot be resolved to a type\n");
    }

    public void dropPlanCollection() {
        throw new Error("Unresolved compilation problem: \n\tMongoCollection cannot be resolved to a type\n");
    }

    public ArrayList<Document> getPlanRowsByKey(String styleId, String seasonId, String planKey, String sampleType, String factoryId) {
        throw new Error("Unresolved compilation problem: \n\tDocument cannot be resolved to a type\n");
    }
    public ArrayList<Document> getPlanRowsByKeys(String styleId, String seasonId, String planKey, String sampleType, String factoryId,String categoryId){
        throw new Error("Unresolved compilation problem: \n\tDocument cannot be resolved to a type\n");
    }

    public void insertStartJobFunctionOfPlanItems(String jobcardId, String funList, String jobcardType,
            ArrayList earlyAcceptPlanItems) {
        throw new Error("Unresolved compilation problem: \n\tMongoCollection cannot be resolved to a type\n");
    }

    public ArrayList<Document>  getCutLoadPlanDetailsByPlanDate(Date fromDate,Date toDate, String cutOderId, String customer) {
        throw new Error("Unresolved compilation problem: \n\tDocument cannot be resolved to a type\n");
    }

    public void addActivityStatusByJobIdandJobFunc(String activityId, String jobcardId, String jobcardType) {
        throw new Error("Unresolved compilation problem: \n\tMongoCollection cannot be resolved to a type\n");
    }

    public void addModelSheetIdToMultiplePlan(ArrayList list, Document doc){
        throw new Error("Unresolved compilation problem: \n\tDocument cannot be resolved to a type\n");
    }

    public Document getModuleResourseId(String metaData) {
        throw new Error("Unresolved compilation problem: \n\tDocument cannot be resolved to a type\n");
    }


    public ArrayList<Document> searchPlanByKeyAndDateRange(String plKey, String styleId, String seasonId, String acc,Date fromDate,Date toDate, String sampleType, String jobcardId) {
        throw new Error("Unresolved compilation problem: \n\tDocument cannot be resolved to a type\n");
    }

    public ArrayList<Document> searchPlanByPlanKeysAndDate(JsonNode keys,String styleId, String seasonId, String plKey, String factoryId,String sampleType,String user,int startIndex,int limit) {
        throw new Error("Unresolved compilation problem: \n\tJsonNode cannot be resolved to a type\n");
    }


    public List<Document> searchPlanByKeys(String planKey, String styleId, String seasonId, String sampleType, String factoryId, int skip, int limit) {
        throw new Error("Unresolved compilation problem: \n\tDocument cannot be resolved to a type\n");
    }

    public List<Document> searchPlanByKeyAndPlanAndDateRange(String plKey, String styleId, String seasonId, String acc, String factoryId, Date fromDate, Date toDate, String sampleType,String user,int skip, int limit) {
        throw new Error("Unresolved compilation problem: \n\tDocument cannot be resolved to a type\n");
    }


    public void updateCutOrderForSCDPlan(String styleId, String seasonId, String planKey, String userId, String company, Integer cutNo){
        throw new Error("Unresolved compilation problem: \n\tBson cannot be resolved to a type\n");
    }

    public HashMap check_stores_jc_prep_completed_inJC(Document jcDetails) {
        throw new Error("Unresolved compilation problem: \n\tDocument cannot be resolved to a type\n");
    }

    public void makePlanRowUrgent(String planId, String type, JsonNode changes, String user, String reason) {
        throw new Error("Unresolved compilation problem: \n\tJsonNode cannot be resolved to a type\n");
    }

    public void editPlan(String by, JsonNode changes,JsonNode query){
        throw new Error("Unresolved compilation problem: \n\tJsonNode cannot be resolved to a type\n");
    }

    public void updateWorkflowstartedStatus(String jobcardId) {
        throw new Error("Unresolved compilation problem: \n\tMongoCollection cannot be resolved to a type\n");
    }

    public void updateJCUploadInPlanRows(String jobcardId) {
        throw new Error("Unresolved compilation problem: \n\tMongoCollection cannot be resolved to a type\n");
    }

    public ArrayList<Document> updateReplanInPlanRows(JsonNode replanData, String jobcardId, String jobcardType, String styleID, String seasonID ){
        throw new Error("Unresolved compilation problem: \n\tJsonNode cannot be resolved to a type\n");
    }

    public ArrayList<Document> undoReplan(String jobcardId,String jobcardType,PlanTaskProfile lastReplan){
        throw new Error("Unresolved compilation problem: \n\tBson cannot be resolved to a type\n");
    }

    public void endWorkflow(ObjectId jobcardId, String jobcardType){
        throw new Error("Unresolved compilation problem: \n\tObjectId cannot be resolved to a type\n");
    }

    public ArrayList<Document> updateDropInPlanRows(JsonNode dropData, String jobcardId, String jobcardType){
        throw new Error("Unresolved compilation problem: \n\tJsonNode cannot be resolved to a type\n");
    }

    public void addQtyForJob(String jobcardId, int qty, String jobcardType,String taskType){
        throw new Error("Unresolved compilation problem: \n\tMongoCollection cannot be resolved to a type\n");
    }

    public void updatePlanGroup(String id, String group, String user) {
        throw new Error("Unresolved compilation problem: \n\tDocument cannot be resolved to a type\n");
    }

    public void addNewKeyForPlan(String styleId, String seasonId,String keyForColl,String planKey,String userName){
        throw new Error("Unresolved compilation problem: \n\tMongoCollection cannot be resolved to a type\n");
    }

    public void inactivePlanRow(String id) {
        throw new Error("Unresolved compilation problem: \n\tMongoCollection cannot be resolved to a type\n");
    }

    public String updateModelSheetResourcreIdInPlan(String sheetId, String ppId, String user, String jobcardId){
        throw new Error("Unresolved compilation problem: \n\tMongoCollection cannot be resolved to a type\n");
    }

    public Document getReplanInfo(String jcId){
        throw new Error("Unresolved compilation problem: \n\tDocument cannot be resolved to a type\n");
    }

    public ArrayList<Document> getRunningPlanRows(Document plan,String factoryId, String styleId,String sampleType){
        throw new Error("Unresolved compilation problem: \n\tDocument cannot be resolved to a type\n");
    }

    public HashMap checkWorkflowStartProductionPlan(String styleID, String seasonID, String planKey){
        throw new Error("Unresolved compilation problem: \n\tMongoCollection cannot be resolved to a type\n");
    }

    public void updateOpsPushBackInPlanRows(JsonNode data,String jobcardId, String jobcardType,JsonNode dates){
        throw new Error("Unresolved compilation problem: \n\tJsonNode cannot be resolved to a type\n");
    }

    public Document getISODatesforOPSPuhBack(JsonNode d){
        throw new Error("Unresolved compilation problem: \n\tJsonNode cannot be resolved to a type\n");
    }

    public boolean updateTimeDelayjob(String jobcardId,String setName,String time){
        throw new Error("Unresolved compilation problem: \n\tMongoCollection cannot be resolved to a type\n");
    }

    public boolean isReadyToCollectCpd(String styleID, String seasonID, String planKey){
        throw new Error("Unresolved compilation problem: \n\tMongoCollection cannot be resolved to a type\n");
    }

    public void updateEmbCpdStatus(String updatedBy,String styleId, String seasonId, String cpdStatus){
        throw new Error("Unresolved compilation problem: \n\tMongoCollection cannot be resolved to a type\n");
    }

    public void clearEmbellishmentPlans(String styleId, String seasonId, String planKey){
        throw new Error("Unresolved compilation problem: \n\tMongoCollection cannot be resolved to a type\n");
    }

    public Document getReplanRequestDetails(String jobcardId, String key, String id){
        throw new Error("Unresolved compilation problem: \n\tDocument cannot be resolved to a type\n");
    }

    public void removeReplanTag(String jobCardId){
        throw new Error("Unresolved compilation problem: \n\tMongoCollection cannot be resolved to a type\n");
    }

    public void updatePlanItems(Document thisQuery, Document thisUpdate){
        throw new Error("Unresolved compilation problem: \n\tDocument cannot be resolved to a type\n");
    }


    public void test(){
        throw new Error("Unresolved compilation problem: \n\tMongoCollection cannot be resolved to a type\n");
    }

    public boolean saveAestheticData(String aestheticFormName, String key, Document aestheticData, List comments, String user){
        throw new Error("Unresolved compilation problem: \n\tDocument cannot be resolved to a type\n");
    }

    public Document getAestheticData(String key,String name){
        throw new Error("Unresolved compilation problem: \n\tDocument cannot be resolved to a type\n");
    }

    public void saveActuals(String key,Document actuals){
        throw new Error("Unresolved compilation problem: \n\tDocument cannot be resolved to a type\n");
    }

    public Document getActuals(String key){
        throw new Error("Unresolved compilation problem: \n\tDocument cannot be resolved to a type\n");
    }

    public ArrayList<Document> getJcUploadAndTaskNotCompletedJobs(String styleId, String seasonId, String planKey){
        throw new Error("Unresolved compilation problem: \n\tDocument cannot be resolved to a type\n");
    }

    public ArrayList<Document> getPlanRecordsWithoutJc(String customerId, String styleId,
            String seasonId) {
        throw new Error("Unresolved compilation problem: \n");
    }

    private static String dtToDateOnlyString(ZonedDateTime dateTime){
        throw new Error("Unresolved compilation problem: \n");
    }

    /**
     * Package-private and static, so other classes in this package can turn a FindIterable of
     * plans into an ArrayList without a DAO instance.
     */
    static ArrayList<Plan> listOf(FindIterable<Plan> documents) {
        throw new Error("Unresolved compilation problem: \n\tFindIterable cannot be resolved to a type\n");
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
        throw new Error("Unresolved compilation problems: \n\tFilters cannot be resolved\n\tThe method checkNotNull(PlanDAO.TimeFieldDescriptor) is undefined for the type PlanDAO\n\tFilters cannot be resolved\n");
    }

    public ArrayList<Plan> getPlansByStyleSeasonAndSampleType(String customerId, String styleId ,String seasonId, String sampleType, String factoryId) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public ArrayList<Plan> getPlansByOSSRequest(OSSDTOs.OSSRequest request) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public Plan getById(String factoryId, String department, ObjectId id) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public Date getPlanDate(String planKey, String jobFunction) {
        throw new Error("Unresolved compilation problem: \n");
    }

    /**
     * The result is keyed by ObjectId. Callers look plans up by id rather than by position in the
     * input collection.
     */
    public Map<ObjectId, Plan> getByIds(Collection<ObjectId> ids) {
        throw new Error("Unresolved compilation problem: \n\tThe method getId() is undefined for the type Plan\n");
    }

    /**
     * Returns Optional rather than null, so callers must handle the case where no active plan
     * matches the customer, style, season, sample type, factory and department.
     */
    public Optional<Document> getActivePlan(String customerId,String styleId, String seasonId, String sampleType, String factoryId, String department) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public void upsertDroppedPlan(Document droppedPlanTasks, String factoryId,String department,String customerId, String styleId, String seasonId, String sampleType) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public void updateAuthorizedET(ObjectId id, Map<String, AuthorizedJobET> authorizedJobs) {
        throw new Error("Unresolved compilation problem: \n");
    }

    /**
     * Also returns Optional. An empty result means no existing active SCD plan was found for the
     * given plan, factory and department.
     */
    public Optional<Document> getExistingActiveSCDPlan(Document thisPlan,String factoryId, String department) {
        throw new Error("Unresolved compilation problem: \n");
    }


    public List<Plan> getPlansWithSEDInDateRange(String factoryId, String department,
            LocalDate fromDate, LocalDate toDate) {
        throw new Error("Unresolved compilation problem: \n");
    }


    /**
     * Private helper whose name and arguments suggest it builds a Bson filter from factory,
     * customer, style, season and sample type. Keep its parameter order in mind, since all five
     * are Strings and the compiler cannot catch swapped arguments.
     */
    private Bson getTaskProfileFilter(String factoryId, String customerId, String styleId, String seasonId, String sampleType) {
        throw new Error("Unresolved compilation problem: \n");
    }
}
