/*
 * Serves plan rows kept as BSON documents by PlanDAO. Search and lookup methods reshape rows into
 * json-simple or Play JSON results, deriving a display status or UTC start and end hours along the
 * way. Most write methods go to PlanDAO or ChangeLogDAO first and then tell actors, found by path
 * under /user, so that job queues, worksheets and workflows follow. tell does not wait, so results
 * return before those actors act. Task assignment goes to the Flowable engine named blz-flow, and
 * plan executions and their activities are stored through PlanDAO. The singleton's two date
 * formats are shared, so each use works on a clone.
 */
package com.solrizo.blz.services.nirmaana;
import com.solrizo.blz.models.AuthorizedJobET;

import akka.actor.ActorRef;
import akka.actor.ActorSystem;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import com.solrizo.blz.data.ChangeLogDAO;
import com.solrizo.blz.data.PlanDAO;
import com.solrizo.blz.data.workflow.WorkflowDAO;
import com.solrizo.blz.data.sessionPlan.SessionPlanDAO;
import com.solrizo.blz.actors.mediators.FilePlanHeaderDTO;
import com.solrizo.blz.dto.ActivityDTO;
import com.solrizo.blz.dto.ActivityUpdateStatus;
import com.solrizo.blz.models.PlanTaskProfile;
import com.solrizo.blz.services.event.EventService;
import com.solrizo.blz.services.worksheet.WorksheetService;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.Year;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.flowable.common.engine.api.FlowableException;
import org.flowable.engine.ProcessEngines;
import org.flowable.task.api.Task;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import play.Logger;
import play.libs.Json;

@Singleton
public class PlanService {

    private PlanDAO planDAO;
    private PlanFilterService planFilterService;
    private CalendarService calendarService;
    private ActorSystem actorSystem;
    private ActorRef worksheetMediator;
    private WorksheetService worksheetService;
    private ChangeLogDAO changeLogDAO;
    private SessionPlanDAO sessionPlanDAO;

	private EventService eventService;

    public static final String WORKFLOW_END = "workflow_end";
    /**
     * Parses timestamps that carry milliseconds and a trailing Z. The Z is matched as a literal,
     * so the text is read in the JVM's default time zone rather than as UTC. The service is a
     * singleton and SimpleDateFormat keeps mutable state, so methods clone this field and
     * newFormat before each use.
     */
    private SimpleDateFormat parseDateFormat;
    /**
     * Day-only pattern. It is used both to format request dates and to parse them back into Date
     * values at midnight in the default zone.
     */
    private SimpleDateFormat newFormat;

    @Inject
    public PlanService(PlanDAO planDAO, PlanFilterService planFilterService,
                       CalendarService calendarService, ActorSystem actorSystem,
                       @Named("worksheetMediator") ActorRef worksheetMediator,
                       WorksheetService worksheetService, ChangeLogDAO changeLogDAO,
					   EventService eventService, SessionPlanDAO sessionPlanDAO) {
        this.planDAO = planDAO;
        this.planFilterService = planFilterService;
        this.calendarService = calendarService;
        this.actorSystem = actorSystem;
        this.worksheetMediator = worksheetMediator;
        this.worksheetService = worksheetService;
        this.changeLogDAO = changeLogDAO;
		this.eventService = eventService;
        this.sessionPlanDAO = sessionPlanDAO;
        this.parseDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        this.newFormat = new SimpleDateFormat("yyyy-MM-dd");
    }

	/**
	 * Runs planDAO.searchPlan and wraps each row as {"plan": {...}} in a json-simple array; an
	 * empty result gives an empty array. The status shown is derived against the current time.
	 * Only a past-dated row whose status is Not Started or Started keeps that status. Every other
	 * row, a future row marked Execution Complete included, shows No Action. For example, a row
	 * dated yesterday with Started shows Started, and the same row dated tomorrow shows No Action.
	 */
	public JSONArray SearchPlan(String key, String plan, String resource, String date, String status) {
        JSONArray jsonArray = new JSONArray();
        ArrayList<Document> planRow = planDAO.searchPlan(key,plan,resource,date,status);
        if (planRow.size()>0) {
            for (int i = 0; i < planRow.size(); i++) {

                JSONObject record = new JSONObject();
                Document document = planRow.get(i);
                JSONObject resultObject = new JSONObject();
                resultObject.put("planKey", document.getString("key"));
                resultObject.put("planName", document.getString("plan"));
                resultObject.put("resourceKey", document.getString("resourceKey"));
                resultObject.put("planDate", document.getDate("planDate"));

                // A row without planDate throws NullPointerException here. A row without status
                // throws too, unless its date equals the current instant.
                Date pDate=document.getDate("planDate");
                Date cDate=new Date();

                if(pDate.after(cDate)&& document.getString("status").equals("Execution Complete"))
                    resultObject.put("status", "No Action");
                else if(pDate.before(cDate) && (document.getString("status").equals("Not Started")
                        || document.getString("status").equals("Started") ))
                    resultObject.put("status", document.getString("status"));
                else
                    resultObject.put("status", "No Action");

                resultObject.put("sequence", document.getInteger("sequence"));
                resultObject.put("strokeCount", document.getInteger("strokeCount"));
                resultObject.put("drawingModules", document.getInteger("drawingModules"));
                resultObject.put("workItemCount", document.getInteger("workItemCount"));
                // This uses the same key as the integer put above, so the integer is replaced and
                // every record carries a single space for sequence.
                resultObject.put("sequence", " ");
                // id is the row's _id rendered as its 24-character hex string.
                resultObject.put("id", document.getObjectId("_id").toString());
                resultObject.put("planWeekStart", document.getString("planWeekStart"));
                if (resultObject != null ) {
                    record.put("plan", resultObject);
                }

                if (record != null) {
                    jsonArray.add(record);
                }
            }
        }
        return jsonArray;
    }

    /**
     * The plan rows of a tenant and factory with the given defect, department and production type;
     * a null filter matches every row.
     */
    public String execSearchPlan(String tenant, String factory, String defectFilter, String departmentFilter, String productionType) {
        // Each filter pair whose value is non-null becomes an equality condition on its field.
        // Passing only tenant and factory yields {key: tenant, resourceKey: factory}, and passing
        // all nulls gives an empty query. The rows are serialized to a JSON string with Play's
        // Json.
        Document query = new Document();
        String[][] filters = {{"key", tenant}, {"resourceKey", factory}, {"defect", defectFilter},
                {"department", departmentFilter}, {"productionType", productionType}};
        for (String[] filter : filters)
            if (filter[1] != null)
                query.append(filter[0], filter[1]);
        return Json.toJson(planDAO.getPlanRowsByQuery(query)).toString();
    }

