/*
 * Drives the Flowable workflows and plan records that follow a change to production plan items. A
 * changed item whose status is jobCardLabel restarts its plan's workflow; any other item is
 * reported to the actor at /user/workflowMediator as plan events. A restart ends the process
 * instances whose business key is the plan id. It then sends copies of the plan row to the
 * planning actor as new plan items and starts a new Plan process under the same key. Process work
 * uses the engine named blz-flow, looked up on each call, and actor messages are sent with no
 * sender and no awaited reply.
 */
package com.solrizo.blz.services.common;

import akka.actor.ActorRef;
import akka.actor.ActorSelection;
import akka.actor.ActorSystem;
import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.actors.LeanProcess;
import com.solrizo.blz.data.BlzWorkFlowDB;
import com.solrizo.blz.data.PlanDAO;
import com.solrizo.blz.data.PlanDefinitions;
import com.solrizo.blz.services.nirmaana.JobCardService;
import com.solrizo.blz.services.nirmaana.WorkflowEvent;
import com.solrizo.blz.services.nirmaana.WorkflowRuleItem;
import com.solrizo.blz.services.plan.PlanUploadService;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.flowable.engine.ProcessEngines;
import org.flowable.engine.RuntimeService;
import org.flowable.engine.runtime.ProcessInstance;

@Singleton
public class WorkflowService {
    private ActorSystem actorSystem;
    private PlanDAO planDAO;
    private JobCardService jobCardService;
    private ActorRef planUploadActor;

    @Inject
    public WorkflowService(JobCardService jobCardService,
                           PlanDAO planDAO,
                           ActorSystem actorSystem,
                           @Named("planUploadActor") ActorRef planUploadActor) {
        this.jobCardService = jobCardService;
        this.planDAO = planDAO;
        this.actorSystem = actorSystem;
        this.planUploadActor = planUploadActor;
    }

    /**
     * Items are handled in list order, each on its own branch; an empty list does nothing.
     */
    public void updateWorkflow(String factoryId, ArrayList<Document> planItems) {
        for (Document planItem : planItems) {
            if (isChangeWorkflowStartingPoint(planItem)) {
                changeWorkflowStartPoint(factoryId, planItem);
            } else {
                // For an ordinary change the mediator first hears about delayed and upcoming jobs.
                // The job card upload is then recorded and reported as done.
                updateDelayUpcomingAdvanceJobs(planItem.getString("planId"), factoryId);
                completeJcUploadTask(planItem.getString("planId"), planItem.getString("jobCardId"), factoryId);
            }
        }

    }

    boolean isChangeWorkflowStartingPoint(Document planItem) {
        String status = planItem.getString("status");

        // The comparison is exact and case-sensitive; an item without a status is never a restart.
        return status != null && status.equals("jobCardLabel");
    }

    private Document getReplanInfo(String factoryId) {
        return planDAO.getReplanInfo(factoryId);
    }

    public void changeWorkflowStartPoint(String factoryId, Document planItem) {
        Document plan = planDAO.findPlanRow(planItem.getString("planId"));
        // A plan id with no stored row is ignored, leaving running workflows untouched.
        if (plan == null) {
            return;
        }
        // replanTime defaults to 0 when absent. newProduction has no default, so the item must
        // carry it or unboxing the missing value fails.
        int replanDelay = planItem.containsKey("replanTime") ? planItem.getInteger("replanTime") : 0;
        int newProduction = planItem.getInteger("newProduction");
        // Order matters here. Old instances are ended before the new one starts, because both use
        // planId as business key; ending them afterwards would delete the new instance too.
        String planId = plan.getString("planId");
        //Stop current workflows
        terminateCurrentWorkflows(planId);

        // The replan delay is stored under "replannedTime" on the loaded plan before the copies
        // below are made from it.
        plan.append("replannedTime", replanDelay);
        //Create new plan;
        addNewPlanRecords(planId, plan, planItem, newProduction, factoryId, jobCardService.moduleId, jobCardService.departmentId);
        //Start from new workflows(repeat all the tasks from production plan
        startNewWorkflows(planId, jobCardService.moduleId, jobCardService.departmentId);
    }

