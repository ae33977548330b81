/*
 * Drives Flowable workflow tasks from JSON claim messages received as an Akka actor. onReceive
 * routes each message type to one path. CreateProcessInstance starts a process through startJob.
 * ClaimTask goes through claimCompleteTask, which looks up tasks by the business key
 * "tenant.factory.action", may claim one, then calls completeJob. BatchPlanStatusUpdate runs
 * updateTaskAll, and TaskError runs errorTaskHandler. The boolean outcome comes back wrapped in a
 * StartEvent; the EndEvent of a completed task goes to the factory's workflow coordinator.
 * addCommonVariables and addFlowControlVarsToProcessVars copy claim fields into the
 * variable maps handed to Flowable, and tempCache holds events per workgroup and plan for the
 * error path.
 */
package com.solrizo.blz.actors;

import akka.actor.ActorRef;
import akka.actor.ActorSelection;
import akka.actor.PoisonPill;
import akka.actor.UntypedActor;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.solrizo.blz.data.workflow.WorkflowDAO;
import com.solrizo.blz.dto.ActivityUpdateStatus;
import com.solrizo.blz.services.nirmaana.ActivityService;
import com.solrizo.blz.services.nirmaana.PlanService;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;

import org.flowable.engine.HistoryService;
import org.flowable.engine.ProcessEngine;
import org.flowable.engine.ProcessEngines;
import org.flowable.engine.RuntimeService;
import org.flowable.engine.TaskService;
import org.flowable.engine.history.HistoricProcessInstance;
import org.flowable.engine.runtime.ProcessInstance;
import org.flowable.identitylink.api.IdentityLink;
import org.flowable.task.api.Task;
import org.flowable.task.api.TaskQuery;

import play.Logger;

import tyrex.util.ArraySet;

/**
 * Every handler relies on the Flowable services taken from the engine in the constructor; claim
 * messages are read with findValue, so a field may sit at any depth of the JSON tree.
 */
public class JobManActor extends UntypedActor {

    private WorkflowDAO workflowDAO;
    /**
     * Names of publisher actors; notifyPublishers sends to "/user/supervisor/jobPublisher" plus
     * each name, and the set starts empty.
     */
    private Set<String> jobPublishers;
    private ActivityService activityService;
    private ActorRef watcherActor;

    private ActorSelection databaseActorSelection;
    private String tenant;

    private String factory;
    /**
     * Two-level cache: workgroup to (planid to event). saveTotempCache fills it, removeFromCache
     * drops single plans and errorTaskHandler replays a workgroup's events.
     */
    private HashMap<String, HashMap<String, JsonNode>> tempCache;
    private int in;
    private int out;

    /**
     * All three services come from the engine registered under the constructor's key and stay null
     * when that lookup fails.
     */
    private TaskService flowTaskService;
    private RuntimeService flowRuntimeService;
    private HistoryService historyService;

    private PlanService planService;


    /**
     * Only stores its collaborators and resolves the Flowable services; the database config entry
     * for factory is used just for the log lines.
     */
    @Inject
    public JobManActor(@Named("watcherActor")ActorRef watcher, ActivityService activityService,
                       WorkflowDAO workflowDAO, String tenant, String factory, String key,
                       PlanService planService) {
        this.planService = planService;

        this.jobPublishers = new ArraySet();
        this.activityService = activityService;
        this.workflowDAO = workflowDAO;
        this.watcherActor = watcher;
        this.tenant = tenant;
        this.factory = factory;
        tempCache = new HashMap<>();
        in = 0; out = 0;

        /*
          Look up the Flowable services of the process engine registered under the key
         */
        ProcessEngine engine = null;
        try {
            // An unknown key leaves engine null, so the next line throws and control lands in the
            // catch, which logs and sends the actor a PoisonPill so it stops itself.
            engine = ProcessEngines.getProcessEngine(key);
            this.flowTaskService = engine.getTaskService();
            this.flowRuntimeService = engine.getRuntimeService();
            this.historyService = engine.getHistoryService();

        } catch (Exception e) {
            Logger.error(self().path() + ": Flowable task service failed");
            context().system().log().error("Flowable Task Service creation failed for {}", TenantFactoryConfig.getConfig("database").getString(factory));
            self().tell(PoisonPill.getInstance(), null);
        }

        context().system().log().info("Actor {} created for {}", self().path(),TenantFactoryConfig.getConfig("database").getString(factory));

    }


    /**
     * When the task service was obtained, queues a ClaimTask built from fixed literal arguments to
     * self, with no sender.
     */
    @Override
    public void postStop() {
        Logger.info(self().path() + ": Stopping Actor, cleanup...");
        context().system().log().info("Stopping Actor {}", self().path());
        if (flowTaskService!=null){
            self().tell(new ActivityMessages.ClaimTask(
                    "aa92fdec-69e6-11e8-b624-00059a3c7a00",
                    "Reassigned",
                    "In-activity",
                    "sysoperator",
                    "by manager",
                    null,
                    null
                    ),null
                    );

        }
    }

    /**
     * Returns false when Flowable rejects the reassignment or completion. The outer catch only
     * sees failures before the inner try, such as a missing status or taskid, where findValue
     * gives null and asText throws. With retry 1 it calls itself once more with 2, and a second
     * failure returns false.
     */
    public boolean updateTask(JsonNode claim, int retry){
        boolean updateStatus = true;
        try {

            String status = claim.findValue("status").asText();
            String taskid = claim.findValue("taskid").asText();

            try {
                // "Reassigned" frees the task from its assignee; any other status assigns it to
                // the claim's user before completion.
                if (status.equals("Reassigned")) {
                    flowTaskService.unclaim(taskid);
                } else {
                    flowTaskService.setAssignee(taskid, claim.findValue("user").textValue());
                }
                // With a null map, addCommonVariables loads the current variables of taskid, so
                // the arguments are built while the task still exists and the claim fields
                // overwrite them for completion.
                flowTaskService.complete(taskid, addFlowControlVarsToProcessVars(addCommonVariables(null, claim), claim));
            } catch (Exception e) {
                context().system().log().error("TASKID [{}]: FlowableException while {} task",
                		taskid, status);
                Logger.error("TASKID ["+taskid+"]: FlowableException while "+status+" task : " + e);
                updateStatus = false;
            }


        }
        catch (Exception e){
            if(retry==1) {
                updateStatus = updateTask(claim, 2);
            }
            else
                updateStatus = false;
        }

        return updateStatus;
    }

