/*
 * Maintains activity log records and turns them into per-operator timelines. SaveActivityDetails
 * picks insert, delete or update from the request and converts the payload into a json-simple
 * object through one of the set helpers before calling ActivityDAO.
 * getActivityListForJobFunctionAndJobId loads records, sorts them latest first, groups them by
 * epf, folds event records into the activities they interrupt or close, and then builds split
 * nodes for open activities. saveEvent writes plan events through EventService and updates the
 * shared elapsed-time map in BLZGlobals. The extract helpers collect distinct job IDs from grouped
 * request data.
 */
package com.solrizo.blz.services.nirmaana;

import akka.japi.Effect;
import com.solrizo.blz.data.ActivityDAO;
import com.solrizo.blz.data.PlanDAO;
import com.solrizo.blz.dto.ActivityDTO;
import com.solrizo.blz.dto.ActivityUpdateStatus;
import com.solrizo.blz.services.event.EventService;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.bson.Document;
import org.flowable.bpmn.model.FlowElement;
import org.flowable.engine.ProcessEngines;
import org.flowable.engine.RepositoryService;
import org.flowable.engine.repository.ProcessDefinition;
import org.bson.types.ObjectId;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mongodb.client.result.UpdateResult;

@Singleton
public class ActivityService {
    private ActivityDAO activityDAO;
    private PlanDAO planDAO;
    private EventService eventService;
    private PlanService planService;

    @Inject
    public ActivityService(ActivityDAO activityDAO, PlanDAO planDAO, EventService eventService, PlanService planService) {
        this.activityDAO = activityDAO;
        this.planDAO = planDAO;
        this.eventService = eventService;
        this.planService = planService;
    }

    /**
     * The branch is chosen by curdoc: no _id means insert, an _id with operation DELETE means
     * delete, and any other _id means update. A result is MODIFIED only when the DAO reports
     * exactly one matched document, and the message carries that count, e.g. ID: 1. When _id is
     * present, operation must be in the request or the get call throws.
     */
    public Optional<ActivityUpdateStatus> SaveActivityDetails(JsonNode activityDetails) throws ParseException
    {
        ActivityUpdateStatus result = new ActivityUpdateStatus("", "");

        Document document = Document.parse(activityDetails.get("curdoc").toString().trim());
        if(document!= null) {
            ObjectId id = document.containsKey("_id") ? new ObjectId(document.get("_id").toString()) : null;

            if(id == null)
            {
                // The insert payload is built from the parsed curdoc plus the request's own
                // startDate and startTime fields.
                UpdateResult updateResult = activityDAO.InsertActivityDetails((JSONObject) setActionDetailsBeforeInsert(new ActivityDTO.CurrentActivity(document), activityDetails));
                if(updateResult.getMatchedCount() == 1) {
                    result.setStatus("MODIFIED");
                    result.setMsg("ID: " + updateResult.getMatchedCount());
                } else {
                    result.setStatus("NOT-MODIFIED");
                    result.setMsg("ID: " + updateResult.getMatchedCount());
                }
            }
            else  if(activityDetails.get("operation").asText().equals("DELETE"))
            {
                UpdateResult updateResult = activityDAO.DeleteActivityDetails((JSONObject) setactivityDetailsBeforeDelete(activityDetails));

                if(updateResult.getMatchedCount() == 1) {
                    result.setStatus("MODIFIED");
                    result.setMsg("ID: " + updateResult.getMatchedCount());
                } else {
                    result.setStatus("NOT-MODIFIED");
                    result.setMsg("ID: " + updateResult.getMatchedCount());
                }
            } else{
                // Update sends the whole request unchanged, not just curdoc.
                UpdateResult updateResult = activityDAO.UpdateActivityDetails((JSONObject) setActivityDetailsBeforeUpdate(activityDetails));
                if(updateResult.getMatchedCount() == 1) {
                    result.setStatus("MODIFIED");
                    result.setMsg("ID: " + updateResult.getMatchedCount());
                } else {
                    result.setStatus("NOT-MODIFIED");
                    result.setMsg("ID: " + updateResult.getMatchedCount());
                }
            }
        } else {
            return Optional.empty();
        }
        return Optional.of(result);
    }