    /**
     * Starts the plan's workflow (the lean process Plan) under the plan's id, for its module and
     * department.
     */
    private void startNewWorkflows(String planId, String moduleId, String departmentId) {
        // The plan id goes into the planid variable and also into the business key that
        // terminateCurrentWorkflows searches by.
        java.util.Map<String, Object> variables = new java.util.HashMap<>();
        variables.put("planid", planId);
        variables.put("module", moduleId);
        variables.put("department", departmentId);
        // LeanProcess.getKey gives the definition key for Plan; the engine is fetched by the name
        // blz-flow each time.
        ProcessEngines.getProcessEngine("blz-flow").getRuntimeService()
                .startProcessInstanceByKey(LeanProcess.getKey("Plan"), planId, variables);
    }

    /** Ends every running process instance of the plan. */
    private void terminateCurrentWorkflows(String planId) {
        RuntimeService runtimeService = ProcessEngines.getProcessEngine("blz-flow").getRuntimeService();
        // Every instance with the plan id as business key is deleted with the same reason text; if
        // none is found, nothing happens.
        for (ProcessInstance instance : runtimeService.createProcessInstanceQuery().processInstanceBusinessKey(planId).list()) {
            runtimeService.deleteProcessInstance(instance.getId(), "workflow starting point changed");
        }
    }
    /**
     * Four separate messages reach the planning actor, each holding one new item whose quantity is
     * the new production figure. They are a bare copy, a production-planning copy, and two copies
     * that keep the row's compCategory, status and readyForProduction. Each copy takes its module
     * and department from jobCardService.
     */
    void addNewPlanRecords(String planId, Document plan, Document newPlanItem, int quantity, String factoryId, String moduleId, String departmentId) {
        addNewSCDPlan(plan, quantity, planId, moduleId, departmentId);

        addNewProductionPlan(plan, quantity, planId, moduleId, departmentId);

        addNewEmbPlans(plan, quantity, planId, moduleId, departmentId);

        addPlan(plan, quantity, planId);
    }

    ArrayList<Document> getPlanRecords(Document scdPlanItem, String factoryId, String moduleId, String departmentId) {
        Document planItems = new Document("schemaName", "workflow");
        planItems.put("jobId", scdPlanItem.getString("jobId"));
        planItems.put("moduleId",moduleId);
        planItems.put("factoryId",factoryId);
        planItems.put("departmentId",departmentId);
        List<String> status = new ArrayList<>();
        status.add("Production Planning");
        status.add("SingleProductionComponentPlanning");
        status.add("PlanningForCriticalEMBItemLabel");
        planItems.put("statuses", status);

        return (ArrayList<Document>) planItems.get("planItems");
    }

    void addNewSCDPlan(Document scdPlanItem, int quantity, String planId, String moduleId, String departmentId) {
        // This copy carries no compCategory, status or readyForProduction, only what
        // createNewPlanItem sets.
        Document scdPlan = new Document("schemaName", "workflow");
        Document scd = createNewPlanItem(scdPlanItem, quantity, planId);
        ArrayList<Document> newScd = new ArrayList<>();
        newScd.add(scd);
        scdPlan.put("planItems", newScd);
        sendPlanItemAddEvent(scdPlan);
    }

    void addNewProductionPlan(Document scdPlanItem, int quantity, String planId, String moduleId, String departmentId) {
        Document productionPlan = new Document("schemaName", "workflow");
        Document pdn = createNewPlanItem(scdPlanItem, quantity, planId);
        // Marked as category 3, in Production Planning and not yet ready, whatever the source row
        // held.
        pdn.append("compCategory",3).append("status", "Production Planning").append("readyForProduction",false);
        ArrayList<Document> newPdn = new ArrayList<>();
        newPdn.add(pdn);
        productionPlan.put("planItems", newPdn);
        sendPlanItemAddEvent(productionPlan);
    }


