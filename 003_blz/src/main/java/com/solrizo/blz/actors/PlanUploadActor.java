/*
 * Turns a plan upload into new production plan rows, each with its own workflow. The upload is
 * recorded first. Its records are filtered, and each remaining record is matched against the
 * active plan for the same job card and operation. A new plan is then inserted and its workflow
 * started. When an active plan exists, the new row takes over that plan's date and actual progress
 * values, and the old row is handed to the calendar service. Other helpers decide whether an
 * incoming row should be skipped in favour of the active plan, and send job updates and status
 * strings to the tenant's job mediator actor.
 */
package com.solrizo.blz.actors;

import com.solrizo.blz.data.JobCardDAO;
import com.solrizo.blz.data.PlanDAO;
import com.solrizo.blz.data.PlanUploadExceptionDAO;
import com.solrizo.blz.services.common.WorkflowService;
import com.solrizo.blz.services.nirmaana.CalendarService;
import com.solrizo.blz.services.nirmaana.JobCardService;
import com.solrizo.blz.services.nirmaana.ModelSheetService;
import com.solrizo.blz.services.nirmaana.PlanFilterService;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import javax.inject.Inject;

import akka.actor.ActorSelection;
import akka.actor.UntypedActor;
import org.bson.Document;
import org.json.simple.JSONObject;
import play.Logger;

/**
 * Handles plan upload messages, and the batches of new plan rows that a plan merge hands on; every
 * other message type is silently ignored. Each filtered plan record becomes a new plan with its own
 * workflow.
 */
public class PlanUploadActor extends UntypedActor {
    public static final String NAME = "planUploadActor";
    private ModelSheetService modelSheetService;
    private PlanFilterService planFilterService;
    private JobCardService jobCardService;
    private JobCardDAO jobCardDAO;
    private PlanDAO planDAO;
    private WorkflowService workflowService;
    private CalendarService calendarService;
    private PlanUploadExceptionDAO planUploadExceptionDAO;
    /**
     * All collaborators are injected and kept as they are; the actor keeps no other state, so
     * nothing carries over from one message to the next.
     */
    @Inject
    public PlanUploadActor(ModelSheetService modelSheetService,
                           PlanFilterService planFilterService,
                           JobCardService jobCardService,
                           JobCardDAO jobCardDAO,
                           PlanDAO planDAO,
                           WorkflowService workflowService,
                           CalendarService calendarService,
                           PlanUploadExceptionDAO planUploadExceptionDAO) {
        this.modelSheetService = modelSheetService;
        this.planFilterService = planFilterService;
        this.jobCardService = jobCardService;
        this.jobCardDAO = jobCardDAO;
        this.planDAO = planDAO;
        this.workflowService = workflowService;
        this.calendarService = calendarService;
        this.planUploadExceptionDAO = planUploadExceptionDAO;
    }

    @Override
    public void onReceive(Object message) throws Exception {
        if (message instanceof JobFunctionMessages.PlanUpload) {
            JobFunctionMessages.PlanUpload planUploadObj = (JobFunctionMessages.PlanUpload) message;
            // Record the plan upload state
            try {
                // A failure to record the upload is only printed to standard error, so the plan is
                // still built without that record.
                planUploadExceptionDAO.insertPlanUpload(planUploadObj);
            } catch (Exception e) {
                System.err.println("DEBUG: Failed to insert plan upload, but continuing: " + e.getMessage());
            }
            
            uploadPlan(planUploadObj);

        } else if (message instanceof ArrayList) {
            // the new rows of a plan merge (PlanMergeService), stored as plan rows
            planDAO.insertPlanItem((ArrayList<Document>) message);
        }
    }

    /**
     * Processes the filtered records one at a time in list order, and each record is changed in
     * place before it is stored. An empty filtered list does nothing.
     */
    private void uploadPlan(JobFunctionMessages.PlanUpload planUpload) {
        ArrayList<Document> planRecords = planFilterService.filterPlanRecords(planUpload);
        boolean isReplan = planUpload.isReplan;
        Consumer<Document> doProductionPlan = (record) -> {
            // Every record gets a fresh random group id, so rows from the same upload never share
            // a productionPlanGroup.
            UUID uuid = UUID.randomUUID();
            record.append("productionPlanGroup", uuid.toString());

            String tenant = planUpload.tenantId;
            String factory = planUpload.factoryId;
            String department = planUpload.department;
            String module = planUpload.module;
            // The active plan is looked up by job card number and operation number within the
            // upload's tenant, factory, department and module. An empty result means this
            // operation has no plan yet.
            Optional<String> previousPlanIdOpt = planDAO.getActivePlanId(
                    tenant, factory, department, module,
                    record.getString("jobCardNo"),
                    record.getString("operationNo")
            );

            // An unknown job card number yields an empty string here, not an empty Optional.
            String jobCardId = this.getJobCardId(tenant, factory, department, module,
                    record.getString("jobCardNo"));

            Optional<String> fileResourceId = planUpload.getFileResourceIdOpt();
            deactivatePreviousPlanIfNeededAndCreatePlanAndStartWorkflow(record, tenant, factory, department, module, previousPlanIdOpt, isReplan, Optional.of(jobCardId), fileResourceId);
        };
        planRecords.forEach(r -> {
            doProductionPlan.accept(r);
        });
    }

