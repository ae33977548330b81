/*
 * Keeps the knitting dashboard's state and reads and updates the knitting app's plans and events.
 * Dashboard rows sit in one collection, each tagged with a collection field that names its
 * section. They are listed by section through section and written through update, which upserts
 * the row and stamps who changed it and when. knitting_conf supplies the configured machines and
 * greige items. The plan and event queries connect to the knitting app database given by url and
 * db on each call, mostly through the plans, events, setAll, processed and unprocessed helpers.
 * Dates are matched as strings against today's yyyy-MM-dd or yyyy-MM prefix in the JVM's default
 * time zone.
 */
package com.solrizo.blz.data.dashboard;

import play.Logger;
import play.Logger.ALogger;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.inject.Singleton;
import com.mongodb.client.AggregateIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.FindOneAndUpdateOptions;
import com.mongodb.client.model.ReturnDocument;
import com.solrizo.blz.data.Mongo;
import com.solrizo.blz.data.dashboard.models.TaskProfile;
import com.solrizo.blz.services.nirmaana.CalendarService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.bson.BsonRegularExpression;
import org.bson.Document;

@Singleton
public class KnittingDashboardDAO extends DashBoardDAO {

    ALogger logger = Logger.of(KnittingDashboardDAO.class);


    @Inject
    public KnittingDashboardDAO(Mongo mongo, CalendarService calendarService) {
        super(mongo, calendarService);
    }

    // ---- the knitting dashboard's rows (KnittingDashboardActor), in this program's Mongo: the
    // collection knitting_dashboard, a row a section's item, collection naming the section
    // (knitting_machine_status, greige_out, technical_plan, presetting_finishing_status,
    // sampleOTD_lead_time, sampleOTD_material_status, sampleOTD_table); the machines and greige
    // items configured in knitting_conf (type machine or item, factory_id, deleted)

    static final String DASHBOARD = "knitting_dashboard", CONF = "knitting_conf";

    /** the sections of the types that the knitting app's updates name */
    static final Map<String, String> SECTIONS = new HashMap<>();
    static {
        // Keys are the type names that callers pass. getCurrentStatusOfKnittingPlanItem looks
        // types up here and falls back to the type itself, so a type already given as a section
        // name also works.
        SECTIONS.put("Knitting Machine Status", "knitting_machine_status");
        SECTIONS.put("Aesthetic Events", "technical_plan");
        SECTIONS.put("Presetting Finishing Status", "presetting_finishing_status");
    }

    private ArrayList<Document> section(String section) {
        // Rows are sorted by _id ascending, so each section is listed in the same order on every
        // call.
        return getCollection(DASHBOARD).find(new Document("collection", section)).sort(new Document("_id", 1)).into(new ArrayList<>());
    }

    /** sets the fields of the section's row that the key selects (made when there is none), with who (the profile's user) and when; the row as it is then */
    private Document update(String section, Document key, Document fields, TaskProfile profile) {
        // updatedBy is the profile's user only when a profile with a task profile is given;
        // otherwise it is null. These two keys are added to the caller's fields document itself.
        fields.append("updatedBy", profile == null || profile.getTaskProfile() == null ? null : profile.get("user")).append("updatedAt", new Date());
        // The filter is the key plus collection. With upsert, a missing row is created holding the
        // key, collection and the set fields, and ReturnDocument.AFTER returns the row as stored
        // after the change, not before it.
        return getCollection(DASHBOARD).findOneAndUpdate(new Document(key).append("collection", section), new Document("$set", fields),
                new FindOneAndUpdateOptions().upsert(true).returnDocument(ReturnDocument.AFTER));
    }

    public ArrayList<Document> getKnittingMachineStatus() {
        return section("knitting_machine_status");
    }

    /** the configured items of the type (machine, item); the deleted ones too when deleted is true */
    public ArrayList<Document> allConfList(String type, boolean deleted) {
        Document match = new Document("type", type);
        if (!deleted)
            match.append("deleted", new Document("$ne", true));
        return getCollection(CONF).find(match).into(new ArrayList<>());
    }