    /**
     * Processes the "tasks" array in order and stops at the first failure; completions already
     * done stay done. With three tasks where the second fails, the first is completed, the third
     * is untouched and false is returned. An empty array gives true, and a missing or non-array
     * "tasks" value fails the cast and gives false.
     */
    public boolean updateTaskAll(JsonNode claims){
        boolean updateStatus = true;
        try {
            ArrayNode tasks = (ArrayNode) claims.findValue("tasks");

            for(JsonNode claim : tasks){
                updateStatus =  updateTask(claim,1);
                // stop at the first task that could not be updated
                if (!updateStatus){
                    break;
                }
            }
        }
        catch (Exception e){
            updateStatus = false;
        }

        return updateStatus;
    }

    @Override
    public void onReceive(Object message) throws Exception {
        // A timeout only logs and sends self an EndEvent with a false status and an empty object
        // node.
        if (message instanceof ActivityMessages.Wakeup) {
            context().system().log().error("[TIMER]: Timed Out");
            self().tell(new ActivityMessages.EndEvent(new ActivityUpdateStatus(false), new ObjectMapper().createObjectNode(), Instant.now(), false),null);
        }

        else if (message instanceof ActivityMessages.CreateProcessInstance){
            Logger.info(self().path() + ": " + new ObjectMapper().writeValueAsString(message));

            // The StartEvent carries the boolean outcome together with the original data and
            // creation time, and is returned to the sender.
            StartEvent startEvent = new StartEvent(new ActivityUpdateStatus(startProcessClaimCompleteFistTask(
                    ((ActivityMessages.CreateProcessInstance) message).data
            )),
                    ((ActivityMessages.CreateProcessInstance) message).data,
                    ((ActivityMessages.CreateProcessInstance) message).created,
                    false
            );

            sender().tell(startEvent, self());
        }


        else if (message instanceof ActivityMessages.ClaimTask){

                    Logger.info(self().path() + ": " + new ObjectMapper().writeValueAsString(message));
                    // The ClaimTask reply goes to the message's own dbService rather than to
                    // sender(), so it also works for messages sent with no sender.
                    StartEvent startEvent = new StartEvent(
                            new ActivityUpdateStatus(
                                    claimCompleteTask(((ActivityMessages.ClaimTask) message).data)
                            ),
                            ((ActivityMessages.ClaimTask) message).data,
                            ((ActivityMessages.ClaimTask) message).created,
                            false
                    );

                    ((ActivityMessages.ClaimTask) message).dbService.tell(startEvent, self());

        }

        else if (message instanceof ActivityMessages.BatchPlanStatusUpdate) {
            Logger.info(self().path() + ": " + new ObjectMapper().writeValueAsString(message));
            // Batch updates complete each listed task directly by id, without the business key
            // lookup used for single claims.
            StartEvent startEvent = new StartEvent(new ActivityUpdateStatus(updateTaskAll(((ActivityMessages.BatchPlanStatusUpdate) message).data)),
                    ((ActivityMessages.BatchPlanStatusUpdate) message).data,
                    ((ActivityMessages.BatchPlanStatusUpdate) message).created,
                    false
            );

            sender().tell(startEvent, self());
        }

        else if (message instanceof ActivityMessages.TaskError){
            Logger.info(self().path() + ": " + new ObjectMapper().writeValueAsString(message));
            // Called with level 1, so errorTaskHandler only logs; its cache replay runs only for
            // levels above 1.
            errorTaskHandler(((ActivityMessages.TaskError) message).data,1);
        }

        // The end of a completed task's handling: its variables go to the factory's workflow
        // coordinator as the task's output, whose follow-up actions it starts.
        else if (message instanceof ActivityMessages.EndEvent && ((ActivityMessages.EndEvent) message).variables != null) {
            Map<String, Object> variables = ((ActivityMessages.EndEvent) message).variables;
            ObjectNode output = new ObjectMapper().valueToTree(variables);
            output.put("taskId", String.valueOf(variables.get("activity"))).put("activityName", String.valueOf(variables.get("activity_name")))
                    .put("completedBy", String.valueOf(variables.get("user")));
            context().actorSelection("../" + ActorEventMessages.ACTOR_TYPE_WORKFLOW_COORDINATOR_ACTOR + ":" + tenant + ":" + factory)
                    .tell(new WorkflowMessages.TriggerNextTask(output), self());
        }

    }

    /**
     * Returns startJob's result unchanged.
     */
    boolean startProcessClaimCompleteFistTask(JsonNode msg){
        if (startJob(msg)) {
        	return true;
        } else {
            return false;
        }

    }



    /**
     * Looks up tasks by business key "tenant.factory.action"; for tenant "t1", factory "f1" and
     * action "OFFER" that is "t1.f1.OFFER". No task gives false.
     */
    boolean claimCompleteTask(JsonNode msg){
        List<Task> allList = getTaskListByAction(msg.findValue("tenant").asText() + "." + msg.findValue("factory").asText() + "." + msg.findValue("action").asText(), msg);

        if (allList.size() < 1){
            context().system().log().info("[txnId: " + msg.findValue("plan_transaction_id").asText()+"]: No such action [on "+ msg.findValue("action").asText() +"] action for the activity : "+msg.findValue("activity").asText());

            return false;
        }

        Task completeTask = null;


        // Validate actions do not use the first action task; they need the task whose business key
        // is the plan_id and fail when none exists.
        if ((msg.findValue("action").asText().equals("WORKGROUP_VALIDATE_ROLLBACK") || msg.findValue("action").asText().equals("WORKGROUP_VALIDATE"))){
            completeTask = getTaskForPlanId(msg.findValue("plan_id").asText(), msg);

            if (completeTask == null){
                context().system().log().info("[txnId: " + msg.findValue("plan_transaction_id").asText()+"]: Error claiming for the action [on "+ msg.findValue("action").asText() +"] [plan_id: "+msg.findValue("plan_id").asText().toString() + "]");

                return false;
            }

        }

        else{
            completeTask = allList.get(0);
        }


        // Claims before completing when actionStatus is not "Rejected" and the action is one of
        // the listed ones. By Java precedence the allList null check binds only to the revert
        // clause, and since WORKGROUP_VALIDATE already matches on its own, that clause matters
        // only for WORKGROUP_VALIDATE_ROLLBACK with revert_activity equal to activity: "A" and "A"
        // claims, while "A" and "B" completes without a claim.
        if (
                !msg.findValue("actionStatus").asText().equals("Rejected")
                        &&
                (msg.findValue("action").asText().equals("WORKGROUP_OFFER") || msg.findValue("action").asText().equals("OFFER")
                || msg.findValue("action").asText().equals("UNOFFERED")
                || msg.findValue("action").asText().equals("WORKGROUP_VALIDATE")
                 || msg.findValue("action").asText().equals("VALIDATE")
                || msg.findValue("action").asText().equals("APPROVED")
                        || msg.findValue("action").asText().equals("REJECTED")
                        || ((msg.findValue("action").asText().equals("WORKGROUP_VALIDATE_ROLLBACK") || msg.findValue("action").asText().equals("WORKGROUP_VALIDATE")) && msg.findValue("revert_activity").asText().equals(msg.findValue("activity").asText()) )
                && null != allList)
        ){


            // completeJob runs only after a successful claim, so a failed claim leaves the task
            // untouched.
            if (claimJob(msg)){

                return completeJob(msg);
            }
            else {
                return false;
            }
        }

        else{
            // Completes without claiming; getJobFunctionList only runs its task queries here.
            getJobFunctionList(allList, msg);
            return  completeJob(msg);
        }

    }

