package com.solrizo.blz.controllers;

import akka.actor.ActorRef;
import akka.actor.ActorSystem;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.inject.Inject;
import com.solrizo.blz.data.PlanDAO;
import com.solrizo.blz.data.QcDAO;
import com.solrizo.blz.services.cpi.CPIService;
import com.solrizo.blz.services.fileupload.cdc.CdcService;
import com.solrizo.blz.services.knittingapp.WebChangeService;
import com.solrizo.blz.services.nirmaana.ActivityService;
import com.solrizo.blz.services.qc.QCRoundService;
import com.solrizo.blz.services.task.TaskManageService;

import javax.inject.Named;
import javax.inject.Singleton;

import lombok.NonNull;
import org.json.simple.JSONObject;
import play.mvc.Result;

/**
 * Kept as a singleton, so all requests share these injected collaborators. The constructor is the
 * only place they are assigned.
 */
@Singleton
public class TaskController {
    private PlanDAO planDAO;
    private ActivityService activityService;
    private CdcService cdcService;
    private ActorRef activityActor;
    private ActorSystem actorSystem;
    private QcDAO qcDAO;
    private TaskManageService taskManageService;
    private WebChangeService webChangeService;
    private QCRoundService qcRoundService;
    private CPIService cpiService;

    /**
     * Guice calls this constructor. Each added dependency needs a binding, or the injector fails
     * when the controller is first created.
     */
    @Inject
    public TaskController(ActorSystem actorSystem,
                          PlanDAO planDAO,
                          ActivityService activityService,
                          CdcService cdcService,
                          @Named("activityActor") ActorRef activityActor,
                          QcDAO qcDAO,
                          TaskManageService taskManageService,
                          WebChangeService webChangeService,
                          QCRoundService qcRoundService,
                          CPIService cpiService
                          ){
        this.actorSystem = actorSystem;
        this.planDAO=planDAO;
        this.activityService = activityService;
        this.cdcService = cdcService;
        this.activityActor = activityActor;
        this.qcDAO = qcDAO;
        this.taskManageService = taskManageService;
        this.webChangeService = webChangeService;
        this.qcRoundService = qcRoundService;
        this.cpiService = cpiService;
    }

    /**
     * Three overloads share this name: a JSONObject map, a Jackson JsonNode, and no argument.
     * Calls resolve by argument type at compile time.
     */
    public Result updateTask(JSONObject taskMap){
        return null;
    }

    /**
     * Package-private, so only classes in this package can pass a JsonNode here directly.
     */
    Result updateTask(JsonNode tasks){
        return null;
    }


    public Result updateTask(){
        return null;
    }
    public Result updateTaskAll() {
        return null;
    }

    public Result updateTaskActionDetails(){
        return null;
    }

    public Result getTaskActionDetails(String workOrderId,String operationNo){
        return null;
    }
    public Result saveActivity() {
        return null;
    }
    public  Result saveActivities() {
        return null;
    }
    /**
     * Overloads the no-argument saveActivity. Callers holding a parsed JsonNode resolve to this
     * one.
     */
    public Result saveActivity(JsonNode activityJsonNode){
        return null;
    }
    public Result saveQCAppNewData(){
return null;
    }

    public Result updateTaskEMB(){
        return null;
    }

    public Result saveQCReportData() {
        return null;
    }

    /**
     * Lombok's NonNull makes a null id throw NullPointerException before the body runs.
     */
    public Result incrementQCRound(@NonNull String qcDetailsid) {
      return null;
    }

    /**
     * A null id is rejected by the same Lombok check.
     */
    public Result getNextQCRound(@NonNull String id) {
        return null;
    }

    public Result webChange(){
        return null;
    }

    public Result getWebChanges(){
        return null;
    }

    public Result expireTask(){
        return null;
    }

    public Result tasks(){
        return null;
    }
}