    /** the value of the row of the type's section that has the filter's fields; null when there is none */
    public String getCurrentStatusOfKnittingPlanItem(HashMap<String, Object> filter, String type) {
        // new Document(filter) copies the caller's map before collection is added, so the map is
        // not changed. When several rows match, first returns just one of them.
        Document row = getCollection(DASHBOARD).find(new Document(filter).append("collection", SECTIONS.getOrDefault(type, type))).first();
        return row == null ? null : row.getString("value");
    }

    public ArrayList<Document> getGreigeOutStatus() {
        return section("greige_out");
    }

    /** the greige items configured for the factory */
    public ArrayList<Document> getAllGreigeItems(JsonNode factoryId) {
        return getCollection(CONF).find(new Document("type", "item").append("factory_id", bsonValue(factoryId)).append("deleted", new Document("$ne", true)))
                .into(new ArrayList<>());
    }

    /** the status (value) of the plan item's machine */
    public Document updateKnittingMachineStatus(String planItemId, String status, TaskProfile taskProfile) {
        // The row is keyed by planItemId alone, so each plan item has a single status row, made on
        // its first update.
        return update("knitting_machine_status", new Document("planItemId", planItemId), new Document("value", status), taskProfile);
    }

    /** the greige item's status, the one that the update's profile (its row) holds */
    public Document updateGreigeOutStatus(TaskProfile taskProfile, String itemId) {
        // taskProfile must not be null, because its status is read here before update checks for
        // null.
        return update("greige_out", new Document("itemId", itemId), new Document("status", taskProfile.get("status")), taskProfile);
    }

    /** the row of the section (type) of the item */
    public Document getDashboardDataByTypeItemId(String type, String itemId) {
        return getCollection(DASHBOARD).find(new Document("collection", type).append("itemId", itemId)).first();
    }

    /** the row of the section (type) of the sample's plan */
    public Document getDashboardDataByTypeSampleIdPlanId(String type, String sampleId, String planId) {
        return getCollection(DASHBOARD).find(new Document("collection", type).append("sampleId", sampleId).append("planId", planId)).first();
    }

    /** the status of the material (columnName) of the sample's plan; "" when none is known */
    public Object getSampleOTDMaterialStatus(String sampleId, String planId, String columnName) {
        Document row = getDashboardDataByTypeSampleIdPlanId("sampleOTD_material_status", sampleId, planId);
        // A row without materials falls back to an empty document. So a missing row, a missing
        // materials map, a missing column and a stored null all end up as "".
        Object status = row == null ? null : row.get("materials", new Document()).get(columnName);
        return status == null ? "" : status;
    }

    public ArrayList<Document> getTechnicalPlanList() {
        return section("technical_plan");
    }

    /** the status (value) of the type's (Aesthetic Events) item in the technical plan */
    public Document updateTechnicalPlan(String type, String itemId, String status, TaskProfile profile) {
        // type is stored beside the value, so the row records which type of event set its status.
        return update("technical_plan", new Document("itemId", itemId), new Document("value", status).append("type", type), profile);
    }

    public ArrayList<Document> getPresettingTechnicalPlan() {
        return section("presetting_finishing_status");
    }

    public ArrayList<Document> getSampleOtdStatus() {
        return section("sampleOTD_material_status");
    }

    public ArrayList<Document> getTrackingListForSampleOTD() {
        return section("sampleOTD_lead_time");
    }

    /** the lead-time status of the sample's plan */
    public Document updateSampleOtdTracking(String sampleId, String planId, String status) {
        // No profile is passed, so updatedBy is stored as null.
        return update("sampleOTD_lead_time", new Document("sampleId", sampleId).append("planId", planId), new Document("status", status), null);
    }