    /**
     * Looks the row up by key and plan alone and returns {"plan": {...}}, or an empty object when
     * no row matches. UTCStart and UTCEnd come from calendarService.getAllocationEndHours, with
     * espTimeStamp as the first argument and the chosen boundary timestamp as the second.
     */
    public JSONObject findPlanRow(String key, String plan, String resource, String date) {
        JSONObject jsonObject = new JSONObject();
        Document document = planDAO.findPlanRow(key,plan);

        if (document != null ) {
            JSONObject resultObject = new JSONObject();
            resultObject.put("planKey", document.getString("key"));
            resultObject.put("planName", document.getString("plan"));
            resultObject.put("resourceKey", document.getString("resourceKey"));
            resultObject.put("planDate", document.getDate("planDate"));
            resultObject.put("planWeekStart", document.getString("planWeekStart"));
            // A pre-buffer start counts only when it is non-null, not empty and not "-". In that
            // case it is reported as is and drives UTCStart.
            if (document.getString("preBufferStartTimeStamp") != null && !document.getString("preBufferStartTimeStamp").equals("") &&
                    !document.getString("preBufferStartTimeStamp").equals("-")) {
                resultObject.put("preBufferStartTimeStamp", document.getString("preBufferStartTimeStamp"));
                resultObject.put("UTCStart",
                        calendarService.getAllocationEndHours(document.getString("espTimeStamp"),
                                document.getString("preBufferStartTimeStamp")));
            } else {
                // Without a pre-buffer start, espTimeStamp stands in. UTCStart is "" when
                // espTimeStamp is "-", otherwise it is computed from espTimeStamp against itself,
                // and espTimeStamp is reported as the pre-buffer start.
                if (document.getString("espTimeStamp") != null && document.getString("espTimeStamp").equals("-"))
                    resultObject.put("UTCStart", "");
                else
                    resultObject.put("UTCStart",
                            calendarService.getAllocationEndHours(document.getString("espTimeStamp"),
                                    document.getString("espTimeStamp")));
                resultObject.put("preBufferStartTimeStamp", document.getString("espTimeStamp"));
            }
            // The post-buffer end uses the same validity test. When the test fails, lfeTimeStamp
            // is used for both UTCEnd and the reported post-buffer end, with no separate check for
            // "-".
            if (document.getString("postBufferEndTimeStamp") != null && !document.getString("postBufferEndTimeStamp").equals("")
                    && !document.getString("postBufferEndTimeStamp").equals("-")) {
                resultObject.put("postBufferEndTimeStamp", document.getString("postBufferEndTimeStamp"));
                resultObject.put("UTCEnd",
                        calendarService.getAllocationEndHours(document.getString("espTimeStamp"),
                                document.getString("postBufferEndTimeStamp")));
            } else {
                resultObject.put("UTCEnd",
                        calendarService.getAllocationEndHours(document.getString("espTimeStamp"),
                                document.getString("lfeTimeStamp")));
                resultObject.put("postBufferEndTimeStamp", document.getString("lfeTimeStamp"));
            }
            // SCDstart and SCDEnd always carry the raw espTimeStamp and lfeTimeStamp, whichever
            // boundary was chosen above.
            resultObject.put("SCDstart", document.getString("espTimeStamp"));
            resultObject.put("SCDEnd", document.getString("lfeTimeStamp"));
            if (resultObject != null) {
                jsonObject.put("plan", resultObject);
            }
        }
        return jsonObject;
    }

    /**
     * Writes the new state through planDAO first, then records it in the change log. For status IP
     * two entries are written, a program entry and a plan entry, both from Not Started to IP. Any
     * other status writes one plan entry from In Progress. The entity id logged is the first
     * element of ids, or a placeholder when ids is empty. A null status throws
     * NullPointerException after the DAO write has already happened.
     */
    public void updateExecutionState(String key, List<String> ids, List idList, String status, String actor,
                                String remarks, String userId) {
        planDAO.updateExecutionState(key,ids,idList,actor,status, userId);

        if (status.equals("IP"))
            changeLogDAO.log(key,"program","Not Started",status,
                actor, remarks, ids.size() > 0?ids.get(0):"NO_PROGRAM_ID");

        changeLogDAO.log(key,"plan",status.equals("IP")?"Not Started": "In Progress",status,
                actor, remarks, ids.size() > 0?ids.get(0):"NO_PLAN_ID");
    }

    public ArrayList<Document> findRunningPlanIdsByKeys(String key, String plan, String resource, String remark,
                                                        String status){

        // Queries running rows by key and plan for the resource; the other two DAO arguments are
        // passed as null.
        return planDAO.getRunningPlanRows(new Document("key", key).append("plan", plan), resource, null, null);

    }
    /**
     * Same output shape and timestamp fallbacks as findPlanRow(key, plan, resource, date), but the
     * row is looked up by id.
     */
    public JSONObject findPlanRow(String id) {
        JSONObject jsonObject = new JSONObject();
        Document document = planDAO.findPlanRow(id);

        if (document != null ) {
            JSONObject resultObject = new JSONObject();
            resultObject.put("planKey", document.getString("key"));
            resultObject.put("planName", document.getString("plan"));
            resultObject.put("resourceKey", document.getString("resourceKey"));
            resultObject.put("planDate", document.getDate("planDate"));
            resultObject.put("planWeekStart", document.getString("planWeekStart"));
            if (document.getString("preBufferStartTimeStamp") != null && !document.getString("preBufferStartTimeStamp").equals("") &&
                    !document.getString("preBufferStartTimeStamp").equals("-")) {
                resultObject.put("preBufferStartTimeStamp", document.getString("preBufferStartTimeStamp"));
                resultObject.put("UTCStart",
                        calendarService.getAllocationEndHours(document.getString("espTimeStamp"),
                                document.getString("preBufferStartTimeStamp")));
            } else {
                if (document.getString("espTimeStamp") != null && document.getString("espTimeStamp").equals("-"))
                    resultObject.put("UTCStart", "");
                else
                    resultObject.put("UTCStart",
                            calendarService.getAllocationEndHours(document.getString("espTimeStamp"),
                                    document.getString("espTimeStamp")));
                resultObject.put("preBufferStartTimeStamp", document.getString("espTimeStamp"));
            }
            if (document.getString("postBufferEndTimeStamp") != null && !document.getString("postBufferEndTimeStamp").equals("")
                    && !document.getString("postBufferEndTimeStamp").equals("-")) {
                resultObject.put("postBufferEndTimeStamp", document.getString("postBufferEndTimeStamp"));
                resultObject.put("UTCEnd",
                        calendarService.getAllocationEndHours(document.getString("espTimeStamp"),
                                document.getString("postBufferEndTimeStamp")));
            } else {
                resultObject.put("UTCEnd",
                        calendarService.getAllocationEndHours(document.getString("espTimeStamp"),
                                document.getString("lfeTimeStamp")));
                resultObject.put("postBufferEndTimeStamp", document.getString("lfeTimeStamp"));
            }
            resultObject.put("SCDstart", document.getString("espTimeStamp"));
            resultObject.put("SCDEnd", document.getString("lfeTimeStamp"));
            if (resultObject != null) {
                jsonObject.put("plan", resultObject);
            }
        }
        return jsonObject;
    }


