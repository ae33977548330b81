/*
 * Persists and routes plan-tracking events for one tenant and factory, using Akka actor messages
 * that wrap a "record" map whose "type" picks the action. onReceive first logs every typed record
 * as a plan_upload event. It then dispatches on the type to the PlanDAO, EventService,
 * PlanService, CalendarService and PlanFilterService. Job-completion records flow through
 * updateDatabase, which saves an activity document and then recomputes the plan's ready and
 * advance job state. The result is forwarded to a cutting, sewing or QC data actor, and the
 * publisher actor is told once per job function in the plan's hierarchy. All state is fixed at
 * construction, and each message is handled to completion before the next, as Akka actors process
 * one message at a time.
 */
package com.solrizo.blz.actors;

import com.solrizo.blz.data.PlanDAO;
import com.solrizo.blz.services.event.EventService;
import com.solrizo.blz.services.nirmaana.CalendarService;
import com.solrizo.blz.services.nirmaana.PlanFilterService;
import com.solrizo.blz.services.nirmaana.PlanService;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import akka.actor.ActorRef;
import akka.actor.ActorSelection;
import akka.actor.UntypedActor;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import org.bson.Document;
import play.Logger;

/**
 * Akka actor that turns incoming record maps into database writes and outbound messages to sibling
 * actors under the same tenant path.
 */
public class DatabaseActor extends UntypedActor {

    private ActorRef watcherActor;

    private String tenant;

    private String factory;
    private PlanService planService;
    private ActorSelection jobMediatorActorSelection;
    private ActorSelection cuttingDataActorSelection;
    private ActorSelection sewingDataActorSelection;
    private ActorSelection qcDataActorSelection;
    private EventService eventService;
    private PlanDAO planDAO;
    private CalendarService calendarService;
    private PlanFilterService planFilterService;


    @Inject
    public DatabaseActor(
            @Named("watcherActor") ActorRef watcherActorRef,
            String tenant,
            String factory,
            PlanService planService,
            EventService eventService,
            PlanDAO planDAO,
            CalendarService calendarService,
            PlanFilterService planFilterService
    ) {
        this.watcherActor = watcherActorRef;
        this.tenant = tenant;
        this.factory = factory;
        this.planService = planService;
        this.planDAO = planDAO;
        this.calendarService = calendarService;
        this.eventService = eventService;
        this.planFilterService = planFilterService;
        this.jobMediatorActorSelection = context().actorSelection("/user/" + tenant + "/" + factory + "/1/*");
        // The cutting, sewing and QC data actors share one naming scheme:
        // "/user/<tenant>/<kind>-data-<factory>/1".
        this.cuttingDataActorSelection = context().actorSelection("/user/" + tenant + "/cutting-data-" + factory + "/1");
        this.sewingDataActorSelection = context().actorSelection("/user/" + tenant + "/sewing-data-" + factory + "/1");
        this.qcDataActorSelection = context().actorSelection("/user/" + tenant + "/qc-data-" + factory + "/1");

    }

    /**
     * Static, so one set is shared by every DatabaseActor in the JVM. Callers copy it into a new
     * ArrayList each time, so a callee that mutates its list cannot change the shared set.
     */
    private static Set<String> alwaysReadyJobFunctions = new HashSet<>();

    @Override
    public void postStop() {
    }