    /** each material status row whose status its materials change: done when every material is done, pending otherwise; the rows changed */
    public ArrayList<Document> UpdateSampleMaterialStatus() {
        ArrayList<Document> changed = new ArrayList<>();
        for (Document row : getSampleOtdStatus()) {
            Document materials = row.get("materials", new Document());
            // Example: materials {yarn: done, dye: pending} give pending, {yarn: done} gives done,
            // and an empty or missing materials map gives pending. The comparison is
            // case-sensitive, so "Done" is not done.
            String status = !materials.isEmpty() && materials.values().stream().allMatch("done"::equals) ? "done" : "pending";
            // Rows already in the computed status are skipped, so their updatedAt keeps the time
            // of the last real change.
            if (!status.equals(row.get("status")))
                changed.add(update("sampleOTD_material_status", new Document("_id", row.get("_id")), new Document("status", status), null));
        }
        return changed;
    }

    public ArrayList<Document> getSampleOtdList() {
        return section("sampleOTD_table");
    }

    /** the status of the sample's plan in the sample OTD table */
    public Document updateSampleOtdTable(String sampleId, String planId, String status, TaskProfile taskProfile) {
        return update("sampleOTD_table", new Document("sampleId", sampleId).append("planId", planId), new Document("status", status), taskProfile);
    }

    /** the field (value) of the item's presetting and finishing row: the status */
    public Document updatePresettingFinishing(String itemId, String status, String field, TaskProfile taskProfile) {
        // field names the column to set, so one item's row can hold several statuses, each under
        // its own field.
        return update("presetting_finishing_status", new Document("itemId", itemId), new Document(field, status), taskProfile);
    }

    // ---- the knitting plans and events of the knitting app's Mongo (url, db of the message)

    public ArrayList<Document> getDraftingPlansForKnittingMachineStatus(String db, String url, String query) {


        MongoDatabase database = this.mongo.connect(url, db);

        MongoCollection<Document> planCollection = database.getCollection("plans");

        // Keeps fed plans knitted in house on mirror machines whose yarn is pre-processed and not
        // NA. Plans whose innerLoop.planId is among those in query are dropped. query must not be
        // null. It is split on commas and each id trimmed, so " P1, P2" excludes P1 and P2, and an
        // empty query excludes only plans whose id is the empty string.
        Document matchQuery = new Document("$match", new Document("documentInfo.status", "Fed").append("knittingDetails.knittingAvailability", "In House").append("knittingDetails.mirror", true).append("knittingDetails.yarnAvailability", (new Document("$ne", "NA"))).append("knittingDetails.status", "Yarn Pre Processed").append("innerLoop.planId", new Document("$nin", Arrays.stream(query.split(",")).map(x -> x.trim()).collect(Collectors.toList()))));

        // The projection drops _id and keeps just the listed fields, with nested ones such as
        // poInfo.otbName kept inside their parent.
        Document project = new Document("$project", new Document("_id", 0).append("planId", 1).append("articleCode", 1).append("articleName", 1).append("colour", 1).append("poNumber", 1).append("poInfo.otbName", 1).append("qty", 1).append("passQty", 1).append("costing.actualJAILPlanPreviewNumber", 1).append("costing.newFabricPlanPreviewNumber", 1).append("knittingDetails.plannedDate", 1).append("knittingDetails.planId", 1).append("innerLoop.planId", 1).append("blendCombinations.blendCode", 1));
        ArrayList<Document> aggregateList = new ArrayList<>();
        aggregateList.add(matchQuery);
        aggregateList.add(project);

        AggregateIterable<Document> results = planCollection.aggregate(aggregateList);

        List<Document> plansForKnittingMachineList = results.into(new ArrayList<>());
        ArrayList<Document> plansForKnittingMachineArray = new ArrayList<>();

        try {

            // into returns the ArrayList it was given, so this cast holds. The same is true of the
            // matching casts further down.
            plansForKnittingMachineArray = (ArrayList<Document>) plansForKnittingMachineList;

            return plansForKnittingMachineArray;
        } catch (Exception e) {
            logger.error("", e);
            return null;
        }


    }

