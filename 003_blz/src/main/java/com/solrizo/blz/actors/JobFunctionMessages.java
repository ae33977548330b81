/*
 * Defines the messages passed between the job-function and plan actors: tenant and factory ids,
 * plan and job names, and JSON or BSON payloads. Nearly every type is a static nested class whose
 * public fields are set by its constructor. A few types instead use getters or Lombok-generated
 * accessors. The only logic is in JobUpdateLike.fromJson, which reads task.taskType to decide
 * whether the result keeps the raw request. Latest is a stateless marker, shared through one
 * static instance.
 */
package com.solrizo.blz.actors;

import com.solrizo.blz.dto.ActivityUpdateReplyMessage;
import com.solrizo.blz.dto.ActivityUpdateStatus;
import com.solrizo.blz.models.PlanTaskProfile;
import com.fasterxml.jackson.databind.JsonNode;
import org.bson.Document;
import lombok.AllArgsConstructor;
import lombok.Getter;
import play.libs.Json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class JobFunctionMessages {

    /**
     * Latest has no fields, so this one shared instance can serve every sender without any risk of
     * shared mutable state.
     */
    public final static Latest latest = new Latest();

    /**
     * Carries meaning only through its type, because it holds no data.
     */
    public final static class Latest {
    }

    /**
     * The fields are final, but the json-simple JSONObject they point to can still be changed by
     * whoever holds it.
     */
    public final static class JobUpdateReply {
        final public String jobFunction;
        final public JSONObject job;

        public JobUpdateReply(final String jobFunction,
                              final JSONObject job) {
            this.jobFunction = jobFunction;
            this.job = job;
        }
    }

    public final static class Subscribe {
        final public String jobFunction;

        public Subscribe(final String jobFunction) {
            this.jobFunction = jobFunction;
        }
    }

    public final static class ReadOnes {
        final public String jobFunction;

        public ReadOnes(final String jobFunction) {
            this.jobFunction = jobFunction;
        }
    }

    @Getter
    final public static class PlanUpload{
        public String planName;
        public ArrayList<Document> validPlanItems;
        public ArrayList<Document> dropedPlanItems;
        public String user;
        public String tenantId;
        public String factoryId;
        /**
         * department, module and isReplan are not set by the constructor. They stay null or false
         * until a caller assigns them directly.
         */
        public String department;
        public String module;
        public boolean isReplan;
        private Optional<String> fileResourceIdOpt;

        /**
         * Both document lists are stored by reference, not copied, so later changes the caller
         * makes to them show through this message.
         */
        public PlanUpload(String planName, ArrayList<Document> validPlanItems, ArrayList<Document> dropedPlanItems, String user, String tenantId, String factoryId, Optional<String> fileResourceIdOpt) {
            this.planName = planName;
            this.validPlanItems = validPlanItems;
            this.dropedPlanItems = dropedPlanItems;
            this.user = user;
            this.tenantId = tenantId;
            this.factoryId = factoryId;
            this.fileResourceIdOpt = fileResourceIdOpt;
        }
    }

    /**
     * type is fixed at construction, while jobFunction is public and mutable and stays null until
     * someone assigns it.
     */
    final public static class PlanUpdate {
        final public String type;
        public String jobFunction;

        public PlanUpdate(final String type) {
            this.type = type;
        }

    }

    /**
     * The fields are package-private, so only code in com.solrizo.blz.actors can read them.
     */
    final public static class InsertPlanItem {
        String user;
        String factory;
        String tenant;
        Map<String, Object> data;

        public InsertPlanItem(String user,String factory,String tenant,Map<String, Object> data){
            this.user=user;
            this.factory=factory;
            this.tenant=tenant;
            this.data=data;
        }
    }

    /**
     * Holds only ids, with no payload. Like InsertPlanItem, its fields are visible only inside
     * this package.
     */
    final public static class UpdatePlanItem {
        String tenant;
        String factory;
        String planId;

        public UpdatePlanItem(String tenant,String factory,String planId){
            this.tenant=tenant;
            this.factory=factory;
            this.planId=planId;
        }
    }



    final public static class UpdateActivityByKeys {
        final String tenant;
        final String factory;
        final String planName;
        final String style;
        final String season;
        final String sampleType;
        final String jobFunction;

        /**
         * The parameter order (style, season, sampleType, then tenant, factory, planName,
         * jobFunction) differs from the field order. All seven are Strings, so the compiler will
         * not catch swapped arguments.
         */
        public UpdateActivityByKeys(final String style, final String season, final String sampleType, final String tenant, final String factory, final String planName,  final String jobFunction) {
            this.style = style;
            this.season = season;
            this.sampleType = sampleType;
            this.tenant = tenant;
            this.factory = factory;
            this.planName = planName;

            this.jobFunction = jobFunction;
        }
    }

    /**
     * The job function is private and exposed only through the Optional accessor below.
     */
    final public static class UnSubscribe {
        final private String jobFunction;

        public UnSubscribe(String jobFunction) {
            this.jobFunction = jobFunction;
        }

        /**
         * A null passed to the constructor comes back as Optional.empty(), so new
         * UnSubscribe(null).jobFunction().isPresent() is false.
         */
        public Optional<String> jobFunction() {
            return Optional.ofNullable(jobFunction);
        }
    }

    final public static class CreatedJobPublisher {
        final public String jobPublisherName;

        public CreatedJobPublisher(String jobPublisher) {
            jobPublisherName = jobPublisher;
        }
    }

    final public static class TerminateJobPublisher {
        final public String jobPublisherName;

        public TerminateJobPublisher(String jobPublisher) {
            jobPublisherName = jobPublisher;
        }
    }

    /**
     * The implicit super() call runs JobUpdateLike's protected constructor. workflowName and task
     * therefore stay null unless fromJson copies them in.
     */
    final public static class JobUpdate extends JobUpdateLike {
        public JsonNode jsonRequest;
        public JobUpdate(JsonNode jsonNode) {
            jsonRequest = jsonNode;
        }
    }

    /**
     * Each constructor sets only one of jsonRequest and activityUpdateStatus, leaving the other
     * null. topic is null until setTopic is called, so a receiver must check which input is
     * present.
     */
    final public static class ActivityUpdate {
        public JsonNode jsonRequest;
        public ActivityUpdateStatus activityUpdateStatus;
        public String topic;

        public ActivityUpdate(JsonNode jsonNode) {
            jsonRequest = jsonNode;
        }

        public ActivityUpdate(ActivityUpdateStatus activityUpdateStatus) {
            this.activityUpdateStatus = activityUpdateStatus;
        }

        public void setTopic(String topic) {
            this.topic = topic;
        }

    }

    /**
     * The reply message is private and final, readable only through getMessage.
     */
    final public static class ActivityUpdateReply {

        private final ActivityUpdateReplyMessage message;
        public ActivityUpdateReply(ActivityUpdateReplyMessage message){
            this.message = message;
        }

        public ActivityUpdateReplyMessage getMessage() {
            return message;
        }
    }

    /**
     * The raw HashMap gives its keys and values as Object, so readers must cast. keyIndex is
     * stored by reference.
     */
    final public static class PlanRequest {
        public HashMap planRequestMap;
        public int[] keyIndex;
        public String docid;
        public String requestType;
        public String user;

        /**
         * The constructor takes user before requestType, the reverse of the field order. Both are
         * Strings, so swapped arguments still compile.
         */
        public PlanRequest(HashMap planRequestMap, int[] keyIndex, String docId, String user, String requestType) {
            this.planRequestMap = planRequestMap;
            this.keyIndex = keyIndex;
            this.docid = docId;
            this.requestType = requestType;
            this.user = user;
        }
    }

    /**
     * Has the same fields and constructor as PlanRequest. Only the type differs, and that lets a
     * receiver handle the two requests separately.
     */
    final public static class ReplanRequest {
        public HashMap planRequestMap;
        public int[] keyIndex;
        public String docid;
        public String requestType;
        public String user;

        public ReplanRequest(HashMap planRequestMap, int[] keyIndex, String docId, String user, String requestType) {
            this.planRequestMap = planRequestMap;
            this.keyIndex = keyIndex;
            this.docid = docId;
            this.requestType = requestType;
            this.user = user;

        }
    }

    /** Imports replanned rows into the plan-request document open under fullDocId. */
    final public static class ImportToExistingPlanRequest {
        /**
         * The id is final and read through getFullDocId.
         */
        final String fullDocId;

        public ImportToExistingPlanRequest(String fullDocId) {
            this.fullDocId = fullDocId;
        }

        public String getFullDocId() {
            return fullDocId;
        }
    }

    final public static class ActivityUpdateMap {
        public JsonNode jsonNode;

        public ActivityUpdateMap(JsonNode jsonNode) {
            this.jsonNode = jsonNode;
        }
    }

    /**
     * Pairs the raw request with a status string and the job functions listed as ready. The list
     * is kept by reference.
     */
    final public static class DatabaseJobUpdate {

        public JsonNode jsonRequest;
        public String status;
        public List<String> readyJobFunctions;

        public DatabaseJobUpdate(JsonNode jsonNode, String status, List<String> readyJobFunctions) {
            jsonRequest = jsonNode;
            this.status = status;
            this.readyJobFunctions = readyJobFunctions;
        }
    }

    /**
     * Takes a concrete ArrayList, whereas DatabaseUpcomingJobUpdate below accepts any List.
     */
    final public static class DatabaseUpcomingAndReadyJobUpdate {

        public ArrayList<Document> jobList;
        public String jobFunction;

        public DatabaseUpcomingAndReadyJobUpdate(ArrayList<Document> jobList, String jobFunction) {
            this.jobList = jobList;
            this.jobFunction = jobFunction;
        }
    }

    final public static class DatabaseUpcomingJobUpdate {

        public List<Document> jobList;
        public String jobFunction;

        public DatabaseUpcomingJobUpdate(List<Document> jobList, String jobFunction) {
            this.jobList = jobList;
            this.jobFunction = jobFunction;
        }
    }

    /**
     * The fields are final, but the json-simple JSONArray is a mutable list shared with the
     * sender.
     */
    final public static class DatabaseReadyJobUpdate {

        final public JSONArray jobList;
        final public String jobFunction;

        public DatabaseReadyJobUpdate(JSONArray jobList, String jobFunction) {
            this.jobList = jobList;
            this.jobFunction = jobFunction;
        }
    }

    final public static class DatabaseAdvanceJobUpdate {

        final public JSONArray jobList;
        final public String jobFunction;

        public DatabaseAdvanceJobUpdate(JSONArray jobList, String jobFunction) {
            this.jobList = jobList;
            this.jobFunction = jobFunction;
        }
    }

    /**
     * The raw ArrayList carries untyped elements, so readers must cast each one.
     */
    final public static class ScdPlanUpload{
        public ArrayList resultArrayList;

        public ScdPlanUpload(ArrayList resultArrayList) {
            this.resultArrayList = resultArrayList;
        }
    }

    /**
     * Holds the caller's set itself, so later additions by the caller are visible here.
     */
    final public static class JobPublishersList {
        final public Set<String> jobPublishers;

        public JobPublishersList(Set<String> jobPublishers) {
            this.jobPublishers = jobPublishers;
        }
    }

    /**
     * Wraps the request JSON unchanged. SewingDataCalculation and QcDataCalculation have the same
     * shape.
     */
    final public static class CuttingDataCalculation {
        public JsonNode jsonRequest;

        public CuttingDataCalculation(JsonNode jsonNode) {
            jsonRequest = jsonNode;
        }
    }

    final public static class SewingDataCalculation {
        public JsonNode jsonRequest;

        public SewingDataCalculation(JsonNode jsonNode) {
            jsonRequest = jsonNode;
        }
    }

    final public static class InsertNewPlanRecords {
        public ArrayList<Document> newPlanRecords;
        public String fileType;
        public String user;
        public String tenantId;
        public String factoryId;

        public InsertNewPlanRecords(ArrayList<Document> newPlanRecords, String fileType, String user, String tenantId, String factoryId) {
            this.newPlanRecords = newPlanRecords;
            this.fileType = fileType;
            this.user = user;
            this.tenantId = tenantId;
            this.factoryId = factoryId;
        }
    }

    /**
     * A single dropStatus flag goes with the whole list of plan records rather than one flag per
     * record.
     */
    final public static class ChangePlanRecordsDropStatus {
        public ArrayList<Document> planRecords;
        public boolean dropStatus;
        public String tenantId;
        public String factoryId;

        public ChangePlanRecordsDropStatus(ArrayList<Document> planRecords, boolean dropStatus, String tenantId, String factoryId) {
            this.planRecords = planRecords;
            this.dropStatus = dropStatus;
            this.tenantId = tenantId;
            this.factoryId = factoryId;
        }
    }

    /**
     * changeList is typed Object, so receivers must know its real type before casting.
     */
    final public static class PlanChangeEvent {

        public String planId;
        public Document plan;
        public String change;
        public String tenant;
        public String factory;
        public Object changeList;
        /**
         * The constructor takes changeList before tenant and factory, an order that differs from
         * the field declarations.
         */
        public PlanChangeEvent(final String planId, final Document plan,final String change, final Object changeList,final String tenant,final String factory) {
            this.planId = planId;
            this.plan = plan;
            this.change = change;
            this.changeList = changeList;
            this.tenant = tenant;
            this.factory = factory;
        }
    }


    final public static class QcDataCalculation {
        public JsonNode jsonRequest;

        public QcDataCalculation(JsonNode jsonNode) {
            jsonRequest = jsonNode;
        }
    }

    /**
     * taskType is the one value fromJson inspects to choose how to build the result.
     */
    public static class JobUpdateTask {
        public String taskType;
    }

    /**
     * The base shape for job updates: fromJson fills workflowName and task by Jackson field-name
     * binding.
     */
    public static class JobUpdateLike {
        public String workflowName;
        public JobUpdateTask task;

        protected JobUpdateLike() {
            //exist to be used by dto
        }

        /**
         * Requires a "task" object in the input. Jackson's get returns null for a missing field,
         * so without "task" the chained get throws a NullPointerException. For example,
         * {"workflowName":"w","task":{"taskType":"PLAN_UPLOAD"}} yields a JobUpdate whose
         * jsonRequest is the whole node and whose workflowName is "w".
         */
        public static JobUpdateLike fromJson(JsonNode jsonNode){
            final String taskType = jsonNode.get("task" ).get("taskType" ).asText();
            switch (taskType) {
                // Json.fromJson binds by field names, so the incoming JSON sets workflowName and
                // task. A JobUpdate keeps the raw request and takes those bound fields.
                case "PLAN_UPLOAD": {
                    final JobUpdate jobUpdate = new JobUpdate(jsonNode);
                    final JobUpdateLike bound = Json.fromJson(jsonNode,JobUpdateLike.class);
                    jobUpdate.workflowName = bound.workflowName;
                    jobUpdate.task = bound.task;
                    return jobUpdate;
                }
                // Any other taskType, such as "X", yields a plain JobUpdateLike that drops the raw
                // JSON. Receivers can therefore tell the cases apart with instanceof JobUpdate.
                default:return Json.fromJson(jsonNode,JobUpdateLike.class);
            }

        }
    }

    final public static class JobUpdateAll {
        public JsonNode jsonRequest;
        public JobUpdateAll(JsonNode jobs) {
            jsonRequest = jobs;
        }
    }

    /**
     * Pairs a job function with a JSON payload, and ReadAll below has the same shape. The separate
     * types are what let a receiver tell an update from a read.
     */
    final public static class Update {
        public String jobFunction;
        public JsonNode jobs;

        public Update(String jobFunction, JsonNode jobs) {
            this.jobFunction = jobFunction;
            this.jobs = jobs;
        }
    }

    final public static class ReadAll {
        public String jobFunction;
        public JsonNode jobs;

        public ReadAll(String jobFunction, JsonNode jobs) {
            this.jobFunction = jobFunction;
            this.jobs = jobs;
        }
    }

    /**
     * tenant and factory apply to the whole batch, even though each PlanItemAddEvent also carries
     * its own tenant and factory.
     */
    final public static class PlanItemsAddBulkEvent {
        final public ArrayList<PlanItemAddEvent> planItemAddEvents;
        final public String tenant;
        final public String factory;

        public PlanItemsAddBulkEvent(final ArrayList<PlanItemAddEvent> planItemAddEvents, final String tenant, final String factory) {
            this.planItemAddEvents = planItemAddEvents;
            this.tenant = tenant;
            this.factory = factory;
        }
    }

    /**
     * Holds no data; only its type matters to the receiver.
     */
    final public static class PrintActorCache {

        public PrintActorCache() {
        }
    }

    final public static class SendPlanItemAddEvent {
        public Document planItem;
        public String tenant;
        public String factory;

        public SendPlanItemAddEvent(final Document planItem, final String tenant, final String factory) {
            this.planItem = planItem;
            this.tenant = tenant;
            this.factory = factory;
        }
    }

    final public static class PlanItemAddEvent {
        public Document taskProfile;
        public String planName;
        public String tenant;
        public String factory;
        /**
         * planDateIso is typed Object, so the date's actual type is set by the sender.
         */
        public Object planDateIso;
        public Document commitedDates;
        public Document planDetails;
        public String customerCategory;
        public String group;
        public Document order;
        public int wfpId;
        /**
         * Starts as an empty raw HashMap, so it is non-null unless setOperationCount is given
         * null.
         */
        public HashMap operationCount=new HashMap();
        /** the plan item added: its plan, job function, who added it, why, and the item */
        public String planId;
        /**
         * These fields are not set by the constructor and have no setters. They stay null until a
         * caller assigns them directly.
         */
        public String jobFunction;
        public String userName;
        public String reason;
        public Document newPlanItemInfo;

        /**
         * The argument order is taskProfile, planDateIso, planName, and so on, with tenant and
         * factory last. This order does not follow the field declarations.
         */
        public PlanItemAddEvent(final Document taskProfile, final Object planDateIso,final String planName,final Document commitedDates, final Document planDetails,final String customerCategory,final String group,final Document order,final int wfpId,final String tenant, final String factory) {
            this.taskProfile = taskProfile;
            this.planName = planName;
            this.tenant = tenant;
            this.factory = factory;
            this.planDateIso = planDateIso;
            this.commitedDates = commitedDates;
            this.planDetails = planDetails;
            this.customerCategory = customerCategory;
            this.group = group;
            this.order = order;
            this.wfpId = wfpId;
        }

        /**
         * Replaces the default map by reference rather than merging entries into it.
         */
        public void setOperationCount(HashMap operationCount){
            this.operationCount = operationCount;
        }

        public String getPlanId() {
            return planId;
        }

        public String getJobFunction() {
            return jobFunction;
        }

        public String getUserName() {
            return userName;
        }

        public String getReason() {
            return reason;
        }

        public Document getNewPlanItemInfo() {
            return newPlanItemInfo;
        }
    }

    final public static class PlanItemDelayEvent {
        final public String planId;
        final public String jobFunction;
        final public String tenant;
        final public String factory;

        public PlanItemDelayEvent(final String planId,final String jobFunction, final String tenant,final String factory) {
            this.planId = planId;
            this.jobFunction = jobFunction;
            this.tenant = tenant;
            this.factory = factory;
        }
    }

    /**
     * Every field is final, so the event cannot change after construction.
     */
    final public static class PlanUploadEvent {
        final public String planName;
        final public long currentTime;
        final public Object planDate;
        final public String tenant;
        final public String factory;

        public PlanUploadEvent(final String planName, final long currentTime,final Object planDate, final String tenant,final String factory) {
            this.planName = planName;
            this.currentTime = currentTime;
            this.planDate = planDate;
            this.tenant = tenant;
            this.factory = factory;
        }

        /** an upload known only by its remarks, now */
        public PlanUploadEvent(final String planName) {
            // Records System.currentTimeMillis(), which is epoch milliseconds, and leaves
            // planDate, tenant and factory null.
            this(planName, System.currentTimeMillis(), null, null, null);
        }
    }

    /**
     * Tells the time manager that the plans of a tenant and factory changed; reload says whether
     * it reads them again.
     */
    final public static class PlanUpdateMessage {
        final public String tenant;
        final public String factory;
        final public boolean reload;

        public PlanUpdateMessage(final String tenant, final String factory, final boolean reload) {
            this.tenant = tenant;
            this.factory = factory;
            this.reload = reload;
        }
    }

    /**
     * The plan id and start time are both final. startTime is a raw long whose unit is set by the
     * sender.
     */
    final public static class SewingStart {
        final public String planId;
        final public long startTime;

        public SewingStart(final String planId,final long startTime) {
            this.planId=planId;
            this.startTime=startTime;
        }
    }

    /**
     * Carries only the tenant and factory to act on.
     */
    final public static class UpdateTodayJobList {
        final public String tenant;
        final public String factory;

        public UpdateTodayJobList(final String tenant,final String factory) {
            this.tenant = tenant;
            this.factory = factory;
        }
    }

    /**
     * The id, tenant and factory are final and set only by the constructor.
     */
    final public static class CompleteJcUpload {
        final public String jcId;
        final public String tenant;
        final public String factory;

        public CompleteJcUpload(final String jcId,final String tenant,final String factory) {
            this.jcId = jcId;
            this.tenant = tenant;
            this.factory = factory;
        }
    }

    /**
     * Lombok generates a constructor taking (taskProfile, worksheetPlanRQKey) in field order, plus
     * a getter for each field. The fields themselves are package-private and not final.
     */
    @AllArgsConstructor
    @Getter
    public static final class UndoRePlanRequest {

        PlanTaskProfile taskProfile;
        String worksheetPlanRQKey;

    }
}