    @Override
    public void onReceive(Object message) throws Throwable {
        // Messages that are not a Map are dropped silently; nothing is replied.
        if (message instanceof Map) {

            Map<String, Object> stringEntryMap = (Map<String, Object>) message;
            // The message must carry a "record" entry that is itself a map; its "type" value
            // selects the switch branch below.
            String eventType = (String) ((Map) stringEntryMap.get("record")).get("type");


            Map<String, Object> recordMap = (Map<String, Object>) stringEntryMap.get("record");
            ObjectMapper objectMapper = new ObjectMapper();
            // Converting the record to a Jackson tree lets the handlers read nested fields with
            // get/asText instead of chained casts.
            JsonNode rootNode = objectMapper.convertValue(recordMap, JsonNode.class);

            JsonNode recordId = rootNode.get("_id");
            String planId=null;
            // A record without "_id" leaves planId null, and it is still passed on to
            // createPlanUploadEvent and the DAO calls.
            if(recordId!=null){
                planId=recordId.asText();
            }



            DatabaseActor databaseActor = this;

            // Records with no "type" are ignored entirely, including the plan_upload log below.
            if (eventType != null) {
                //Plan Log save.
                Document event = createPlanUploadEvent(planId, (String) recordMap.get("planFilename"), Instant.now().toEpochMilli(), "jdoe", stringEntryMap);
                // Saved before dispatch, so every typed record leaves one plan_upload event even
                // when its type matches no case.
                databaseActor.saveEvent(event);

                // Types not listed here get only the plan_upload event written above.
                switch (eventType) {
                    case "job_done": {

                            // A null return means the activity save produced nothing. The handler
                            // then stops, so no publisher or data actor is told about this job.
                            event = updateDatabase(rootNode, planId, new ArrayList<>(alwaysReadyJobFunctions));
                            if (event == null) {
                                return;
                            }
                            // saveActivityCollection may wrap the stored document under "_doc".
                            // This unwraps it the same way updateDatabase does, so event is the
                            // activity document itself.
                            Document doc = (Document) event.get("_doc") ;
                            if (doc != null){
                                event = doc;
                            }
                            String jobFunction = event.getString("jobFunction");

                            notifyPublishers(rootNode);

                            ObjectMapper mapper = new ObjectMapper();
                            // The saved activity is copied to a tree and given the original
                            // record's activityData. It is then sent to at most one data actor,
                            // e.g. a jobFunction equal to JOB_FUNCTION_SEWING goes only to the
                            // sewing selection. Any other value is sent nowhere.
                            JsonNode rootNodeLeftover = mapper.convertValue(event, JsonNode.class);
                            JsonNode activity = rootNode.get("activityData");
                            ((ObjectNode) rootNodeLeftover).set("activityData", activity);
                            if (jobFunction.equals(JobFunctionActor.JOB_FUNCTION_CUTTING)) {
                                cuttingDataActorSelection.tell(rootNodeLeftover, self());
                            }
                            if (jobFunction.equals(JobFunctionActor.JOB_FUNCTION_SEWING)) {
                                sewingDataActorSelection.tell(rootNodeLeftover, self());
                            }
                            if (jobFunction.equals(JobFunctionActor.JOB_FUNCTION_QC)) {
                                qcDataActorSelection.tell(rootNodeLeftover, self());
                            }


                        break;
                    }
                    case "job_started": {


                            // Unlike job_done, the returned event is neither checked for null nor
                            // forwarded to a data actor; only the publishers are told.
                            event = updateDatabase(rootNode, planId, new ArrayList<>(alwaysReadyJobFunctions));
                            notifyPublishers(rootNode);

                        break;
                    }
                    case "plan_started": {
                        // Only an empty-string planDoneAt takes the embroidery-status branch. A
                        // missing field makes get return null, which fails instanceof, and a
                        // non-empty or non-text value also falls through, so both run
                        // updatePlanRecord with an empty ready list.
                        JsonNode planNode = rootNode.get("planDoneAt");
                        if (planNode instanceof TextNode && ((TextNode) planNode).textValue().isEmpty()) {
                            updateEmbStatus(rootNode, planDAO.findPlanRow(planId));
                        } else {
                            updatePlanRecord(rootNode, planId, new ArrayList<>(alwaysReadyJobFunctions), new ArrayList());
                        }

                        notifyPublishers(rootNode);
                        break;
                    }
                    case "new_schedule": {

                        // When a schedule replaces another, the old one is set back to SCHEDULED
                        // before the new one is marked UPLOADED by the record's user; both are
                        // flagged "Unread".
                        String oldScheduleId = (String) recordMap.get("oldScheduleId");
                        if (oldScheduleId != null)
                            planService.updateCustomerPlanStatus(oldScheduleId, PlanState.SCHEDULED.value(), "asmith", "Unread");

                        planService.updateCustomerPlanStatus((String) recordMap.get("scheduleId"), PlanState.UPLOADED.value(), (String) recordMap.get("user"), "Unread");

                        break;
                    }
                    case "save_event": {

                        // "partition" must be present and hold integer text. A missing field
                        // throws NullPointerException, and text such as "a" throws
                        // NumberFormatException before anything is saved.
                        int partitionId = Integer.parseInt(rootNode.get("partition").asText());
                        ArrayList<Document> events = eventService.addPartitionToDocument(rootNode, partitionId);
                        ArrayList<Document> eventsToSave = new ArrayList<>();
                        ArrayList<Document> eventsToUpdate = new ArrayList<>();
                        // Events that already carry an _id are updated, the rest are inserted.
                        events.forEach(doc -> {
                            if(doc.containsKey("_id")){
                                eventsToUpdate.add(doc);
                            }else{
                                eventsToSave.add(doc);
                            }
                        });

                        // Inserts run before updates. Both lists come from one pass, so each event
                        // lands in exactly one of them.
                        eventService.saveEvents(eventsToSave);
                        eventService.updateEventFields(eventsToUpdate);

                        // Plan Filter Service AddEvent.

                        if (!eventsToSave.isEmpty()) {
                            // Only the first inserted event is registered with the filter service.
                            // For factory "f1" and eventName "cut", the filter name is
                            // "f1cutFilter", keyed by that event's planId and jobId.
                            String updatedPlanFilter = factory + eventsToSave.get(0).get("eventName") + "Filter";
                            planFilterService.add(updatedPlanFilter, eventsToSave.get(0).getString("planId"), eventsToSave.get(0).getString("jobId"));
                        }

                        break;
                    }
                    case "save_publisher_event": {

                            // Argument order matters: the record's oldValue fills
                            // savePlanChangeEvent's oldValue parameter, and the record's newValue
                            // fills newPropForToday, which is the value handed to
                            // planDAO.updateDate.
                            savePlanChangeEvent((String) recordMap.get("planId"), (Document) recordMap.get("event"), (String) recordMap.get("jobFunction"), (String) recordMap.get("oldValue"), (String) recordMap.get("newValue"), (String) recordMap.get("user"));

                        break;
                    }
                    case "ok_rework": {

                        // The rework status is written before publishing so that publishers read
                        // the updated plan row.
                        updateNotifyReworkJobStatus(rootNode);
                        notifyPublishers(rootNode);


                        break;

                    }
                    case "confirm_schedule": {


                        // "scheduleLine" must be a map holding startDate, scheduleLineBuyer,
                        // timeZone and scheduleId as strings; a missing map throws
                        // NullPointerException.
                        calendarService.addEventToCalender((String) recordMap.get("email"), (String) ((Map) recordMap.get("scheduleLine")).get("startDate"), (String) ((Map) recordMap.get("scheduleLine")).get("scheduleLineBuyer"), (String) ((Map) recordMap.get("scheduleLine")).get("timeZone"), (String) ((Map) recordMap.get("scheduleLine")).get("scheduleId"));


                        break;

                    }
                    case "send_to_publishers": {


                        ObjectMapper o = new ObjectMapper();
                        // Publishing reads "_id" from this tree, so the record must carry the plan
                        // id there.
                        JsonNode node = o.convertValue(recordMap, JsonNode.class);
                        notifyPublishers(node);

                        break;
                    }
                    case "add_plan_item": {


                        // The "event" value must be an actual PlanItemAddEvent object, not a map,
                        // or the cast throws ClassCastException. Such records therefore only work
                        // when sent from inside the same JVM.
                        savePlanItemAddEvent((JobFunctionMessages.PlanItemAddEvent) recordMap.get("event"));

                        break;
                    }
                    case "add_bulk_plan_item": {


                        savePlansItemAddBulkEvents((ArrayList<JobFunctionMessages.PlanItemAddEvent>) recordMap.get("event"));

                        break;
                    }
                    case "plan_item_delay": {


                        // A null reason is replaced by a default text in savePlanItemDelayEvent.
                        savePlanItemDelayEvent((String) recordMap.get("planId"), (String) recordMap.get("jobFunction"), (String) recordMap.get("planItemId"), (String) recordMap.get("reason"));

                        break;
                    }
                }
            }
        }
    }


