/*
 * Reacts to task-completion and workflow messages for one tenant and factory. For TriggerNextTask
 * and WorkflowTerminated, doTaskCompleteActions filters the other-actions configuration against
 * the completed task through createCompleteTaskRequest. The matched entries drive StartWorkflow
 * messages to the job actor, StartJob messages built from the process triggers in session data,
 * and CreateOtherTasks sent to the child coordinator, which runs triggerOtherActions. The
 * remaining messages cache workflow configs, create plan activities and mark cdc plan executions
 * complete through the injected services and DAOs. otherActionConfig is loaded in the constructor
 * and loaded again lazily by the helpers while it is still null.
 */
package com.solrizo.blz.actors;

import com.solrizo.blz.data.PlanDAO;
import com.solrizo.blz.data.workflow.WorkflowDAO;
import com.solrizo.blz.services.common.WorkflowService;
import com.solrizo.blz.services.fileupload.cdc.CdcService;
import com.solrizo.blz.services.nirmaana.ActivityService;
import com.solrizo.blz.services.nirmaana.PlanService;

import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import akka.actor.ActorRef;
import akka.actor.ActorSelection;
import akka.actor.Props;
import akka.actor.UntypedActor;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import org.bson.Document;
import play.Logger;
import play.libs.Json;

public class WorkflowCoordinator extends UntypedActor {

  @Inject
  public WorkflowCoordinator(@Named("watcherActor") ActorRef watcherActorRef,
                             PlanService planService,
                             ActivityService activityService,
                             PlanDAO planDAO,
                             WorkflowDAO workflowDAO,
                             WorkflowService workflowService,
                             CdcService cdcService,
                             String tenant,
                             String factory) {
    watcherActor = watcherActorRef;
    this.planService = planService;
    this.activityService = activityService;
    this.planDAO=planDAO;
    this.workflowDAO=workflowDAO;
    this.workflowService=workflowService;
    this.cdcService=cdcService;
    this.tenant = tenant;
    this.factory=factory;
    setOtherActionConfig();
  }

  /**
   * Its child, a coordinator of the same factory, takes the other tasks (CreateOtherTasks) that a
   * completed task's output asks for.
   */
  @Override
  public void preStart() {
    // A coordinator creates a child only when its own parent's name lacks the coordinator type
    // prefix. The top-level coordinator therefore gets one child with the same constructor
    // arguments, and that child creates none.
    if (!context().parent().path().name().startsWith(ActorEventMessages.ACTOR_TYPE_WORKFLOW_COORDINATOR_ACTOR)) {
      context().actorOf(Props.create(WorkflowCoordinator.class, watcherActor, planService, activityService, planDAO, workflowDAO,
              workflowService, cdcService, tenant, factory));
    }
  }