    /**
     * Stamps a new login activity: start and end are both the instant parsed from the request's
     * startDate and startTime, and acDate/acTime record the current moment. The DTO is serialised
     * with Gson and reparsed by json-simple to get the JSONObject the DAO expects. If that parse
     * fails, the stack trace is printed and null is returned.
     */
    JSONObject setActionDetailsBeforeInsert(ActivityDTO.CurrentActivity currentActivity, JsonNode planRow){

        // Quotes left by JsonNode.toString are stripped before parsing, so a dd/MM/yyyy date and a
        // time like hh:mm:ss AM join into one string for the 12-hour pattern. A value that does
        // not fit the pattern makes parseDateTime throw.
        DateTime startDateTime = DateTimeFormat.forPattern("dd/MM/yyyy hh:mm:ss a").parseDateTime(planRow.get("startDate").toString().replace("\"", "").trim() + " " + planRow.get("startTime").toString().replace("\"", "").trim());
        currentActivity.setStartDate(startDateTime);
        // Set Date and Format
        DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("MM/dd/yyyy");
        currentActivity.setAcDate(dateFormatter.print(new DateTime()));
        // Set Time
        DateTimeFormatter timeFormatter = DateTimeFormat.forPattern("hh:mm:ss a");
        currentActivity.setAcTime(timeFormatter.print(new DateTime()));
        currentActivity.setActivityAction("INSERT");
        currentActivity.setOnFlag(false);
        currentActivity.setEndDate(startDateTime);
        currentActivity.setType("wfon");
        currentActivity.setActivityName("login");
        currentActivity.setActivityDescription("Calandra login for northwind.");

        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        String jsonContent = gson.toJson(currentActivity);

        // Parse a Json
        JSONParser parser = new JSONParser();
        org.json.simple.JSONObject jsonObject = null;
        try {
            jsonObject = (org.json.simple.JSONObject) parser.parse(jsonContent);
        } catch (org.json.simple.parser.ParseException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Mutates the caller's JsonNode: currentActivity must be an ObjectNode, and it gains acDate,
     * acTime and activityAction DELETE before the whole request is converted. Returns null after
     * printing the stack trace if json-simple cannot parse it.
     */
    public JSONObject setactivityDetailsBeforeDelete(JsonNode activity) {

        DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("MM/dd/yyyy");
        ((ObjectNode) activity.get("currentActivity")).put("acDate", dateFormatter.print(new DateTime()));
        // Set Time
        DateTimeFormatter timeFormatter = DateTimeFormat.forPattern("hh:mm:ss a");
        ((ObjectNode) activity.get("currentActivity")).put("acTime", timeFormatter.print(new DateTime()));

        ((ObjectNode) activity.get("currentActivity")).put("activityAction", "DELETE");
        // Parse a Json
        JSONParser parser = new JSONParser();
        org.json.simple.JSONObject jsonObject = null;
        try {
            jsonObject = (org.json.simple.JSONObject) parser.parse(activity.toString());
        } catch (org.json.simple.parser.ParseException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Converts the request to a json-simple object through its JSON text without changing it,
     * returning null on a parse failure.
     */
    public JSONObject setActivityDetailsBeforeUpdate(JsonNode activity)
    {
        JSONParser parser = new JSONParser();
        org.json.simple.JSONObject jsonObject = null;
        try {
            jsonObject = (org.json.simple.JSONObject) parser.parse(activity.toString());
        } catch (org.json.simple.parser.ParseException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * An activity update of a plan (tenant, factory, plan) saves each activity of its event-data in
     * turn, each as SaveActivityDetails takes it ({curdoc, operation, ...}), and stops at the first
     * that is not saved: the status says whether all went through, with the indexes of the last
     * saved and of the failed activity (-1 when none).
     */
    public ActivityUpdateStatus updateActivity(JsonNode activityUpdate) {
        ActivityUpdateStatus status = new ActivityUpdateStatus(true);
        status.setTenant(activityUpdate.path("tenant").asText());
        status.setFactory(activityUpdate.path("factory").asText());
        status.setPlan(activityUpdate.path("plan").asText());
        JsonNode activities = activityUpdate.path("event-data");
        for (int i = 0; i < activities.size(); i++) {
            String failure;
            try {
                Optional<ActivityUpdateStatus> saved = SaveActivityDetails(activities.get(i));
                if (saved.isPresent() && "MODIFIED".equals(saved.get().getStatus())) {
                    status.setLastSucessfulEvent(i);
                    continue;
                }
                failure = saved.map(ActivityUpdateStatus::getMsg).orElse("no activity");
            } catch (ParseException | RuntimeException e) {
                failure = String.valueOf(e.getMessage());
            }
            status.setUpdateStatus(false);
            status.setLastErroredEvent(i);
            status.setUpdateStatusMessage("Activity " + i + " not saved: " + failure);
            return status;
        }
        status.setUpdateStatusMessage(activities.size() + " activities saved");
        return status;
    }

    /**
     * Reports success only when statusData has workflowStatus Not Started, checkListStatus All
     * Checked and plReasonsStatus N/A, all as exact case-sensitive matches. Any other combination
     * gives false with the message NC. statusData and the three fields must exist or get throws.
     */
    public ActivityUpdateStatus updateAndGetActivityStatus(JsonNode activityDetails) {
        if(activityDetails.get("statusData").get("workflowStatus").asText().equals("Not Started") &&
                activityDetails.get("statusData").get("checkListStatus").asText().equals("All Checked") &&
                activityDetails.get("statusData").get("plReasonsStatus").asText().equals("N/A")) {
            return new ActivityUpdateStatus(true, "Checkpoint data saved");
        }
        return new ActivityUpdateStatus(false, "NC");
    }

    /**
     * Records come from ActivityDAO, and Knitting records gain display times. The list is then
     * sorted latest first and grouped by epf, event records are folded into the activities they
     * interrupt or end, and the groups are split into display nodes. onlyActive chooses which list
     * is returned as the JSON tree.
     */
    public JsonNode getActivityListForJobFunctionAndJobId(String jobFunction, String jobId, String task, String date,Boolean onlyActive){
        return getActivityTimeline(activityDAO.getActivityListForJobFunctionAndJobId(jobId, jobFunction, task, date), task, onlyActive);
    }

    /** the same timeline of an operator's (epf) activities of the job function */
    public JsonNode getActivityListForUser(String epf, String jobFunction, String task, Boolean onlyActive) {
        return getActivityTimeline(activityDAO.getActivityListForUser(epf, jobFunction), task, onlyActive);
    }

    private JsonNode getActivityTimeline(ArrayList<Document> activityRecords, String task, Boolean onlyActive) {

            /* Knitting Activities Start*/
            ArrayList<Document> resultantActivityRecords = new ArrayList<Document>();
            ArrayList<Document> allActivityRecords = new ArrayList<Document>();
            if (task.equals("Knitting")) {
                allActivityRecords.addAll(activityRecords);
                for (Document doc : allActivityRecords) {
                    // For Knitting, startTime and endTime are derived from the DateTime fields as
                    // hh:mm a text, e.g. 09:30 AM; endTime is added only when the record has an
                    // endDate. Each record must hold startDate as a Joda DateTime.
                    java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("hh:mm a");
                    System.out.println(sdf.format(doc.get("startDate", DateTime.class).toDate()));
                    doc.put("startTime", sdf.format(doc.get("startDate", DateTime.class).toDate()));
                    if (doc.containsKey("endDate")) {
                        doc.put("endTime", sdf.format(doc.get("endDate", DateTime.class).toDate()));
                    }
                }
            }
            /* Knitting Activities End */
            else {
               allActivityRecords.addAll(activityRecords);
            }
            // Sort by start date, latest first
            for (int i = 1; i < allActivityRecords.size(); i++) {
                DateTime keySD = allActivityRecords.get(i).get("startDate", DateTime.class);
                DateTime keyED = allActivityRecords.get(i).containsKey("endDate") ? allActivityRecords.get(i).get("endDate", DateTime.class) : null;
                String keyST =  allActivityRecords.get(i).getString("startTime");
                String keyET =  allActivityRecords.get(i).getString("endTime");
                Document key = allActivityRecords.get(i);
                int j = i - 1;
                while ((j >= 0 && allActivityRecords.get(j).containsKey("startDate") && keySD.isAfter(allActivityRecords.get(j).get("startDate", DateTime.class)))) {
                    allActivityRecords.set(j + 1, allActivityRecords.get(j));
                    j = j - 1;
                }
                // The saved field values are written back onto the same document before it is
                // placed; these puts store the values it already had.
                if (key.containsKey("startDate")) {
                    key.put("startDate", keySD);
                }
                if (key.containsKey("endDate")) {
                    key.put("endDate", keyED);
                }
                key.put("startTime", keyST);
                if (key.containsKey("endTime")) {
                    key.put("endTime", keyET);
                }
                allActivityRecords.set(j + 1, key);
            }

            // get EPF Function Joined Activity log details
            HashSet<String> epfNumberList = getEPFNumberList(allActivityRecords);
            // Holds, per epf, the number of records with an event and onFlag equal to the string
            // true. getMultiActivityForEpfList uses these counts to know when an operator's last
            // event has been reached.
            HashMap<String, Integer> eventNumberForEpf = getEventNumberForEpf(epfNumberList, allActivityRecords);
            ArrayList<ArrayList<Document>> activityMap = getActivityMapForMember(epfNumberList, allActivityRecords);
            ArrayList multiActivityForEpfList = getMultiActivityForEpfList(activityMap, eventNumberForEpf);
            // An entry moved out on its own stands as a list of its own, as the steps below read
            // each entry as a list.
            multiActivityForEpfList.replaceAll(entry -> entry instanceof Document ? new ArrayList<>(Collections.singletonList(entry)) : entry);
            // Reversing the order of elements in the list
            int j = 0;
            // Each pass reverses in place the inner list at the front and the one at the mirrored
            // back position, and swaps them. The loop stops when j reaches half the size, so with
            // four entries passes run for i = 3 and i = 2. Every element it touches must be a list
            // for the cast to succeed.
            for (int i = multiActivityForEpfList.size() - 1; i >= 0; i--) {
                ArrayList joinedMultiActivityForEpfList = (ArrayList) multiActivityForEpfList.get(j);
                ArrayList backMultiActivityForEpfList = (ArrayList) multiActivityForEpfList.get(i);
                Collections.reverse(joinedMultiActivityForEpfList);
                if (i != j)
                    Collections.reverse(backMultiActivityForEpfList);
                multiActivityForEpfList.set(i, joinedMultiActivityForEpfList);
                multiActivityForEpfList.set(j, backMultiActivityForEpfList);
                j++;
                if (j == (multiActivityForEpfList.size()) / 2)
                    break;
            }
            ArrayList sortedActivityList = getActivityListForMemberForSplit(multiActivityForEpfList);

            for (Object activity : (List<Object>) sortedActivityList.stream().flatMap(group -> ((List) group).stream()).collect(Collectors.toList())) {
                Document activityDoc = (Document) activity;
                for (Document resultantActivityDoc : resultantActivityRecords) {
                        if (getShowTime((DateTime) activityDoc.get("startDate")).equals(resultantActivityDoc.getString("startTime")) && activityDoc.get("epf").equals(resultantActivityDoc.getString("epf"))) {
                            if (activityDoc.get("status").equals("In Progress")) {
                                activityDoc.put("done", "0" + new DecimalFormat("#.#").format(Double.parseDouble(resultantActivityDoc.getString("done")) / 60));
                            } else if (activityDoc.get("status").equals("Completed")) {
                                activityDoc.put("done", resultantActivityDoc.getString("done"));
                            }
                        }
                    }
            }

            // onlyActive selects the split groups built above; otherwise resultantActivityRecords
            // is serialised.
            if(onlyActive){
                return new ObjectMapper().valueToTree(sortedActivityList);
            }else{
                return new ObjectMapper().valueToTree(resultantActivityRecords);
            }
    }

    /**
     * Distinct epf values in no defined order; a record without epf contributes null.
     */
    private HashSet<String> getEPFNumberList(List<Document> activities) {
        HashSet<String> epfNumbers = new HashSet<String>();
        for (Document activity : activities) {
            epfNumbers.add(activity.getString("epf"));
        }
        return epfNumbers;
    }

    /**
     * Counts, for each epf, the records that carry an event and whose onFlag is the string true;
     * three such records for one epf give 3. A record with an event but no onFlag throws on the
     * equals call, and an onFlag stored as a non-string makes getString throw.
     */
    private HashMap<String, Integer> getEventNumberForEpf(HashSet epfNumbers, List<Document> activities) {
        HashMap<String, Integer> eventNumbers = new HashMap<String, Integer>();
        for (Object obj : epfNumbers) {
            String epf = (String) obj;
            int number = (int) activities
                    .stream()
                    .filter(
                            x -> {
                                String epfStr = x.getString("epf");
                                if (epf.equals(epfStr) && x.getString("event") != null && x.getString("onFlag").equals("true")) {
                                    return true;
                                } else {
                                    return false;
                                }
                            }
                    ).count();

            eventNumbers.put(epf, number);
        }
        return eventNumbers;
    }

    /**
     * One list per epf, in the set's iteration order, holding that operator's records in their
     * current latest-first order. Every record needs an epf or the equals call throws.
     */
    private ArrayList<ArrayList<Document>> getActivityMapForMember(HashSet<String> epfNumbers, List<Document> activities) {
        ArrayList<ArrayList<Document>> returnActivities = new ArrayList<ArrayList<Document>>();
        for (String epf : epfNumbers) {
            List<Document> epfActivityList = activities.stream().filter(x -> x.getString("epf").equals(epf)).collect(java.util.stream.Collectors.toList());
            //add list of activities to the activityMap
            returnActivities.add((ArrayList<Document>) epfActivityList);
        }
        return returnActivities;
    }

    /**
     * Linear scan for the epf key, using Objects.equals so a null epf matches a null key. An epf
     * with no entry gives 0.
     */
    private Integer getEpfEvent(String epf, HashMap eventNumbers) {
        for (Object obj : eventNumbers.keySet()) {
            String code = (String) obj;
            if (Objects.equals(epf, code)) {
                return (int) eventNumbers.get(code);
            } else {
                continue;
            }
        }
        return 0;
    }

    /**
     * Every active event record of an operator (event set, onFlag true) starts work on a fresh
     * copy of that operator's list. Interruption events are reinserted one position before their
     * last occurrence. Other events close the entry at that position with totMins, endTime,
     * endDate and status Completed. wfoff entries are moved out as loose documents. When the event
     * count reaches the operator's total, the last entry is moved out and the one before it
     * inherits the event's start and wfOn. Each copy is then appended, so the result mixes whole
     * lists and single Documents, with one copy per qualifying event.
     */
    private ArrayList getMultiActivityForEpfList(ArrayList<ArrayList<Document>> activityMap, HashMap eventNumbers) {
        ArrayList multiActivityForEpf = new ArrayList();
        for (ArrayList<Document> dtls : activityMap) {
            int eventNumberCount = 0;
            for (Document dtl : dtls) {
                String epf;
                if (dtl.getString("event") != null && (dtl.getString("onFlag").equals("true"))) {
                    epf = dtl.getString("epf");
                    if (getEpfEvent(epf, eventNumbers) > 0) {
                        // lastIndexOf uses Document equality, so among equal records the last
                        // one's position is used. It indexes the copy made below, which starts out
                        // identical.
                        int lastActivityIndex = dtls.lastIndexOf(dtl);
                        ArrayList<String> interruptionEvents = new ArrayList();
                        interruptionEvents.add("Waiting for Stock");
                        interruptionEvents.add("Breakdown");
                        interruptionEvents.add("Over Time");
                        interruptionEvents.add("Waiting for Cone Refill");
                        interruptionEvents.add("Leave");
                        interruptionEvents.add("Activity Waiting");
                        interruptionEvents.add("Waiting for Correct Cone");
                        interruptionEvents.add("Urgent quality priority");
                        interruptionEvents.add("Waiting for Previous Batch");
                        interruptionEvents.add("Waiting for Carriage Fixing");
                        interruptionEvents.add("Thread Joint");
                        interruptionEvents.add("Alignment Issue");
                        interruptionEvents.add("Waiting for Batch Cones");
                        interruptionEvents.add("Waiting for Knitting Activities");
                        interruptionEvents.add("Minor Breakdown");

                        // The always-true filter only copies dtls. Inserts and removals below
                        // change the copy and not the operator's list, while puts on its elements
                        // change the shared documents.
                        List<Document> epfActivities = dtls.stream().filter(x -> true).collect(java.util.stream.Collectors.toList());
                        if (lastActivityIndex != -1) {
                            // Interruption events are duplicated into the copy just ahead of their
                            // own position, and the index then points at that inserted copy.
                            if (interruptionEvents.contains(dtl.getString("event"))) {
                                if (dtl.getString("onFlag").equals("true")) {
                                    epfActivities.add(Math.max(lastActivityIndex - 1, 0), dtl);
                                    lastActivityIndex = Math.max(lastActivityIndex - 1, 0);
                                }
                            } else {
                                if (epfActivities.get(lastActivityIndex) != null) {

                                    if (epfActivities.get(lastActivityIndex).get("startDate") != null) {
                                        // totMins is the number of whole minutes from the entry's
                                        // startDate to the event's startDate, computed by
                                        // CalcTotalMins.
                                        epfActivities.get(lastActivityIndex).put("totMins", CalcTotalMins((DateTime) epfActivities.get(lastActivityIndex).get("startDate"), (DateTime) dtl.get("startDate")));
                                    }
                                    if (epfActivities.get(lastActivityIndex).get("startTime") != null) {
                                        epfActivities.get(lastActivityIndex).put("startTime", getShowTime((DateTime) epfActivities.get(lastActivityIndex).get("startDate")));
                                    }
                                    if (epfActivities.get(lastActivityIndex).get("startDate") != null) {
                                        epfActivities.get(lastActivityIndex).put("endTime", getShowTime((DateTime) dtl.get("startDate")));
                                    }
                                    epfActivities.get(lastActivityIndex).put("endDate", dtl.get("startDate"));

                                    epfActivities.get(lastActivityIndex).put("status", "Completed");
                                }
                            }
                            // A wfoff event marks the last entry of the copy as wfoff, both with a
                            // flag and through its type.
                            if (dtl.getString("type").equals("wfoff")) {
                                epfActivities.get(epfActivities.size() - 1).put("wfoff", true);
                                epfActivities.get(epfActivities.size() - 1).put("type", "wfoff");
                            }
                            // A wfoff entry at the index is moved out of the copy into the result
                            // on its own, so the index then refers to the next entry.
                            if (epfActivities.get(lastActivityIndex).get("type") != null && epfActivities.get(lastActivityIndex).get("type").equals("wfoff")) {
                                multiActivityForEpf.add(epfActivities.get(lastActivityIndex));
                                epfActivities.remove(lastActivityIndex);
                            }
                            epfActivities.get(lastActivityIndex).put("additional", true);
                            if (dtl.getString("onFlag").equals("true")) {
                                // eventNumberCount counts the active events seen for this
                                // operator. Only when it equals the operator's total is the last
                                // entry split off, with its predecessor taking over the event's
                                // start time and getting wfOn set.
                                eventNumberCount++;
                                if ((getEpfEvent(epf, eventNumbers)) >= eventNumberCount) {
                                    if (getEpfEvent(epf, eventNumbers) == eventNumberCount) {

                                        if (epfActivities.get(epfActivities.size() - 1) != null) {
                                            epfActivities.get(epfActivities.size() - 1).put("additional", true);
                                            multiActivityForEpf.add(epfActivities.get(epfActivities.size() - 1));
                                            // removed last element of epfActivities
                                            epfActivities.remove(epfActivities.size() - 1);
                                            //put start time as last element.
                                            epfActivities.get(epfActivities.size() - 1).put("startTime", getShowTime((DateTime) dtl.get("startDate")));
                                            epfActivities.get(epfActivities.size() - 1).put("startDate", dtl.get("startDate"));
                                            //add wf on
                                            epfActivities.get(epfActivities.size() - 1).put("wfOn", true);
                                        }

                                    }
                                }
                            }
                            multiActivityForEpf.add(epfActivities);//Push into Array
                        }

                        // Puts dtl back at the first position equal to it; the puts above already
                        // changed the shared documents.
                        dtls.set(dtls.indexOf(dtl), dtl);//Update Activity List for EPF
                    }
                }
            }
            // After each operator list, only this operator's value in eventNumbers is set to its
            // count, so later lists are checked against their own counts.
            final int eventCount = eventNumberCount;
            eventNumbers.replaceAll((k, v) -> Objects.equals(k, dtls.get(0).getString("epf")) ? eventCount : v);
        }
        return multiActivityForEpf;
    }

    /**
     * Each group is sorted by start ascending. Entries with a type are kept, status-bearing
     * entries get an fw value from ActivityDTO, and entries with neither are marked Completed
     * unless they are last, in which case they are dropped. Kept entries with an end are added as
     * is, and open ones get split nodes, an icon, an identifier and display start and end fields.
     * One list per group is returned.
     */
    private ArrayList getActivityListForMemberForSplit(ArrayList<ArrayList<Document>> memberActivities) {
        ArrayList sortedMemberActivities = new ArrayList();
        for (ArrayList<Document> memberActivity : memberActivities) {
            ArrayList activities = sortArray(memberActivity);
            ArrayList nextActivities = new ArrayList();
            for (Object nextActivity : activities) {
                if (((Document) nextActivity).containsKey("type")){
                    nextActivities.add(nextActivity);
                } else if (((Document) nextActivity).containsKey("status")){
                    ((Document) nextActivity).put("fw",ActivityDTO.getActivityStatus( (((Document) nextActivity).getString("status"))));
                    nextActivities.add(nextActivity);
                } else if (!(activities.indexOf(nextActivity) >= activities.size() - 1)) {
                    ((Document) nextActivity).put("status", "Completed");
                    ((Document) nextActivity).put("fw", ActivityDTO.getActivityStatus( (((Document) nextActivity).getString("status"))));
                    nextActivities.add(nextActivity);
                }
            }

            ArrayList splitActivities = new ArrayList();
            for (Object actItem : nextActivities) {
                // Here startDate is a DateTime or text in the 12-hour pattern dd/MM/yyyy hh:mm:ss a,
                // which is replaced with the parsed DateTime; endDate is treated the same way.
                DateTime parsed = asLogDateTime(((Document) actItem).get("startDate"));
                ((Document) actItem).put("startDate", parsed);
                if (((Document) actItem).containsKey("endDate")) {
                    parsed = asLogDateTime(((Document) actItem).get("endDate"));
                    ((Document) actItem).put("endDate", parsed);
                    splitActivities.add(actItem);
                } else {
                    DateTime continueDate = ((Document) actItem).get("startDate", DateTime.class);
                    int splitActCount = 0;
                    ArrayList<Document> nextNodes = new ArrayList<>();
                    // nextNodes ends up holding the same-epf records of the last group scanned,
                    // since each pass overwrites it.
                    for (ArrayList<Document> localEPFList : memberActivities) {
                        nextNodes = (ArrayList<Document>) localEPFList
                                .stream()
                                .filter(localEPF -> localEPF.getString("epf").equals(((Document) actItem).getString("epf")))
                                .collect(Collectors.toList());

                        int oldCount = splitActCount;
                        for (Object point : nextNodes) {
                            splitActCount = oldCount + nextNodes.size();
                            break;
                        }
                    }
                    splitActCount = splitActCount - splitActivities.size();
                    // id joins four idxToString values with hyphens, the last always 00000.
                    // identifier joins two values and then appends jsid, epf, factory and activity
                    // text.
                    StringBuilder id = new StringBuilder(idxToString(splitActivities.indexOf(actItem)) + "-" +
                            idxToString(splitActivities.size()) + "-" +
                            idxToString(splitActCount) + "-" +
                            idxToString(0));
                    StringBuilder identifier = new StringBuilder(idxToString(splitActivities.indexOf(actItem)) + "-" + idxToString(0));
                    identifier.append(((Document) actItem).getString("jsid")).append(((Document) actItem).getString("epf")).append(((Document) actItem).getString("factory")).append(((Document) actItem).getString("activity"));
                    ArrayList<ActivityDTO.SplitNodes> allItems = new ArrayList<>();
                    // One SplitNodes per same-epf record, each carrying this item's label, id,
                    // start and end. The icon switches to the activity name plus cont when the
                    // item's start falls on a different weekday than continueDate, which then
                    // advances to that record's start.
                    for (Document nextItem : nextNodes) {
                        parsed = asLogDateTime(nextItem.get("startDate"));
                        ActivityDTO.SplitNodes itemRef = new ActivityDTO.SplitNodes();
                        if (((Document) actItem).get("startDate", DateTime.class).getDayOfWeek() != continueDate.getDayOfWeek()) {
                            itemRef.setIcon(ActivityDTO.getIcon(((Document) actItem).getString("activity") + "cont"));
                        } else {
                            itemRef.setIcon(ActivityDTO.getIcon(((Document) actItem).getString("activity")));
                        }

                        itemRef.setLabel(((Document) actItem).getString("activity") + " " + ((Document) actItem).getString("jsid"));
                        itemRef.setId(id.toString());
                        itemRef.setIdentifier(idxToString(splitActivities.indexOf(actItem)) + "-" + idxToString(allItems.size()));
                        itemRef.setStartDate(((Document) actItem).get("startDate", DateTime.class));
                        itemRef.setEndDate(((Document) actItem).get("endDate", DateTime.class));
                        allItems.add(itemRef);
                        continueDate = parsed;
                    }
                    ((Document) actItem).put("icon", ActivityDTO.getIcon(((Document) actItem).getString("activity")));
                    ((Document) actItem).put("items", allItems);
                    ((Document) actItem).put("identifier", identifier.toString());
                    ((Document) actItem).put("s-d", ((Document) actItem).get("startDate", DateTime.class));
                    ((Document) actItem).put("s-t", getShowTime(((Document) actItem).get("startDate", DateTime.class)));
                    ((Document) actItem).put("startTime", getShowTime(((Document) actItem).get("startDate", DateTime.class)));
                    ((Document) actItem).put("endTime", getShowTime(((Document) actItem).containsKey("endDate") ? ((Document) actItem).get("endDate", DateTime.class) : null));
                    ((Document) actItem).put("e-d", ((Document) actItem).containsKey("endDate") ? ((Document) actItem).get("endDate", DateTime.class) : null);
                    splitActivities.add(actItem);
                }
            }
            sortedMemberActivities.add(splitActivities);

        }
        return sortedMemberActivities;
    }

    /**
     * Stable insertion into a new list in ascending startDate order: each record goes before the
     * first entry that starts strictly later, or at the end. Equal dates keep input order, so
     * starts 10, 8, 10 give 8, 10, 10 with the two tens in input order. Every element must hold
     * startDate as a DateTime.
     */
    public ArrayList sortArray(ArrayList multiActivityForEpf) {

        ArrayList sortedList = new ArrayList();
        for (Object activity : multiActivityForEpf) {
            java.util.Date activityDate = ((Document)activity).get("startDate", DateTime.class).toDate();
            int i = 0;
            boolean inserted = false;
            for (Object item : sortedList) {
                java.util.Date activityItemDate = ((Document)sortedList.get(i)).get("startDate", DateTime.class).toDate();
                if (activityDate.before(activityItemDate)) {
                    sortedList.add(i, activity);
                    inserted = true;
                    break;
                }
                ++i;
            }
            if (!inserted) {
                sortedList.add(activity);
            }
        }
        return sortedList;
    }

    /** an activity log's start or end: a DateTime as it is, text (dd/MM/yyyy hh:mm:ss a) parsed */
    private DateTime asLogDateTime(Object value) {
        return value instanceof DateTime ? (DateTime) value : ActivityDTO.LOG_DATE_TIME.parseDateTime((String) value);
    }

    /**
     * 12-hour clock text such as 02:15 PM; a null input gives null.
     */
    String getShowTime(DateTime dateTime) {
        String showTime = null;
        if (dateTime != null) {
            showTime = dateTime.toString(DateTimeFormat.forPattern("hh:mm a"));
        }
        return showTime;
    }

    /**
     * Needs both event and activity in the request; otherwise nothing happens. CoPerson is 11
     * minus the activity's factory number, so factory 3 gives 8, and factory must be an integer.
     * The event's duration is stored in the shared BLZGlobals.jobElapsedTimeMap under the
     * activity's jobId before the plan event is saved.
     */
    public void saveEvent(JsonNode event) {
        Document activity;
        if(event.has("event") && event.has("activity")) {
            activity = JsonUtil.getObjectFromPlay(event.get("activity"));
            Document sampleEvent = new Document();
            sampleEvent.put("CoPerson", 11-activity.getInteger("factory"));
            sampleEvent.put("EPFNo", activity.getString("epf"));
            sampleEvent.put("JsId", activity.getString("jsid"));
            BLZGlobals.jobElapsedTimeMap.put(activity.getString("jobId"),JsonUtil.getObjectFromPlay(event.get("event")).getInteger("duration"));
            sampleEvent.put("event", JsonUtil.getObjectFromPlay(event.get("event")).getString("title"));
            sampleEvent.put("Date", planService.getToday(""));
            sampleEvent.put("Time", asLogDateTime(activity.get("startDate")).toString(DateTimeFormat.forPattern("hh:mm:ss a")));
            eventService.savePlanEvent(sampleEvent);
        }
    }
    /**
     * Both entry points read the session plan's jobs (ActivityDAO: each array of the request, by
     * session) and run the same extraction, so stop and pause results are identical for the same
     * input.
     */
    public ArrayList getJobsToBeStopped(JsonNode arg){
        HashMap activities;
        activities = activityDAO.getJobsToBeStoppedFromSessionPlan(arg);
        return extractJobsToBeActedOn(activities);
    }
    public ArrayList getJobsToBePaused(JsonNode arg){
        HashMap activities;
        activities = activityDAO.getJobsToBePausedFromSessionPlan(arg);
        return extractJobsToBeActedOn(activities);
    }

    /**
     * Every value must be a list of Documents. The result holds each distinct jobId once, in
     * first-seen order across keys, where key order follows HashMap iteration. contains makes each
     * check linear, so the cost grows with the square of the number of jobs.
     */
    private ArrayList extractJobsToBeActedOn(HashMap activities) {
        ArrayList jobs = new ArrayList();
        for (Object action :
                activities.keySet()) {
            ArrayList actedJobs = (ArrayList) activities.get(action);
            for (Object actedJob :
                    actedJobs) {
                if(!jobs.contains(((Document)actedJob).getString("jobId"))) {
                    jobs.add(((Document) actedJob).getString("jobId"));
                }
            }
        }
        return jobs;
    }

    /**
     * Whole minutes between the two instants, truncated toward zero: 90 seconds give 1, and an end
     * before the start gives a negative value.
     */
    int CalcTotalMins(DateTime startDate, DateTime endDate) {
        long totMins = 0;
        totMins = (endDate.getMillis() - startDate.getMillis()) / (1000 * 60);
        return (int) totMins;
    }

    /**
     * Left-pads non-negative values to five digits, so 7 gives 00007 and 12345 stays 12345.
     * Anything above 99999 becomes 0, and negative values fall into the first branch, so -1 gives
     * 0000-1.
     */
    private String idxToString(int idx) {
        String stringifiedIdx;
        if (idx <= 9) {
            stringifiedIdx = "0000".concat(String.valueOf(idx));
        } else if (idx <= 99) {
            stringifiedIdx = "000".concat(String.valueOf(idx));
        } else if (idx <= 999) {
            stringifiedIdx = "00".concat(String.valueOf(idx));
        } else if (idx <= 9999) {
            stringifiedIdx = "0".concat(String.valueOf(idx));
        } else if (idx <= 99999) {
            stringifiedIdx = String.valueOf(idx);
        } else {
            stringifiedIdx = "0";
        }
        return stringifiedIdx;
    }



    /** the ids of the activities of the latest process definition of the key (the workflow's lean processes) */
    public List<String> getProcessActivities(String processDefinitionKey) {
        RepositoryService repositoryService = ProcessEngines.getProcessEngine("blz-flow").getRepositoryService();
        ProcessDefinition definition = repositoryService.createProcessDefinitionQuery().processDefinitionKey(processDefinitionKey).latestVersion().singleResult();
        List<String> activities = new ArrayList<>();
        for (FlowElement element : repositoryService.getBpmnModel(definition.getId()).getMainProcess().getFlowElements()) {
            if (element instanceof org.flowable.bpmn.model.Activity) {
                activities.add(element.getId());
            }
        }
        return activities;
    }

    /** what, once applied, gives the execution the activities to run next (its variable executionMessage) */
    public Effect setExecutionMessage(String executionId, List<String> activities) {
        return () -> ProcessEngines.getProcessEngine("blz-flow").getRuntimeService().setVariable(executionId, "executionMessage", String.join(",", activities));
    }

    /** each activity ({_id, execution_state}) takes its execution state of the plan's CDC execution */
    public void updateCdcExecutionState(JsonNode activities) {
        for (JsonNode activity : activities) {
            JSONObject update = new JSONObject();
            update.put("curdoc", new JSONObject(Map.of("_id", activity.path("_id").asText(), "execution_state", activity.path("execution_state").asText())));
            activityDAO.UpdateActivityDetails(update);
        }
    }
}
