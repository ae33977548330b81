package com.solrizo.blz.services.nirmaana;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.mongodb.BasicDBObject;
import com.solrizo.blz.actors.Jobs;
import com.solrizo.blz.data.BlzWorkFlowDB;
import com.solrizo.blz.data.BlzWorkFlowDefinitions;
import com.solrizo.blz.data.JobCardDAO;
import com.solrizo.blz.data.PlanDAO;
import com.solrizo.blz.services.app.ResourceService;

import akka.actor.ActorSystem;

import java.io.File;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.poi.xssf.usermodel.XSSFCell;
import org.bson.Document;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import play.libs.Json;

/**
 * A single instance is shared by every caller, so anything kept in its fields, such as filePath1
 * and downloadableFile1, is visible across requests.
 */
@Singleton
public class JobCardService
{
    private PlanDAO planDAO;
    private JobCardDAO jobCardDAO;
    private ActorSystem actorSystem;
    private ResourceService resourceService;
    private String filePath1;
    private File downloadableFile1;
    /** the module and department whose plans the workflow service adds to (nothing sets them yet) */
    public String moduleId;
    public String departmentId;

  /**
   * All four collaborators are supplied by the injector. This class creates none of them itself.
   */
  @Inject
  public JobCardService(JobCardDAO jobCardDao, ActorSystem actorSystem, PlanDAO planDao,ResourceService resourceService) {
      this.jobCardDAO = jobCardDao;
      this.actorSystem = actorSystem;
      this.planDAO=planDao;
      this.resourceService = resourceService;
  }

    public static Object getValue(XSSFCell cell){

        return JobCardReader.getValue(cell);
    }

    /**
     * The card of this id as JSON, or null when there is none.
     */
    public JSONObject getJobCardById(String jobCardId){
      Document jobCard = jobCardDAO.getJobCardById(jobCardId);
      return jobCard == null ? null : (JSONObject) JSONValue.parse(jobCard.toJson());
    }

    /**
     * The cards of the ids in the array, in its order; an id with no card is left out.
     */
    public JsonNode getJobCardsForIds(ArrayNode node)
    {
        ArrayNode jobCards = Json.newArray();
        for (JsonNode id : node) {
            Document jobCard = jobCardDAO.getJobCardById(id.asText());
            if (jobCard != null) {
                jobCards.add(Json.parse(jobCard.toJson()));
            }
        }
        return jobCards;
    }

    public JSONArray SearchJobCard(String jobCardNo,String planId,String buyer,String style,String color){
      // JobCardController passes the keyword, the start, the count, the status and the business
      // unit it searches the upload reports by
      JSONArray summaries = new JSONArray();
      for (Document summary : jobCardDAO.searchJobCard(jobCardNo, planId, buyer, style, color)) {
          summaries.add(JSONValue.parse(summary.toJson()));
      }
      return summaries;
    }

    /**
     * Gives every plan row of a card's style, season, plan and plan type that card's id, and marks
     * its job card uploaded, unless a row of them has it already. Temporary and deleted cards, and
     * cards with no style, are left out.
     */
    public void matchAllJcWithPlan(){
        Document query = new Document("data.isJobcardDeleted", new Document("$ne", true)).append("data.isTemp", new Document("$ne", true))
                .append("data.styleNo", new Document("$ne", null));
        for (Document jobCard : jobCardDAO.getJobCards(query)) {
            Document data = jobCard.get("data", new Document());
            String jobCardId = jobCard.getObjectId("_id").toHexString();
            if (!planDAO.checkJobcardMatchWithPlan(data.getString("styleNo"), data.getString("season"), data.getString("planKey"), data.getString("type"), jobCardId)) {
                planDAO.insertJobCardIdtoPlanRow(data.getString("styleNo"), data.getString("season"), data.getString("planKey"), data.getString("type"), jobCardId, data.getString("ppMonth"));
                planDAO.updateJCUploadInPlanRows(jobCardId);
            }
        }
    }

    /**
     * Plan rows of the buyer and style (all, for nulls) that have no job card get a temporary one,
     * one for each plan and plan type of a style and season; rows with no style are left out.
     * Returns how many were made.
     */
    public int insertTempJobcardForPlans(String partyId, String buyer, String style){
        Set<List<String>> planGroups = new HashSet<>();
        for (Document row : planDAO.getPlanRecordsWithoutJc(buyer, style, null)) {
            List<String> group = Arrays.asList(row.getString("styleId"), row.getString("seasonId"), row.getString("plan"), row.getString("planType"));
            if (group.get(0) != null && planGroups.add(group)) {
                String jobCardId = insertTempJobcard(partyId, row.getString("customerId"), row.getString("styleId"), "TEMP-" + row.getObjectId("_id").toHexString(), row.getString("color"));
                planDAO.insertJobCardIdtoPlanRow(group.get(0), group.get(1), group.get(2), group.get(3), jobCardId, row.getString("ppMonth"));
            }
        }
        return planGroups.size();
    }