  @Override
  public void postStop(){
    Logger.info("Workflow coordinator is dying.. "+self());
  }
  /**
   * Handles task completion, workflow termination and plan activity messages.
   */
      @Override
    public void onReceive(Object message) throws Throwable {
      if(message instanceof WorkflowMessages.TriggerNextTask){
        JsonNode otherActions=null;
        Logger.debug(" executionIdString : "+((WorkflowMessages.TriggerNextTask) message).taskOutputJson.get("executionIdString"));
        // The result is the configuration's configValues with approvalAction and taskConfig
        // replaced by the entries matching this task, plus taskApprovalUpdates built from
        // autoCompleteTasks.
        otherActions=doTaskCompleteActions(((WorkflowMessages.TriggerNextTask) message).taskOutputJson,tenant,factory);
        ArrayNode approvalActionArrayNode = otherActions.get("approvalAction") instanceof ArrayNode
                ? (ArrayNode)otherActions.get("approvalAction")
                : null;
        ArrayNode taskApprovalUpdates = otherActions.get("taskApprovalUpdates") instanceof ArrayNode
                ? (ArrayNode)otherActions.get("taskApprovalUpdates")
                : null;
        if(otherActions!=null){
          JsonNode outputJson=((WorkflowMessages.TriggerNextTask) message).taskOutputJson;
          // doTaskCompleteActions always sets taskConfig, even to an empty array, so every
          // completion sends CreateOtherTasks to the children. The taskId matching happens in the
          // child's triggerOtherActions.
          if(otherActions.has("taskConfig")){
            notifyChildren(new WorkflowMessages.CreateOtherTasks(outputJson));
          }
          if(approvalActionArrayNode!=null){
            for (final JsonNode j : approvalActionArrayNode) {
              Logger.info(j.toString());
              String activityName=outputJson.get("activityName").asText();
              // When the output carries an execution id and the configuration has
              // autoCompleteTasks, the activity name comes from the first activityName found
              // anywhere inside the matched entry.
              if(outputJson.has("executionIdString")){
                if(otherActions.has("autoCompleteTasks")) {
                  activityName = j.findValue("activityName").asText();
                }
              }
              Logger.info("Current Activity:"+activityName);
              String activityString=j.get("activityName").asText()+",";
              //this activityString check we make sure for Generated workflows task creation and join workflows will not get triggered and to avoid workflow config deletion on Merged task completion 
              if(j.has("workflowName") && !activityName.contains(activityString)){
                String workflowName= j.get("workflowName").asText();
                WorkflowMessages.StartWorkflow startWorkflowObj=new WorkflowMessages.StartWorkflow(workflowName,tenant,factory);
                ActorSelection sel = getContext().actorSelection("akka://application/user/jobactor");
                sel.tell(startWorkflowObj, getSelf());
              }
            }
          }
          if(taskApprovalUpdates!=null){
            for (final JsonNode j : taskApprovalUpdates) {
              Logger.debug("checking the node in json array "+j);
              if(j.has("complete") && j.get("complete").asBoolean()){
                if(j.get("userId").asText().equals("0")){
                  Logger.debug("Obtaining the user information from the taskId");
                  //TODO find the task in the array of approved data, if not found may have to search the whole tasks.
                  //TODO getting the myTasks will not be very advisable thing;
                }
              }
              // approvalKey is the configuration entry that createCompleteTaskRequest attached, so
              // resultKey, processName and branchName all come from the other-actions
              // configuration.
              if(j.has("taskData")) {
                Logger.trace("Starting start process");
                JsonNode taskData = j.get("taskData");
                JsonNode sessionData = taskData.get("session").get("data");
                JsonNode session =taskData.get("session");
                JsonNode task=taskData.get("task");
                JsonNode approvalKey = j.get("approvalKey");
                JsonNode processTriggers = sessionData.get("processTriggers");
                Logger.trace("processTriggers "+processTriggers);
                if(processTriggers != null ){
                  JsonNode trigger = processTriggers.get(approvalKey.get("resultKey").asText());
                  Logger.debug("Trigger Value : "+trigger);
                  if(trigger!=null){
                    // Precedence for the execution id: outputJson.plan first, then
                    // outputJson.session.data.plan. Next comes task.data.session.data.plan when
                    // the task has neither plan nor session. Otherwise the output's own
                    // executionIdString is used.
                    String executionIdString=outputJson.get("executionIdString").asText();
                    //In session we will get plan as claim and in trigger processId will be contianing it's own meta data which wll be missing in other Workflows/Plans.
                    if(outputJson.has("plan")){
                      executionIdString=outputJson.get("plan").get("executionIdString").asText();
                    }else if(outputJson.has("plan")==false && outputJson.has("session")==true){
                      executionIdString=outputJson.get("session").get("data").get("plan").get("executionIdString").asText();
                    }else if(task.has("plan")==false && task.has("session")==false && task.has("data")==true){
                      executionIdString=task.get("data").get("session").get("data").get("plan").get("executionIdString").asText();
                    }
                    // Pre-start actions run before initParams is changed and before StartJob is
                    // sent.
                    doPreStartActions(trigger.get("preStart"),executionIdString,tenant,factory,sessionData,task,session);
                    Logger.debug("To start a new process with initParams"+trigger.get("initParams"));
                    Logger.debug("Folder name at final place "+sessionData.get("folderName"));

                    ((ObjectNode) sessionData.get("initParams")).set("_parity",outputJson.get("_parity"));

                    ActorSelection jobCoordinator = getContext().actorSelection("akka://application/user/jobactor");
                    // The process id and the processStart flag come from the matched trigger, and
                    // the task id from the task node. The process and branch names come from the
                    // configuration entry.
                    JobMessages.StartJob startJob = new JobMessages.StartJob(executionIdString, tenant, factory, "BLZ_PROCESS", trigger.get("processId").asText(), session, sessionData.get("initParams"), trigger.get("processStart").asBoolean(), task.get("id").asText(), approvalKey.get("processName").asText(), approvalKey.get("branchName").asText());
                    Logger.debug("By start process message "+startJob);
                    jobCoordinator.tell(startJob, getSelf());
                  }
                }
              }
            }
          }
        }
        //and then we need to change the state of the current workflow
      }
      else if (message instanceof WorkflowMessages.WorkflowTerminated) {
        WorkflowMessages.WorkflowTerminated terminated=(WorkflowMessages.WorkflowTerminated) message;
        //TODO in terminated.taskOutputJson please get approvalAction,taskConfig add this to cdc main doc this
        JsonNode otherActions=doTaskCompleteActions(terminated.taskOutputJson,tenant,factory);
        JsonNode outputJson=terminated.taskOutputJson;
        ArrayNode approvalActionArrayNode = (ArrayNode)(otherActions.get("approvalAction"));
        if (otherActions.has("taskConfig")) {
          notifyChildren(new WorkflowMessages.CreateOtherTasks(outputJson));
        }
        if (approvalActionArrayNode != null) {
          for (final JsonNode j : approvalActionArrayNode) {
            Logger.info(j.toString());
            if (j.has("workflowName")) {
              String workflowName = j.get("workflowName").asText();

              WorkflowMessages.StartWorkflow startWorkflowObj = new WorkflowMessages.StartWorkflow(workflowName, tenant, factory);
              ActorSelection sel = getContext().actorSelection("akka://application/user/jobactor");
              sel.tell(startWorkflowObj, getSelf());
            }
          }
        }
      } else if(message instanceof WorkflowMessages.CreateCachedWorkflowConfig){
        WorkflowMessages.CreateCachedWorkflowConfig cachedMessageObj=(WorkflowMessages.CreateCachedWorkflowConfig) message;
        // Only an ObjectNode gets the isCDCPlan flag. The cache key joins execution id, tenant and
        // factory with no separator, so "e1", "t" and "f" give "e1tf".
        if(cachedMessageObj.cachedCdcPlanConfig instanceof ObjectNode)((ObjectNode)cachedMessageObj.cachedCdcPlanConfig).put("isCDCPlan",true);
        workflowService.addCachedWorkflowConfig(cachedMessageObj.executionIdString+cachedMessageObj.tenant+cachedMessageObj.factory,cachedMessageObj.cachedCdcPlanConfig);
      }else if(message instanceof WorkflowMessages.CreatePlanActivities){
        WorkflowMessages.CreatePlanActivities planActivities=(WorkflowMessages.CreatePlanActivities) message;

        // Activities are created before the cdc plan execution is marked complete.
        planService.createPlanWorkflowActivity(planActivities.planCdcDoc,planActivities.sessionData, planActivities.tenant, planActivities.factory, planActivities.adminUser, planActivities.planExecution, false);
        updateCdcPlanExecutionStateComplete(planActivities.planCdcDoc);
      }else if(message instanceof WorkflowMessages.CreatePlanCachedActivities){
        WorkflowMessages.CreatePlanCachedActivities planActivities=(WorkflowMessages.CreatePlanCachedActivities) message;
        // Round-tripping through toString and Json.parse gives new trees, so the state change
        // below does not alter the message's own objects.
        JsonNode activitiesJson= Json.parse(planActivities.activities.toString());
        JsonNode workflowDoc = Json.parse(planActivities.cachedWorkflowJson.toString());
        JsonNode planCdcDoc = Json.parse(planActivities.planCdcJson.toString());
        planService.createPlanCdcWorkflowActivityFromCache(activitiesJson,planActivities.session, planActivities.tenant, planActivities.factory, planActivities.adminUser, planActivities.planExecution, false,workflowDoc);
        activityService.updateCdcExecutionState(activitiesJson);
        planCdcDoc=((ObjectNode)planCdcDoc).put("state",BlzConstants.PLAN_EXEC_STATE_COMPLETE);
        planDAO.updatePlanCdcDoc(planCdcDoc,planActivities.tenant,planActivities.factory);
      }
      else if (message instanceof WorkflowMessages.CreateOtherTasks) {
        // In the shown code, this message is sent by notifyChildren, so it normally arrives at the
        // child coordinator.
        triggerOtherActions(((WorkflowMessages.CreateOtherTasks) message).taskOutputJson, tenant, factory);
      }
      else {
        Logger.error("   "+" ERROR: Received unknown message: "+message);
        unhandled(message);
      }
    }
  private WorkflowService workflowService;
  private ActorRef watcherActor;
  private PlanService planService;
  private ActivityService activityService;
  private CdcService cdcService;
  private String tenant;
  private String factory;
  /**
   * Set only from an active configuration, or from workflowDAO in doTaskCompleteActions. It stays
   * null when the loaded configuration is missing or inactive, so later calls try to load it
   * again.
   */
  private Document otherActionConfig;
  private Document configuration;
  private PlanDAO planDAO;
  private WorkflowDAO workflowDAO;