    public ArrayList<Document> findPlanRow(String key, String plan, String resource, String periodStart, String status,String periodEnd){

        // Matches key, plan, resourceKey and status exactly, and planWeekStart between periodStart
        // and periodEnd inclusive. A null argument matches rows where that field is null or
        // absent. The bounds are strings, so MongoDB compares planWeekStart with them
        // lexicographically. The range therefore follows calendar order only when all values share
        // one fixed-width, most-significant-first format.
        return planDAO.getPlanRowsByQuery(new Document("key", key).append("plan", plan).append("resourceKey", resource)
                .append("status", status).append("planWeekStart", new Document("$gte", periodStart).append("$lte", periodEnd)));
    }

    public JSONArray getCutPlanDetails (Date fromDate, Date toDate, String cuttingResourceKey, String status, String factory, String planGroupName) {
        // Only the first row the DAO returns is used and any later rows are ignored; no rows gives
        // an empty array.
        List<Document> planRows = planDAO.getCutLoadPlanDetailsByPlanDate(fromDate, toDate, cuttingResourceKey, status, factory, planGroupName);
        Document planRow = planRows.isEmpty() ? null : planRows.get(0);
        JSONArray cutPlanArray = new JSONArray();
        if (planRow != null) {
            ((List<?>) planRow.get("cutPlanDetail")).forEach(cutProgram -> {
                JSONObject cutProgramObject = new JSONObject();
                Document cutProgramDoc = (Document) cutProgram;
                cutProgramObject.put("key", cutProgramDoc.getString("key"));
                cutProgramObject.put("plan", cutProgramDoc.getString("plan"));
                cutProgramObject.put("status", cutProgramDoc.getString("status"));
                cutProgramObject.put("completedStrokeCount", cutProgramDoc.getInteger("executedStrokes", 0));
                cutProgramObject.put("strokeCount", cutProgramDoc.getInteger("totalStrokeCount"));
                cutProgramObject.put("totalRequiredStrokeCount", cutProgramDoc.getInteger("totalStrokeCount"));
                cutProgramObject.put("actualMaterial", cutProgramDoc.getString("materialName"));
                cutProgramObject.put("planMaterial", cutProgramDoc.getString("materialName"));
                cutProgramObject.put("programId", cutProgramDoc.getObjectId("_id").toHexString());
                cutPlanArray.add(cutProgramObject);
            });
        }
        return cutPlanArray;
    }
    public String findResourceId(String moduleKey){
        // Returns the key field of the module document; a null document from the DAO throws
        // NullPointerException.
        Document document = planDAO.getModuleResourseId(moduleKey);
        String newplanDate = document.getString("key");
        return  newplanDate;
    }

    public void resetUpcomingFunctionList(String key, String plan, String resourceId){
        // The condition upcommingFunctions.0 with $exists true matches only rows whose
        // upcommingFunctions array has at least one element. Only the first such row is passed on,
        // by its hex id, with null and false as the other arguments. Nothing happens when no row
        // matches.
        List<Document> partial = planDAO.getPlanRowsByQuery(new Document("key", key).append("plan", plan).append("resourceKey", resourceId)
                .append("upcommingFunctions.0", new Document("$exists", true)));
        Document document = partial.isEmpty() ? null : partial.get(0);

        if(document != null ){
            ObjectId id = document.getObjectId("_id");
            planDAO.removeFuncFromUpcomingFuncArray(id.toHexString(), null, false);
        }
    }

    /**
     * Produces the same {"plan": {...}} records as SearchPlan, fetched with date range, category,
     * plan group, search text, sort and skip/limit paging. The status rule differs: a past-dated
     * row keeps its status only when it is UPcoming or IP, and everything else shows No Action. A
     * null category becomes an empty string.
     */
    public JSONArray SearchPlanToUploadJobCard(String key, String plan, String resource, String dateRange, Date fromDate,Date toDate, String status, String category,
            String planGroupName, String searchText, String sortField, int skip, int limit) {
        JSONArray jsonArray = new JSONArray();
        ArrayList<Document> planRow = planDAO.searchPlanByKeyAndDateRange(key,plan,resource,dateRange,fromDate,toDate,status, category, planGroupName, searchText, sortField, skip, limit);
        if (planRow.size() > 0) {
            for (int i = 0; i < planRow.size(); i++) {
                JSONObject record = new JSONObject();
                Document document = planRow.get(i);
                JSONObject resultObject = new JSONObject();
                resultObject.put("planKey", document.getString("key"));
                resultObject.put("planName", document.getString("plan"));
                resultObject.put("resourceKey", document.getString("resourceKey"));
                resultObject.put("planDate", document.getDate("planDate"));

                Date pDate = document.getDate("planDate");
                Date cDate = new Date();

                if (pDate.after(cDate) && document.getString("status").equals("Execution Complete"))
                    resultObject.put("status", "No Action");
                else if (pDate.before(cDate) && (document.getString("status").equals("UPcoming")
                        || document.getString("status").equals("IP")))
                    resultObject.put("status", document.getString("status"));
                else
                    resultObject.put("status", "No Action");

                resultObject.put("sequence", document.getInteger("sequence"));
                resultObject.put("strokeCount", document.getInteger("strokeCount"));
                resultObject.put("workItemCount", document.getInteger("workItemCount"));
                resultObject.put("category", document.getString("category") == null ? "":document.getString("category"));
                resultObject.put("sequence", " ");
                resultObject.put("id", document.getObjectId("_id").toString());

                if (resultObject != null) {
                    record.put("plan", resultObject);
                }
                if (record != null) {
                    jsonArray.add(record);
                }
            }
        }
        return jsonArray;
    }