    /**
     * Returns false without starting anything when the start event is exactly
     * "WORKGROUP-PLAN_CLAIM", when currentVars is shorter than 5 characters, or when the composite
     * start key is shorter than 5. Otherwise it starts a process instance and returns true, and
     * only a failure on both start attempts turns the result false.
     */
    boolean startJob(JsonNode claim){
        Map<String, Object> processVariables = null;
        String processDefinition = null;
        ProcessInstance pi = null;
        Boolean success = true;

        /*
        Get Process Variables
         */


        try {
            // Composite key group_name-revert_module-startEvent; values "G", "M" and "S" give
            // "G-M-S". With all three empty it is "--", length 2, which fails the length check
            // below.
            String startEvent = claim.path("group_name").asText() + "-"+ claim.path("revert_module").asText()+"-"+claim.path("startEvent").asText();
            String processVars = claim.path("currentVars").asText();



            /*
            WORKGROUP-PLAN_CLAIM is not supported, the job fails here
             */
            if(claim.path("startEvent").asText().equals("WORKGROUP-PLAN_CLAIM")){
            	context().system().log().error("TXNID ["+claim.path("plan_transaction_id").asText()+"]: enable log.error for WORKGROUP-PLAN_CLAIM"+" event revertModule: "+claim.path("revert_module").asText()+" currentWorkgroup: " + claim.path("currentWorkgroup").asText());
                success = false;

                // Builds a JSON text of selected claim fields plus an errorMessage. A field that
                // is missing or not text gives null from textValue, which String.valueOf writes as
                // the text "null".
                String errorVars = new StringBuilder()
                        .append("{ \"errorMessage\":\"WORKGROUP-PLAN_CLAIM not implemented yet\",\"tenant\":\"").append(String.valueOf(claim.findValue("tenant").textValue())).append("\",")
                        .append("\"prevModuleName\":\"").append(String.valueOf(claim.findValue("prevModuleName").textValue())).append("\",")
                        .append("\"startEvent\":\"").append(String.valueOf(claim.findValue("startEvent").textValue())).append("\",")
                        .append("\"activity\":\"").append(String.valueOf(claim.findValue("activity").textValue())).append("\",")
                        .append("\"actionStatus\":\"").append(String.valueOf(claim.findValue("actionStatus").textValue())).append("\",")
                        .append("\"status\":\"").append(String.valueOf(claim.findValue("status").textValue())).append("\",")
                        .append("\"action\":\"").append(String.valueOf(claim.findValue("action").textValue())).append("\",")
                        .append("\"taskid\":\"").append(String.valueOf(claim.findValue("taskid").textValue())).append("\",")
                        .append("\"planid\":\"").append(String.valueOf(claim.findValue("planid").textValue())).append("\",")
                        .append("\"revert_module\":\"").append(String.valueOf(claim.findValue("revert_module").textValue())).append("\",")
                        .append("\"revert_activity\":\"").append(String.valueOf(claim.findValue("revert_activity").textValue())).append("\",")
                        .append("\"activityStatus\":\"").append(String.valueOf(claim.findValue("activityStatus").textValue())).append("\",")
                        .append("\"user\":\"").append(String.valueOf(claim.findValue("user").textValue())).append("\"}")
                        .toString();

                processVariables = new ObjectMapper().readValue(errorVars, Map.class);

                // Replaces the claim with the built object, so the error log in the outer catch
                // reads plan_transaction_id from it, where that field is absent.
                claim = new ObjectMapper().readTree(errorVars);

            }
            else {

                // currentVars is taken as text and parsed as a JSON object; fewer than 5
                // characters counts as empty.
                if (processVars.length() < 5) {
                	context().system().log().error("TXNID ["+claim.path("plan_transaction_id").asText()+"]: processVars Can't be empty "+ String.valueOf(claim));
                    return false;
                } else {
                    processVariables = new ObjectMapper().readValue(processVars, Map.class);
                }


                if (startEvent.length() < 5) {
                	context().system().log().error("startevent not set");
                    return false;
                } else {
                    // Reached only when the composite key contains the claim event without
                    // startEvent being exactly it, e.g. group_name "WORKGROUP" and revert_module
                    // "PLAN_CLAIM". The variables then come from the claim's taskid via
                    // addCommonVariables, not from currentVars.
                    if (startEvent.contains("WORKGROUP-PLAN_CLAIM")) {
                        processDefinition = "PlanClaim";
                        processVariables = new ObjectMapper().readValue(String.valueOf(claim), Map.class);
                        processVariables = addCommonVariables(null, claim);

                    /*
                    Add optional field createdBy to search under name
                     */
                        processVariables.put(
                                "createdBy",
                                claim.findValue("name").textValue());

                    } else {
                        processDefinition = startEvent;
                    }
                }


                try {

                    Logger.error(self().path() + ": "
                            + LeanProcess.getKey(processDefinition)
                    );

                    // Flowable's arguments are process definition key, business key and variables;
                    // LeanProcess maps the definition name to the first two.
                    flowRuntimeService.startProcessInstanceByKey(
                            LeanProcess.getKey(processDefinition),
                            LeanProcess.getRunningKey(processDefinition),
                            addFlowControlVarsToProcessVars(addCommonVariables(processVariables, claim), claim));


                } catch (Exception e) {
                	Logger.error("problem accessing flowable runtime"+e);
                    // Tries the start once more after a failure; a second exception is caught by
                    // the outer handler and gives false.
                    pi = flowRuntimeService
                            .startProcessInstanceByKey(
                                    LeanProcess.getKey(processDefinition),
                                    LeanProcess.getRunningKey(processDefinition),

                                    addFlowControlVarsToProcessVars(addCommonVariables(processVariables, claim), claim)
                            );
                }

            }
        }
        catch (Exception e) {
        	context().system().log().error("TXNID ["+claim.path("plan_transaction_id").asText()+"]: Un Expexted exeption while Process Instance creation " + e);
            success = false;
        }

        return success;

    }