    /**
     * Decides whether a plan row is processed, then queues a job update and tells the tenant's job
     * mediator a status string. On a replan with dropped "N", currentOpCompletionActual "Y" and
     * totalDelay 3, newTaskStatus is true and the delay is above zero, so the message is
     * "TaskNotAvailable, Delay". With totalDelay 0 it would be "TaskNotAvailable", and with
     * neither condition nothing is sent. A first upload sends "createdNew" whatever the status.
     */
    void handleProductionPlanInsert(Document productionPlan,
                                    boolean isActive,
                                    boolean isReplan,
                                    JobFunctionMessages.PlanUpload planUpload,
                                    String jobCardId,
                                    boolean isNewPlan,
                                    Optional<String> fileResourceId) {
        boolean skipExecution;
        
        // A new plan is skipped only when it is dropped. An existing active plan is skipped when
        // getExistingActiveSCDPlan returns the current plan to keep. An inactive existing plan is
        // never skipped.
        if (isNewPlan) {
            // New plans are skipped when they are dropped
            skipExecution = productionPlan.getString("dropped").equals("Y");
        } else {
            // For active plans, skip when the existing active plan must be kept
            if (isActive) {
                skipExecution = getExistingActiveSCDPlan(productionPlan, planUpload).isPresent();
            } else {
                // For non-active plans (historical), always proceed
                skipExecution = false;
            }
        }

        if (!skipExecution) {
                // Both flags must be present as strings: a missing field gives null, and the
                // equals call then throws.
                boolean dropped = productionPlan.getString("dropped").equals("Y");
                boolean opActual = productionPlan.getString("currentOpCompletionActual").equals("Y");
                boolean newTaskStatus = dropped || opActual;
                // getInteger is unboxed to int here, so the row must carry totalDelay or a
                // NullPointerException follows.
                int totalDelay = productionPlan.getInteger("totalDelay");

                String tenant = planUpload.tenantId;
                String planId1 = productionPlan.getString("id");

                this.insertInJobUpdateCollection(productionPlan, tenant, jobCardId);
                if (isReplan) {
                    if (newTaskStatus || totalDelay > 0) {
                        String msg;
                        if (newTaskStatus && totalDelay > 0) {
                            msg = "TaskNotAvailable, Delay";
                        } else if (newTaskStatus) {
                            msg = "TaskNotAvailable";
                        } else {
                            msg = "Delay";
                        }
                        // The tenant forms the actor path "user/<tenant>/jobMediator".
                        this.sendUpdateToJobMediator(tenant, msg);
                    }
                } else {
                    this.sendUpdateToJobMediator(tenant, "createdNew");

                }
                if (totalDelay > 0) {
                    this.updateDelayUpcomingAdvance(jobCardId, planId1);
                }
        }
    }