	/**
	 * Unlike SearchPlan, the stored status is passed through unchanged. page and pageSize go
	 * straight to the DAO, and sequence is again overwritten with a space.
	 */
	public JSONArray SearchPlanByKeysAndDatesRangeAndType(String key, String plan, String resource, String dateRange, String status, Date fromDate,Date toDate, String type, String workspace, int page, int pageSize) {
        JSONArray jsonArray = new JSONArray();
        List<Document> planRow = planDAO.searchPlanByKeyAndPlanAndDateRange(key,plan,resource,dateRange,status,fromDate,toDate,type, workspace, page, pageSize);
        if (planRow.size() > 0) {
            for (int i = 0; i < planRow.size(); i++) {
                JSONObject record = new JSONObject();
                Document document = planRow.get(i);
                JSONObject resultObject = new JSONObject();
                resultObject.put("planKey", document.getString("key"));
                resultObject.put("planName", document.getString("plan"));
                resultObject.put("resourceKey", document.getString("resourceKey"));
                resultObject.put("planDate", document.getDate("planDate"));
                resultObject.put("status", document.getString("status"));

                resultObject.put("sequence", document.getInteger("sequence"));
                resultObject.put("strokeCount", document.getInteger("strokeCount"));
                resultObject.put("workItemCount", document.getInteger("workItemCount"));
                resultObject.put("category", document.getString("category") == null ? "":document.getString("category"));
                resultObject.put("sequence", " ");
                resultObject.put("id", document.getObjectId("_id").toString());

                if (resultObject != null) {
                    record.put("plan", resultObject);
                }
                if (record != null) {
                    jsonArray.add(record);
                }
            }
        }
        return jsonArray;
    }

    /**
     * Same record shape as the other searches, plus importance and the two buffer timestamps;
     * status is passed through unchanged and a missing importance stays null.
     */
    public JSONArray SearchPlanByKeys(String key, String plan, String resource, String month, String workspace, int page, int pageSize) {
        JSONArray jsonArray = new JSONArray();
        List<Document> planRow = planDAO.searchPlanByKeys(key,plan,resource,month,workspace, page, pageSize);
        if (planRow.size() > 0) {
            for (int i = 0; i < planRow.size(); i++) {
                JSONObject record = new JSONObject();
                Document document = planRow.get(i);
                JSONObject resultObject = new JSONObject();
                resultObject.put("planKey", document.getString("key"));
                resultObject.put("planName", document.getString("plan"));
                resultObject.put("resourceKey", document.getString("resourceKey"));
                resultObject.put("planDate", document.getDate("planDate"));
                resultObject.put("status", document.getString("status"));

                resultObject.put("sequence", document.getInteger("sequence"));
                resultObject.put("strokeCount", document.getInteger("strokeCount"));
                resultObject.put("workItemCount", document.getInteger("workItemCount"));
                resultObject.put("category", document.getString("category") == null ? "":document.getString("category"));
                resultObject.put("sequence", " ");
                resultObject.put("id", document.getObjectId("_id").toString());
				resultObject.put("importance", document.getInteger("importance"));
                // Timestamps are cut to minute precision
                resultObject.put("preBufferStartTimeStamp",document.getString("preBufferStartTimeStamp") !=null ?
                    document.getString("preBufferStartTimeStamp").substring(0,Math.min(16, document.getString("preBufferStartTimeStamp").length())) :"");
                // Works as for the start timestamp. The first 16 characters are kept, so a value
                // shaped yyyy-MM-ddTHH:mm:ss... keeps yyyy-MM-ddTHH:mm. A shorter string is kept
                // whole, and a missing one becomes an empty string.
                resultObject.put("postBufferEndTimeStamp",document.getString("postBufferEndTimeStamp") != null ?
                    document.getString("postBufferEndTimeStamp").substring(0,Math.min(16, document.getString("postBufferEndTimeStamp").length())): "");

                if (resultObject != null) {
                    record.put("plan", resultObject);
                }
                if (record != null) {
                    jsonArray.add(record);
                }
            }
        }
        return jsonArray;
    }


    public ArrayList<Document> searchPlanByPlanKeys(JsonNode request, String key, String plan, String resources, int page, int pageSize) {
        // Same DAO search as searchPlanByPlanKeysAndDate, with month, category and workspace
        // passed as null.
        return planDAO.searchPlanByPlanKeysAndDate(request, key, plan, resources, null, null, null, page, pageSize);
    }


    public ArrayList<Document> searchPlanByPlanKeysAndDate(JsonNode request, String key, String plan, String resources, String month, String category, String workspace, int page, int pageSize) {
        return planDAO.searchPlanByPlanKeysAndDate(request,key,plan,resources, month, category, workspace, page, pageSize);
    }



    public void makePlanRowUrgent(String key, String plan, JsonNode request, String status, String user, String remarks, String workspace) {
        // The DAO update runs first, and the plan upload message goes to the job mediator whatever
        // the status. The workflow event is added only for urgent, suspended or hold, keyed by the
        // first data element's key. A null status throws only after both have been sent.
        planDAO.makePlanRowUrgent(key, plan, request, user, remarks);
        sendPlanUploadMsgToJobMediator(key, plan, workspace);
        if (status.equals("urgent") || status.equals("suspended") || status.equals("hold"))
            eventService.addWorkflow("plan_make_urgent", request.get("data").get(0).get("key").asText(), key, plan, user, remarks);
    }

    /**
     * Marks the workflow of the plan's rows as started.
     */
    public void updateWorkFlowStatus(String id) {
        planDAO.updateWorkflowstartedStatus(id);
    }