    /**
     * Completes the job-card upload task of each row of the plan and style (all, for nulls) whose
     * job card is uploaded and whose task is open. Returns how many were completed.
     */
    public int completeJcUploadedAndNotCompletedTask(String planId, String buyer, String style){
        ArrayList<Document> openJobs = planDAO.getJcUploadAndTaskNotCompletedJobs(style, null, planId);
        for (Document singlePlan : openJobs) {
            completeJcUploadTask(singlePlan, singlePlan.getString("plan"), buyer, singlePlan.getString("styleId"), singlePlan.getString("color"));
        }
        return openJobs.size();
    }

    public void completeJcUploadTasks(String planId, String partyName, String style, String color) {


    }



    /**
     * Keeps the completion request, with the row's flow control variables, as the row's "jcUpload"
     * task action and marks the row Completed.
     */
    public void completeJcUploadTask(Document singlePlan, String planId, String partyName, String style, String color)
    {
        String rowId = singlePlan.getObjectId("_id").toHexString();
        JSONObject flowMap = setFlowControlVariables(singlePlan);
        setWFStartPointVariable(singlePlan, flowMap);
        ObjectNode request = (ObjectNode) createCompleteTaskRequest(null, null, planId, partyName, style, color);
        request.set("variables", Json.toJson(flowMap));
        planDAO.updateTaskActions(rowId, "jcUpload", request);
        planDAO.editPlan(request.get("user").asText("system"), Json.newObject().put("status", "Completed"),
                Json.newObject().set("_id", Json.newObject().put("$oid", rowId)));
        }

    void completeOtherJcUploadDependTask(JsonNode singlePlan, String planId, String partyName, String style)
    {


    }

    private JsonNode createCompleteTaskRequest(String filePath, String userId, String planID, String partyName,
                                               String style, String colorCode)
    {
       return Json.newObject().put("action", "COMPLETE").put("activity", "JC Upload").put("plan_id", planID)
               .put("user", userId).put("filePath", filePath).put("partyName", partyName).put("style", style)
               .put("color", colorCode);
    }

    /**
     * Each flow control variable is true when the row's required components name it.
     */
    JSONObject setFlowControlVariables(Document singlePlan)
    {
       List<String> required = Arrays.asList(resourceService.getRequiredComponents(singlePlan).split(","));
       JSONObject flowMap = new JSONObject();
       for (String variable : new String[] {BlzWorkFlowDefinitions.FC_VARIABLE_STORES, BlzWorkFlowDefinitions.FC_VARIABLE_CUTTING,
               BlzWorkFlowDefinitions.FC_VARIABLE_SEWING, BlzWorkFlowDefinitions.FC_VARIABLE_SEWING_ONLY,
               BlzWorkFlowDefinitions.FC_VARIABLE_SEWING_REWORK, BlzWorkFlowDefinitions.FC_VARIABLE_HAS_CUT_WF_DEPENDENCY,
               BlzWorkFlowDefinitions.FC_VARIABLE_CUT_ONLY, BlzWorkFlowDefinitions.FC_VARIABLE_NCA}) {
           flowMap.put(variable, required.contains(variable));
       }
       return flowMap;
    }

    void setWFStartPointVariable(Document singlePlan, JSONObject flowMap)
    {
        flowMap.put(BlzWorkFlowDefinitions.FC_VARIABLE_WORKFLOW_START_POINT, singlePlan.getString("workflow_starting_point"));
    }
    /**
     * The plan row and the client's latest card of this number and style, and whether the row
     * carries that card.
     */
    public JSONObject comparePlanJcMatching(String planId, String clientNameId, String styleNo, String jcNumber, String clientUserId){
        Document planRow = planDAO.findPlanRow(planId);
        Document jobCard = jobCardDAO.getLatestJobcardByQuery(new Document("data.jobCardNo", jcNumber).append("data.styleNo", styleNo).append("data.buyer", clientNameId));
        JSONObject result = new JSONObject();
        result.put("planId", planId);
        result.put("user", clientUserId);
        result.put("planFound", planRow != null);
        result.put("jobCardId", jobCard == null ? null : jobCard.getObjectId("_id").toHexString());
        result.put("matched", planRow != null && jobCard != null && result.get("jobCardId").equals(planRow.getString(BlzWorkFlowDB.DB_PLAN_PROJ_JOBCARD_ID)));
        return result;
    }



    /**
     * The resource of the plan row's job card (the resource of that module) under "resourceId";
     * an empty map when the row, its card or the resource is missing.
     */
    public HashMap findJCResourceId(String planId){
      HashMap resource = new HashMap();
      Document planRow = planDAO.findPlanRow(planId);
      String jobCardId = planRow == null ? null : planRow.getString(BlzWorkFlowDB.DB_PLAN_PROJ_JOBCARD_ID);
      Document moduleResource = jobCardId == null ? null : planDAO.getModuleResourseId(jobCardId);
      if (moduleResource != null) {
          resource.put("planId", planId);
          resource.put("jobCardId", jobCardId);
          resource.put("resourceId", moduleResource.getString("key"));
      }
      return resource;
    }

