package com.solrizo.blz.controllers;

import akka.actor.ActorRef;
import akka.actor.ActorSelection;
import akka.actor.ActorSystem;
import akka.actor.Inbox;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.inject.Inject;
import com.mongodb.client.result.UpdateResult;
import com.solrizo.blz.actors.ActivityMessages;
import com.solrizo.blz.actors.ActorEventMessages;
import com.solrizo.blz.actors.StartEvent;
import com.solrizo.blz.actors.WorkflowSupervisor;
import com.solrizo.blz.data.ModelSheetDAO;
import com.solrizo.blz.data.PlanDAO;
import com.solrizo.blz.data.QcDAO;
import com.solrizo.blz.data.QcDataDAO;
import com.solrizo.blz.dto.ActivityUpdateStatus;
import com.solrizo.blz.dto.CPIChecklistDTOs;
import com.solrizo.blz.services.cpi.CPIService;
import com.solrizo.blz.services.fileupload.cdc.CdcService;
import com.solrizo.blz.services.knittingapp.WebChangeService;
import com.solrizo.blz.services.nirmaana.ActivityService;
import com.solrizo.blz.services.nirmaana.JsonUtil;
import com.solrizo.blz.services.qc.QCRoundService;
import com.solrizo.blz.services.task.TaskManageService;

import java.text.ParseException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Function;

import javax.inject.Named;
import javax.inject.Singleton;

import lombok.NonNull;
import org.bson.Document;
import org.json.simple.JSONObject;
import play.libs.Json;
import play.mvc.Controller;
import play.mvc.Result;
import scala.concurrent.duration.Duration;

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
        return updateTask(Json.toJson(taskMap));
    }

    /**
     * Package-private, so only classes in this package can pass a JsonNode here directly. The claim
     * ({tenant, factory, action, taskid, user, status, ...}) goes to the job manager of its tenant's
     * factory, which claims, completes or reassigns the task in Flowable; a claim with a CPI
     * checklist (isCheckList TRUE, checklist: the job's submission) hands the checklist to the CPI
     * service first. A claim that names its start event (startEvent, group_name, revert_module and
     * currentVars as JSON text) starts that lean process instead. Answers the job manager's status.
     */
    Result updateTask(JsonNode tasks){
        if (tasks.path("isCheckList").asText().equalsIgnoreCase("TRUE") && tasks.has("checklist")) {
            cpiService.submitChecklist(Json.fromJson(tasks.get("checklist"), CPIChecklistDTOs.ChecklistSubmissionRequest.class), LocalDateTime.now());
        }
        return ok(Json.toJson(askJobManager(tasks, replyTo -> tasks.has("startEvent") ? new ActivityMessages.CreateProcessInstance(tasks, Instant.now())
                : new ActivityMessages.ClaimTask(tasks, Instant.now(), replyTo)).status));
    }


    public Result updateTask(){
        JsonNode task = request().body().asJson();
        return task == null ? badRequest("Expecting Json data") : updateTask(task);
    }

    /**
     * The tasks of a batch ({tenant, factory, tasks: each {taskid, status, user, ...}}) are completed
     * or reassigned by their ids in turn, up to the first that fails.
     */
    public Result updateTaskAll() {
        JsonNode tasks = request().body().asJson();
        if (tasks == null) {
            return badRequest("Expecting Json data");
        }
        return ok(Json.toJson(askJobManager(tasks, replyTo -> new ActivityMessages.BatchPlanStatusUpdate(tasks, Instant.now())).status));
    }

    /** the job manager's answer (at /user/supervisor/jobManActor:<tenant>:<factory>) to the message made for the one it answers */
    private StartEvent askJobManager(JsonNode request, Function<ActorRef, Object> message) {
        ActorSelection jobManager = actorSystem.actorSelection("/user/" + WorkflowSupervisor.NAME + "/" + ActorEventMessages.ACTOR_TYPE_JOB_MAN_ACTOR
                + ":" + request.path("tenant").asText() + ":" + request.path("factory").asText());
        Inbox answers = Inbox.create(actorSystem);
        jobManager.tell(message.apply(answers.getRef()), answers.getRef());
        try {
            return (StartEvent) answers.receive(Duration.create(20, TimeUnit.SECONDS));
        } catch (TimeoutException e) {
            throw new IllegalStateException("no answer from " + jobManager, e);
        }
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

    /**
     * Ends the process instances of the tasks created on the day of the request ({date: yyyy-MM-dd,
     * identity, status}; a week ago when no date is given) that are still open.
     */
    public Result expireTask(){
        JsonNode request = Optional.ofNullable(request().body().asJson()).orElse(Json.newObject());
        LocalDate day = request.hasNonNull("date") ? LocalDate.parse(request.get("date").asText()) : LocalDate.now().minusWeeks(1);
        taskManageService.expireTask(Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant()), day.toString(),
                request.path("identity").asText(null), request.path("status").asText(null));
        return ok(Json.newObject().put("expired", day.toString()));
    }

    /** the open tasks created on the day of the parameter date (yyyy-MM-dd; today when none) */
    public Result tasks(){
        String date = request().getQueryString("date");
        LocalDate day = date == null ? LocalDate.now() : LocalDate.parse(date);
        return ok(taskManageService.getTasks(Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant()), day.toString(), null, null));
    }
}