    class NextJobFunctions {
        ArrayList<String> readyJobFunctions;
        ArrayList<String> advanceJobFunctions;

        NextJobFunctions(JsonNode rootNode, List<String> alwaysReadyJobFunctions) {
            readyJobFunctions = new ArrayList<>();
            advanceJobFunctions = new ArrayList<>();
        }

        ArrayList<String> getReadyJobFunctions() {
            return readyJobFunctions;
        }

        ArrayList<String> getAdvanceJobFunctions() {
            return advanceJobFunctions;
        }
    }


    /**
     * Returns null when the activity save returns null, and in that case skips the ready/advance
     * recomputation. Otherwise it returns the stored activity document, unwrapped from "_doc" when
     * wrapped.
     */
    Document updateDatabase(JsonNode rootNode, String planId, List<String> alwaysReadyJobFunctions) {


        //Checking Delay and putting the message in the Activity Collection.
        Document event = updateActivityCollection(rootNode, planId, null);
        if (event == null) {
            return null;
        }
        Document doc = (Document) event.get("_doc") ;
        if (doc != null){
            event = doc;
        }

        checkAndUpdateReadyAdvanceJob(event);

        doOtherCalculations(rootNode, planId);
        return event;
    }

    void updatePlanRecord(JsonNode rootNode, String planId, List<String>  alwaysReadyJobFunctions, List readyJobFunctions) {
        planDAO.updatePlanRecord(planId, alwaysReadyJobFunctions, readyJobFunctions);

        // The guard avoids building both toString values when debug logging is off.
        if (Logger.isDebugEnabled()) {
            Logger.debug("PlanID:{}, alwaysReadyJobFunctions:{}", rootNode.get("_id"), alwaysReadyJobFunctions.toString());
            Logger.debug("PlanID:{}, readyJobFunctions:{}", rootNode.get("_id"), readyJobFunctions.toString());
        }
    }