    public ArrayList<Document> getKnittingPlansForKnittingMachineStatus(String db, String url, ArrayList<String> category, String query, String userRole) {

        MongoDatabase database = this.mongo.connect(url, db);

        MongoCollection<Document> planCollection = database.getCollection("plans");

        ArrayList<Document> matchQueryList = new ArrayList<>();
        Document subMatchQuery1 = new Document();
        matchQueryList.add(subMatchQuery1);

        Document match1Query = new Document();
        // userRole must not be null. SUPERVISOR_KNITTING, in any case, gets the filter with an $or
        // added whose only member is an empty filter, which every plan satisfies. Both branches
        // keep fed in-house mirror plans with yarn not NA, status FiBC Feed and a
        // knittingDetails.planId not among the trimmed comma-separated ids in query.
        if (userRole.equalsIgnoreCase("SUPERVISOR_KNITTING")) {
            match1Query = new Document("$match", new Document("$or", matchQueryList).append("documentInfo.status", "Fed").append("knittingDetails.knittingAvailability", "In House").append("knittingDetails.yarnAvailability", new Document("$ne", "NA")).append("knittingDetails.mirror", true).
                    append("knittingDetails.status", "FiBC Feed").append("knittingDetails.planId", new Document("$nin", Arrays.stream(query.split(",")).map(x -> x.trim()).collect(Collectors.toList()))));
        } else {
            match1Query = new Document("$match", new Document("documentInfo.status", "Fed").
                    append("knittingDetails.knittingAvailability", "In House").append("knittingDetails.yarnAvailability", new Document("$ne", "NA")).append("knittingDetails.mirror", true).
                    append("knittingDetails.status", "FiBC Feed").append("knittingDetails.planId", new Document("$nin", Arrays.stream(query.split(",")).map(x -> x.trim()).collect(Collectors.toList()))));
        }
        // Compared with the drafting query, this projection adds assignedKnittingMachineId and
        // leaves out poInfo.otbName.
        Document project1 = new Document("$project", new Document("_id", 0).append("planId", 1).append("articleCode", 1).append("articleName", 1).append("colour", 1).
                append("poNumber", 1).append("qty", 1).append("passQty", 1).
                append("costing.actualJAILPlanPreviewNumber", 1).append("costing.newFabricPlanPreviewNumber", 1).append("knittingDetails.plannedDate", 1).
                append("knittingDetails.planId", 1).append("innerLoop.planId", 1).append("knittingDetails.assignedKnittingMachineId", 1).
                append("blendCombinations.blendCode", 1));
        ArrayList<Document> aggregate1List = new ArrayList<>();
        aggregate1List.add(match1Query);
        aggregate1List.add(project1);

        AggregateIterable<Document> result = planCollection.aggregate(aggregate1List);
        List<Document> knittingPlansForKnittingMachine = result.into(new ArrayList<>());
        ArrayList<Document> knittingPlansForKnittingMachineStatus = new ArrayList<>();

        try {

            knittingPlansForKnittingMachineStatus = (ArrayList<Document>) knittingPlansForKnittingMachine;

            return knittingPlansForKnittingMachineStatus;
        } catch (Exception e) {
            logger.error("", e);
            return null;
        }

    }

    public ArrayList<Document> getEventsForKnittingMachineStatus(ArrayList<String> category, String db, String url) {
        MongoDatabase database = this.mongo.connect(url, db);
        MongoCollection<Document> eventCollection = database.getCollection("events");

        // Keeps events planned at any machine in category whose status.eventName is not Knitting
        // Completed. An empty category matches nothing, because $in over no values matches no
        // document.
        Document matchQuery1 = new Document("$match", new Document("plannedAt.knitting", new Document("$in", category)).append("status.eventName", new Document("$ne", "Knitting Completed")));
        Document matchQuery2 = new Document("$match", new Document("plannedAt.knitting", new Document("$in", category)).append("status.eventName", new Document("$ne", "Knitting Completed")));
        ArrayList<Document> aggregateList = new ArrayList<>();
        aggregateList.add(matchQuery1);
        aggregateList.add(matchQuery2);

        AggregateIterable<Document> result3 = eventCollection.aggregate(aggregateList);

        List<Document> statusCount = result3.into(new ArrayList<>());

        ArrayList<Document> statusCountForKnittingMachine = new ArrayList<>();
        try {

            statusCountForKnittingMachine = (ArrayList<Document>) statusCount;
            return statusCountForKnittingMachine;
        } catch (Exception e) {
            logger.error("", e);
            return null;
        }


    }