    /**
     * Loads the active plan for the row's job card and operation, and returns it only when
     * considerDateChange in "create" mode says the incoming row must give way to it. Otherwise it
     * returns empty, and also when no active plan exists.
     */
    Optional<Document> getExistingActiveSCDPlan(Document scdPlan, JobFunctionMessages.PlanUpload planUpload) {
        String tenant = planUpload.tenantId;
        String factory = planUpload.factoryId;
        String department = planUpload.department;
        String module = planUpload.module;
        String jobCardNo = scdPlan.getString("jobCardNo");
        String operationNo = scdPlan.getString("operationNo");
        Optional<Document> currentPlan = this.planDAO.getActivePlan(tenant, factory, department, module, jobCardNo, operationNo);
        if (currentPlan.isPresent()) {
            if (considerDateChange(scdPlan, currentPlan.get(), scdPlan.get("actionDate", LocalDate.class), "create"))
                return currentPlan; // must skip
        }
        return Optional.empty();
    }
    /**
     * Returns true when the incoming row should be skipped. Suppose the incoming upload is later
     * than the current one, its action time is also later, the mode is "create" and the current
     * plan is neither dropped nor actually completed. The status is then PENDING and the result is
     * true. If the current plan were dropped, the status would be NA and the result false. In
     * "update" mode that case is always false.
     */
    boolean considerDateChange(Document scdPlan, Document currentPlan, LocalDate date, String createUpdate) {
        LocalDateTime scdUploadDate = this.getLocalDateTime(scdPlan, "uploadDate", "getUploadTime", "uploadTime");
        LocalDateTime currentPlanUploadDate = this.getLocalDateTime(currentPlan, "uploadDate", "getUploadTime", "uploadTime");
        LocalDateTime scdActionDate =this.getLocalDateTime(scdPlan, "actionDate", "actionTime", "startTime");
        LocalDateTime currentPlanActionDate =this.getLocalDateTime(currentPlan, "actionDate", "actionTime", "startTime");
        String dropped = currentPlan.getString("dropped");
        String opActual = currentPlan.getString("currentOpCompletionActual");

        // NA means the current plan is already dropped or its operation actually completed, so it
        // no longer blocks a newer row.
        String currentTaskStatus = dropped.equals("Y") || opActual.equals("Y") ? "NA" : "PENDING";
        // An incoming row uploaded at the same moment as the current plan, or earlier, never
        // causes a skip.
        if (scdUploadDate.isAfter(currentPlanUploadDate)) {
            if (scdActionDate.isAfter(currentPlanActionDate)) {
                if (createUpdate.equals("update")) {
                    return false;  // Dont skip, delete older plan
                } else {
                    if (currentTaskStatus.equals("NA")) {
                        return false;  // Dont skip, a new plan will be inserted at the bottom.
                    } else {
                        return true;   // Skip, the current plan is still pending
                    }
                }
            } else { // scd action date is not later than the current plan's
                // A newer upload whose action time is the same as, or earlier than, the current
                // plan's keeps the current plan.
                return true;
            }
        }
        return false;
    }
    /**
     * Returns the id of the active plan found for the job card, with null given as the operation
     * number, or empty when there is none.
     */
    private Optional<String> getExistingProductionPlanIdWithValidSCD(String tenant, String factory,
                                                                     String department, String module,
                                                                     String jobCardNo) {
        Optional<Document> currentPlanDocument = this.planDAO.getActivePlan(
                tenant,
                factory,
                department,
                module,
                jobCardNo,
                null);
        Optional<String> planId = Optional.empty();
        if (!currentPlanDocument.isPresent()) {
            // no plan is yet created.
        } else {
            Document currentPlan = currentPlanDocument.get();
            planId = Optional.of(currentPlan.getString("id"));
        }
        return planId;

    }

    /**
     * Joins a LocalDate field with a time. The time is read as a LocalTime under the second name,
     * which is used as a document key. If that key is absent, the string under the third name is
     * parsed with LocalTime.parse. For example, uploadTime "14:05" with no getUploadTime key gives
     * the upload date at 14:05. A missing date, or a time string that is not in ISO local-time
     * form, throws.
     */
    LocalDateTime getLocalDateTime(Document document, String dateFieldName, String timeMethodName, String timeFieldName) {
        LocalDate date = document.get(dateFieldName, LocalDate.class);
        if (document.get(timeMethodName) == null) {
            // use timeFieldName
            return date.atTime(LocalTime.parse(document.getString(timeFieldName)));
        } else {
            // use timeMethodName
            LocalTime time = document.get(timeMethodName, LocalTime.class);
            return date.atTime(time);
        }

    }

    private void updateEmbPlanRecords(ArrayList records) {
        //TODO:Cloud: pass tenant factory information (REST Call)
        //TODO:Cloud: get tenant from this.self().path().name()
    }

    /**
     * Any exception from either step is logged and not rethrown, so the second step does not run
     * when the first fails, and the caller sees no error.
     */
    private void matchJcAndModelSheetWithPlan(ArrayList<Document> planRecords, String tenant, String factory, String department, String module) {
        try {
            this.processNewPlanItems(planRecords, tenant, factory, department, module);
            completePlanUploadTasks(planRecords, tenant, factory, department, module);
        } catch (Exception e) {
            Logger.error("ERROR: " + e.getMessage(), e);
        }
    }

    private void updateDelayUpcomingAdvance(String jobCardId, String planId) {
        //TODO:Cloud make REST call
    }