    /**
     * The partition is kept as text on the document and also parsed to an int that picks where
     * saveActivityCollection stores it. For example, "3" is stored as "3" and passed as 3.
     */
    Document updateActivityCollection(JsonNode rootNode, String planId, NextJobFunctions nextJobFunctions) {
        Document planRow = planDAO.findPlanRow(planId);
        Document event = createActivityDoc(planRow, rootNode.get("jobFunction").asText(), planId, null);
        event.put("partition", rootNode.get("partition").asText());

        int part = Integer.valueOf(rootNode.get("partition").asText());
        // The result is whatever the DAO returns, possibly null or a wrapper holding the document
        // under "_doc"; updateDatabase handles both cases.
        return planDAO.saveActivityCollection(part,event);
    }

    /**
     * Updates the upcoming job list of the given plan.
     *
     * @param eventList
     * @param planId
     */
    private void updateUpcomingJobList(List<Document> eventList, String planId) {

        planDAO.updateUpcomingJobList(eventList,planId);
    }

    /**
     * Updates the ready job list of the given plan.
     *
     * @param upcomingJobsFunctionArray
     * @param upcomingJob
     */
    private void updateReadyJobList(JSONArray upcomingJobsFunctionArray, String upcomingJob) {

        planDAO.updateReadyJobList(upcomingJobsFunctionArray,upcomingJob);

    }

    /**
     * Updates the upcoming and ready job lists of the given plan.
     *
     * @param upcomingJobsFunctionArray
     * @param upcomingJob
     */
    private void updateUpcommingAndReadyJobList(ArrayList<Document> upcomingJobsFunctionArray, String upcomingJob) {

        planDAO.updateUpcomingAndReadyJobList(upcomingJobsFunctionArray,upcomingJob);

    }

    private void updateAdvanceJobList(JSONArray eventList, String planId) {

        planDAO.updateAdvanceJobList(eventList, planId);
    }

    void saveEvent(Document event){
        eventService.savePlanEvent(event);
    }

    private void saveEvents(ArrayList<Document> events){
        eventService.saveEvents(events);
    }