    /**
     * Claims, for the claim's user, the first task of the same process instance that has an
     * assignee or owner and is not the claim's own taskid. Only a failing claim call is caught
     * here and returns false.
     */
    boolean claimJob(JsonNode claim){

        List<Task> todolist = findAvailableTasksTodoByCompletedTask(getTaskListByAction(claim.findValue("tenant").asText() + "." + claim.findValue("factory").asText() + "." + claim.findValue("action").asText(),claim).get(0), claim);

        try {
            flowTaskService.claim(todolist.get(0).getId(), claim.findValue("user").textValue());
            return true;
        }
        catch (Exception e){
        	context().system().log().error("TXNID ["+claim.path("plan_transaction_id").asText()+"]: Flowable task service error while Claiming TODOS");
            return false;
        }
    }


    /**
     * Completes the action task, and the claim's action and flags choose the branch. For REJECTED
     * or CANCEL with the checklist flag (isCheckList "TRUE" or taskStatus "NOT OK") it completes
     * or deletes. For other actions besides REJECTED and APPROVED it reassigns and completes.
     * APPROVED and plain REJECTED post an execution message and an EndEvent to self.
     */
    boolean completeJob(JsonNode claim){
        List<Task> allList = getTaskListByAction(claim.findValue("tenant").asText() + "." + claim.findValue("factory").asText() + "." + claim.findValue("action").asText(),claim);

        Task completeTask = null;



        // Same task selection as claimCompleteTask: validate actions look up the plan_id business
        // key and every other action takes the first action task.
        if ((claim.findValue("action").asText().equals("WORKGROUP_VALIDATE_ROLLBACK") || claim.findValue("action").asText().equals("WORKGROUP_VALIDATE"))){
            completeTask = getTaskForPlanId(claim.findValue("plan_id").asText(), claim);

            if (completeTask == null){
            	context().system().log().error("[txnId: " + claim.path("plan_transaction_id").asText()+"]: Attempt to complete a null task");

                return false;
            }

        }

        else{
            completeTask = allList.get(0);
        }


        // For an UNOFFERED claim by someone other than the assignee, every identity link of the
        // task is removed and the claim's user is added as its only candidate.
        if (claim.findValue("action").asText().equals("UNOFFERED")
                && !Objects.equals(completeTask.getAssignee(), claim.findValue("user").textValue())){

            List<IdentityLink> identityLinks =
                    flowTaskService.getIdentityLinksForTask(completeTask.getId());

            for (IdentityLink identityLink : identityLinks) {
                flowTaskService.deleteUserIdentityLink(completeTask.getId(),identityLink.getUserId(),identityLink.getType());
            }

           flowTaskService.addUserIdentityLink(completeTask.getId(),
                   claim.findValue("user").textValue(),
                   "candidate");

        }

        Map<String, Object> processVariables = null;



        // currentVars is converted into a map here and merged into the variables used when
        // completing.
        processVariables = new ObjectMapper().convertValue(
                claim.findPath("currentVars"),
                new TypeReference<Map<String,Object>>(){});

        if (claim.findValue("action").asText().equals("REJECTED")
                && (claim.findPath("isCheckList").asText().toUpperCase().equals("TRUE")
        		|| claim.findPath("taskStatus").asText().toUpperCase().equals("NOT OK"))) {
            // complete the reject task


            if (completeTask != null)

                try {
                    // The common variables are added to the currentVars map, which then completes
                    // the reject task; on failure the current assignee is printed and false
                    // returned.
                    flowTaskService.complete(completeTask.getId(), addFlowControlVarsToProcessVars(addCommonVariables(processVariables, claim), claim));
                } catch (Exception e) {
                    String assignee = flowTaskService.createTaskQuery()
                            .taskId(completeTask.getId()).singleResult().getAssignee();
                    System.out.println("AAssgnee" + assignee);
                    context().system().log().error("TXNID ["+claim.path("plan_transaction_id").asText()+"]: FlowableException while completing invalidate task");
                    return false;
                }

        } else if (claim.findValue("action").asText().equals("CANCEL")
                && (claim.findPath("isCheckList").asText().toUpperCase().equals("TRUE")
        		|| claim.findPath("taskStatus").asText().toUpperCase().equals("NOT OK"))) {

            try {
                HistoricProcessInstance pp;
                // Looks for the plan's instance of the CANCEL definition in history, using planid
                // as business key; singleResult throws when more than one matches, which lands in
                // the catch.
                pp =
                        historyService.createHistoricProcessInstanceQuery()
                        .processDefinitionKey(LeanProcess.getKey("CANCEL"))
                        .processInstanceBusinessKey(claim.path("planid").asText())
                        .singleResult();

                // Deletes only an instance that is still running, removing both its runtime and
                // history records.
                if (pp != null) {
                    if (flowRuntimeService.createProcessInstanceQuery()
                            .processInstanceId(pp.getId())
                            .singleResult() != null) {
                        flowRuntimeService.deleteProcessInstance(pp.getId(), "obsolete");
                        historyService.deleteHistoricProcessInstance(pp.getId());
                    }
                }
            } catch (Exception e) {
            	context().system().log().error("TXNID ["+claim.path("plan_transaction_id").asText()+"]: Can't delete the process for CACNEL "+claim.path("planid").asText());
                return false;
            }
        }

        else if (!(claim.findValue("action").asText().equals("REJECTED"))
                && !(claim.findValue("action").asText().equals("APPROVED"))) {

            // Any action other than REJECTED and APPROVED lands here, CANCEL without the checklist
            // flag included.
            if (claim.findValue("status").asText().equals("Reassigned")) {
                flowTaskService.unclaim(completeTask.getId());
            } else {
                flowTaskService.setAssignee(completeTask.getId(), claim.findValue("user").textValue());
            }

            addFlowControlVarsToProcessVars(addCommonVariables(null, claim), claim);

            Boolean result = true;
            try {

                List<Task> availTasks = new ArrayList<Task>();
                // One-element array used as a mutable holder. It stays "" unless the UNOFFERED
                // path builds a batch, and only a non-empty value is stored on the execution
                // afterwards.
                String[] contents = {""};
                if (claim.findValue("action").asText().equals("UNOFFERED")){
                    String[] userGp = {claim.findValue("usergroupid").asText()};
                    String activityName =    processVariables.get("activity").toString();
                    String planID =    processVariables.get("planid").toString();
                    String fileName =    "";

                    if (processVariables.get("filename") != null){  fileName = processVariables.get("filename").toString();}



                    // The plan service returns the id of the unoffered task for the plan and user
                    // group; an empty id leaves availTasks empty, so only the action task is
                    // handled.
                    String unOfferedTask = planService.getUnofferedTask(planID,userGp);
                    if (unOfferedTask.length() > 0){


                    try {

                        // A one-task batch that reassigns the unoffered task, in the same "tasks"
                        // layout updateTaskAll reads. A false from updateTaskList or an exception
                        // makes the returned result false.
                        contents[0] = " {\"tasks\":[{"
                            +"\"taskid\":\""+unOfferedTask+"\","
                            +"\"user\":\""+claim.findValue("user").textValue()+"\","
                            +"\"status\":\"Reassigned\","
                            +"\"action\":\"UNOFFERED\","
                            +"\"fileName\":\""+fileName+"\","
                            +"\"activityName\":\""+activityName+"\","
                            +"\"module\":\""+processVariables.get("module").toString()+"\""

                            + "}]}";

                        JsonNode reAssignFile = new ObjectMapper().readTree(contents[0]);
                        result = planService.updateTaskList(reAssignFile);

                    } catch (Exception e) {
                    	context().system().log().error("TXNID ["+claim.path("plan_transaction_id").asText()+"]: unoffred task exception "+e);
                        result = false;
                    }




                    availTasks = flowTaskService.createTaskQuery().taskId(unOfferedTask).list();
                    }
                }

                else {
                    availTasks = findAvailableTasksTodoByCompletedTask(completeTask, claim);
                }

                // Each related task is unclaimed when the claim is "Reassigned" with no or empty
                // user, and claimed for the user otherwise. Its local variables become its process
                // variables merged with the claim fields.
                for (Task t : availTasks) {
                    if (claim.findValue("status").asText().equals("Reassigned")
                            && (claim.findValue("user") == null
                            || claim.findValue("user").asText().equals(""))) {
                        flowTaskService.unclaim(t.getId());
                    } else {
                        flowTaskService.claim(t.getId(), claim.findValue("user").textValue());
                    }
                    flowTaskService.setVariablesLocal(t.getId(),
                            addFlowControlVarsToProcessVars(addCommonVariables(
                                    flowTaskService.createTaskQuery().taskId(t.getId()).includeProcessVariables().singleResult()
                                            .getProcessVariables(),
                                    claim), claim));
                }

                if (claim.findValue("status").asText().equals("Reassigned")) {
                    flowTaskService.unclaim(completeTask.getId());
                } else {
                    flowTaskService.setAssignee(completeTask.getId(), claim.findValue("user").textValue());
                }

                /*
                 * A variable of kind 'local' will only available for
                 * tasks and will only be stored for the duration of
                 * the task Variables set using this method will take
                 * precedence over variables with the same name set at
                 * the execution or process instance level.
                 */

                flowTaskService.setVariablesLocal(completeTask.getId(),
                        addFlowControlVarsToProcessVars(addCommonVariables(null, claim), claim));
                // Local variables go on first because completion ends the task; it then completes
                // with the currentVars map plus the flow-control fields.
                flowTaskService.complete(completeTask.getId(),
                        addFlowControlVarsToProcessVars(processVariables, claim));

                if (contents[0].length() > 0) {
                    flowRuntimeService.setVariable(completeTask.getExecutionId(), "availTasks", contents[0]);
                }

            } catch (Exception e) {
            	context().system().log().error("TXNID ["+claim.path("plan_transaction_id").asText()+"]: Problem assigning tasks "+e);
                return false;
            }



            // True unless the reassign batch failed; Flowable failures have already returned
            // false above.
            return result;

        } else {

            try {

                // Reached only for APPROVED, and for REJECTED without the checklist flag. Each
                // posts, through activityService, the activities of its process definition key to
                // the task's execution.
                if (claim.findValue("action").asText().equals("APPROVED")
                ) {
                	context().system().log().info("TXNID ["+claim.path("plan_transaction_id").asText()+"]: Approved for "+completeTask.getProcessVariables().get("planid"));
                    activityService.setExecutionMessage(
                            completeTask.getExecutionId(),
                            activityService.getProcessActivities(LeanProcess.getKey("APPROVED"))
                                    ).apply();

                }
                else if (claim.findValue("action").asText().equals("REJECTED")
                		&& !(claim.findPath("isCheckList").asText().toUpperCase().equals("TRUE")
                				|| claim.findPath("taskStatus").asText().toUpperCase().equals("NOT OK"))) {
                	context().system().log().info("TXNID ["+claim.path("plan_transaction_id").asText()+"]: Rejected for "+completeTask.getProcessVariables().get("planid"));
                    activityService.setExecutionMessage(
                            completeTask.getExecutionId(),
                            activityService.getProcessActivities(LeanProcess.getKey("REJECT"))
                                    ).apply();
                }
                else if (claim.findValue("action").asText().equals("CANCEL")
                		&& !(claim.findPath("isCheckList").asText().toUpperCase().equals("TRUE")
                				|| claim.findPath("taskStatus").asText().toUpperCase().equals("NOT OK"))) {
                	context().system().log().info("TXNID ["+claim.path("plan_transaction_id").asText()+"]: Cancel for "+completeTask.getProcessVariables().get("planid"));
                    activityService.setExecutionMessage(
                            completeTask.getExecutionId(),
                            activityService.getProcessActivities(LeanProcess.getKey("CANCEL"))
                                    ).apply();
                }
                else {
                	context().system().log().info("TXNID ["+claim.path("plan_transaction_id").asText()+"]: else Completed for "+completeTask.getProcessVariables().get("planid"));
                }

                Map<String, Object> pvl = new LinkedHashMap<>();

                if (claim.findValue("action").asText().equals("CANCEL")
                		&& !(claim.findPath("isCheckList").asText().toUpperCase().equals("TRUE")
                				|| claim.findPath("taskStatus").asText().toUpperCase().equals("NOT OK"))) {
                    try {
                        HistoricProcessInstance pp;
                        pp =
                                historyService.createHistoricProcessInstanceQuery()
                                .processDefinitionKey(LeanProcess.getKey("CANCEL"))
                                .processInstanceBusinessKey(claim.path("planid").asText())
                                .singleResult();

                        if (pp != null) {
                            if (flowRuntimeService.createProcessInstanceQuery()
                                    .processInstanceId(pp.getId())
                                    .singleResult() != null) {
                                flowRuntimeService.deleteProcessInstance(pp.getId(), "obsolete");

                            }
                        }
                    } catch (Exception e) {
                    	context().system().log().error("TXNID ["+claim.path("plan_transaction_id").asText()+"]: Can't delete the process for CACNEL "+claim.path("planid").asText());
                        return false;
                    }
                    pvl.put("actionStatus", "Cancelled");
                }
                else {

                    // When the execution already holds actionStatus, all execution variables are
                    // sent with that status as text; otherwise the currentVars map is used with a
                    // status built from the assignee.
                    if (flowRuntimeService
                            .getVariable(completeTask.getExecutionId(), "actionStatus") != null) {


                        pvl = flowRuntimeService.getVariables(completeTask.getExecutionId());
                        pvl.put(
                                "actionStatus",
                                flowRuntimeService.getVariable(
                                completeTask.getExecutionId(),
                                "actionStatus")
                                .toString());
                    } else {

                        pvl = processVariables;
                        // Upper-cases the first two characters of the assignee: "abcdef" gives
                        // "ABcdef". An assignee shorter than two characters throws, and the catch
                        // returns false.
                        pvl.put(
                                "actionStatus",
                                (completeTask.getAssignee().substring(0, 2).toUpperCase()
                                + completeTask.getAssignee().substring(2)));
                    }
                }




                // The EndEvent's flag is true for status "Reassigned" or "Unffered", an
                // activityStatus containing "-", or the checklist flag.
                Boolean result = claim.path("status").asText().equals("Reassigned")||claim.path("status").asText().equals("Unffered")
                        || claim.path("activityStatus").asText().contains("-")
                        || (claim.findPath("isCheckList").asText().toUpperCase().equals("TRUE")
                		|| claim.findPath("taskStatus").asText().toUpperCase().equals("NOT OK"));
                self().tell(
                        new ActivityMessages.EndEvent(
                                new ActivityUpdateStatus(
                                        true

                                ),
                                result,
                                addFlowControlVarsToProcessVars(
                                        addCommonVariables(pvl, claim),
                                        claim


                                ),
                                new ObjectMapper().createObjectNode().textNode(""),
                                Instant.now(), false), self());

            } catch (Exception e) {
            	context().system().log().error("TXNID ["+claim.path("plan_transaction_id").asText()+"]: Problem assigning tasks "+e);
                return false;
            }
        }


        // Reached after the checklist REJECTED completion or the CANCEL deletion.
        return true;
    }