    public void sendPlanRequest(JsonNode request, String key, String resource, String workspace, Optional<String> remarks) {
        // The user is the promisePersonReason text, or NOT_DEFINED when that field holds JSON
        // null.
        String user = request.get("promisePersonReason").isNull()?"NOT_DEFINED":request.get("promisePersonReason").asText();
        List<PlanEventItem> planEventItems = new ArrayList<>();
		WorkflowEvent event = null;
		// The request type picks the workflow event code. Promise Request and Stock Check Pending
		// have their own codes, and every other type, Make Urgent included, uses plan_make_urgent.
		if (request.get("type").asText().equals("Promise Request")) {
            event = eventService.createWorkflowEvent("plan_promise_reason", "", "create", "plan", key, resource, user, remarks.orElse(""), "");
        } else if (request.get("type").asText().equals("Stock Check Pending")) {
            event = eventService.createWorkflowEvent("planrow_material_stockalert", "", "create", "plan", key, resource, user, remarks.orElse(""), "");
        } else {
            event = eventService.createWorkflowEvent("plan_make_urgent", "", "create", "plan", key, resource, user, remarks.orElse(""), "");
        }
		// Only the list of the first data element is walked. Each entry needs plannedId, plannedOn
		// and name; disableReason is optional.
		Iterator<JsonNode> entry = request.get("data").get(0).get("list").elements();

        boolean isPlanRowUrgentSent = false;
        while(entry.hasNext()) {
            JsonNode jsonNode = entry.next();
            // A plannedId with no matching row leaves dbObject null, which throws
            // NullPointerException when its id is read below.
            Document dbObject = planDAO.findPlanRow(jsonNode.get("plannedId").asText());

            Date pDate = null;
            try {
                // plannedOn is reduced to its day and parsed back, so pDate is that day at
                // midnight in the default zone. When parsing fails, the error is logged and the
                // event gets an empty date instead of stopping the loop.
                String strDate = getDateInPlanRequestFormat(jsonNode.get("plannedOn").asText());
                pDate = ((SimpleDateFormat) newFormat.clone()).parse(strDate);
            } catch (ParseException e) {
                Logger.error("Invalid planned date in plan request", e);
            }

            // The event's date and the name_date suffix use Date.toString's form (day name, month
            // name, time, zone, year), not yyyy-MM-dd.
            HashMap planEvent =  eventService.createEntityEvent(request.get("data").get(0).get("key").asText(), "plan", "data",
                    jsonNode.get("name").asText(), pDate == null? "":pDate.toString(), resource, workspace, remarks.orElse(""),
                    jsonNode.get("name").asText() + "_" + (pDate == null? "":pDate.toString()), jsonNode.get("disableReason")!= null?
                            jsonNode.get("disableReason").asText(): "");


            // Each item pairs the row's hex id with its entity event, in list order.
            planEventItems.add(new PlanEventItem(dbObject.getObjectId("_id").toHexString(), planEvent));
        }
            // Items are forwarded only when at least one entry was read and the type is Promise
            // Request, Make Urgent or Make Urgent Without Promise. A Stock Check Pending request
            // creates its event but sends nothing further.
            if (!planEventItems.isEmpty() && !isPlanRowUrgentSent && (request.get("type").asText().equals("Promise Request") || request.get("type").asText().equals("Make Urgent") || request.get("type").asText().equals("Make Urgent Without Promise"))) {
                //Send the planRowId response to the EventService to update the workflowEntities in workflow with planRowIds and Disable Plan Row.
                String planRowIds = null;
                try {
                    planRowIds = new ObjectMapper().writeValueAsString(planEventItems);
                } catch (IOException e) {
                    Logger.error("Unable to serialize plan event items", e);
                }
                // If Jackson cannot serialize the items, planRowIds stays null and is still passed
                // on.
                eventService.addPlanEventItems(event.getWorkflowCode(), event.getWorkspace(), event.getEntityKey(),
                        event.getEntityName(), event.getCreatedBy(), event.getRemarks(), null, planRowIds);

                // This block runs once after all entries, so planRowIds carries every entry; the
                // actor message names the first entry's plannedId.
                actorSystem.actorSelection("/user/planService").tell(new Events.PlanRowUrgent(request, key, resource,
                        request.get("type") == null ? "": request.get("type").asText(), user, Optional.empty(),
                        event.getCode(), null, event.getCreatedBy(), request.get("data").get(0).get("list").get(0).get("plannedId").asText()), ActorRef.noSender());
                isPlanRowUrgentSent = true;
            }
	}

    private String getDateInPlanRequestFormat(String date) throws ParseException {
        // Parses with the timestamp pattern and formats with the day pattern, both in the default
        // zone, so the day written in the input is kept. A yyyy-MM-ddTHH:mm:ss.SSSZ string becomes
        // its leading yyyy-MM-dd. Input without milliseconds or the trailing Z throws
        // ParseException.
        return ((SimpleDateFormat) newFormat.clone()).format(((SimpleDateFormat) parseDateFormat.clone()).parse(date));
    }

    private String getWorksheetDocId(String key, String resource) {
        // Builds "current year:key:resource", the document id that worksheet row updates are
        // addressed to.
        return Year.now().getValue()+":"+key +":"+resource;
	}

    /**
     * Replans the rows of plan key of the plan resource that the request selects (see
     * PlanDAO.updateReplanInPlanRows) and returns them as they were before.
     */
    public List<Document> updateReplanStatusinPlan(JsonNode request, String key, String resource, String workspace, String user, String remarks, String workflowId) {
        List<Document> rowsBefore = new ArrayList<>();
        // Only a request whose key field is an object with its own key goes ahead. Otherwise
        // nothing is written or sent and an empty list is returned. The DAO update runs before the
        // job queue is told to Replan and before the workflow entity is linked.
        if(request.get("key").has("key")) {
            rowsBefore = planDAO.updateReplanInPlanRows(request, key, resource, null, null);
            actorSystem.actorSelection("/user/planService").tell(new Events.UpdatePlansinJQS(request, key, resource,"Replan"), ActorRef.noSender());
			eventService.addWorkflowEntity(key, request.get("key").get("key").asText(), workflowId);
        }
        return rowsBefore;
    }