    public ArrayList<Document> getKnittingStartEventsForKnittingMachineStatus(ArrayList<String> category, String db, String url) {
        MongoDatabase database = this.mongo.connect(url, db);
        MongoCollection<Document> eventCollection = database.getCollection("events");

        // ^ anchors the pattern, so startDateTime must begin with today's yyyy-MM-dd in the JVM's
        // default time zone. The i flag changes nothing for digits and dashes.
        String queryKnitStartDateTime = "^" + new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        ArrayList<Document> matchQueryList = new ArrayList<>();
        Document subMatchQuery1 = new Document("plannedAt.knitting", new Document("$in", category));
        matchQueryList.add(subMatchQuery1);

        for (String str : category) {
            Document subMatchQuery = new Document();

            subMatchQuery.append("plannedAt.knitting", str);
            matchQueryList.add(subMatchQuery);
        }

        // The $or holds the $in over all machines plus one equality clause for each machine, and
        // meeting any one of them admits an event. The event must also be Knitting Started with
        // today's start.
        Document matchQuery3 = new Document("$match", new Document("$or", matchQueryList).append("status.eventName", "Knitting Started").append("operationDetails.details.startDateTime", new BsonRegularExpression(queryKnitStartDateTime, "i")));

        // Grouping on null gathers every matching event into one document {AllEvent: [...]}. So
        // the list has one document, or none when no event matches, because $group emits nothing
        // on empty input.
        Document groupQuery3 = new Document("$group", new Document("_id", null).append("AllEvent", new Document("$push", "$$ROOT")));
        Document projectQuery3 = new Document("$project", new Document("_id", 0).append("AllEvent", 1));
        ArrayList<Document> aggregateList = new ArrayList<>();

        aggregateList.add(matchQuery3);
        aggregateList.add(groupQuery3);
        aggregateList.add(projectQuery3);

        AggregateIterable<Document> result1 = eventCollection.aggregate(aggregateList);

        List<Document> statusCount = result1.into(new ArrayList<>());

        ArrayList<Document> statusCountForKnittingMachine = new ArrayList<>();
        try {

            statusCountForKnittingMachine = (ArrayList<Document>) statusCount;
            return statusCountForKnittingMachine;
        } catch (Exception e) {
            logger.error("", e);
            return null;
        }
    }