    /**
     * Returns the other tasks of the same process instance that have an assignee or owner. With T1
     * as the claim's taskid, T2 assigned and T3 without assignee or owner, the result is [T2].
     */
    List<Task> findAvailableTasksTodoByCompletedTask(Task task, JsonNode msg){

        List<Task> returnList = new ArrayList<>();

        /*
        Normal tasks
         */

        TaskQuery taskQuery = flowTaskService.createTaskQuery().processInstanceId(task.getProcessInstanceId());

        for(Task t:taskQuery.list())  {
            Map<String, Object> k = flowTaskService.getVariables(t.getId());
            if(!t.getId().equals(msg.findValue("taskid").textValue())
                    && !(t.getAssignee()==null && t.getOwner()==null)  ) {
                returnList.add(t);
            }
        }

        return returnList;
    }

    /**
     * Same filter as findAvailableTasksTodoByCompletedTask, but returns each kept task's
     * "activity" variable; a kept task without that variable makes toString throw.
     */
    List<String> findAvailableJobFunctionsByCompletedTask(Task task, JsonNode msg){

        List<String> returnList = new ArrayList<>();

        /*
        Normal tasks
         */

        TaskQuery taskQuery = flowTaskService.createTaskQuery().processInstanceId(task.getProcessInstanceId());

        for(Task t:taskQuery.list())  {
            Map<String, Object> k = flowTaskService.getVariables(t.getId());
            if(!t.getId().equals(msg.findValue("taskid").textValue())
                    && !(t.getAssignee()==null && t.getOwner()==null)  ) {
                returnList.add((k.get("activity")).toString());
            }
        }

        return returnList;
    }