  /**
   * Takes taskId, completedBy, status and activityName from the message, defaulting each to an
   * empty string. It then filters three configuration arrays against them through
   * createCompleteTaskRequest.
   */
  JsonNode doTaskCompleteActions(JsonNode messageJson,String tenant,String factory){
    String taskId="";
    String userId="";
    String status="";
    String activityName="";
    if(otherActionConfig==null){
      otherActionConfig= workflowDAO.getTaskWorkflowOtherActionConfig();
    }
    // The cached Document is parsed into a new tree on each call, so the set() calls below never
    // change the cached configuration.
    JsonNode actionConfigJson = Json.parse(otherActionConfig.toJson()).get("configValues");
    if (messageJson.has("taskId")) taskId = messageJson.get("taskId").asText();
    if (messageJson.has("completedBy")) userId = messageJson.get("completedBy").asText();
    if (messageJson.has("status")) status = messageJson.get("status").asText();
    if (messageJson.has("activityName")) activityName = messageJson.get("activityName").asText();
    JsonNode approvalTaskActionsJson =createCompleteTaskRequest(actionConfigJson.get("approvalAction"),tenant,factory,activityName,taskId, userId,status);

    ((ObjectNode) actionConfigJson).set("approvalAction", approvalTaskActionsJson);
    // The original autoCompleteTasks array stays in the result unchanged; its filtered form is
    // stored under the new key taskApprovalUpdates.
    JsonNode autoCompleteRequestNode =createCompleteTaskRequest(actionConfigJson.get("autoCompleteTasks"),tenant,factory,activityName,taskId, userId,status);
    ((ObjectNode) actionConfigJson).set("taskApprovalUpdates", autoCompleteRequestNode);

    JsonNode nextTaskActionJson = createCompleteTaskRequest(actionConfigJson.get("taskConfig"),tenant,factory,activityName,taskId, userId,status);

    ((ObjectNode) actionConfigJson).set("taskConfig", nextTaskActionJson);
    Logger.debug("triggered next actions : "+actionConfigJson);
    return actionConfigJson;
  }