    /**
     * Undoes the last replan of the rows of plan id (of plan resource, or of every plan when
     * null) with this task profile, and returns the rows as restored.
     */
    public List<Document> undoReplan(ObjectId id, PlanTaskProfile planTaskProfile, String key, String resource) {
        List<Document> restored = planDAO.undoReplan(id.toHexString(), resource, planTaskProfile);
        // tell is fire-and-forget, so the restored rows are returned before the actor has
        // processed the undo.
        actorSystem.actorSelection("/user/planService").tell(new Events.UndoPlanInJQS(planTaskProfile,key,resource), ActorRef.noSender());
        return restored;
    }

    /**
     * Ends the workflow of plan planRowId at jobFunction and returns the plan's
     * rows.
     */
    public List<Document> endWorkflow(ObjectId planRowId, String jobFunction, String key, String factoryId, String user) {
        // The workflow end is written first. The user's yearly workflow count is updated only when
        // eventService reports the user active for that job function. The rows returned are those
        // whose plan field equals the hex id.
        planDAO.endWorkflow(planRowId, jobFunction);
        if (eventService.isUserActive(jobFunction, user))
            eventService.updateUserWorkflowCount(jobFunction, user, String.valueOf(Year.now().getValue()), key, planRowId.toHexString());
        sendUpdatePlanItem(planRowId,key, String.valueOf(Year.now().getValue()));
        return planDAO.getPlanRowsByQuery(new Document("plan", planRowId.toHexString()));
    }

    /**
     * Collects distinct plan names from rows whose plan equals the hex id and sends one
     * UpdatePlanItem per name. Since the query fixes that field, the set holds at most that one
     * value, so at most one message goes out, and none when no row matches.
     */
    void sendUpdatePlanItem(ObjectId planRowId,String key,String year) {
        Set uniquePlans = new HashSet();
        planDAO.getPlanRowsByQuery(new Document("plan", planRowId.toHexString())).forEach(document -> {
            String planName = document.getString("plan");
            uniquePlans.add(planName);
        });

        uniquePlans.forEach( planName -> {
            actorSystem.actorSelection("/user/planService").tell(new Events.UpdatePlanItem(key, planName, year), ActorRef.noSender());
        });

    }

    /**
     * Drops the rows of plan key of the plan resource that the request selects (see
     * PlanDAO.updateDropInPlanRows) and returns them as dropped.
     */
    public List<Document> updatDropStatusinPlan(JsonNode request, String key, String resource, String workspace, String workflowId) {
        List<Document> dropped = new ArrayList<>();
        // Same guard as the replan path: without request.key.key nothing is dropped, the job queue
        // is not told, and an empty list is returned.
        if(request.get("key").has("key")) {
            dropped = planDAO.updateDropInPlanRows(request, key, resource);
            actorSystem.actorSelection("/user/planService").tell(new Events.UpdatePlansinJQS(request, key, resource,"Drop"), ActorRef.noSender());
			eventService.addWorkflowEntity(key, request.get("key").get("key").asText(), workflowId);
        }
        return dropped;
    }

    public void editPlan(String key, String resource, String workspace, JsonNode request, JsonNode original) {
            // The edit is saved first. The actor is then sent a delete for the original and an
            // update for the new request, in that order.
            planDAO.editPlan(workspace, request, original);
           actorSystem.actorSelection("/user/planService").tell(new Events.DeletePlan(original,key,resource), ActorRef.noSender());
        actorSystem.actorSelection("/user/planService").tell(new Events.UpdatePlanInWS(request,key,resource), ActorRef.noSender());

    }

    public void updateChangeLog(String key, String resource, String workspace, String status, String actor, JsonNode request, JsonNode original, String remarks){
        // The logged entity id is the key of the first row matching the original JSON used as a
        // query, and no match throws IndexOutOfBoundsException. The from-state is Not Started for
        // IP and IN Progress otherwise.
        changeLogDAO.log(key,"plan",status.equals("IP")?"Not Started":"IN Progress",status,
                actor, remarks, planDAO.getPlanRowsByQuery(Document.parse(original.toString())).get(0).getString("key"));
    }
    /**
     * Adds quantity to the rows of plan key of the plan resource (see PlanDAO.addQtyForJob, by
     * task type workspace) and returns those rows.
     */
    public List<Document> addQtyForJob(String key, int quantity, String resource, String workspace) {
        planDAO.addQtyForJob(key,quantity,resource, workspace);
        Logger.info("Quantity " + quantity + " added for " + key);
        // The job queue is told to create job items for the key. The rows are then read back by
        // plan equal to key and planType equal to resource.
        actorSystem.actorSelection("/user/planService").tell(new Events.CreateJobItemInJQS(key), ActorRef.noSender());
        return planDAO.getPlanRowsByQuery(new Document("plan", key).append("planType", resource));
    }

    /**
     * Moves the rows of each plan group (element key) to its new group, by user key, and returns
     * the moved rows.
     */
    public List<Document> updatePlanGroup(ArrayNode request, String key, String plan) {
        List<Document> rows = new ArrayList<>();
        // Each element moves its group first. Its rows, found by planGroupGuid equal to the
        // element key, are read after the move. A single CreatePlanInJQS for key and plan follows
        // the loop and is sent even when the request is empty.
        for (int count = 0; count < request.size(); count++) {
            planDAO.updatePlanGroup(request.get(count).get("key").asText(), request.get(count).get("group").asText(), key);
            rows.addAll(planDAO.getPlanRowsByQuery("planGroupGuid", request.get(count).get("key").asText()));
        }
        actorSystem.actorSelection("/user/planService").tell(new Events.CreatePlanInJQS(key, Arrays.asList(plan)), ActorRef.noSender());
        return rows;
    }

     /**
      * Builds an update event in the plan category, with the document as entity key and resource
      * placed in the year field, and sends it to the workflow mediator actor.
      */
     void sendPlanChangeEvent(Document document, String user, String key, String resource, String workspace) {
        WorkflowEvent workflowEvent = new WorkflowEvent();
        workflowEvent.code = "123abc";
        workflowEvent.entityKey = document;
        workflowEvent.category = "plan";
        workflowEvent.action = "update";
        workflowEvent.createdBy = user;
        workflowEvent.key = key;
        workflowEvent.year = resource;
        workflowEvent.workspace = workspace;

        actorSystem.actorSelection("/user/workflowMediator").tell(workflowEvent, ActorRef.noSender());
    }

