package com.solrizo.blz.controllers;

import akka.actor.ActorRef;
import akka.actor.ActorSystem;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.inject.Inject;
import com.mongodb.client.result.UpdateResult;
import com.solrizo.blz.data.ModelSheetDAO;
import com.solrizo.blz.data.PlanDAO;
import com.solrizo.blz.data.QcDAO;
import com.solrizo.blz.data.QcDataDAO;
import com.solrizo.blz.dto.ActivityUpdateStatus;
import com.solrizo.blz.services.cpi.CPIService;
import com.solrizo.blz.services.fileupload.cdc.CdcService;
import com.solrizo.blz.services.knittingapp.WebChangeService;
import com.solrizo.blz.services.nirmaana.ActivityService;
import com.solrizo.blz.services.nirmaana.JsonUtil;
import com.solrizo.blz.services.qc.QCRoundService;
import com.solrizo.blz.services.task.TaskManageService;

import java.text.ParseException;
import java.time.LocalDateTime;
import java.util.Optional;

import javax.inject.Named;
import javax.inject.Singleton;

import lombok.NonNull;
import org.bson.Document;
import org.json.simple.JSONObject;
import play.libs.Json;
import play.mvc.Controller;
import play.mvc.Result;

/**
 * Kept as a singleton, so all requests share these injected collaborators. The constructor is the
 * only place they are assigned.
 */
@Singleton
public class TaskController extends Controller {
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
    private QcDataDAO qcDataDAO;
    private ModelSheetDAO modelSheetDAO;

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
                          CPIService cpiService,
                          QcDataDAO qcDataDAO,
                          ModelSheetDAO modelSheetDAO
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
        this.qcDataDAO = qcDataDAO;
        this.modelSheetDAO = modelSheetDAO;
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

    /** keeps a task's form ({workOrderId, operationNo: the form, data}) on the rows of its plan */
    public Result updateTaskActionDetails(){
        JsonNode action = request().body().asJson();
        if (action == null) {
            return badRequest("Expecting Json data");
        }
        UpdateResult result = planDAO.updateTaskActions(action.path("workOrderId").asText(), action.path("operationNo").asText(), action.get("data"));
        return ok(Json.newObject().put("updated", result.getModifiedCount()));
    }

    public Result getTaskActionDetails(String workOrderId,String operationNo){
        Document details = planDAO.getTaskActionDetails(workOrderId, operationNo);
        return details == null ? notFound(Json.newObject()) : ok(Json.parse(details.toJson()));
    }
    public Result saveActivity() {
        JsonNode activity = request().body().asJson();
        return activity == null ? badRequest("Expecting Json data") : saveActivity(activity);
    }

    /**
     * An activity update of a plan ({tenant, factory, plan, event-data: the activities, each as
     * saveActivity takes it}) goes to the activity actor, which saves them in turn and reports to
     * the job manager.
     */
    public  Result saveActivities() {
        JsonNode activities = request().body().asJson();
        if (activities == null || !activities.path("event-data").isArray()) {
            return badRequest("Expecting Json data with event-data");
        }
        activityActor.tell(activities, ActorRef.noSender());
        return ok(Json.newObject().put("accepted", activities.get("event-data").size()));
    }
    /**
     * Overloads the no-argument saveActivity. Callers holding a parsed JsonNode resolve to this
     * one.
     */
    public Result saveActivity(JsonNode activityJsonNode){
        try {
            Optional<ActivityUpdateStatus> status = activityService.SaveActivityDetails(activityJsonNode);
            return status.isPresent() ? ok(Json.toJson(status.get())) : badRequest("No activity");
        } catch (ParseException | RuntimeException e) {
            return badRequest(String.valueOf(e.getMessage()));
        }
    }

    /** the QC app's record of a garment checked (samplecode, qcroundid, modulename, setId, status, defect) */
    public Result saveQCAppNewData(){
        JsonNode record = request().body().asJson();
        return record == null ? badRequest("Expecting Json data") : ok(Json.parse(qcDAO.insertQcAppData(JsonUtil.getObjectFromPlay(record)).toJson()));
    }

    /** an embellishment task of a plan record ({jcId, func, state, user}) done: its time and the function completed */
    public Result updateTaskEMB(){
        JsonNode task = request().body().asJson();
        if (task == null) {
            return badRequest("Expecting Json data");
        }
        UpdateResult result = modelSheetDAO.updateEmbelishmentExecutionState(task.path("jcId").asText(), null, task.path("func").asText(),
                task.path("state").asText(), task.path("user").asText());
        return ok(Json.newObject().put("matched", result.getMatchedCount()).put("modified", result.getModifiedCount()));
    }

    /** a plan's QC report data ({tenant, factory, planId, ...}) */
    public Result saveQCReportData() {
        JsonNode data = request().body().asJson();
        if (data == null) {
            return badRequest("Expecting Json data");
        }
        Document qcData = JsonUtil.getObjectFromPlay(data);
        qcDataDAO.insertQcReportData(qcData);
        return ok(Json.parse(qcData.toJson()));
    }

    /**
     * Lombok's NonNull makes a null id throw NullPointerException before the body runs.
     */
    public Result incrementQCRound(@NonNull String qcDetailsid) {
        qcRoundService.incrementQCRound(qcDetailsid, LocalDateTime.now());
        return ok(Json.newObject().put("planId", qcDetailsid).put("nextQCRound", qcRoundService.getNextQCRound(qcDetailsid)));
    }

    /**
     * A null id is rejected by the same Lombok check.
     */
    public Result getNextQCRound(@NonNull String id) {
        return ok(Json.newObject().put("planId", id).put("nextQCRound", qcRoundService.getNextQCRound(id)));
    }

    /** a programmer's web change of the knitting programming plan ({action, planRow, webChange, devSamplePlan}) */
    public Result webChange(){
        JsonNode change = request().body().asJson();
        return change == null ? badRequest("Expecting Json data") : ok(Json.parse(webChangeService.webChange(change).toJson()));
    }

    /** the changes that a web change ({webChange: {manDays, loadChange, epf}}) makes */
    public Result getWebChanges(){
        JsonNode change = request().body().asJson();
        return change == null ? badRequest("Expecting Json data") : ok(Json.toJson(webChangeService.getWebChanges(change)));
    }

    public Result expireTask(){
        return null;
    }

    public Result tasks(){
        return null;
    }
}