    public void updateJCResourseFile(String planId, String partyID, String partStyle, String partyColor, String filePath, String fileName, HashMap response) {

    }


    /**
     * Stores the card and an "Uploaded" report of it.
     */
    public void InsertNewJC(JsonNode input) {
        BasicDBObject jobCard = BasicDBObject.parse(input.toString());
        jobCardDAO.insertNewJc(jobCard);
        InsertJCuploadReport(uploadReport(jobCard, "Uploaded"));
    }
    public void InsertJCuploadReport(HashMap input) {
        jobCardDAO.InsertJCUploadReport(input);
    }

    /**
     * Sets the fields of input on the card of this id and reports it "Updated".
     */
    public void UpdateExistingJC(String file2,JsonNode input){
        jobCardDAO.updateExJC(file2, input);
        InsertJCuploadReport(uploadReport(jobCardDAO.getJobCardById(file2), "Updated"));
    }

    /**
     * the upload report of a card: its id, number, style, buyer and business unit, the status, the
     * time and the resource code of the file it came from
     */
    private static HashMap uploadReport(Map<String, Object> jobCard, String status) {
        Map data = (Map) jobCard.getOrDefault("data", new HashMap());
        HashMap report = new HashMap();
        report.put("jobCardId", jobCard.get("_id").toString());
        report.put("jobCardNo", data.get("jobCardNo"));
        report.put("styleNo", data.get("styleNo"));
        report.put("buyer", data.get("buyer"));
        report.put("bu", jobCard.get("buCode"));
        report.put("status", status);
        report.put("uploadDateTime", new Date());
        report.put("resourceCode", jobCard.get("resourceCode"));
        return report;
    }

    public String getFileNameforJCDownload(String file2){
        String FilePathName=null;
        return FilePathName;
    }

    public void updateBomDateinNcaQc(JsonNode node){
        jobCardDAO.updateBomDateinNcaQc(node);
    }

    public HashMap getUploadDateTime(JsonNode jtime){
        // A new map is built on every call, so the result is never null and is never shared
        // between calls.
        HashMap hmapUpDate = new HashMap();
        hmapUpDate.putAll(jobCardDAO.getUploadDaeTime(jtime));
        return hmapUpDate;
    }



    public void saveJcComment(String jobCardNo,String comment){
        jobCardDAO.saveJcComment(jobCardNo, comment);

    }

    public Document getJcComment(String planId){
        return jobCardDAO.getComments(planId);
    }

    /**
     * Stores a temporary card of this number for the buyer, style and colour and returns its id.
     */
    public String insertTempJobcard(String requestId, String buyer, String stype, String jobcard,  String color) {
      BasicDBObject jobCard = new BasicDBObject("data", new BasicDBObject("jobCardNo", jobcard).append("styleNo", stype)
              .append("color", color).append("buyer", buyer).append("isTemp", true).append("isJobcardDeleted", false))
              .append("requestId", requestId);
      jobCardDAO.insertNewJc(jobCard);
      return jobCard.getObjectId("_id").toHexString();
    }

    /**
     * A job card's date text as a Date: ISO with an offset (2024-01-05T08:30:00Z), else a local
     * date and time or a date (midnight) in the zone, e.g. "IST" or "GMT+05:30" (UTC without one).
     */
    public Date extractDateFromPojo(String date, String timeZone) {
        ZoneId zone = ZoneId.of(timeZone, ZoneId.SHORT_IDS);
        try {
            return Date.from(OffsetDateTime.parse(date).toInstant());
        } catch (DateTimeParseException e) {
            try {
                return Date.from(LocalDateTime.parse(date).atZone(zone).toInstant());
            } catch (DateTimeParseException notDateTime) {
                return Date.from(LocalDate.parse(date).atStartOfDay(zone).toInstant());
            }
        }
    }

    public Date extractDateFromPojo(String date) {
        return extractDateFromPojo(date, "UTC");
    }

    /**
     * Makes the plan row of a job card: the job's flow control options (e.g. orderQty) with the
     * card's id, style, season and type, Planned.
     */
    public void createPlan(JSONObject job, Jobs.JobCard jobCard) {
        Document data = jobCard.card.get("data", new Document());
        Document plan = new Document(job).append(BlzWorkFlowDB.DB_PLAN_PROJ_JOBCARD_ID,
                jobCard.card.getObjectId("_id") == null ? null : jobCard.card.getObjectId("_id").toHexString())
                .append("styleId", data.getString("styleNo")).append("seasonId", data.getString("season"))
                .append("planType", data.getString("type")).append("status", "Planned");
        planDAO.insertPlanRow(plan);
    }
}