    /**
     * The branch depends on the activity's "delay". A null value or one of 0 or less (e.g. 0)
     * takes the plain updatePlanRecord path, while 5 takes the delay path.
     */
    void checkAndUpdateReadyAdvanceJob(Document event) {
        //whenever a new job approve or reject the below code will calculate the list
        //of ready job function and advance job function.
        if (Logger.isInfoEnabled()) {
            Logger.info("PlanID:{},checkAndUpdateReadyAdvanceJob:{}", event.getString("planId"), event.toJson());
        }
        Long delay = event.getLong("delay");
        if (delay != null && delay > 0) {
            Logger.info("PlanID:{},updatePlanRecordForDelay", event.getString("planId"), event.toJson());
            String delayedJobFunction = event.getString("jobFunction");
            Document planRow = planDAO.findPlanRow(event.getString("planId"));
            JsonNode movedTo = new ObjectMapper().valueToTree(PlanUtility.findRootNodeInPlanRow(planRow));
            // The delay update is skipped when no root node is found in the plan row.
            if (movedTo != null) {
                planDAO.updatePlanRecordForDelay(planRow, delayedJobFunction, movedTo);
            }
        } else {
            Logger.info("PlanID:{},updatePlanRecord", event.getString("planId"), event.toJson());
            Document planRow = planDAO.findPlanRow(event.getString("planId"));
            // Without a plan row for this planId, nothing is written; the miss is only logged.
            if (planRow != null) {
                planDAO.updatePlanRecord(planRow, event.getString("jobFunction"));
            } else {
                Logger.info("PlanID:{},planRow is null:{}", event.getString("planId"), event.getString("jobFunction"));
            }
        }

        Logger.info("PlanID:{},End:{}", event.getString("planId"), event.toJson());
    }

    /**
     * Sends one publish message per entry of the plan's jobFunctionHierarchy, in list order. For a
     * hierarchy of [A, B], the publisher receives two wrappers, one for A and one for B.
     */
    void notifyPublishers(JsonNode rootNode) {
        Document planDoc = (Document) PlanUtility.findRootNodeInPlanRow(planDAO.findPlanRow(rootNode.get("_id").asText()));
        List<String> jobFunctionNames = planDoc.getList("jobFunctionHierarchy", String.class);
        Iterator<String> jobFunctionIterator = jobFunctionNames.iterator();
        while (jobFunctionIterator.hasNext()) {
            String jobFunction = jobFunctionIterator.next();

            notifyPublishers(rootNode.get("_id").asText(), jobFunction);
        }
    }

    private void notifyPublishers(String planId, String jobFunction) {
        // The publisher selection is rebuilt on every call, at
        // "/user/<tenant>/publisher-<factory>/1".
        ActorSelection publisher = context().actorSelection("/user/" + tenant + "/publisher-" + factory + "/1");
        publisher.tell(new PublishToMQTTActor.PublishToTopiceWrapper(tenant, planId, jobFunction), self());

    }

    private void sentToJobMediator(Object message) {
        // Because the selection ends in "*", one tell reaches every matching job mediator child.
        jobMediatorActorSelection.tell(message, self());
    }

    /**
     * The resulting document holds only planId and jobFunction; updateActivityCollection adds the
     * partition afterwards.
     */
    Document createActivityDoc(Document planRow, String jobFunction, String planId, String gridFSFileId) {
        Document activity = new Document();
        activity.put("planId", planId);
        activity.put("jobFunction", jobFunction);
        return activity;
    }


    boolean checkDelay(Document existingJob, String jobFunction) {

        return false;
    }

    void doOtherCalculations(JsonNode rootNode, String planId) {

    }

    private void savePlanUploadEvent(String planId, String planFileName, long eventTime, String userId, Object stringLongMap) {
        Document event = createPlanUploadEvent(planId, planFileName, eventTime, userId, stringLongMap);
        saveEvent(event);
    }

    /**
     * The partition is stored as the string "0" and eventDetails as an empty document, matching
     * the string partitions used elsewhere in this actor.
     */
    Document createPlanUploadEvent(String planId, String planFileName, long eventTime, String userId, Object stringLongMap) {

        Document event = new Document();
        event.put("planId", planId);
        event.put("eventName", "plan_upload");
        event.put("jobFunction", "plan_upload");
        event.put("fileName", planFileName);
        event.put("eventTimestamp", eventTime);
        event.put("partition", (0) + "");
        event.put("user", userId);
        Document eventDetails = new Document();
        event.put("eventDetails", eventDetails);

        return event;
    }

    void savePlanChangeEvent(String planId, Document event, String jobFunction, Object oldValue, String newPropForToday, String userId) {
        Document planRow = planDAO.findPlanRow(planId);
        // The plan row is round-tripped through JSON into a json-simple tree (a list of the one
        // row) so PlanUtility can locate its root node for updateDate.
        JSONArray jsonArray = (JSONArray) JSONValue.parse("[" + planRow.toJson() + "]");
        JSONObject rootNodeObj = PlanUtility.findRootNodeInPlanRow(jsonArray);

        planDAO.updateDate(newPropForToday, jobFunction, event, rootNodeObj);


    }