    void addPlan(Document scdPlanItem, int quantity, String planId) {
        Document scdPlan = new Document("schemaName", "workflow");
        Document scd = createNewPlanItem(scdPlanItem, quantity, planId);
        // Category, status and readiness are copied from the source row; a missing field is stored
        // as null.
        scd.append("compCategory", scdPlanItem.getInteger("compCategory"));
        scd.append("status", scdPlanItem.getString("status"));
        scd.append("readyForProduction", scdPlanItem.getBoolean("readyForProduction"));
        ArrayList<Document> newScd = new ArrayList<>();
        newScd.add(scd);
        scdPlan.put("planItems", newScd);
        sendPlanItemAddEvent(scdPlan);
    }

    void addNewEmbPlans(Document scdPlanItem, int quantity, String planId, String moduleId, String departmentId) {
        Document embPlan = new Document("schemaName", "workflow");
        Document emb = createNewPlanItem(scdPlanItem, quantity, planId);
        // Built the same way as addPlan from the same row, so the planning actor receives two
        // items whose fields differ only in their task ids.
        emb.append("compCategory",scdPlanItem.getInteger("compCategory"))
                .append("status", scdPlanItem.getString("status"))
                .append("readyForProduction", scdPlanItem.getBoolean("readyForProduction"));

        ArrayList<Document> embPlans = new ArrayList<>();
        embPlans.add(emb);

        embPlan.put("planItems", embPlans);
        sendPlanItemAddEvent(embPlan);
    }

    /**
     * Each call makes a new task id with the "TSK" prefix; replannedTime is copied from the source,
     * replannedCount starts null and jobCard starts as an empty string.
     */
    Document createNewPlanItem(Document scdPlanItem, int quantity, String planId) {
        // Module and department come from jobCardService, while job, factory, item and timing
        // fields come from the source row; elpDependency is false when the row lacks it.
        Document scdNewPlanItem = new Document();
        scdNewPlanItem.append("jobId", scdPlanItem.getString("jobId"))
                .append("taskId", Utils.generateId("TSK")).append("moduleId",jobCardService.moduleId)
                .append("factoryId",scdPlanItem.getString("factoryId")).append("departmentId",jobCardService.departmentId)
                .append("mainItemName", scdPlanItem.getString("mainItemName")).append("itemCode", scdPlanItem.getString("itemCode"))
                .append("partId", scdPlanItem.getString("partId")).append("itemId", scdPlanItem.getString("itemId"))
                .append("lineNo", scdPlanItem.getInteger("lineNo")).append("quantity", quantity).append("planId", planId)
                .append("replannedTime", scdPlanItem.get("replannedTime")).append("replannedCount", null)
                .append("estimatedStartTime", scdPlanItem.getDate("estimatedStartTime"))
                .append("estimatedEndTime", scdPlanItem.getDate("estimatedEndTime"))
                .append("updatedTime",scdPlanItem.getDate("updatedTime")).append("skipAllStepsBefore",scdPlanItem.getString("skipAllStepsBefore"))
                .append("mainItemBoM",scdPlanItem.getString("mainItemBoM")).append("mainItemERDoc",scdPlanItem.getString("mainItemERDoc"))
                .append("mainItemERDrwg",scdPlanItem.getString("mainItemERDrwg")).append("mainItemSCD",scdPlanItem.getString("mainItemSCD"))
                .append("mainItemBOP",scdPlanItem.getString("mainItemBOP")).append("elpDependency",scdPlanItem.containsKey("elpDependency") ? scdPlanItem.getBoolean("elpDependency") : false);

        // elpAssociation and replanHistory are added only when the source has them, so copies of
        // rows without them lack those keys entirely.
        Optional.ofNullable(scdPlanItem.containsKey("elpAssociation")? scdPlanItem.getList("elpAssociation", Document.class): null).ifPresent(elpAssociations -> {
            scdNewPlanItem.append("elpAssociation", elpAssociations);
        });
        Optional.ofNullable(scdPlanItem.containsKey("replanHistory")? scdPlanItem.getList("replanHistory", Document.class) : null).ifPresent(historyList -> {
            scdNewPlanItem.append("replanHistory", historyList);
        });
        scdNewPlanItem.put("jobCard","");
        return scdNewPlanItem;
    }