    /**
     * The message is sent with no sender, so the mediator cannot reply to this actor. Exceptions
     * are printed and rethrown, so they reach this actor's supervisor.
     */
    public void sendUpdateToJobMediator(String tenant, String message) {
        try {
            ActorSelection jobMediator = this.context().actorSelection("user/" + tenant + "/jobMediator");
            jobMediator.tell(message, null);
        } catch (Exception e) {
            System.err.println("ERROR: Could not get job mediator: " + e.getMessage());
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * The whole list goes out as one message to the actor named after the job card id under the
     * tenant, with this actor as sender.
     */
    private void sendPlanBulkItemsAddEvents(
            ArrayList<JobFunctionMessages.PlanItemAddEvent> events, String tenant, String jobCardId) {
        try {
            ActorSelection projectSelection = this.context().actorSelection("user/" + tenant + "/" + jobCardId);
            projectSelection.tell(events, this.self());
        } catch (Exception e) {
            System.err.println("ERROR: Could not get project: " + e.getMessage());
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * The first record supplies the job card number, so a non-replan call needs a non-empty list
     * or get(0) throws.
     */
    private void changePlanRecordDropStatus(ArrayList<Document> planRecords, boolean isReplan, String tenant, String factory) {
        if (!isReplan) {
            completeJcUploadTask(tenant, factory, planRecords.get(0).getString("jobCardNo"));
        }

    }

    private void completeJcUploadTask(String tenant, String factory, String jobCardNo) {
    }

    /**
     * Always inserts the new plan first, to obtain its id, and then starts its workflow. With no
     * previous plan, the plan date passed is null. With a previous plan, the new row inherits the
     * previous plan date and then receives the previous actual production and completion dates and
     * times, task status and produced quantity, with the status argument "INCOMPLETE". The
     * previous row then goes to the calendar service: external tasks through addExtPlan, all
     * others through addPlan.
     */
    void deactivatePreviousPlanIfNeededAndCreatePlanAndStartWorkflow(
            Document productionPlan, String tenant, String factory,
                                                                     String department, String module,
                                                                     Optional<String> previousPlanId, boolean isReplan,
                                                                     Optional<String> jobCardId, Optional<String> fileResourceId) {
        String jobCardNo1 = productionPlan.getString("jobCardNo");
        // The job card id is looked up again from the record's own job card number; the jobCardId
        // argument is not consulted.
        String newJobCardId = this.getJobCardId(tenant, factory, department, module, jobCardNo1);
        if (!previousPlanId.isPresent()) {
            // Insert new plan as there is no previous plan
            String newPlanId = planDAO.insertPlan(tenant, factory, department, module, productionPlan, null);
            workflowService.startWorkFlow(tenant, factory, newJobCardId, newPlanId, productionPlan, fileResourceId);
        } else {
            String operationNo = productionPlan.getString("operationNo");
            // The previous plan id must resolve to a row, because an empty Optional makes get()
            // throw NoSuchElementException.
            Optional<Document> previousPlanOpt = Optional.ofNullable(planDAO.findPlanRow(previousPlanId.get()));
            Document previousPlan = previousPlanOpt.get();
            // The previous plan's actual values are read before the new plan is inserted and are
            // copied onto it afterwards.
            Object previousCompleteDate = previousPlan.get("actualCompleteDate");
            Object previousCompleteTime = previousPlan.get("actualCompleteTime");
            Object previousProductionDate = previousPlan.get("actualProductionDate");
            Object previousProductionTime = previousPlan.get("actualProductionTime");

            Object previousTaskStatus = previousPlan.get("taskStatus");
            Object previousCompleteQty = previousPlan.get("actualQtyProduced");

            String newPlanDate = previousPlan.getString("planDate");
            // Reusing the previous plan date keeps the replacement on the same planned date as the
            // row it follows.
            String newPlanId = planDAO.insertPlan(tenant, factory, department, module, productionPlan, newPlanDate);

            workflowService.startWorkFlow(tenant, factory, newJobCardId, newPlanId, productionPlan, fileResourceId);

            planDAO.updateSyncDetailsAndTaskStatus(tenant, factory, newPlanId, "INCOMPLETE",
                    previousProductionDate, previousProductionTime, previousCompleteDate,
                    previousCompleteTime, previousTaskStatus, previousCompleteQty);


            HashSet<String> onroll = new HashSet<>();
            // This one-element set is the fourth argument of addPlan; the third argument is an
            // empty set.
            onroll.add("Final Packing");
            if (planDAO.isExternalTask(previousPlan)) {
                calendarService.addExtPlan(previousPlan, tenant);
            } else {
                calendarService.addPlan(previousPlan, tenant, new HashSet<>(), onroll);
            }

        }
    }


    /**
     * Only the job card number is put into the query, and the latest matching job card wins. An
     * empty string is returned when none matches.
     */
    private String getJobCardId(String tenant, String factory, String department, String module, String jobCardNo) {
        Optional<Document> jobCard = Optional.ofNullable(jobCardDAO.getLatestJobcardByQuery(new Document("data.jobCardNo", jobCardNo)));
        if (!jobCard.isPresent()) {
            return "";
        } else {
            String jobCardId = jobCard.get().getString("id");
            return jobCardId;
        }
    }

    /**
     * Builds an unlocked job update record ("locked" N, "lockedThread" none) that points at the
     * plan id, and sends it to the tenant's job mediator. The upload date and date-time are copied
     * as they are. The time is formatted with PlayDate.timeFormat, so the plan must carry
     * uploadTime as a LocalTime or this throws.
     */
    void insertInJobUpdateCollection(Document productionPlan, String tenant, String jobCardId) {
        Document updateObj = new Document();
        String planId = productionPlan.getString("id");
        updateObj.append("id", ObjectIdLib.getObjectId());
        updateObj.append("tenant", tenant);
        updateObj.append("jobCardId", jobCardId);
        updateObj.append("actionOn", "plan");
        updateObj.append("recordId", planId);
        updateObj.append("locked", "N");
        updateObj.append("lockedThread", "none");
        updateObj.append("uploadDate", productionPlan.get("uploadDate", LocalDate.class));
        String uploadTime = productionPlan.get("uploadTime", LocalTime.class).format(PlayDate.timeFormat);
        updateObj.append("uploadTime", uploadTime);
        updateObj.append("uploadDateTime", productionPlan.get("uploadDateTime", LocalDateTime.class));
        try {
            ActorSelection jobMediator = this.context().actorSelection("user/" + tenant + "/jobMediator");
            jobMediator.tell(updateObj, this.self());
        } catch (Exception e) {
            System.err.println("ERROR: Could not get job mediator: " + e.getMessage());
            e.printStackTrace();
            throw e;
        }
    }


    /**
     * Marks every item unlocked with an empty lock thread and makes each item its own group, by
     * using its id as productionPlanGroup, before the items are handed on.
     */
    private void processNewPlanItems(ArrayList<Document> newPlanItems, String tenant,
                                     String factory, String department, String module) {
        for (Document newPlanItem : newPlanItems) {
            newPlanItem.put("locked", "N");
            newPlanItem.put("lockedThread", "");
            newPlanItem.append("productionPlanGroup", newPlanItem.getString("id"));
        }
        ArrayList<Document> newPlanItemsJobFunction = this.addInitTodoJobFunctionsPlanItems(newPlanItems);

        doReplan(newPlanItemsJobFunction, tenant, factory, department);
    }

    private void completePlanUploadTasks(ArrayList<Document> planRecords, String tenant, String factory, String department, String module) {
    }

    /**
     * Gets the job card for the record from the model sheet service in "sheetPlan" mode and
     * creates the plan with the flow options built from the record. It then sets the record's
     * group to its own id.
     */
    public void completePlanUploadTask(Document planRecord, String tenant, String factory, String department, String module, String jobCardNo) {
        Jobs.JobCard jobCard = modelSheetService.getJobCard(planRecord, tenant, factory, department, module, "sheetPlan");
        JSONObject job = this.setFlowControlVariables(planRecord);
        this.jobCardService.createPlan(job, jobCard);

        planRecord.append("productionPlanGroup", planRecord.getString("id"));

    }

    /**
     * Only orderQty is passed on. getDouble casts the stored value, so the field must hold a
     * Double: an Integer value throws ClassCastException and a missing one throws on unboxing.
     */
    public JSONObject setFlowControlVariables(Document modelSheet) {
        double orderQty = modelSheet.getDouble("orderQty");
        JSONObject options = new JSONObject();
        options.put("orderQty", orderQty);

        return options;
    }

    /**
     * Returns a new list holding the same Document objects in the same order. A change to an item
     * shows through both lists, while adding to or removing from one list does not affect the
     * other.
     */
    private ArrayList<Document> addInitTodoJobFunctionsPlanItems(ArrayList<Document> productionPlans) {
        ArrayList<Document> productionPlansTodoJf = new ArrayList<Document>();
        Consumer<Document> addInitTodoJobFunctions = (Document plan) -> {
            productionPlansTodoJf.add(plan);
        };
        productionPlans.forEach(r -> {
            addInitTodoJobFunctions.accept(r);
        });

        return productionPlansTodoJf;

    }

    private void doReplan(ArrayList<Document> productionPlans, String tenant, String factory, String department) {
    }


}