    /**
     * A null list lists every task's variables and returns the single entry "null array".
     * Otherwise it returns the "activity" variable of every task in the first task's process
     * instance, unfiltered; an empty list makes get(0) throw.
     */
    List<String> getJobFunctionList(List<Task> tasks, JsonNode msg){
        List<Task> returnList = flowTaskService.createTaskQuery().list();
        List<String> returnList1 = new ArrayList<>();

        if(tasks != null){
            String procInst = tasks.get(0).getProcessInstanceId();
            returnList = flowTaskService.createTaskQuery()
                        .processInstanceId(procInst)
                        .list();
            }
        else { listTasks(returnList);
            returnList1.add("null array");
            return returnList1;}

            for(Task t:returnList){
                Map<String, Object> k = flowTaskService.getVariables(t.getId());
                returnList1.add((k.get("activity")).toString());
            }



        return returnList1;
    }


    /**
     * Takes the first task whose business key equals the action value; no match makes get(0)
     * throw.
     */
    Task completeWorkflowTask(JsonNode msg){
        TaskQuery taskQuery
                = flowTaskService.createTaskQuery()
                .processInstanceBusinessKey(msg.findValue("action").asText());
        List<Task> allList =  taskQuery.list();
        return allList.get(0);
    }

    /**
     * Returns the first task in the fixed category whose business key is the given plan id, or
     * null when there is none.
     */
    Task getTaskForPlanId(String string, JsonNode msg){

        TaskQuery taskQuery
                = flowTaskService.createTaskQuery()
                .taskCategory("NirmaanaEvent")
                .processInstanceBusinessKey(string);

                List<Task> allList =  taskQuery.list();
               if (allList.size() < 1){
                    context().system().log().info("TXNID ["+msg.path("plan_transaction_id").asText()+"]: No validate found for "+string);
                   return null;
                }
                return allList.get(0);
    }