    private void savePlanItemDelayEvent(String planId, String jobFunction, String planItemId, String reason) {
        // "PLPS" is passed as createPlanChangeEvent's eventName parameter, which ends up as
        // activityDetails.user. The fixed eventName "plan_change" is then overridden to
        // "item_delay".
        Document event = createPlanChangeEvent(planId, jobFunction, "PLPS", reason == null ? "App return for planitem_delay" : reason, new Document("planItemId", planItemId));
        event.put("eventName", "item_delay");
        saveEvent(event);
    }

    private void savePlanItemAddEvent(JobFunctionMessages.PlanItemAddEvent addPlanItem) {
        Document event = createPlanTtemAddEvent(addPlanItem);
        saveEvent(event);
    }

    private void savePlansItemAddBulkEvents(ArrayList<JobFunctionMessages.PlanItemAddEvent> addPlanItems) {
        ArrayList<Document> events = new ArrayList<>();
        // All documents are built first and saved in one saveEvents call, so a failure while
        // building one item means none of the items are saved.
        for (JobFunctionMessages.PlanItemAddEvent addPlanItem : addPlanItems) {
            events.add(createPlanTtemAddEvent(addPlanItem));
        }
        saveEvents(events);
    }

    private Document createPlanTtemAddEvent(JobFunctionMessages.PlanItemAddEvent addPlanItem) {
        Document event = createPlanChangeEvent(addPlanItem.getPlanId(), addPlanItem.getJobFunction(), addPlanItem.getUserName(), addPlanItem.getReason() == null ? "App return for planItemAdd" : addPlanItem.getReason(), addPlanItem.getNewPlanItemInfo());
        event.put("eventName", "item_add");
        // This is the same eventDetails document that createPlanChangeEvent attached. Appending
        // planChangeItem again keeps the same value, and userName replaces the default "PLPS" with
        // the requesting user.
        Document insertItem = (Document) event.get("eventDetails");
        insertItem.append("planChangeItem", addPlanItem.getNewPlanItemInfo());
        insertItem.put("userName", addPlanItem.getUserName());
        event.put("eventDetails", insertItem);
        return event;
    }

    Document getNodeStructure(Document planRow, String planId, String jobFunction, String activityStartedBy) {
        Document structure = null;
        return structure;
    }

    /**
     * The eventName parameter is stored as activityDetails.user; the stored eventName is always
     * "plan_change" until a caller overrides it. A null jobFunction becomes "PLPS" both at the top
     * level and in submittedToJobFunction.
     */
    Document createPlanChangeEvent(String planId, String jobFunction, String eventName, Object reason, Document modifiedKey) {
        Document event = new Document();
        event.put("planId", planId);
        event.put("eventName", "plan_change");
        event.put("eventTimestamp", Instant.now().toEpochMilli());
        event.put("partition", 0 + "");
        event.put("jobFunction", jobFunction == null ? "PLPS" : jobFunction);
        event.put("jobStatus", "update_plan");
        event.put("jobId", "items");
        event.put("id", "planchange");

        Document receiveDetails = new Document();
        receiveDetails.put("submittedToJobFunction", jobFunction == null ? "PLPS" : jobFunction);
        event.put("activityDetails", receiveDetails);
        // Writing after attachment still shows up in the event, because event holds a reference to
        // receiveDetails, not a copy.
        receiveDetails.put("user", eventName);


        Document eventDetails = new Document();
        eventDetails.put("changeReason", reason);
        eventDetails.append("planChangeItem", modifiedKey);

        eventDetails.put("userName", "PLPS");

        event.put("eventDetails", eventDetails);

        return event;
    }

    void updateEmbStatus(JsonNode rootNode, Document planRow) {
        // productionAt must be present or this throws NullPointerException. Jackson's asLong turns
        // "123" into 123, but returns 0 for non-numeric text such as "x".
        planDAO.updateEmbField(planRow, rootNode.get("planEmbStatus"), rootNode.get("productionAt").asLong());
    }

    void updateNotifyReworkJobStatus(JsonNode rootNode) {

        // The _id, jobFunction and date fields must all be present; each is read as text, so a
        // numeric date such as 5 is passed as "5".
        planDAO.updateNotifyReworkJobStatus(rootNode.get("_id").asText(), rootNode.get("jobFunction").asText(), rootNode.get("date").asText());
    }
}