    /**
     * Runs two pipelines over today's Knitting Completed events and returns their groups in one
     * list. The first gives {_id: GreigeNotOUt, planId: [...]} for completions whose jail number's
     * knittingMachine equals machineIds. The second gives {_id: GreigeOut, planIds: [...]} for
     * completions planned at currentMachineId. Either document is absent when its pipeline matches
     * nothing, so the list holds zero to two entries and callers must tell them apart by _id.
     */
    public ArrayList<Document> getGreigeOutStatus(String db, String url, String machineIds, String currentMachineId) {

        MongoDatabase database = this.mongo.connect(url, db);

        String queryKnitEndDateTime = "^" + new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        MongoCollection<Document> eventCollection = database.getCollection("events");
        Document unwindQuery = new Document("$unwind", "$costing");
        // The two unwinds give one document for each jail number of each costing, so a plan with
        // several matching jail numbers pushes its planId several times. machineIds is compared as
        // a whole string.
        Document unwindQuery1 = new Document("$unwind", "$costing.jailNumbers");
        // end must begin with today's yyyy-MM-dd, written here as a $regex with options rather
        // than a BsonRegularExpression.
        Document matchQuery = new Document("$match", new Document("status.eventName", "Knitting Completed").append("costing.jailNumbers.knittingMachine", machineIds).append("operationDetails.details.end", new Document("$regex", queryKnitEndDateTime).append("$options", "i")));
        Document groupQuery = new Document("$group", new Document("_id", "GreigeNotOUt").append("planId", new Document("$push", "$planId")));

        Document unwindQuery2 = new Document("$unwind", "$costing");
        Document matchQuery2 = new Document("$match", new Document("status.eventName", "Knitting Completed").append("plannedAt.knitting", currentMachineId).append("operationDetails.details.end", new Document("$regex", queryKnitEndDateTime).append("$options", "i")));
        Document groupQuery2 = new Document("$group", new Document("_id", "GreigeOut").append("planIds", new Document("$push", "$planId")));

        ArrayList<Document> aggregateList = new ArrayList<>();
        aggregateList.add(unwindQuery);
        aggregateList.add(unwindQuery1);
        aggregateList.add(matchQuery);
        aggregateList.add(groupQuery);

        ArrayList<Document> aggregateList2 = new ArrayList<>();
        aggregateList2.add(unwindQuery2);
        aggregateList2.add(matchQuery2);
        aggregateList2.add(groupQuery2);

        AggregateIterable<Document> result4 = eventCollection.aggregate(aggregateList);

        List<Document> greigeOut = result4.into(new ArrayList<>());
        // into with the existing list appends the second pipeline's group after the first's.
        eventCollection.aggregate(aggregateList2).into(greigeOut);

        ArrayList<Document> greigeOutForKnittingMachineStatus = new ArrayList<>();
        try {

            greigeOutForKnittingMachineStatus = (ArrayList<Document>) greigeOut;
            return greigeOutForKnittingMachineStatus;
        } catch (Exception e) {
            logger.error("", e);
            return null;
        }


    }

    private MongoCollection<Document> plans(String db, String url) {
        return this.mongo.connect(url, db).getCollection("plans");
    }

    private MongoCollection<Document> events(String db, String url) {
        return this.mongo.connect(url, db).getCollection("events");
    }

    private static String currentMonth() {
        // Gives yyyy-MM for now in the JVM's default time zone, the same shape as the first seven
        // characters of a yyyy-MM-dd string.
        return new SimpleDateFormat("yyyy-MM").format(new Date());
    }

    /** the plans to be knitted this month (knittingDetails.plannedDate, yyyy-MM-dd...), with their planned date */
    public ArrayList<Document> getMonthlyOtdFromPlans(String db, String url) {
        // $project first computes month as the first seven characters of plannedDate (yyyy-MM from
        // yyyy-MM-dd) so that the later $match can compare it with currentMonth. A plan whose
        // plannedDate is missing gets an empty month and is dropped.
        return plans(db, url).aggregate(Arrays.asList(
                new Document("$project", new Document("_id", 0).append("planId", 1).append("plannedDate", "$knittingDetails.plannedDate")
                        .append("month", createSubstringQuery("knittingDetails.plannedDate", 0, 7))),
                new Document("$match", new Document("month", currentMonth())))).into(new ArrayList<>());
    }

    /** the knitting completions of this month (operationDetails.details.end) of the plans that are not to be omitted, with their end */
    public ArrayList<Document> getMonthlyOtdFromEvents(String db, String url, ArrayList monthlyOtdPlansToOmit) {
        return events(db, url).aggregate(Arrays.asList(
                new Document("$match", new Document("status.eventName", "Knitting Completed").append("planId", new Document("$nin", monthlyOtdPlansToOmit))),
                new Document("$project", new Document("_id", 0).append("planId", 1).append("end", "$operationDetails.details.end")
                        .append("month", createSubstringQuery("operationDetails.details.end", 0, 7))),
                new Document("$match", new Document("month", currentMonth())))).into(new ArrayList<>());
    }

    /** the lead time of the fed plans knitted in house: their planned date and knitting status */
    public ArrayList<Document> getLeadTimeStatusFromPlans1(String db, String url) {
        return leadTime(db, url, new Document());
    }

