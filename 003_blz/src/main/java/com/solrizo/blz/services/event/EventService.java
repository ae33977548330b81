/*
 * Records machine and plan events in MongoDB through EventDAO and sends them on to dashboards
 * through an Akka distributed pub-sub mediator proxy. saveEvents and saveEvent tie each event to a
 * plan row by machineRowId via PlanDAO and check it against that row's list for the event name. A
 * new event is then stored under an _id of planId_machineRowId. A single JSON event is also copied
 * onto the plan row and published on "content" and "stylelevelcontent", with a node path built
 * from its device id. Other methods build and store workflow, plan-upload, entity and count
 * documents, or pass sewing time and operator queries to EventDAO by plan id; apart from a logger,
 * the only state is the injected actor system and the two DAOs.
 */
package com.solrizo.blz.services.event;

import akka.actor.ActorRef;
import akka.actor.ActorSelection;
import akka.actor.ActorSystem;
import akka.cluster.pubsub.DistributedPubSubMediator.Publish;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.google.inject.Inject;
import com.solrizo.blz.actors.JobFunctionMessages;
import com.solrizo.blz.data.BlzWorkFlowDB;
import com.solrizo.blz.data.PlanDAO;
import com.solrizo.blz.data.event.EventDAO;
import com.solrizo.blz.dto.SewingOperatorDTOs;
import com.solrizo.blz.dto.SewingTimeDTOs;
import com.solrizo.blz.models.Event;
import com.solrizo.blz.services.nirmaana.WorkflowEvent;
import org.bson.Document;
import org.bson.types.ObjectId;
import play.Logger;
import play.libs.Json;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class EventService {

    static Logger.ALogger logger = Logger.of(EventService.class);
    public EventDAO eventDAO;
    public PlanDAO planDAO;
    /**
     * Each publish in this class looks up the same mediator proxy through this system, at
     * user/dashBoardMediatorProxy.
     */
    ActorSystem actorSystem;

    /**
     * Built by Guice, which supplies the actor system and both DAOs; nothing else is set up, so
     * every method relies on these three being present.
     */
    @Inject
    public EventService(final ActorSystem system, EventDAO eventDAO, PlanDAO planDAO) {
        this.actorSystem = system;
        this.eventDAO = eventDAO;
        this.planDAO = planDAO;
    }

    /**
     * Looks up the plan row for each event's machineRowId, reusing it while later events share
     * that machine row; each event is checked against its own plan row's event lists.
     */
    public void saveEvents(ArrayList<Document> events) {

        Document planDocument = null;
        String planId = null;
        for (Document event : events) {
            // An event without a machineRowId cannot be tied to a plan row, so it is passed over
            // with no error.
            String machineRowId = event.getString("machineRowId");

            if (machineRowId == null) {
                continue;
            }

            // A new lookup happens only when no plan row is held or the machine row differs, so
            // for events on rows M1, M1, M2 PlanDAO is queried for M1 and then M2.
            if (planDocument == null || !machineRowId.equals(planDocument.getString("machineRowId"))) {
                planDocument = planDAO.findPlanRow(machineRowId);
                planId = planDocument == null ? null : planDocument.getString("planId");
            }

            // If the lookup found no plan row or no planId, this event is skipped.
            if (planId == null) {
                continue;
            }

            String eventName = event.getString("eventName");
            // The plan row keeps one list per event name. With no list for this name the event is
            // dropped, and List.contains uses Document equality (same keys and values) to drop an
            // event already in the list.
            ArrayList<Document> operatorEvents = (ArrayList) planDocument.get(eventName);
            if (operatorEvents != null && !operatorEvents.contains(event)) {
                // The _id joins plan and machine row, e.g. planId P1 and machineRowId M7 give
                // P1_M7, so every event of one machine row in one plan is sent with the same _id.
                savePlanEvent(new Document("_id", planId + "_" + machineRowId).append(eventName, event));
            }
        }
    }


    /**
     * Validates and stores one JSON event and returns a one-element JSON array holding either the
     * first failed check's message or "Successfully updated". Checks run in order: machineRowId,
     * plan row, planId, eventName, gatewayId, deviceId, the plan row's list for that name, then
     * duplication. The first failure returns at once, and nothing is stored or published.
     */
    public JsonNode saveEvent(JsonNode events) {

        JsonNode node;
        JsonNode responseNode = Json.newObject();
        ArrayNode resultArrayNode = new ArrayNode(JsonNodeFactory.instance);
        ArrayNode errorArrayNode = new ArrayNode(JsonNodeFactory.instance);

        Document planDocument = null;
        String planId = null;

        node = events;
        // A missing field becomes null here, while a field that is present is turned to text, so
        // only absence counts as empty.
        String machineRowId = node.get("machineRowId") == null ? null : node.get("machineRowId").asText();

        if (machineRowId == null) {
            return errorArrayNode.add("Machine Row Id is empty");
        }

        if (planDocument == null || !planDocument.getString("machineRowId").equals(machineRowId)) {
            planDocument = planDAO.findPlanRow((machineRowId));
            if (planDocument == null) {
                return errorArrayNode.add("Can not find plan row for the machine row id " + machineRowId);
            }
        }
        // An empty planId is rejected as well as a missing one, unlike saveEvents, which skips
        // only a null planId.
        planId = planDocument.getString("planId");

        if (planId == null || planId.isEmpty()) {
            return errorArrayNode.add("Plan Id not found for machine row id " + machineRowId);
        }

        String eventName = node.get("eventName") == null ? null : node.get("eventName").asText();
        if (eventName == null) {
            return errorArrayNode.add("Event name is empty");
        }
        if (node.get("gatewayId") == null) {
            return errorArrayNode.add("Gateway Id is empty");
        }
        if (node.get("deviceId") == null) {
            return errorArrayNode.add("Device Id is empty");
        }

        // Its absence is reported as "Operator events not found" below.
        ArrayList<Document> operatorEvents = (ArrayList) planDocument.get(eventName);

        if (operatorEvents != null) {

            // The list holds Documents, so node is compared as a Document.
            if (operatorEvents.contains(Document.parse(node.toString()))) {
                return errorArrayNode.add("Operator event already exists");
            } else {
                // Stored first, then published. The published document carries the event under its
                // name as a one-element list, plus gateway, device and the planId inside PlanRow,
                // which is the shape sendMessageToDashBoardMediator reads.
                savePlanEvent(new Document("_id", planId + "_" + machineRowId).append(eventName, Document.parse(node.toString())));
                ArrayList<Document> eventDocument = new ArrayList<Document>();
                eventDocument.add(Document.parse(node.toString()));
                // deviceId must be present in the request, since asText is called on it directly.
                sendMessageToDashBoardMediator(new Document("_id", machineRowId).append("gatewayId", node.get("gatewayId").asText()).append("deviceId", node.get("deviceId").asText()).append(eventName, eventDocument)
                        .append("PlanRow", new Document("planId", planId)));
                resultArrayNode.add(node);
            }

        } else {
            return errorArrayNode.add("Operator events not found");
        }

        // On success the caller gets only the message, not the stored event.
        return new ArrayNode(JsonNodeFactory.instance).add("Successfully updated");
    }

    /**
     * Callers in this class pass an _id of planId_machineRowId with the event under its event
     * name.
     */
    public void savePlanEvent(Document event) {
        eventDAO.saveEvent(event);
    }

    public void savePlanEvents(String planId, String eventName, ArrayList<Document> events) {
        eventDAO.saveEvents(events);
    }

    /**
     * Asks the DAO whether this event is already in the database.
     */
    public boolean checkEventIsAvailable(JsonNode event){
        return eventDAO.checkEventIsInDatabase(event);
    }

    /**
     * Order matters: the plan row is updated with the event before it is published on "content".
     * The nodeStructurePath is built only after both publishes have been sent and is not added to
     * the published event, which the subscribers may be reading.
     */
    public void sendMessageToDashBoardMediator(Document event) {

        // The copy means removing _id affects only the $set. The document sent on the topics keeps
        // its _id, and the plan row's own _id is not set.
        Document eventFields = new Document(event);
        eventFields.remove("_id");
        // The plan row is matched by machineRowId, which is the event's _id, and receives every
        // other field, e.g. gatewayId, deviceId, the event list under its name and PlanRow.
        planDAO.updatePlanItems(new Document("machineRowId", event.get("_id")), new Document("$set", eventFields));

        ActorSelection mediator = actorSystem.actorSelection("user/dashBoardMediatorProxy");
        // Publish reaches every subscriber of the topic through the proxy; with no sender, replies
        // cannot be routed back.
        mediator.tell(new Publish("content", event), ActorRef.noSender());

        SewingTimeDTOs.SewingTimeRequestDTO sewingTimeRequest = SewingTimeDTOs.SewingTimeRequestDTO.builder()
                .planId(((Document)event.get("PlanRow")).getString("planId")).build();
        // Both sewing queries run between the two publishes and use the planId from the PlanRow
        // sub-document, so PlanRow must be present or this throws.
        getSewingActualTimes(sewingTimeRequest);

        SewingOperatorDTOs.SewingOperatorRequestDTO sewingOperatorDetails = SewingOperatorDTOs.SewingOperatorRequestDTO.builder()
                .planId(((Document)event.get("PlanRow")).getString("planId")).build();
        getSewingOperators(sewingOperatorDetails);

        mediator.tell(new Publish("stylelevelcontent", event), ActorRef.noSender());

        // The device id prefix tells the node type; the rest is the node id
        String nodeType = null;
        String nodeId = null;
        String deviceId = event.getString("deviceId");
        if (deviceId.startsWith("LU_")) {
            nodeType = "lineUnit";
            // For example, deviceId LU_12 gives lineUnit and nodeId 12. LUM_12 does not start with
            // LU_, so it reaches the next check and gives lineUnitModule and 12.
            nodeId = deviceId.substring(3);
        } else if (deviceId.startsWith("LUM_")) {
            nodeType = "lineUnitModule";
            nodeId = deviceId.substring(4);
        } else if (deviceId.startsWith("DL_")) {
            nodeType = "diverterLeg";
            nodeId = deviceId.substring(3);
        }

        // Devices with any other prefix are still stored and published but get no node path.
        if (nodeType == null) {
            return;
        }
        getNodeStructurePath((Document)event.get("PlanRow"), ((Document)event.get("PlanRow")).getString("planId"), nodeType, nodeId);
    }

    /**
     * Builds labels for a node's place in the structure. Each ancestor comes first, from the
     * nearest up to but not including level 0, then one label per child made from the node's own
     * label and the child's nodeId. For example, lineUnit 7 under workCenterDepartment 3 at level
     * 2, under line A at level 1, with children 1 and 2, gives WC-3, Line1A, LU-7-1, LU-7-2.
     */
    public ArrayList<String> getNodeStructurePath(Document planRowDocument, String planId, String nodeType, String nodeId) {

        ArrayList<String> nodeStructurePath = new ArrayList<String>();

        String prefix = null;
        switch (nodeType) {
            case "lineUnit":
                prefix = "LU-";
                break;
            case "diverterLeg":
                prefix = "DL-";
                break;
            case "workCenterDepartment":
                prefix = "WC-";
        }

        // Only the first document the DAO returns is used, so at least one must match. Its parent
        // is a nested Document chain, and its children list must not be null for the loop below.
        Document nodeDocument = eventDAO.getNodeStructurePath(planId, nodeType, nodeId).get(0);
        Document parent = (Document) nodeDocument.get("parent");

        List<Document> lineUnitModules = (List<Document>) nodeDocument.get("children");

        // Walk up the parent chain until the root level
        while (parent != null && ((Integer) parent.get("level")) > 0) {
            String parentPrefix = null;

            switch ((String) parent.get("nodeType")) {
                case "lineUnit":
                    parentPrefix = "LU-";
                    break;
                case "diverterLeg":
                    parentPrefix = "DL-";
                    break;
                case "workCenterDepartment":
                    parentPrefix = "WC-";
            }
            // A line gets the fixed prefix Line1 joined straight to its nodeId, with no dash.
            if (((String) parent.get("nodeType")).equals("line")) {
                parentPrefix = "Line1";
            }
            nodeStructurePath.add(parentPrefix + (String) parent.get("nodeId"));
            parent = (Document) parent.get("parent");
        }
        String match = prefix + nodeId;
        for (Document lineUnitModule : lineUnitModules) {
            nodeStructurePath.add(match + "-" + (String) lineUnitModule.get("nodeId"));
        }
        return nodeStructurePath;
    }

    /**
     * Publishes the whole list as one message on "bulkcontent"; nothing is stored, and plan id and
     * node type are not part of the message.
     */
    public void sendBulkMessageToDashBoardMediator(String planId, String nodeType, List<Document> bulkEvents) {
        ActorSelection mediator = actorSystem.actorSelection("user/dashBoardMediatorProxy");
        mediator.tell(new Publish("bulkcontent", bulkEvents), ActorRef.noSender());
    }

    public void saveEvent(Event event) {
        eventDAO.saveEvent(event);
    }

    /** the events of a record (its "events"), each of the partition */
    public ArrayList<Document> addPartitionToDocument(JsonNode record, int partitionId) {
        ArrayList<Document> events = new ArrayList<>();
        // path gives a missing node rather than null, so a record with no events gives an empty
        // list. For example, events [{"a":1}] with partition 3 give one Document {a:1,
        // partition:3}.
        record.path("events").forEach(event -> events.add(Document.parse(event.toString()).append("partition", partitionId)));
        return events;
    }

    /** stores the fields of events that are stored already (by their _id) */
    public void updateEventFields(ArrayList<Document> events) {
        events.forEach(eventDAO::saveEvent);
    }

    /**
     * Keeps a plan upload (its plan, plan date, tenant and factory, when it happened) among the
     * events, and publishes it to the dashboards on "content".
     */
    public Document sendPlanUploadEvent(JobFunctionMessages.PlanUploadEvent upload) {
        Document event = new Document("eventName", "plan_upload").append("planName", upload.planName).append("planDate", upload.planDate)
                .append("tenant", upload.tenant).append("factory", upload.factory).append("eventTimestamp", upload.currentTime);
        eventDAO.saveEvent(event);
        // The topic receives the PlanUploadEvent object itself, while the returned Document is the
        // stored copy.
        actorSystem.actorSelection("user/dashBoardMediatorProxy").tell(new Publish("content", upload), ActorRef.noSender());
        return event;
    }

    /**
     * A new workflow event (not stored yet) of the given workflow on an entity of the category.
     */
    public WorkflowEvent createWorkflowEvent(String workflowCode, String entityKey, String action, String category,
                                             String key, String year, String createdBy, String remarks, String workspace) {
        WorkflowEvent event = new WorkflowEvent();
        // A fresh ObjectId in hex (24 characters) gives each event its own code.
        event.code = new ObjectId().toHexString();
        event.workflowCode = workflowCode;
        event.entityKey = entityKey;
        // entityName is filled from category, so both hold the same value.
        event.entityName = category;
        event.category = category;
        event.action = action;
        event.key = key;
        event.year = year;
        event.createdBy = createdBy;
        event.remarks = remarks;
        event.workspace = workspace;
        return event;
    }

    /**
     * The event of one entity (a plan row's data item) as a map.
     */
    public HashMap<String, String> createEntityEvent(String entityKey, String category, String type, String name, String date,
                                                     String resource, String workspace, String remarks, String code, String disableReason) {
        HashMap<String, String> event = new HashMap<>();
        event.put("entityKey", entityKey);
        event.put("category", category);
        event.put("type", type);
        event.put("name", name);
        event.put("date", date);
        event.put("resource", resource);
        event.put("workspace", workspace);
        event.put("remarks", remarks);
        event.put("code", code);
        event.put("disableReason", disableReason);
        return event;
    }

    /**
     * Stores the plan rows (JSON of PlanEventItems) that a workflow event names.
     */
    public void addPlanEventItems(String workflowCode, String workspace, Object entityKey, String entityName, String createdBy,
                                  String remarks, Object parent, String planEventItems) {
        eventDAO.saveEvent(new Document("category", "planEventItems").append("workflowCode", workflowCode).append("workspace", workspace)
                .append("entityKey", entityKey).append("entityName", entityName).append("createdBy", createdBy)
                .append("remarks", remarks).append("parent", parent).append("planEventItems", planEventItems).append("createdAt", new Date()));
    }

    /**
     * Starts a workflow (by its code) on an entity of a plan.
     */
    public void addWorkflow(String workflowCode, String entityKey, String key, String plan, String user, String remarks) {
        eventDAO.saveEvent(new Document("category", "workflow").append("workflowCode", workflowCode).append("entityKey", entityKey)
                .append("key", key).append("plan", plan).append("createdBy", user).append("remarks", remarks).append("createdAt", new Date()));
    }

    /**
     * Adds an entity of the key to a workflow.
     */
    public void addWorkflowEntity(String key, String entityKey, String workflowId) {
        eventDAO.saveEvent(new Document("category", "workflowEntity").append("key", key).append("entityKey", entityKey)
                .append("workflowId", workflowId).append("createdAt", new Date()));
    }

    /**
     * A user takes part in a workflow when named.
     */
    public boolean isUserActive(String workflowId, String user) {
        // Only a null or empty user name gives false; the workflow id plays no part.
        return user != null && !user.isEmpty();
    }

    /**
     * Counts the workflows a user ended in a year, keeping the key and plan row of the last one.
     */
    public void updateUserWorkflowCount(String workflowId, String user, String year, String key, String planRowId) {
        // Counts are kept in the event collection under workflow, user and year joined by colons,
        // e.g. wf1:u1:Y.
        String id = workflowId + ":" + user + ":" + year;
        List<Document> counts = eventDAO.execFind(BlzWorkFlowDB.CORE_DB_COLLECTION_EVENT, new Document("_id", id), new Document());
        // With no stored count, or a stored one with no count field, counting starts from 0, so
        // the first call saves 1 and a stored 4 becomes 5.
        int count = counts.isEmpty() ? 0 : counts.get(0).getInteger("count", 0);
        eventDAO.saveEvent(new Document("_id", id).append("category", "userWorkflowCount").append("workflowId", workflowId)
                .append("user", user).append("year", year).append("key", key).append("planRowId", planRowId).append("count", count + 1));
    }

    /**
     * Stores a planned sample event of a plan for a tenant and factory.
     */
    public void addEventNew(Event event, String planId, String tenantId, String factoryId, String sampleCategory) {
        // The caller's Event is changed in place before saving: planId goes into jobId and
        // sampleCategory into action.
        event.setJobId(planId);
        event.setTenantId(tenantId);
        event.setFactoryId(factoryId);
        event.setAction(sampleCategory);
        eventDAO.saveEvent(event);
    }

    /**
     * Both sewing lookups take only the planId from the request DTO and return what the DAO gives
     * for it.
     */
    public SewingTimeDTOs.SewingTimeResponseDTO getSewingActualTimes (SewingTimeDTOs.SewingTimeRequestDTO sewingTimeRequestDTO) {
        String planId = sewingTimeRequestDTO.getPlanId();
        return eventDAO.getSewingActualTime(planId);
    }

    public List<SewingOperatorDTOs.SewingOperatorDetailsDTO> getSewingOperators (SewingOperatorDTOs.SewingOperatorRequestDTO sewingOperatorRequestDTO){
        String planId = sewingOperatorRequestDTO.getPlanId();
        return eventDAO.getSewingOperators(planId);
    }
}
