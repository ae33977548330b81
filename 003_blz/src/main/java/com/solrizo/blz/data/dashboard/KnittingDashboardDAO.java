package com.solrizo.blz.data.dashboard;

import play.Logger;
import play.Logger.ALogger;

import com.google.inject.Singleton;
import com.mongodb.client.AggregateIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.solrizo.blz.data.Mongo;
import com.solrizo.blz.data.dashboard.models.TaskProfile;
import com.solrizo.blz.services.nirmaana.CalendarService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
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

    public ArrayList<Document> getDraftingPlansForKnittingMachineStatus(String db, String url, String query) {


        MongoDatabase database = this.mongo.connect(url, db);

        MongoCollection<Document> planCollection = database.getCollection("plans");

        Document matchQuery = new Document("$match", new Document("documentInfo.status", "Fed").append("knittingDetails.knittingAvailability", "In House").append("knittingDetails.mirror", true).append("knittingDetails.yarnAvailability", (new Document("$ne", "NA"))).append("knittingDetails.status", "Yarn Pre Processed").append("innerLoop.planId", new Document("$nin", Arrays.stream(query.split(",")).map(x -> x.trim()).collect(Collectors.toList()))));

        Document project = new Document("$project", new Document("_id", 0).append("planId", 1).append("articleCode", 1).append("articleName", 1).append("colour", 1).append("poNumber", 1).append("poInfo.otbName", 1).append("qty", 1).append("passQty", 1).append("costing.actualJAILPlanPreviewNumber", 1).append("costing.newFabricPlanPreviewNumber", 1).append("knittingDetails.plannedDate", 1).append("knittingDetails.planId", 1).append("innerLoop.planId", 1).append("blendCombinations.blendCode", 1));
        ArrayList<Document> aggregateList = new ArrayList<>();
        aggregateList.add(matchQuery);
        aggregateList.add(project);

        AggregateIterable<Document> results = planCollection.aggregate(aggregateList);

        List<Document> plansForKnittingMachineList = results.into(new ArrayList<>());
        ArrayList<Document> plansForKnittingMachineArray = new ArrayList<>();

        try {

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
        if (userRole.equalsIgnoreCase("SUPERVISOR_KNITTING")) {
            match1Query = new Document("$match", new Document("$or", matchQueryList).append("documentInfo.status", "Fed").append("knittingDetails.knittingAvailability", "In House").append("knittingDetails.yarnAvailability", new Document("$ne", "NA")).append("knittingDetails.mirror", true).
                    append("knittingDetails.status", "FiBC Feed").append("knittingDetails.planId", new Document("$nin", Arrays.stream(query.split(",")).map(x -> x.trim()).collect(Collectors.toList()))));
        } else {
            match1Query = new Document("$match", new Document("documentInfo.status", "Fed").
                    append("knittingDetails.knittingAvailability", "In House").append("knittingDetails.yarnAvailability", new Document("$ne", "NA")).append("knittingDetails.mirror", true).
                    append("knittingDetails.status", "FiBC Feed").append("knittingDetails.planId", new Document("$nin", Arrays.stream(query.split(",")).map(x -> x.trim()).collect(Collectors.toList()))));
        }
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

        String queryKnitStartDateTime = "^" + new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        ArrayList<Document> matchQueryList = new ArrayList<>();
        Document subMatchQuery1 = new Document();
        matchQueryList.add(subMatchQuery1);

        for (String str : category) {
            Document subMatchQuery = new Document();

            subMatchQuery.append("plannedAt.knitting", str);
            matchQueryList.add(subMatchQuery);
        }

        Document matchQuery3 = new Document("$match", new Document("$or", matchQueryList).append("status.eventName", "Knitting Started").append("operationDetails.details.startDateTime", new BsonRegularExpression(queryKnitStartDateTime, "i")));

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

    public ArrayList<Document> getGreigeOutStatus(String db, String url, String machineIds, String currentMachineId) {

        MongoDatabase database = this.mongo.connect(url, db);

        String queryKnitEndDateTime = "^" + new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        MongoCollection<Document> eventCollection = database.getCollection("events");
        Document unwindQuery = new Document("$unwind", "$costing");
        Document unwindQuery1 = new Document("$unwind", "$costing.jailNumbers");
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
        aggregateList.add(unwindQuery2);
        aggregateList.add(matchQuery2);
        aggregateList.add(groupQuery2);

        AggregateIterable<Document> result4 = eventCollection.aggregate(aggregateList);

        List<Document> greigeOut = result4.into(new ArrayList<>());

        ArrayList<Document> greigeOutForKnittingMachineStatus = new ArrayList<>();
        try {

            greigeOutForKnittingMachineStatus = (ArrayList<Document>) greigeOut;
            return greigeOutForKnittingMachineStatus;
        } catch (Exception e) {
            logger.error("", e);
            return null;
        }


    }

    public ArrayList<Document> getMonthlyOtdFromPlans(String db, String url) {
        return null;
    }

    public ArrayList<Document> getMonthlyOtdFromEvents(String db, String url, ArrayList monthlyOtdPlansToOmit) {
        return null;
    }

    public ArrayList<Document> getLeadTimeStatusFromPlans1(String db, String url) {
        return null;
    }

    public ArrayList<Document> getLeadTimeStatusFromPlans2(String db, String url, ArrayList leadTimeInclude) {
        return null;
    }

    public ArrayList<Document> getLeadTimeStatusFromPlans3(String db, String url, ArrayList leadTimeExclude) {
        return null;
    }

    public Document getGreigeOutStatus(TaskProfile taskProfile, String db, String url, String knittingEndCurrentDay, String currentUserName){
        return null;
    }

    public ArrayList<Document> getAestheticStatusForTechnicalPlans(String db, String url, String role, String currentDateString){
        return null;
    }

    public ArrayList<Document> updateTechnicalPlanStatus(String db, String url, ArrayList<String> category, String eventState, String currentUserName){
        return null;
    }

    public ArrayList<Document> getEventForSampleOtd(String db, String url){
        return null;
    }

    public ArrayList<Document> getPlanForSampleOtd(ArrayList<String> category, String db, String url, String role, String currentDateString){
        return null;
    }

    public ArrayList<Document> getEventsForAestheticStatus(String db, String url) {
        return null;
    }

    public ArrayList<Document> updateEventStatus(ArrayList<String> category, String db, String url){
        return null;
    }

    public ArrayList<Document> getPresettingFinishingDetails(String db, String url, String status){
        return null;
    }

    public ArrayList<Document> updatePresettingFinishingDetails(String db, ArrayList<String> category, String url, String updateStatus){
        return null;
    }

    public ArrayList<Document> getEventsForPresettingFinishing(String db,String url){
        return null;
    }

    public ArrayList<Document> updateEventsForPresettingFinishing(ArrayList<String> category, String db, String url){
        return null;
    }

    private Document createSubstringQuery(String fieldName, int start, int stop){
        return null;
    }
}