  /**
   * Returns an empty array when the input is not an array. An entry is kept only if one
   * comma-separated item of its taskActivitySelector equals activityName and it has both
   * taskPosition and taskVariableProvider. Example: with selector "a,b" and activity "b", the
   * entry matches once. With "b,b", it is added twice, because the loop does not stop after a
   * match.
   */
  JsonNode createCompleteTaskRequest(JsonNode taskApprovalUpdatesJson,String tenant,String factory,String activityName,String taskId,String userId,String status){
    ArrayNode taskApprovalActionsJson =taskApprovalUpdatesJson instanceof ArrayNode
            ? (ArrayNode)taskApprovalUpdatesJson
            : null;
    ArrayNode approvalTaskActionsJson=new ArrayNode(JsonNodeFactory.instance);
    if (taskApprovalActionsJson == null) {
      return approvalTaskActionsJson;
    }
    ObjectMapper mapper=new ObjectMapper();
    ObjectNode node1 = (ObjectNode)mapper.createObjectNode();
    for (final JsonNode j : taskApprovalActionsJson) {
      // taskUpdateVar holds the taskId and is shared by every match of one entry. taskUpdateVars
      // is created fresh for each match.
      scala.collection.mutable.HashMap taskUpdateVar = new scala.collection.mutable.HashMap();
      if (j.has("taskActivitySelector")) {
        String[] activitySelectorList=j.get("taskActivitySelector").asText().split(",");
        int len = activitySelectorList.length;
        //checking across the entire activitySelectorList if we find any matching activityName to complete the tasks
        for (int i = 0; i < len; i++) {
          //For this selector need to include multiInstance=true to avoid getting conflicts
          if(activityName.equals(activitySelectorList[i])){
            if (j.has("taskPosition")) {
              scala.collection.mutable.HashMap taskUpdateVars = new scala.collection.mutable.HashMap();
              taskUpdateVar.put("taskId", taskId);
              if (j.has("taskVariableProvider")) {
                String[] taskVariableProviderPath = j.get("taskVariableProvider").asText().split(",");
                //rolekey,complete
                switch (taskVariableProviderPath[0]) {
                  case "complete":
                    taskUpdateVars.put("complete",true);
                    break;
                }
                if (j.has("taskPosition")) {
                  String[] taskPositions = j.get("taskPosition").asText().split(",");

                  int TpLen = taskPositions.length;
                  for (int t = 0; t < TpLen; t++) {
                    // Each position ("variable", "data", "task") stores the taskId map under its
                    // own key; unknown positions are ignored.
                    switch (taskPositions[t]) {
                      case "variable":
                        taskUpdateVars.put("processVariables",taskUpdateVar);
                        break;
                      case "data":
                        taskUpdateVars.put("data",taskUpdateVar);
                        break;
                      case "task":
                        taskUpdateVars.put("task",taskUpdateVar);
                        break;
                    }
                  }
                }
                node1 = (ObjectNode)mapper.valueToTree(taskUpdateVars);
                // The whole configuration entry is kept as approvalKey so that onReceive can read
                // resultKey, processName and branchName from it later.
                node1.set("approvalKey", j);
                node1.put("userId",userId);
                node1.put("taskId",taskId);
                approvalTaskActionsJson.add(node1);
              }
            }
          }
        }
      }
    }
    return approvalTaskActionsJson;
  }
  /**
   * Reads taskId without a presence check. For each taskConfig entry with the same taskId and a
   * planSequence, it starts a workflow runner with fixed runner and type arguments.
   */
  void triggerOtherActions(JsonNode messageJson,String tenant,String factory){
    if(otherActionConfig==null){ setOtherActionConfig(); }
    JsonNode actionConfigJson=Json.parse(otherActionConfig.toJson()).get("configValues");
    String taskId= messageJson.get("taskId").asText();
    if(actionConfigJson.get("taskConfig")!=null){
      ArrayNode taskConfigArray= (ArrayNode) actionConfigJson.get("taskConfig");
      for (final JsonNode j : taskConfigArray) {
        if(taskId.equals(j.get("taskId").asText())){
          if(j.get("planSequence")!=null){
            planService.createWorkflowRunner(planService,activityService,planDAO,workflowDAO,j.get("planSequence").asText(), tenant, factory, "solrizo", "PLAN_CDCS", new ArrayNode(JsonNodeFactory.instance), Json.newObject(), "1");
            Logger.info(" Other action - execution started - "+j.get("planSequence").asText());
          }
        }
      }
    }
  }