    /**
     * All tasks in the fixed category with the given business key; the result may be empty.
     */
    List<Task> getTaskListByAction(String string, JsonNode msg){

        TaskQuery taskQuery
                = flowTaskService.createTaskQuery()
                .taskCategory("NirmaanaEvent")
                .processInstanceBusinessKey(string);

        List<Task> allList =  taskQuery.list();
        return allList;
    }

    /**
     * With a null map it loads the variables of the claim's taskid; otherwise it fills the given
     * map in place and returns it. Every field read with findValue and no null check is required,
     * and one that is missing throws a NullPointerException. textValue stores null for non-text
     * values, while asText converts them.
     */
    Map<String, Object> addCommonVariables(Map<String, Object> pvs, JsonNode task){
        Map<String, Object> pv = null;
        if(pvs==null)
            pv = (Map<String, Object>)
                    flowTaskService.getVariables(task.findValue("taskid").textValue());
       else
            pv = pvs;

            pv.put("tenant", task.findValue("tenant").textValue());
            pv.put("factory", task.findValue("factory").textValue());
            pv.put("module",task.findValue("module").textValue());
            // get checks only top-level fields, while findValue also searches nested ones; the
            // unconditional put of "status" below overrides this one in any case.
            if (task.get("actionStatus") != null)
                pv.put("actionStatus", task.findValue("actionStatus").textValue());
            if (task.get("status") != null)
                pv.put("status", task.findValue("status").textValue());
            pv.put("action", task.findValue("action").textValue());
            pv.put("user", task.findValue("user").textValue());
            pv.put("usergroup", task.findValue("usergroup").textValue());
            pv.put("plan_order", task.findValue("plan_order").asText());
            pv.put("plan_transaction_id", task.findValue("plan_transaction_id").textValue());
            pv.put("planid", task.findValue("planid").asText());
            pv.put("status", task.findValue("status").textValue());
            pv.put("activity", task.findValue("activity").asText());
            pv.put("prevModule", task.findValue("prevModuleName").asText());
        	pv.put("isCheckList", task.findValue("isCheckList").asText());


            // Previous workgroup and activity are recorded only for the listed actions, and not
            // when revert_activity is "NO_REVERT".
            if (
                    (task.findValue("action").asText().startsWith("WORKGROUP")
                            || task.findValue("action").asText().equals("OFFER")
                            || task.findValue("action").asText().equals("WORKSTAGE_OFFER")
                            || task.findValue("action").asText().equals("REJECTED")
                            || task.findValue("action").asText().equals("APPROVED")
                            || task.findValue("action").asText().equals("VALIDATE")
                            || task.findValue("action").asText().equals("UNOFFERED"))
                            && !(task.findValue("revert_activity").asText().equals("NO_REVERT")))
            {
                pv.put("prevWorkgroup", task.findValue("prevWorkgroup").asText());
                pv.put("prevActivity", task.findValue("prevActivity").asText());
            }


            // The target date must be an integer; parsing and printing it again normalises "00123"
            // to "123", and a non-number throws NumberFormatException.
            Long c  = Long.parseLong(task.findValue("plan_target_date").asText());


            pv.put("plan_target_date", c.toString());

            pv.put("activity_name", task.findValue("activityName").asText());
            pv.put("activity_status", task.findValue("activityStatus").asText());
            pv.put("exec_date", task.findValue("exec_date").asText());


        return pv;
    }

    /**
     * Rewrites the map in place by action. CREATE sets action "VALIDATE", activity
     * "WORKGROUP-PLAN_CLAIM" and status "Created". REVERT moves the current workgroup, module and
     * activity into the "prev" keys, which must be present, and clears the revert. Any other
     * action records the current activity as revert target, unless it ends in "--".
     */
    Map<String, Object> addActionVarsToProcessVars(Map<String, Object> mpv, JsonNode task){
        // if this is a plan REVERT set the REVERT_ACTIVITY back to
        // NO_REVERT
        if (task.findValue("action").asText().equals("CREATE")) {
            	mpv.put("action", "VALIDATE");
            	mpv.put("activity", "WORKGROUP-PLAN_CLAIM");
                mpv.put("activity_name", task.findValue("activityName").asText());
            	mpv.put("plan_target_date", task.findValue("plan_target_date").asText());
            	mpv.put("exec_date", task.findValue("exec_date").asText());
            	mpv.put("activity_status", "Created");
            }
        else if (task.findValue("action").asText().equals("REVERT")) {
            mpv.put("prevWorkgroup", mpv.get("currentWorkgroup").toString());
            mpv.put("prevModule", mpv.get("module").toString());
            mpv.remove("currentWorkgroup");
            mpv.put("prevActivity", mpv.get("activity").toString());
            mpv.put("revert_module", task.findValue("revert_module").asText());
            mpv.put("revert_activity", "NO_REVERT");
                }
        else {
            mpv.put("action", task.findValue("action").asText());
            mpv.put("revert_module", task.findValue("revert_module").asText());
            // an activity ending in "--" is unassigned work and has no revert activity
            if (mpv.get("activity").toString().endsWith("--"))
                mpv.put("revert_activity", "NO_REVERT");
            else
                mpv.put("revert_activity", mpv.get("activity").toString());
                }

        return mpv;
    }