    public void updateOpsPushBackInPlans(JsonNode request, String key, String resource, String workspace, String remarks, JsonNode original) {
        // For each data element, the DAO writes the push-back using the original's plan and the
        // request dates. The worksheet for current year:key:resource then gets that element with
        // an empty extra map.
        for (int i = 0; i < request.get("data").size(); i++) {
            planDAO.updateOpsPushBackInPlanRows(request.get("data").get(i), key, original.get("plan").asText(), request.get("dates"));
            //Send Update to Worksheet
            actorSystem.actorSelection("/user/planService").tell(new Events.UpdatePlanRowInWS(getWorksheetDocId(key, resource), request.get("data").get(i), new HashMap<String,String>()), ActorRef.noSender());
        }

        // After the loop, the job queue gets one update carrying request.way.
        actorSystem.actorSelection("/user/planService").tell(new Events.UpdatePlanInJQS(request, key, resource,request.get("way").asText()), ActorRef.noSender());

        // Drop and Replan also trigger a plan upload to the job mediator, and a way of planUpdate
        // with type Replan or Revert also queues a job. A request whose type or way is missing or
        // not text throws NullPointerException.
        if ( request.get("type").textValue().equals("Drop") || request.get("type").textValue().equals("Replan")) {
            sendPlanUploadMsgToJobMediator( key,  resource,  workspace);
        }

        if (request.get("way").textValue().equals("planUpdate") && (request.get("type").textValue().equals("Replan")||request.get("type").textValue().equals("Revert"))){
            actorSystem.actorSelection("/user/jobQueueService").tell(new Events.AddJob(),ActorRef.noSender());
        }
    }

    private void sendPlanUploadMsgToJobMediator(String key, String resource, String workspace) {
        // The year sent is the current year at send time.
        actorSystem.actorSelection("/user/jobMediator")
            .tell(new Events.PlanUpload(key, resource, String.valueOf(Year.now().getValue()), workspace), ActorRef.noSender());
    }

    public Document getISODatesForOpsPushback(JsonNode data) {
        return planDAO.getISODatesforOPSPuhBack(data);
    }

    // Updates the status of the CPD/EMB plan
    public void updateCpdEmbStatus(String key, String year, String resourceKey){
        planDAO.updateEmbCpdStatus(null, key, year, resourceKey);
    }
    public boolean saveAestheticdata(String key, String year, Document fabricData, List fabricsubGroupData, String username) {
    	return planDAO.saveAestheticData(key, year, fabricData, fabricsubGroupData, username);
    }
    public Document getAestheticData(String fabricgroup, String fabricsubgroup){
    	return planDAO.getAestheticData(fabricgroup,fabricsubgroup);
    }

    public Document getActuals(String key){
        return planDAO.getActuals(key);
    }

    public void saveActuals(String planKey, Document doc) {
        planDAO.saveActuals(planKey, doc);
    }

    /*
     * Updates the execution state of the plan row of the activity's job and job function.
     * @Returns : ActivityUpdateStatus - plan row id, "success" or "failure", and the error message
     */
    public Optional<ActivityUpdateStatus> updatePlanForActivity(ActivityDTO activityDto) {
        ActivityDTO.CurrentActivity activity = activityDto.currentActivity;
        Document planRow = planDAO.findPlanRow(activity.jobFunction, activity.jobId);
        // The row is found with the job function as key and the job id as plan, through the same
        // two-argument DAO lookup that findPlanRow(key, plan, ...) uses.
        String planRowId = planRow == null ? "" : planRow.getObjectId("_id").toHexString();
        // An empty id means no matching row. The result is always present, with success or
        // failure carried inside it.
        if (!planRowId.isEmpty())
            return planDAO.updateExecutionState(planRowId, activity.activity.status) ?
                Optional.of(new ActivityUpdateStatus(planRowId, "success", "")) : Optional.of(new ActivityUpdateStatus("", "failure", "Error while updating the execution state in Planrows"));
        // Reached only when no row matched; the message names the job and the job function.
        return Optional.of(new ActivityUpdateStatus("", "failure", String.format("PlanRow not exist for JOB: %s, JOB FUNCTION: %s",
            activity.jobId, activity.jobFunction)));

    }

    public Duration addAuthorizedET(String key, String user, ObjectId planId, String plan, String module,
                                    String resource, LocalDateTime dateTime, Duration duration) {
        // Only planId and an empty map reach the DAO; the given duration is returned unchanged.
        planDAO.updateAuthorizedET(planId, new HashMap<>());
        return duration;
    }
    /** the file plan headers of the job, which the session plans carry */
    public List<FilePlanHeaderDTO> findByJobUUID(String jobUUID) {
        List<FilePlanHeaderDTO> headers = new ArrayList<>();
        // Each BSON header is rendered to JSON text, parsed into a Play JSON tree and bound to
        // FilePlanHeaderDTO, keeping the DAO's order.
        sessionPlanDAO.getFilePlanHeaders(jobUUID).forEach(header -> headers.add(Json.fromJson(Json.parse(header.toJson()), FilePlanHeaderDTO.class)));
        return headers;
    }

    /**
     * Unchecked exception whose message names the key, plan and document id that matched no plan.
     */
    public static class PlanNotFoundException extends RuntimeException {

        public PlanNotFoundException(String key, String plan, ObjectId id) {
            super(String.format("Plan with the given criteria for Key = %s, Plan=%s, PlanDoumentId=%s does not exists.",
                key, plan, id));
        }
    }

    /** today's date in the pattern (MM/dd/yyyy when none is given), as the factory's job apps write it */
    public String getToday(String pattern) {
        // Creates a fresh formatter on every call, in the default time zone. A null or empty
        // pattern falls back to MM/dd/yyyy, and an invalid pattern throws
        // IllegalArgumentException.
        return new SimpleDateFormat(pattern == null || pattern.isEmpty() ? "MM/dd/yyyy" : pattern).format(new Date());
    }

    /** a customer's plan (schedule) takes the state, set by the user, with its read status (Unread) */
    public void updateCustomerPlanStatus(String scheduleId, String state, String user, String readStatus) {
        // scheduleId must be a valid 24-hex-digit ObjectId, or new ObjectId throws
        // IllegalArgumentException. One $set writes status, statusBy and readStatus together.
        planDAO.updatePlanItems(new Document("_id", new ObjectId(scheduleId)),
                new Document("$set", new Document("status", state).append("statusBy", user).append("readStatus", readStatus)));
    }