    /** the lead time of the plans among those to include */
    public ArrayList<Document> getLeadTimeStatusFromPlans2(String db, String url, ArrayList leadTimeInclude) {
        // Unlike the other two lead-time queries, this one does not require Fed or In House, so
        // the included plans appear whatever their status. An empty list matches nothing.
        return plans(db, url).find(new Document("planId", new Document("$in", leadTimeInclude))).projection(LEAD_TIME).into(new ArrayList<>());
    }

    /** the lead time of the fed plans knitted in house that are not among those to exclude */
    public ArrayList<Document> getLeadTimeStatusFromPlans3(String db, String url, ArrayList leadTimeExclude) {
        return leadTime(db, url, new Document("planId", new Document("$nin", leadTimeExclude)));
    }

    /**
     * This shared projection keeps planId and knittingDetails' plannedDate and status, without
     * _id. It is only read, never changed.
     */
    private static final Document LEAD_TIME = new Document("_id", 0).append("planId", 1).append("knittingDetails.plannedDate", 1).append("knittingDetails.status", 1);

    private ArrayList<Document> leadTime(String db, String url, Document match) {
        // The fixed conditions are appended to the caller's match document, and each caller passes
        // a fresh one.
        return plans(db, url).find(match.append("documentInfo.status", "Fed").append("knittingDetails.knittingAvailability", "In House"))
                .projection(LEAD_TIME).into(new ArrayList<>());
    }

    /** the greige out of the profile's plan (its job_id) on the day: how many of its knittings ended that day (yyyy-MM-dd) */
    public Document getGreigeOutStatus(TaskProfile taskProfile, String db, String url, String knittingEndCurrentDay, String currentUserName){
        // Pattern.quote makes the day a literal, so only ends that begin with exactly that text
        // are counted, and countDocuments gives 0 when none do. taskProfile must not be null.
        long greigeOut = events(db, url).countDocuments(new Document("planId", taskProfile.getJobId()).append("status.eventName", "Knitting Completed")
                .append("operationDetails.details.end", new BsonRegularExpression("^" + Pattern.quote(knittingEndCurrentDay))));
        return new Document("planId", taskProfile.getJobId()).append("day", knittingEndCurrentDay).append("greigeOut", greigeOut).append("user", currentUserName);
    }

    /** the plans whose technical (aesthetic) plan is due by the date (yyyy-MM-dd), a role's own ones (technicalPlan.role) unless it supervises knitting */
    public ArrayList<Document> getAestheticStatusForTechnicalPlans(String db, String url, String role, String currentDateString){
        // $lte on strings compares character by character, which for yyyy-MM-dd values follows
        // date order. Plans without technicalPlan.plannedDate are not matched.
        Document match = new Document("technicalPlan.plannedDate", new Document("$lte", currentDateString));
        // The role check ignores case. Any other role limits the match to plans whose
        // technicalPlan.role equals it exactly.
        if (!"SUPERVISOR_KNITTING".equalsIgnoreCase(role))
            match.append("technicalPlan.role", role);
        return plans(db, url).find(match).into(new ArrayList<>());
    }

    /** sets the aesthetic status (and who set it) of the plans of the category (plan ids); those plans */
    public ArrayList<Document> updateTechnicalPlanStatus(String db, String url, ArrayList<String> category, String eventState, String currentUserName){
        // setAll updates the plans and then re-reads them by plan id, so the returned plans show
        // the new status and updatedBy.
        return setAll(plans(db, url), category, new Document("technicalPlan.aestheticStatus", eventState).append("technicalPlan.updatedBy", currentUserName));
    }

    /** the events of samples (those with a sampleId): plan, sample, event and when */
    public ArrayList<Document> getEventForSampleOtd(String db, String url){
        // $exists true also matches events whose sampleId is stored as null.
        return events(db, url).find(new Document("sampleId", new Document("$exists", true)))
                .projection(new Document("_id", 0).append("planId", 1).append("sampleId", 1).append("status.eventName", 1).append("operationDetails.details", 1))
                .into(new ArrayList<>());
    }