    void sendPlanItemAddEvent(Document plan){
        // The actor is addressed by path each time; a message to a path with no actor is not
        // delivered, and the caller is not told.
        ActorSelection planningActor = actorSystem.actorSelection("/user/" + PlanningActor.ACTOR_NAME);
        ArrayList plans = new ArrayList();
        plans.add(plan);
        BatchPlanUpdate planUpdate = BatchPlanUpdate.buildBatchUpdates(new Document("schemaName", "workflow"), plans);
        planningActor.tell(planUpdate, ActorRef.noSender());
    }

    /**
     * Starts the workflow of an uploaded plan: the plan row takes its job card, the resource of the
     * file it came from and its own id as its plan id, is marked workflow-started, and its workflow
     * starts for its module and department.
     */
    public void startWorkFlow(String tenant, String factory, String jobCardId, String planId, Document plan, Optional<String> fileResourceId) {
        // Only the job card id, the plan id and, when present, the upload resource id are set; the
        // row's other fields stay as they are.
        Document started = new Document(BlzWorkFlowDB.DB_PLAN_PROJ_JOBCARD_ID, jobCardId).append("planId", planId);
        fileResourceId.ifPresent(resourceId -> started.append(PlanDefinitions.SYSTEM_PLAN_UPLOAD_RESOURCE_ID, resourceId));
        // planId must be a 24-digit hex ObjectId string, or new ObjectId throws before anything is
        // written.
        planDAO.updatePlanItems(new Document("_id", new ObjectId(planId)), new Document("$set", started));
        planDAO.updateWorkflowstartedStatus(planId);
        // The row is read again after the updates, so the new process gets the module and
        // department from storage.
        Document row = planDAO.findPlanRow(planId);
        startNewWorkflows(planId, row.getString("module"), row.getString("department"));
    }

    /** Keeps a plan execution's workflow configuration in the application's cache under the key. */
    public void addCachedWorkflowConfig(String key, JsonNode workflowConfig) {
        // The value is stored in Play's cache under the caller's key; a later set with the same
        // key replaces it.
        play.cache.Cache.set(key, workflowConfig);
    }

    /**
     * Gathers into rules the workflow rules of the type for the event on the kind of object, and
     * answers whether there is any.
     */
    public boolean hasWorkflowRules(List<WorkflowRuleItem> rules, String ruleType, String event, String objectType, Document object, Object options) {
        // Found rules are appended to whatever rules already holds, so a list passed in non-empty
        // answers true even when no rule matches.
        for (Document rule : planDAO.getWorkflowRules(ruleType, event, objectType)) {
            rules.add(new WorkflowRuleItem(rule));
        }
        return !rules.isEmpty();
    }

    /** Tells the workflow mediator to update the delayed, upcoming and advance jobs after the plan's change. */
    private void updateDelayUpcomingAdvanceJobs(String planId, String factoryId) {
        sendWorkflowEvent("updateDelayUpcomingAdvanceJobs", planId, factoryId);
    }

    /** The plan rows of the job card take its upload, and the workflow mediator is told that the upload task is done. */
    private void completeJcUploadTask(String planId, String jobCardId, String factoryId) {
        // The plan rows are updated before the mediator is told about the completed upload.
        planDAO.updateJCUploadInPlanRows(jobCardId);
        sendWorkflowEvent("completeJcUploadTask", planId, factoryId);
    }

    private void sendWorkflowEvent(String action, String planId, String factoryId) {
        // The event names the action, with the plan id as entityKey and the factory id as key.
        WorkflowEvent event = new WorkflowEvent();
        event.category = "plan";
        event.action = action;
        event.entityKey = planId;
        event.key = factoryId;
        actorSystem.actorSelection("/user/workflowMediator").tell(event, ActorRef.noSender());
    }

    /** the rows of the cut loading plans uploaded (PlanDAO.insertTableData) */
    public Optional<List<Document>> getAllCutPlan() {
        // Selects rows whose planType is the cut loading plan type and wraps the DAO's list with
        // Optional.of.
        return Optional.of(planDAO.getPlanRowsByQuery(new Document("planType", PlanUploadService.CUT_LOADING_PLAN)));
    }
}