    /**
     * Fills the map in place. CREATE sets revert_module "NO_REVERT" and copies the activity name,
     * status and dates, while other actions copy revert_module from the claim. The offer actions
     * also set workgroup and user from the claim.
     */
    Map<String, Object> addFlowControlVarsToProcessVars(Map<String, Object> mp, JsonNode task){

        if(!task.findValue("action").asText().equals("CREATE")) {
            mp.put(
                    "revert_module",
                    task.findValue("revert_module").asText());

        }
        else {
            if (task.findValue("action").asText().equals("CREATE")) {
                mp.put(
                        "revert_module",
                        "NO_REVERT");
               mp.put(
                       "activity_name",
                    task.findValue("activityName").asText());
                mp.put(
                        "activity_status",
                        task.findValue("activityStatus").asText());
               mp.put(
                       "plan_target_date",
                       task.findValue("plan_target_date").asText());
                mp.put(
                        "exec_date",
                        task.findValue("exec_date").asText());


            }
        }

        if(task.findValue("action").asText().equals("OFFER")
                || task.findValue("action").asText().equals("WORKGROUP_OFFER")

                || task.findValue("action").asText().equals("UNOFFERED")) {
            mp.put("workgroup", task.findValue("usergroup").asText());
            mp.put("user", task.findValue("user").asText());
        }


        return mp;
    }

    /**
     * Reads each task's process and local variables; nothing is returned or stored.
     */
    private void listTasks(List<Task> tasks){
        for (Task task : tasks) {
            this.flowTaskService.getVariables(task.getId());
            this.flowTaskService.getVariablesLocal(task.getId());
        }

    }

    void updateActions(JsonNode msg){

        try {
            ObjectNode mo = (ObjectNode) msg;
            switch(mo.findPath("status").textValue()){
                case "In-activity":
                    mo.put("status","inprogress");
                    if(mo.findPath("activity_status").textValue().equals("completed") ){
                        mo.put("status","Rejected");
                    }
                    break;
                case "ToDo":
                    mo.put("status","pending");
                    if(mo.findPath("activity_status").textValue().equals("completed") ){
                        mo.put("status","Rejected");
                    }
                    break;
                case "Unassigned":
                	mo.put("status","pending");

                    break;
                case "Error":
                    mo.put("status","Error");
                    break;
                case "Created":
                    mo.put("status","preworkstage");
                    break;

               default:
                	context().system().log().error("TXNID ["+msg.path("plan_transaction_id").asText()+"]: unknown activity status set to In-activity, "+msg.findValue("status").textValue());
                    mo.put("status","In-activity");
                        break;
            }
            notifyPublishers(	TenantFactoryConfig.getData(
                    mo.findValue("tenant").textValue(),
                    mo.findValue("factory").textValue(),

                    mo,
                    "planclosed"));

        }
        catch(Exception ex) {
        	context().system().log().error("TXNID ["+msg.path("plan_transaction_id").asText()+"]: Updation of closed actions failed for "+msg.findValue("activity").asText());

        }

    }


    /**
     * Sends the update to every name in jobPublishers; with an empty set only the log line is
     * written.
     */
    private void notifyPublishers(ActivityUpdateStatus aus) {
        if("".equals(aus.data)) {
        	context().system().log().info("Publishing activity update for activity {}",
        		aus.getActivity());
        }
        else {
        	context().system().log().info("Publishing activity update for activity {} with state\n"
            + "\"{}\"", aus.getActivity(), aus);
        }

        for(String publisher: jobPublishers) {
            ActorSelection as = context().system().actorSelection( "/user/supervisor/jobPublisher" + publisher);
            as.tell(aus, self());
        }
    }


    /**
     * The latest event for a workgroup and plan replaces any earlier one; a missing workgroup
     * gives a null key, which HashMap accepts.
     */
    void saveTotempCache(JsonNode event){

        HashMap<String, JsonNode> jobsOfMap;

        String workgroup = "null";
        try {

            if (tempCache.containsKey(event.findPath("workgroup").textValue()))
                jobsOfMap = tempCache.get(event.findPath("workgroup").textValue());
            else {
                jobsOfMap = new HashMap<>();
                tempCache.put(event.findPath("workgroup").textValue(), jobsOfMap);


            }
            jobsOfMap.put(event.findPath("planid").textValue(), event);
        }
        catch (Exception ex){
        	context().system().log().error("TXNID ["+event.path("plan_transaction_id").asText()+"]: In saving event to tempCahce "+event.findPath("workgroup").toString());

        }
    }

    /**
     * Removes only the plan's entry; the workgroup's inner map stays in the cache even when it
     * becomes empty.
     */
    void removeFromCache(JsonNode event){
        try {

            if (tempCache.containsKey(event.findPath("workgroup").textValue()))
                tempCache.get(event.findPath("workgroup").textValue()).remove(event.findPath("planid").textValue());


           Logger.info(" CACHE DEBUG: removed for "+ event.findPath("workgroup").textValue()+ " "+ event.findPath("planid").textValue());

        } catch (Exception ex) {

        	context().system().log().error("TXNID ["+event.path("plan_transaction_id").asText()+"]: in remove from  fromCache for "+event.findPath("workgroup").textValue());

        }
    }

    /**
     * Only a level above 1 acts: every cached event of the event's workgroup is written again with
     * status "Error" and sent out through writeErrorLog.
     */
    void errorTaskHandler(JsonNode event, int i){
    	context().system().log().info("TXNID ["+event.path("plan_transaction_id").asText()+"]: Error handler");

        HashMap<String, JsonNode> jobsOfMap;


        if (i > 1) {
        	context().system().log().info("TXNID ["+event.path("plan_transaction_id").asText()+"]: error on handling error on error!");
            if (tempCache.containsKey(event.findPath("workgroup").textValue())) {
                jobsOfMap = tempCache.get(event.findPath("workgroup").textValue());
                for (Map.Entry<String,JsonNode> entry : jobsOfMap.entrySet()){

                    writeErrorLog(entry.getValue(),2);
                }
            }
        }

    }

    /**
     * Writes the whole cache to the error log using the maps' toString output.
     */
    private void writeTempCacheToLog(HashMap<String, HashMap<String, JsonNode>> cache){
        Logger.error("temp cache and liquibase "+ cache+"\n");

    }

    /**
     * Sets status "Error" on the given node itself, so a cached node changes too. It then caches
     * one deep copy and passes another to updateActions, whose in-place status mapping leaves the
     * cached copy alone.
     */
    void writeErrorLog(JsonNode Node, int i){

        ObjectNode errorLog = (ObjectNode) Node;
        errorLog.put("status","Error");
        saveTotempCache(errorLog.deepCopy());

        updateActions(errorLog.deepCopy());

    }


}