  /**
   * Runs the configured pre-start other-action workflow and merges its output into the plan execution output.
   */
  void doPreStartActions(JsonNode preStartActions,String executionIdString,String tenant,String factory,JsonNode sessionData,JsonNode task,JsonNode session){
   // Only selectors containing "solrizo/" with modified other data that has setOutput go on; other
   // selectors are silently skipped.
   if(preStartActions!=null && preStartActions.has("taskActivitySelector")){
    String taskActivity=preStartActions.get("taskActivitySelector").asText();
    Logger.trace("executionIdString "+executionIdString);
     JsonNode otherData = sessionData.get("otherData");
     JsonNode modifiedOtherFullData = otherData != null ? otherData.get("modifiedData") : null;
     if(taskActivity.contains("solrizo/") && modifiedOtherFullData != null && modifiedOtherFullData.has("setOutput")){
      JsonNode mergedOtherData = modifiedOtherFullData;
      List<String> selectedTasks= Arrays.asList(taskActivity.split(","));
      String runner="solrizo";
      ArrayNode selectedPlanLibs=new ArrayNode(JsonNodeFactory.instance);
      for(String each:selectedTasks){
        selectedPlanLibs.add(each);
      }
      //If Dynamic Filter as the pre-start from other workflow - kill the workflow that is type is case of other-->dynamic filter
      if(selectedTasks.size()==1 && selectedTasks.get(0).equals("solrizo/dynamic-filter")) {
        WorkflowMessages.StartWorkflow workflowObj = new WorkflowMessages.StartWorkflow("otherActionForDynamicFilter", tenant, factory);
        scala.concurrent.Future<Object> future = akka.pattern.Patterns.ask(context().actorSelection("akka://application/user/jobactor"), workflowObj, 140000000);
      }
      //Merge the new mergedOtherData with process data for the next step
      JsonNode planExecution =planService.getPlanExecution(executionIdString,tenant,factory);
      Logger.trace("planExecution "+planExecution);
      // output is the plan execution's own output node; it is changed in place and then handed to
      // the workflow runner.
      JsonNode output=planExecution.get("output");
      JsonNode setOutput=mergedOtherData.get("setOutput");
      if(setOutput!=null && setOutput.isArray()){
        Logger.trace("setOutput "+setOutput);
        final ArrayNode setOutputNode = ((ArrayNode)setOutput);
        Logger.trace("output "+output);
        // With one name, output[name] gets modifiedData.output. With several names, each one
        // copies the field of the same name, and a missing name gets the whole modifiedData.
        // Example: for ["x","y"] with only x present, output.y becomes all of modifiedData.
        if(setOutputNode.size()==1){
          String outputName = setOutputNode.get(0).asText();
          ((ObjectNode) output).set(outputName,mergedOtherData.get("output"));
        }else{
          for (final JsonNode objNode : setOutputNode) {
            if(mergedOtherData.has(objNode.asText()))
            ((ObjectNode) output).set(objNode.asText(),mergedOtherData.get(objNode.asText()));
            else {
              Logger.error("Error :pre-start: "+objNode.asText()+" set output not found in data");
              ((ObjectNode) output).set(objNode.asText(),mergedOtherData);
            }
          }
        }
        Logger.debug("final : "+output);
      }
      // The runner is named "otheraction_" followed by the raw selector string, and the split
      // selector items are passed as the plan list.
      planService.createWorkflowRunner(planService,activityService,planDAO,workflowDAO,"otheraction_"+taskActivity, tenant, factory, runner, "PLAN_CDCS", selectedPlanLibs, output, "1",session,task);
      Logger.debug(" Other action - Pre-Start Task - execution started - "+taskActivity);
     }else if(modifiedOtherFullData==null) {
       Logger.error("failed to start process reason - other-data info invalid or null");
     }
    }
  }

