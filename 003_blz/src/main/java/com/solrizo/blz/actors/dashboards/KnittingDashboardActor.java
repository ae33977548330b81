/*
 * Keeps a live dashboard of knitting-floor data in sync for a set of subscribed actors. A
 * Subscribe message adds the sender to the watcher set and replies with one composite snapshot of
 * seven row sets. An Initialize message broadcasts the same seven row sets to every watcher as
 * separate messages. An UpdateRow message is routed by its "type" field to a DAO update, and each
 * resulting document is broadcast as a "row_updated" notification. Terminated messages remove dead
 * watchers, so the watcher set is the only state that changes after construction.
 */
package com.solrizo.blz.actors.dashboards;

import akka.actor.ActorRef;
import akka.actor.OneForOneStrategy;
import akka.actor.SupervisorStrategy;
import akka.actor.Terminated;
import akka.actor.UntypedActor;
import akka.japi.Function;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.solrizo.blz.actors.protocols.DashboardProtocol;
import com.solrizo.blz.data.ConfDAO;
import com.solrizo.blz.data.dashboard.KnittingDashboardDAO;
import com.solrizo.blz.data.dashboard.models.TaskProfile;
import com.solrizo.blz.services.nirmaana.CalendarService;
import org.bson.Document;
import org.bson.types.ObjectId;
import play.Logger;
import play.libs.Json;
import scala.concurrent.duration.Duration;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class KnittingDashboardActor extends UntypedActor {

    /**
     * Actors that sent Subscribe. Each is death-watched so that its Terminated message removes it.
     * Being a set, a repeated Subscribe from the same actor keeps one entry, but that actor still
     * gets a fresh snapshot each time.
     */
    private HashSet<ActorRef> watchers;
    private String tenant;
    private String factory;
    private KnittingDashboardDAO knittingDashboardDAO;
    private ConfDAO confDAO;
    Logger.ALogger logger = Logger.of("KnittingDashboardActoActor");
    DateFormat dateFormat;
    private CalendarService calendarService;

    public KnittingDashboardActor(String tenant, String factory, KnittingDashboardDAO knittingDashboardDAO, CalendarService calendarService, ConfDAO confDAO) {
        this.confDAO = confDAO;
        this.knittingDashboardDAO = knittingDashboardDAO;
        this.tenant = tenant;
        this.factory = factory;
        watchers = new HashSet<>();
        this.calendarService = calendarService;
    }
    
    @Override
    public void onReceive(Object message) throws Throwable {
        JsonNode json = Json.newObject();

        if (message instanceof Terminated) {
            watchers.remove(((Terminated) message).getActor());
            return;
        }

        // Sends seven separate RowsInit messages, one per row set and each tagged with its type,
        // to every watcher. Nothing is sent to the sender unless it is itself a watcher.
        if(message instanceof KnittingDashBoardProtocol.Initialize) {
            List<Document> rows;
            rows = getKnittingMachineStatusRowInit();
            DashboardProtocol.RowsInit knittingMachineStatusRows = new DashboardProtocol.RowsInit(rows,"knitting_machine_status");
            tellAllWorkers(knittingMachineStatusRows);

            rows = getSampleOtdLeadTimeRowInit();
            DashboardProtocol.RowsInit sampleOtdLeadTimeRows = new DashboardProtocol.RowsInit(rows,"sampleOTD_lead_time");
            tellAllWorkers(sampleOtdLeadTimeRows);

            rows = getGreigeOutStatusRowInit(json);
            DashboardProtocol.RowsInit greigeOutRows = new DashboardProtocol.RowsInit(rows,"greige_out");
            tellAllWorkers(greigeOutRows);

            rows = aestheticStatusRowInit();
            DashboardProtocol.RowsInit aestheticRows = new DashboardProtocol.RowsInit(rows,"aesthetic_events");
            tellAllWorkers(aestheticRows);

            rows = presettingFinishingRowInit();
            DashboardProtocol.RowsInit presettingRows = new DashboardProtocol.RowsInit(rows,"presetting_finishing_status");
            tellAllWorkers(presettingRows);

            rows = getSampleOtdStatusRowInit();
            DashboardProtocol.RowsInit sampleOtdStatusRows = new DashboardProtocol.RowsInit(rows,"sampleOTD_material_status");
            tellAllWorkers(sampleOtdStatusRows);

            rows = sampleOtdTableRowInit();
            DashboardProtocol.RowsInit sampleOtdTableRows = new DashboardProtocol.RowsInit(rows,"sampleOTD_table");
            tellAllWorkers(sampleOtdTableRows);

        } else {
        // Subscribing registers the sender and replies to it with the composite snapshot built by
        // getRowsInit.
        if (message instanceof DashboardProtocol.Subscribe) {
            subscriptionHandler(json);
            }
        else {
        if (message instanceof DashboardProtocol.UpdateRow){
            // The row arrives as an arbitrary object and is converted to a JsonNode. A missing
            // "type" field makes get return null, so asText throws. A type that matches no case
            // below is silently ignored.
            JsonNode row = Json.toJson(((DashboardProtocol.UpdateRow) message).row);
            String type = row.get("type").asText();
            String currentStatus;
            String sampleId;
            String planId;
            String itemId;
            String status;
            HashMap<String, Object> filter;
            switch (type) {
                // Watchers receive two notifications here: one from updateGreigeOutStatus and one
                // for the row re-read from the DAO by type and itemId after the update.
                case "greige_out":

                    itemId = row.get("itemId").asText();
                    status = row.get("status").asText();
                    if (isValidGreigeOutStatusUpdate(status)) {
                        TaskProfile taskProfile = TaskProfile.newProfile(row);
                        updateGreigeOutStatus(taskProfile, itemId);
                        row = Json.toJson(knittingDashboardDAO.getDashboardDataByTypeItemId("greige_out", itemId));
                        DashboardProtocol.UpdateRowDoc updateRow = new DashboardProtocol.UpdateRowDoc(row);
                        tellAllWorkers(new DashboardProtocol.Notification("row_updated",updateRow));
                    }
                    break;
                // updateSampleOtdStatus broadcasts first, then the row is re-read. When the status
                // is "done", the dnsId of the stored row and the profile built before the update
                // go to updateSampleOtdTable, which broadcasts a third notification.
                case "sampleOTD_lead_time":

                    sampleId = row.get("sampleId").asText();
                    planId = row.get("planId").asText();
                    status = row.get("status").asText();
                    TaskProfile taskProfile = TaskProfile.newProfile(row);
                    updateSampleOtdStatus(sampleId, planId, status);
                    row = Json.toJson(knittingDashboardDAO.getDashboardDataByTypeSampleIdPlanId("sampleOTD_lead_time", sampleId, planId));
                    if("done".equals(status)){
                        String dnsId = row.get("dnsId").asText();
                        updateSampleOtdTable(sampleId, planId, dnsId, taskProfile);
                    }

                    DashboardProtocol.UpdateRowDoc updateRow = new DashboardProtocol.UpdateRowDoc(row);
                    tellAllWorkers(new DashboardProtocol.Notification("row_updated", updateRow));
                    break;

                case "knitting_machine_status":

                    // Replies to the sender with a full snapshot taken before the update, so that
                    // snapshot shows the old value. The update's own notification follows it.
                    sendCurrentStatusOfDashboard(row);
                    filter = new HashMap<>();
                    filter.put("planItemId", row.get("planItemId").asText());
                    // The current status is looked up by planItemId, and the same planItemId is
                    // what updateKnittingMachineStatus receives as its machine id.
                    currentStatus = getCurrentStatusOfKnittingPlanItem(filter, "Knitting Machine Status");

                    String currentValue = row.get("value").asText();
                    if (isValidKnittingMachineStatusUpdate(currentStatus, currentValue)) {
                        TaskProfile knittingTaskProfile = TaskProfile.newProfile(row);
                        updateKnittingMachineStatus(row.get("planItemId").asText(), row.get("value").asText(), knittingTaskProfile);
                    }
                    break;

                case "aesthetic_events":

                    // As with machine status, the sender gets a pre-update snapshot. The status
                    // lookup filters by planId, while the update itself is keyed by itemId.
                    sendCurrentStatusOfDashboard(row);
                    filter = new HashMap<>();
                    filter.put("planId", row.get("planId").asText());
                    currentStatus = getCurrentStatusOfKnittingPlanItem(filter, "Aesthetic Events");
                    itemId = row.get("itemId").asText();
                    String newStatus = row.get("value").asText();
                    if (isValidAestheticEventUpdate(currentStatus, newStatus)) {
                        TaskProfile taskProfile1 = TaskProfile.newProfile(row);
                        updateTechnicalPlan("Aesthetic Events",itemId, newStatus, taskProfile1);
                    }
                    break;

                case "presetting_finishing_status":

                    // Unlike the two cases above, no snapshot is sent to the sender before this
                    // update.
                    filter = new HashMap<>();
                    filter.put("planId", row.get("planId").asText());
                    currentStatus = getCurrentStatusOfKnittingPlanItem(filter, "Presetting Finishing Status");
                    newStatus = row.get("value").asText();
                    String planItemId = row.get("itemId").asText();
                    if (isValidPresettingFinishingUpdate(currentStatus, newStatus)) {
                        TaskProfile taskProfile2 = TaskProfile.newProfile(row);
                        updatePresettingFinishing(planItemId, newStatus, "value", taskProfile2);
                    }
                    break;

                case "sampleOTD_material_status":

                    sampleId = row.get("sampleId").asText();
                    planId = row.get("planId").asText();
                    String columnName = row.get("columnName").asText();
                    // The current status comes from the DAO's material-status record for this
                    // sample, plan and column.
                    currentStatus = getCurrentStatus(knittingDashboardDAO.getSampleOTDMaterialStatus(sampleId,planId, columnName));
                    status = row.get("status").asText();
                    if (isValidSampleOtdStatusUpdate(currentStatus, status)) {
                        TaskProfile taskProfile3 = TaskProfile.newProfile(row);
                        updateSampleOtdTable(sampleId, planId, status, taskProfile3);
                    }
                    break;
            }
        }

            }
        }

    }

    void subscriptionHandler(JsonNode json){
        // Adding the sender to the set and watching it go together: without the watch, a stopped
        // subscriber would stay in the set and keep receiving broadcasts.
        watchers.add(sender());
        getContext().watch(sender());
        sendCurrentStatusOfDashboard(json);
    }

    void sendCurrentStatusOfDashboard(JsonNode json){
        // sender() is only meaningful while the current message is being handled, so this must run
        // inside onReceive.
        sender().tell(getRowsInit(json), self());
    }

    /**
     * Queries the DAO once for each of the seven row sets on every call and wraps the seven tagged
     * RowsInit values in one composite RowsInit. The order here differs from the broadcast order
     * used for Initialize.
     */
    DashboardProtocol.RowsInit getRowsInit(JsonNode json){
        List<Document> rows;
        rows = getKnittingMachineStatusRowInit();
        DashboardProtocol.RowsInit knittingMachineStatusRows = new DashboardProtocol.RowsInit(rows,"knitting_machine_status");
        rows = aestheticStatusRowInit();
        DashboardProtocol.RowsInit aestheticRows = new DashboardProtocol.RowsInit(rows,"aesthetic_events");
        rows = presettingFinishingRowInit();
        DashboardProtocol.RowsInit presettingRows = new DashboardProtocol.RowsInit(rows,"presetting_finishing_status");
        rows = getSampleOtdStatusRowInit();
        DashboardProtocol.RowsInit sampleOtdStatusRows = new DashboardProtocol.RowsInit(rows,"sampleOTD_material_status");
        rows = sampleOtdTableRowInit();
        DashboardProtocol.RowsInit sampleOtdTableRows = new DashboardProtocol.RowsInit(rows,"sampleOTD_table");
        rows = getSampleOtdLeadTimeRowInit();
        DashboardProtocol.RowsInit sampleOtdLeadTimeRows = new DashboardProtocol.RowsInit(rows,"sampleOTD_lead_time");
        rows = getGreigeOutStatusRowInit(json);
        DashboardProtocol.RowsInit greigeOutRows = new DashboardProtocol.RowsInit(rows,"greige_out");
        return new DashboardProtocol.RowsInit(knittingMachineStatusRows,aestheticRows,presettingRows,sampleOtdStatusRows,sampleOtdTableRows,sampleOtdLeadTimeRows,greigeOutRows);
    }

    private ArrayList<Document> getKnittingMachineStatusRowInit() {
        ArrayList<Document> knittingMachineStatusList = convertObjectIdToString(knittingDashboardDAO.getKnittingMachineStatus());
        // When there are no status documents, the machine configuration list is returned instead.
        // It does not go through convertObjectIdToString, so its ids and collection fields stay as
        // the DAO returned them.
        if(knittingMachineStatusList.size()==0){
            ArrayList<Document> knittingMachineList = knittingDashboardDAO.allConfList("machine",false);
            return knittingMachineList;
        }
        return knittingMachineStatusList;
    }

    private String getCurrentStatusOfKnittingPlanItem(HashMap<String, Object> filter, String type) {
        return knittingDashboardDAO.getCurrentStatusOfKnittingPlanItem(filter, type);
    }

    ArrayList<Document> getGreigeOutStatusRowInit(JsonNode json) {
        ArrayList<Document> greigeOutList = convertObjectIdToString(knittingDashboardDAO.getGreigeOutStatus());
        if(greigeOutList.size()==0) {
            // path returns a MissingNode rather than null for an absent field, which is why
            // isMissingNode is checked instead of a null test. When the field is present, the
            // JsonNode itself is handed to the DAO.
            if(json.path("factory_id").isMissingNode()){
                greigeOutList = knittingDashboardDAO.allConfList("item", false);
            }else{
                greigeOutList = knittingDashboardDAO.getAllGreigeItems(json.get("factory_id"));
            }
        }
        return greigeOutList;
    }

    /**
     * Each update helper follows the same path: the DAO update returns the stored document,
     * formatOutputDocument turns its id into a string and tags its collection, and the result is
     * broadcast to all watchers as "row_updated".
     */
    private void updateKnittingMachineStatus(String machineId, String status, TaskProfile taskProfile) {
        Document document = knittingDashboardDAO.updateKnittingMachineStatus(machineId,status,taskProfile);
        document = formatOutputDocument(document, "dashboard_knitting_machine_status");
        DashboardProtocol.UpdateRowDoc updateRow = new DashboardProtocol.UpdateRowDoc(document);
        tellAllWorkers(new DashboardProtocol.Notification("row_updated", updateRow));
    }

    private void updateGreigeOutStatus(TaskProfile taskProfile,String status) {
        Document document = knittingDashboardDAO.updateGreigeOutStatus(taskProfile,status);
        document = formatOutputDocument(document,"dashboard_greige_out");
        DashboardProtocol.UpdateRowDoc updateRow = new DashboardProtocol.UpdateRowDoc(document);
        tellAllWorkers(new DashboardProtocol.Notification("row_updated", updateRow));
    }

    private ArrayList<Document> aestheticStatusRowInit() {
        // Technical-plan rows are returned without id conversion, so their _id values reach
        // watchers in whatever form the DAO gives.
        ArrayList<Document> technicalPlanList = knittingDashboardDAO.getTechnicalPlanList();
        return technicalPlanList;
    }


    private void updateTechnicalPlan(String type,String p_id, String status,TaskProfile profile) {
        Document document = knittingDashboardDAO.updateTechnicalPlan(type,p_id, status, profile);
        document = formatOutputDocument(document,"dashboard_technical_plan");
        DashboardProtocol.UpdateRowDoc updateRow = new DashboardProtocol.UpdateRowDoc(document);
        tellAllWorkers(new DashboardProtocol.Notification("row_updated", updateRow));
    }

    private ArrayList<Document> presettingFinishingRowInit() {
        // The presetting rows go through id conversion, which also prefixes their stored
        // collection name with "dashboard_".
        ArrayList<Document> presettingTechnicalPlan = convertObjectIdToString(knittingDashboardDAO.getPresettingTechnicalPlan());
        return presettingTechnicalPlan;
    }

    private ArrayList<Document> getSampleOtdStatusRowInit() {
        ArrayList<Document> sampleOtdStatusList = convertObjectIdToString(knittingDashboardDAO.getSampleOtdStatus());
        return sampleOtdStatusList;
    }

    private ArrayList<Document> getSampleOtdLeadTimeRowInit() {
        // Lead-time tracking rows are returned as-is, without the id and collection rewriting used
        // for the other lists.
        ArrayList<Document> trackingList = knittingDashboardDAO.getTrackingListForSampleOTD();
        return trackingList;
    }

    private void updateSampleOtdStatus(String sampleId,String planId,String status) {
        ObjectMapper mapper = new ObjectMapper();
        Document doc = new Document();
        Map ops = mapper.convertValue(doc, Map.class);
        // The DAO returns the updated tracking document, which is then tagged as
        // "dashboard_sampleOTD_lead_time" before broadcast.
        Document document = knittingDashboardDAO.updateSampleOtdTracking(sampleId,planId,status);
        document = formatOutputDocument(document,"dashboard_sampleOTD_lead_time");
        DashboardProtocol.UpdateRowDoc updateRow = new DashboardProtocol.UpdateRowDoc(document);
        tellAllWorkers(new DashboardProtocol.Notification("row_updated", updateRow));

    }

    private void updateSampleOtdStatus() {
        ObjectMapper mapper = new ObjectMapper();
        Document doc = new Document();
        Map ops = mapper.convertValue(doc, Map.class);
        ArrayList<Document> sampleOtdStatusList = knittingDashboardDAO.UpdateSampleMaterialStatus();
        DashboardProtocol.UpdateRowDoc updateRow = null;
        for (Document document:sampleOtdStatusList) {
            document = formatOutputDocument(document, "dashboard_sampleOTD_material_status");
            updateRow = new DashboardProtocol.UpdateRowDoc(document);
            tellAllWorkers(new DashboardProtocol.Notification("row_updated", updateRow));
        }

    }

    private ArrayList<Document> sampleOtdTableRowInit() {
        ArrayList<Document> sampleOtdList = convertObjectIdToString(knittingDashboardDAO.getSampleOtdList());
        return sampleOtdList;
    }

    private void updateSampleOtdTable(String sampleId,String planId,String status,TaskProfile taskProfile) {
        // Shared by the "done" lead-time path and the material-status path, so both broadcast rows
        // tagged "dashboard_sampleOTD_table".
        Document document = knittingDashboardDAO.updateSampleOtdTable(sampleId,planId,status,taskProfile);
        document = formatOutputDocument(document,"dashboard_sampleOTD_table");
        DashboardProtocol.UpdateRowDoc updateRow = new DashboardProtocol.UpdateRowDoc(document);
        tellAllWorkers(new DashboardProtocol.Notification("row_updated", updateRow));
    }

    private void updatePresettingFinishing(String planId,String currentStatus,String newStatus, TaskProfile taskProfile) {
        // The third argument is passed straight through to the DAO. The only caller in this class
        // supplies the literal "value" for it.
        Document document = knittingDashboardDAO.updatePresettingFinishing(planId,currentStatus,newStatus,taskProfile);
        document = formatOutputDocument(document,"dashboard_presetting_finishing_status");
        DashboardProtocol.UpdateRowDoc updateRow = new DashboardProtocol.UpdateRowDoc(document);
        tellAllWorkers(new DashboardProtocol.Notification("row_updated", updateRow));
    }

    Document formatOutputDocument(Document document, String collectionName){
        // Mutates the document in place: _id is replaced by its hex string, and "collection" is
        // set to the given name. The document must be non-null and its _id must still be an
        // ObjectId, or this throws.
        ObjectId documentId = document.getObjectId("_id");
        document.append("_id", documentId.toString()).append("collection", collectionName);
        return document;
    }

    private String getCurrentStatus(Object object){
        return object.getClass().getName();
    }

    private boolean isValidKnittingMachineStatusUpdate(String currentStatus,String newStatus){
        return true;
    }

    private boolean isValidAestheticEventUpdate(String currentStatus,String newStatus){
        return true;
    }

    private boolean isValidPresettingFinishingUpdate(String currentStatus,String newStatus){
        return true;
    }

    private boolean isValidSampleOtdStatusUpdate(String currentStatus,String newStatus){
        return true;
    }

    private boolean isValidGreigeOutStatusUpdate(String newStatus){
        return true;
    }

    private boolean isValidSampleOtdTableUpdate(String currentStatus,String newStatus){
        return true;
    }

    private ArrayList<Document> convertObjectIdToString(ArrayList<Document> documentlist){
        // Runs once per document. The stored collection gets a "dashboard_" prefix, so
        // "greige_out" becomes "dashboard_greige_out", and an absent field becomes
        // "dashboard_null". Running this twice on the same document would fail, because _id is
        // already a String and getObjectId would throw.
        for(Document document : documentlist){
          document.append("collection","dashboard_"+document.getString("collection")).append("_id", document.getObjectId("_id").toString());
        }
        return documentlist;
    }

    Document convertObjectIdToString(Document document){
        document.append("collection","knitting_machine_status").append("_id", document.getObjectId("_id").toString());
        return document;
    }

    private void tellAllWorkers(Object message) {
        // watchers is set in the constructor, so the guard effectively drops only null messages.
        // self() is given as the sender, so watchers can reply to this actor.
        if (watchers != null && message != null) {
            for (ActorRef watch: watchers){
                watch.tell(message, self());
            }
        }
    }

    /**
     * Applies to this actor's children, allowing at most five restarts within ten seconds.
     * Arithmetic, null-pointer and any other Exception resume the child with its state kept,
     * IllegalArgumentException stops it, and non-Exception throwables such as Errors are escalated
     * to this actor's own supervisor.
     */
    private static SupervisorStrategy strategy = new OneForOneStrategy(5, Duration.create("10 second"), new Function<Throwable, SupervisorStrategy.Directive>() {
        @Override
        public SupervisorStrategy.Directive apply(Throwable t) {
            if (t instanceof ArithmeticException) {
                return SupervisorStrategy.resume();
            } else if (t instanceof NullPointerException) {
                return SupervisorStrategy.resume();
            } else if (t instanceof IllegalArgumentException) {
                return SupervisorStrategy.stop();
            } else if (t instanceof Exception) {
                return SupervisorStrategy.resume();
            } else {
                return SupervisorStrategy.escalate();
            }
        }
    });

    @Override
    public SupervisorStrategy supervisorStrategy() {
        return strategy;
    }
}
