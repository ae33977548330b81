package com.solrizo.blz.services.nirmaana;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.solrizo.blz.data.JobCardDAO;
import com.solrizo.blz.data.PlanDAO;
import com.solrizo.blz.services.app.ResourceService;

import akka.actor.ActorSystem;

import java.io.File;
import java.util.HashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.poi.xssf.usermodel.XSSFCell;
import org.bson.Document;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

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

        return null;
    }

    public JSONObject getJobCardById(String jobCardId){
      return null;
    }

    public JsonNode getJobCardsForIds(ArrayNode node)
    {
        return null;
    }

    public JSONArray SearchJobCard(String jobCardNo,String planId,String buyer,String style,String color){
      return null;
    }

    public void matchAllJcWithPlan(){

    }

    public int insertTempJobcardForPlans(String partyId, String buyer, String style){
        return 0;
    }

    public int completeJcUploadedAndNotCompletedTask(String planId, String buyer, String style){
        return 0;
    }

    public void completeJcUploadTasks(String planId, String partyName, String style, String color) {


    }



    public void completeJcUploadTask(Document singlePlan, String planId, String partyName, String style, String color)
    {

        }

    void completeOtherJcUploadDependTask(JsonNode singlePlan, String planId, String partyName, String style)
    {


    }

    private JsonNode createCompleteTaskRequest(String filePath, String userId, String planID, String partyName,
                                               String style, String colorCode)
    {
       return null;
    }

    JSONObject setFlowControlVariables(Document singlePlan)
    {
       return null;
    }

    void setWFStartPointVariable(Document singlePlan, JSONObject flowMap)
    {

    }
    public JSONObject comparePlanJcMatching(String planId, String clientNameId, String styleNo, String jcNumber, String clientUserId){
        return null;
    }



    public HashMap findJCResourceId(String planId){
      return null;
    }

    public void updateJCResourseFile(String planId, String partyID, String partStyle, String partyColor, String filePath, String fileName, HashMap response) {

    }


    public void InsertNewJC(JsonNode input) {


    }
    public void InsertJCuploadReport(HashMap input) {


    }

    public void UpdateExistingJC(String file2,JsonNode input){

    }

    public String getFileNameforJCDownload(String file2){
        String FilePathName=null;
        return FilePathName;
    }

    public void updateBomDateinNcaQc(JsonNode node){

    }

    public HashMap getUploadDateTime(JsonNode jtime){
        // A new map is built on every call, so the result is never null and is never shared
        // between calls.
        HashMap hmapUpDate = new HashMap();

        return hmapUpDate;
    }



    public void saveJcComment(String jobCardNo,String comment){


    }

    public Document getJcComment(String planId){
        return null;
    }

    public String insertTempJobcard(String requestId, String buyer, String stype, String jobcard,  String color) {
      return null;
    }
}