  /**
   * For each workflowConfig entry whose plans list holds the message's plan_id, starts that
   * entry's workflow through cdcService. One entry listing the same plan_id twice starts it twice.
   */
  void triggerOtherWorkflows(JsonNode messageJson,String tenant,String factory){
    if(otherActionConfig==null){ setOtherActionConfig(); }
    JsonNode actionConfigJson=Json.parse(otherActionConfig.toJson()).get("configValues");
    if(actionConfigJson.get("workflowConfig")!=null){
      ArrayNode workflowConfigArray= (ArrayNode) actionConfigJson.get("workflowConfig");
      for (final JsonNode j : workflowConfigArray) {
        if(messageJson.has("plan_id")&& j.has("plans")){
          ArrayNode plansArray=(ArrayNode)j.get("plans");
          for (final JsonNode plan : plansArray) {
            if(plan.get("plan_id").asText().equals(messageJson.get("plan_id").asText())){
              if(j.has("workflowName")){
                cdcService.createWorkflowRunner(j.get("workflowName").asText(),tenant,factory,"",messageJson);
                Logger.info("creating workflow for plan_id "+plan.get("plan_id").asText()+" : workflow "+j.get("workflowName").asText());
              }
            }

          }
        }
      }
    }
  }
   /**
    * Walks connectorProperties.opencdc.tables.list and passes each table_name to use when the
    * configuration has dynamicPlanning.
    */
   void checkAndReplanCdcCreation(JsonNode cdcDoc){
    if(otherActionConfig==null){ setOtherActionConfig(); }
    JsonNode actionConfigJson=Json.parse(otherActionConfig.toJson()).get("configValues");
    if (cdcDoc.has("connectorProperties")) {
        JsonNode connProperties=cdcDoc.get("connectorProperties");
        if (connProperties.has("opencdc")) {
                JsonNode opencdc=connProperties.get("opencdc");
                if(opencdc.has("tables")){
                  JsonNode tables=opencdc.get("tables");
                  tables=tables.get("list");
                  if(tables.isArray()){
                    for (final JsonNode tableProps : tables) {
                    if(tableProps.has("table_name")){
                    String tableName = tableProps.get("table_name").asText();
                    // process the data
                    if(actionConfigJson.get("dynamicPlanning")!=null){
                      use(actionConfigJson,tableName,cdcDoc);
                    }
                    }
                    }
                  }
                }
        }
    }
  }
  void use(JsonNode actionsJson,String tableName,JsonNode cdcDoc){
    Logger.info(" In checkAndReplanCdcCreation : "+actionsJson.get("dynamicPlanning"));
    ArrayNode dynamicPlanningData= (ArrayNode) actionsJson.get("dynamicPlanning");
    String planSequence="-";
    String templateCategory="-";
    // planSequence and templateCategory carry over from earlier entries when an entry lacks them,
    // starting from "-". Example: {planSequence:"p1",tables:"A"} followed by {tables:"B"} uses p1
    // for table B.
    for (final JsonNode j : dynamicPlanningData) {
      if(j.has("planSequence")) planSequence=j.get("planSequence").asText();
      if(j.has("templateCategory")) templateCategory=j.get("templateCategory").asText();
      Logger.info(" tables:"+j.get("tables")+" tableName : "+tableName);
      if(j.get("tables").asText().equals(tableName)){
         //call method to create the cdc - essentially we need, cdc-doc + planSequence
          Logger.info(" creating new CDC for table :"+tableName+" using planSequence :"+planSequence);
          cdcService.createCdcConfig(cdcDoc,planSequence,templateCategory,tenant,factory);
      }
    }
  }
  /**
   * The cdc row is updated only when it has connectorId, connectorType and sparkPlanId. Only then
   * is the plan row checked for the same three fields, marked complete, given the cdc
   * totalRecordsRead and saved through saveNew.
   */
  public void updateCdcPlanExecutionStateComplete(JsonNode planExecution){
    String executionIdString=planExecution.get("executionIdString").asText();
    Document planCdcInfoDoc=planDAO.findPlanRow(executionIdString);
    Document planCdcDoc=planDAO.findPlanCdcRowForExecution(tenant,factory,executionIdString);
    if(planCdcDoc!=null && planCdcDoc.get("connectorId")!=null && planCdcDoc.get("connectorType")!=null && planCdcDoc.get("sparkPlanId")!=null){
      // The Document is converted to JSON and back so that ObjectNode.put can change the state
      // field.
      JsonNode cdcDoc=Json.parse(planCdcDoc.toJson());
      cdcDoc=((ObjectNode)cdcDoc).put("state",BlzConstants.PLAN_EXEC_STATE_COMPLETE);
      planCdcDoc= Document.parse(cdcDoc.toString());
      planDAO.updatePlanCdcDoc(planCdcDoc,tenant,factory);

      //For test view total records read should be stored at the plan level
      if(planCdcInfoDoc!=null && planCdcInfoDoc.get("connectorId")!=null && planCdcInfoDoc.get("connectorType")!=null && planCdcInfoDoc.get("sparkPlanId")!=null) {
        JsonNode cdcInfoDoc = Json.parse(planCdcInfoDoc.toJson());
        cdcInfoDoc = ((ObjectNode) cdcInfoDoc).put("state",BlzConstants.PLAN_EXEC_STATE_COMPLETE);
        if(cdcDoc.has("connectorProperties") && cdcDoc.get("connectorProperties").has("opencdc")){
          cdcInfoDoc = ((ObjectNode)cdcInfoDoc).set("totalRecordsRead",cdcDoc.get("connectorProperties").get("opencdc").get("totalRecordsRead"));
        }
        planCdcInfoDoc= Document.parse(cdcInfoDoc.toString());
        planDAO.saveNew(planCdcInfoDoc);
      }
    }
  }
  private void setOtherActionConfig(){
    configuration = Configuration.getObjectConfig(BlzConstants.BLZ_OTHER_ACTIONS);
    // A missing configuration, a missing isActive or isActive false only logs an error and leaves
    // otherActionConfig unchanged.
    if(configuration==null || (configuration!=null && configuration.get("isActive") == null)|| (configuration!=null && !configuration.getBoolean("isActive"))){
      Logger.error(" ##########################################################################");
      Logger.error(" ######## ERROR - BLZ OTHER ACTION CONFIGURATION ###########################");
      Logger.error(" ################## INVALID CONFIGURATION##################################");
      Logger.error(" ##########################################################################");
    }else{
      Logger.debug(" ##########################################################################");
      Logger.debug(" ################LOADED BLZ_OTHER_ACTIONS CONFIGURATION. #####################");
      Logger.debug(" ##########################################################################");
      otherActionConfig=configuration;
      Logger.debug(" ##########################################################################");
      Logger.debug(" #################### ADDED BLZ OTHER ACTIONS configuration ##############################");
      Logger.debug(" ##########################################################################");
    }
  }
  private void notifyChildren(Object message){
    // Sends to every current child. A nested coordinator has no children, so the message reaches
    // no actor when notifyChildren runs there.
    for (ActorRef child : getContext().getChildren()) {
      child.tell(message,getSelf());
    }
  }
}