    /** the id of the plan's task that no one is assigned and that one of the user groups may take, "" when there is none */
    public String getUnofferedTask(String planId, String[] userGroups) {
        // Queries engine blz-flow for unassigned tasks whose process instance business key is
        // planId and whose candidate groups include any of userGroups. No ordering is requested,
        // so when several match, whichever the list returns first is used.
        List<Task> tasks = ProcessEngines.getProcessEngine("blz-flow").getTaskService().createTaskQuery().processInstanceBusinessKey(planId)
                .taskCandidateGroupIn(Arrays.asList(userGroups)).taskUnassigned().list();
        return tasks.isEmpty() ? "" : tasks.get(0).getId();
    }

    /**
     * Each task of the request's tasks ({taskid, user, status, fileName, activityName, module}) is
     * freed when Reassigned, else assigned to the user, and keeps its file, activity and module;
     * false when Flowable refuses one.
     */
    public Boolean updateTaskList(JsonNode request) {
        // Nothing here rolls back earlier calls, so tasks updated before a failing one keep their
        // changes and the loop stops at the failure. A request without tasks iterates nothing and
        // returns true, and missing fields read as empty strings. Only FlowableException is
        // caught.
        org.flowable.engine.TaskService taskService = ProcessEngines.getProcessEngine("blz-flow").getTaskService();
        try {
            for (JsonNode task : request.path("tasks")) {
                String taskId = task.path("taskid").asText();
                if (task.path("status").asText().equals("Reassigned")) {
                    taskService.unclaim(taskId);
                } else {
                    taskService.setAssignee(taskId, task.path("user").asText());
                }
                Map<String, Object> variables = new HashMap<>();
                variables.put("fileName", task.path("fileName").asText());
                variables.put("activityName", task.path("activityName").asText());
                variables.put("module", task.path("module").asText());
                taskService.setVariablesLocal(taskId, variables);
            }
            return true;
        } catch (FlowableException e) {
            Logger.error("task list update failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * The activities of a plan execution (its CDC document's activities, each a name or an object
     * with activityName) are created for the execution, by the admin user, with the session's data.
     */
    public void createPlanWorkflowActivity(JsonNode planCdcDoc, JsonNode sessionData, String tenant, String factory, String adminUser,
                                           JsonNode planExecution, boolean fromCache) {
        for (JsonNode activity : planCdcDoc.path("activities")) {
            // Text entries are wrapped as {activityName: text}, and object entries are stored as
            // given. The execution id comes from planCdcDoc, and every activity starts as CREATED.
            saveExecutionActivity(activity.isObject() ? activity : Json.newObject().put("activityName", activity.asText()),
                    planCdcDoc.path("executionIdString").asText(), tenant, factory, adminUser, sessionData, "CREATED");
        }
    }

    /**
     * The activities of a cached workflow configuration are created for the plan execution, in its
     * state; each activity takes the id it is stored under and that state.
     */
    public void createPlanCdcWorkflowActivityFromCache(JsonNode activities, JsonNode session, String tenant, String factory, String adminUser,
                                                       JsonNode planExecution, boolean fromCache, JsonNode workflowDoc) {
        for (JsonNode activity : activities) {
            // put mutates the caller's activity node in place, adding the workflow name before
            // saving. A non-object entry throws ClassCastException.
            Document saved = saveExecutionActivity(((ObjectNode) activity).put("workflow", workflowDoc.path("workflowName").asText()),
                    planExecution.path("executionIdString").asText(), tenant, factory, adminUser, session, planExecution.path("state").asText());
            ((ObjectNode) activity).put("_id", saved.getObjectId("_id").toHexString()).put("execution_state", saved.getString("execution_state"));
        }
    }

    private Document saveExecutionActivity(JsonNode activity, String executionIdString, String tenant, String factory, String adminUser,
                                           JsonNode session, String state) {
        // Fields appended after parsing replace same-named fields from the activity, so planId,
        // tenant, factory, createdBy, session and execution_state always come from the arguments.
        // A Java null session is stored as null.
        Document saved = Document.parse(activity.toString()).append("planId", executionIdString).append("tenant", tenant).append("factory", factory)
                .append("createdBy", adminUser).append("session", session == null ? null : Document.parse(session.toString()))
                .append("execution_state", state);
        return planDAO.saveActivityCollection(0, saved);
    }

    public void createWorkflowRunner(PlanService planService, ActivityService activityService, PlanDAO planDAO, WorkflowDAO workflowDAO,
                                     String planSequence, String tenant, String factory, String runner, String type, ArrayNode planLibs,
                                     JsonNode output, String version) {
        // Delegates with no session and no task.
        createWorkflowRunner(planService, activityService, planDAO, workflowDAO, planSequence, tenant, factory, runner, type, planLibs, output, version, null, null);
    }

    /**
     * A new plan execution of the plan sequence for the runner (state NEW), with its plan
     * libraries, the output it starts from, and the session and task that asked for it.
     */
    public void createWorkflowRunner(PlanService planService, ActivityService activityService, PlanDAO planDAO, WorkflowDAO workflowDAO,
                                     String planSequence, String tenant, String factory, String runner, String type, ArrayNode planLibs,
                                     JsonNode output, String version, JsonNode session, JsonNode task) {
        // A fresh ObjectId's hex string becomes the executionIdString. The planDAO used here is
        // the parameter, which shadows the injected field.
        ObjectNode execution = Json.newObject().put("executionIdString", new ObjectId().toHexString()).put("planSequence", planSequence)
                .put("runner", runner).put("type", type).put("version", version).put("state", "NEW");
        execution.set("planLibs", planLibs);
        execution.set("output", output);
        // Jackson stores a null passed to set as a JSON null, so session and task are present as
        // null when not given.
        execution.set("session", session);
        execution.set("task", task);
        planDAO.updatePlanCdcDoc(execution, tenant, factory);
    }

    /** the plan execution (its plan CDC row) of the tenant's factory, null when there is none */
    public JsonNode getPlanExecution(String executionIdString, String tenant, String factory) {
        // The BSON row is rendered to JSON text and parsed into a Play JSON tree.
        Document execution = planDAO.findPlanCdcRowForExecution(tenant, factory, executionIdString);
        return execution == null ? null : Json.parse(execution.toJson());
    }
}