    /** the sample plans (with a sampleId) of the category (plan ids) due by the date (yyyy-MM-dd), a role's own ones unless it supervises knitting */
    public ArrayList<Document> getPlanForSampleOtd(ArrayList<String> category, String db, String url, String role, String currentDateString){
        // Plans must be in category, have a sampleId field and be planned for knitting on or
        // before the date. Here the role filter applies to technicalPlan.role, as in the aesthetic
        // query.
        Document match = new Document("planId", new Document("$in", category)).append("sampleId", new Document("$exists", true))
                .append("knittingDetails.plannedDate", new Document("$lte", currentDateString));
        if (!"SUPERVISOR_KNITTING".equalsIgnoreCase(role))
            match.append("technicalPlan.role", role);
        return plans(db, url).find(match).into(new ArrayList<>());
    }

    /** the aesthetic events (status.eventName Aesthetic ...) not yet processed */
    public ArrayList<Document> getEventsForAestheticStatus(String db, String url) {
        return unprocessed(db, url, "^Aesthetic");
    }

    /** marks the aesthetic events of the category's plans processed; those events */
    public ArrayList<Document> updateEventStatus(ArrayList<String> category, String db, String url){
        return processed(db, url, category, "^Aesthetic");
    }

    /** the plans whose presetting and finishing stand in the status */
    public ArrayList<Document> getPresettingFinishingDetails(String db, String url, String status){
        return plans(db, url).find(new Document("presettingFinishing.status", status)).into(new ArrayList<>());
    }

    /** sets the presetting and finishing status of the category's plans; those plans */
    public ArrayList<Document> updatePresettingFinishingDetails(String db, ArrayList<String> category, String url, String updateStatus){
        return setAll(plans(db, url), category, new Document("presettingFinishing.status", updateStatus));
    }

    /** the presetting and finishing events (status.eventName Presetting ...) not yet processed */
    public ArrayList<Document> getEventsForPresettingFinishing(String db,String url){
        return unprocessed(db, url, "^Presetting");
    }

    /** marks the presetting and finishing events of the category's plans processed; those events */
    public ArrayList<Document> updateEventsForPresettingFinishing(ArrayList<String> category, String db, String url){
        return processed(db, url, category, "^Presetting");
    }

    private ArrayList<Document> unprocessed(String db, String url, String eventName) {
        // The regex is anchored and case-sensitive, so ^Aesthetic matches only event names that
        // begin with "Aesthetic". $ne true also takes events that have no status.processed field.
        return events(db, url).find(new Document("status.eventName", new BsonRegularExpression(eventName)).append("status.processed", new Document("$ne", true)))
                .into(new ArrayList<>());
    }

    private ArrayList<Document> processed(String db, String url, ArrayList<String> category, String eventName) {
        MongoCollection<Document> events = events(db, url);
        Document match = new Document("planId", new Document("$in", category)).append("status.eventName", new BsonRegularExpression(eventName));
        // updateMany marks every matching event, and the find below reuses the same match. So
        // events that were already processed are returned as well, and an empty category touches
        // and returns nothing.
        events.updateMany(match, new Document("$set", new Document("status.processed", true)));
        return events.find(match).into(new ArrayList<>());
    }

    private static ArrayList<Document> setAll(MongoCollection<Document> plans, ArrayList<String> category, Document fields) {
        Document match = new Document("planId", new Document("$in", category));
        // The $set overwrites only the named fields and leaves the rest of each plan as it was.
        // Plan ids in category that match no plan are ignored.
        plans.updateMany(match, new Document("$set", fields));
        return plans.find(match).into(new ArrayList<>());
    }

    /** the characters start to stop (exclusive) of the text field, as an expression */
    private Document createSubstringQuery(String fieldName, int start, int stop){
        // $substr takes a start and a length, so stop - start turns the exclusive stop into a
        // length: (0, 7) becomes start 0, length 7. A missing or null field gives an empty string.
        return new Document("$substr", Arrays.asList("$" + fieldName, start, stop - start));
    }
}
