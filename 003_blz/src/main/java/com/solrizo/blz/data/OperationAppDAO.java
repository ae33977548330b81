/*
 * Turns operation-app requests into working-calendar dates and MongoDB reads and writes.
 * getDateString converts an epoch-millisecond instant and a minute offset into a local date. It
 * shifts that date through calendarService and returns the yyyy-MM-dd part. saveComments folds a
 * JSON patch's replace operations into one $set on one document, and getDBcomments reads back the
 * stored documents that one or many such operations address. Both find the collection through
 * getCollection with the request's service_uri, and the document through byId. The only state held
 * here is the injected calendarService; the Mongo handle goes to the superclass.
 */
package com.solrizo.blz.data;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.solrizo.blz.services.nirmaana.CalendarService;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.bson.types.ObjectId;

/**
 * Data access for the operation app dashboards, built on ExternalAPIDAO (whose execFind and
 * execAggregate read the operation app's collections). getDateString, saveComments and
 * getDBcomments have working bodies here. Every other method throws as soon as it is
 * called, so callers must not depend on them returning.
 */
public class OperationAppDAO extends ExternalAPIDAO {

    /**
     * Built by injection: the Mongo handle is passed to the superclass, and calendarService is
     * kept for getDateString, which is the only working method here that calls it.
     */
    @Inject
    public OperationAppDAO(Mongo mongo, CalendarService calendarService) {
        super(mongo);
        this.calendarService = calendarService;
    }

    public HashMap getAllDashboardData(String tenant, String factory, JsonNode userId, ArrayNode userRoles){
        throw new Error("Unresolved compilation problems: \n" +
                "\tJsonNode cannot be resolved to a type\n" +
                "\tArrayNode cannot be resolved to a type\n" +
                "\tJsonNode cannot be resolved to a type\n" +
                "\tDocument cannot be resolved to a type\n");
    }



    public Document getDashboardDate(String tenant, JsonNode userId, String jobType, String calType){
        throw new Error("Unresolved compilation problems: \n" +
                "\tDocument cannot be resolved to a type\n" +
                "\tJsonNode cannot be resolved to a type\n" +
                "\tDocument cannot be resolved to a type\n" +
                "\tDocument cannot be resolved to a type\n" +
                "\tDocument cannot be resolved to a type\n" +
                "\tDocument cannot be resolved to a type\n" +
                "\tDocument cannot be resolved to a type\n" +
                "\tDocument cannot be resolved to a type\n" +
                "\tDocument cannot be resolved to a type\n" +
                "\tDocument cannot be resolved to a type\n");
    }


    public int getStoresDashboardTodayTotalJobCount(JsonNode storesDashboardDates,String tenant,String factory){
        throw new Error("Unresolved compilation problem: \n" +
                "\tJsonNode cannot be resolved to a type\n");
    }


    public long getStoresDashboardDelayTotalJobCount(JsonNode storesDashboardDates,String tenant,String factory){
        throw new Error("Unresolved compilation problem: \n" +
                "\tJsonNode cannot be resolved to a type\n");
    }


    public int getStoresDashboardTomorrowTotalJobCount(JsonNode storesDashboardDates,String tenant,String factory){
        throw new Error("Unresolved compilation problem: \n" +
                "\tJsonNode cannot be resolved to a type\n");
    }


    public long getStoresDashboardTodayNotCompleteJobCount(JsonNode storesDashBoardCount,String tenant,String factory){
        throw new Error("Unresolved compilation problem: \n" +
                "\tJsonNode cannot be resolved to a type\n");
    }


    public int getCutBankDashboardTodayTotalJobCount(JsonNode cutBankDashBoardCount,String tenant, String factory){
        throw new Error("Unresolved compilation problem: \n" +
                "\tJsonNode cannot be resolved to a type\n");
    }


    public long getCutBankDashboardDelayTotalJobCount(JsonNode cutBankDashBoardCount,String tenant, String factory){
        throw new Error("Unresolved compilation problem: \n" +
                "\tJsonNode cannot be resolved to a type\n");
    }

    public int getCutBankDashboardTomorrowTotalJobCount(JsonNode cutBankDashBoardCount,String tenant, String factory){
        throw new Error("Unresolved compilation problem: \n" +
                "\tJsonNode cannot be resolved to a type\n");
    }


    public long getCutBankDashboardTodayNotCompleteJobCount(JsonNode cutBankDashBoardCount,String tenant, String factory){
        throw new Error("Unresolved compilation problem: \n" +
                "\tJsonNode cannot be resolved to a type\n");
    }


    //get production dashboard today
    public int getProductionDashboardTodayTotalJobCount(JsonNode productionDashboardDates,String tenant, String factory){
        throw new Error("Unresolved compilation problem: \n" +
                "\tJsonNode cannot be resolved to a type\n");
    }



    public long getProductionDashboardDelayTotalJobCount(JsonNode productionDashboardDates,String tenant, String factory){
        throw new Error("Unresolved compilation problem: \n" +
                "\tJsonNode cannot be resolved to a type\n");
    }


   //get production dashboard next day
    public int getProductionDashboardTomorrowTotalJobCount(JsonNode productionDashboardDates,String tenant, String factory){
        throw new Error("Unresolved compilation problem: \n" +
                "\tJsonNode cannot be resolved to a type\n");
    }


    public long getProductionDashboardTodayNotCompleteJobCount(JsonNode productionDashboardDates,String tenant, String factory){
        throw new Error("Unresolved compilation problem: \n" +
                "\tJsonNode cannot be resolved to a type\n");
    }


    //get cutLoading dashboard today
    public int getCutLoadingDashboardTodayTotalJobCount(JsonNode cutLoadingDashBoardCount,String tenant, String factory){
        throw new Error("Unresolved compilation problem: \n" +
                "\tJsonNode cannot be resolved to a type\n");
    }


    public long getCutLoadingDashboardDelayTotalJobCount(JsonNode cutLoadingDashBoardCount,String tenant, String factory){
        throw new Error("Unresolved compilation problem: \n" +
                "\tJsonNode cannot be resolved to a type\n");
    }


    //get cutLoading dashboard next day
    public int getCutLoadingDashboardTomorrowTotalJobCount(JsonNode cutLoadingDashBoardCount,String tenant, String factory){
        throw new Error("Unresolved compilation problem: \n" +
                "\tJsonNode cannot be resolved to a type\n");
    }



    public long getCutLoadingDashboardTodayNotCompleteJobCount(JsonNode cutLoadingDashBoardCount,String tenant, String factory){
        throw new Error("Unresolved compilation problem: \n" +
                "\tJsonNode cannot be resolved to a type\n");
    }




    public long getNotCompletedJobsCountFormGivenJobList(Set<String> storesJobList,String jobitype, String tenant, String factory, String todayString){
        throw new Error("Unresolved compilation problems: \n" +
                "\tMongoCollection cannot be resolved to a type\n" +
                "\tDocument cannot be resolved to a type\n" +
                "\tMongoDatabase cannot be resolved to a type\n" +
                "\tDocument cannot be resolved to a type\n" +
                "\tDocument cannot be resolved to a type\n" +
                "\tDocument cannot be resolved to a type\n" +
                "\tDocument cannot be resolved to a type\n" +
                "\tDocument cannot be resolved to a type\n" +
                "\tMongoCursor cannot be resolved to a type\n" +
                "\tDocument cannot be resolved to a type\n");
    }


    //get stores dashboard job list for the given parameters
    public Set<String> getStoresDashBoardJobs(JsonNode requestedJobgroups, String tenant, String factory, String userId, String today){
        throw new Error("Unresolved compilation problems: \n" +
                "\tJsonNode cannot be resolved to a type\n" +
                "\tMongoCollection cannot be resolved to a type\n" +
                "\tDocument cannot be resolved to a type\n" +
                "\tMongoDatabase cannot be resolved to a type\n" +
                "\tDocument cannot be resolved to a type\n" +
                "\tDocument cannot be resolved to a type\n" +
                "\tDocument cannot be resolved to a type\n" +
                "\tDocument cannot be resolved to a type\n" +
                "\tDocument cannot be resolved to a type\n" +
                "\tDocument cannot be resolved to a type\n" +
                "\tDocument cannot be resolved to a type\n" +
                "\tDocument cannot be resolved to a type\n" +
                "\tDocument cannot be resolved to a type\n" +
                "\tMongoCursor cannot be resolved to a type\n" +
                "\tDocument cannot be resolved to a type\n" +
                "\tDocument cannot be resolved to a type\n");
    }

    //get cut bank dashboard job list for the given parameters
    public Set<String> getCutBankDashBoardJobs(JsonNode requestedJobGroups, String tenant, String factory, String today){
        throw new Error("Unresolved compilation problems: \n" +
                "\tJsonNode cannot be resolved to a type\n" +
                "\tMongoCollection cannot be resolved to a type\n" +
                "\tDocument cannot be resolved to a type\n" +
                "\tMongoDatabase cannot be resolved to a type\n" +
                "\tDocument cannot be resolved to a type\n" +
                "\tDocument cannot be resolved to a type\n" +
                "\tDocument cannot be resolved to a type\n" +
                "\tDocument cannot be resolved to a type\n" +
                "\tDocument cannot be resolved to a type\n" +
                "\tDocument cannot be resolved to a type\n" +
                "\tDocument cannot be resolved to a type\n" +
                "\tDocument cannot be resolved to a type\n" +
                "\tMongoCursor cannot be resolved to a type\n" +
                "\tDocument cannot be resolved to a type\n" +
                "\tDocument cannot be resolved to a type\n");
    }

    //get production dashboard job list for the given parameters
    public Set<String> getProductionDashBoardJobs(JsonNode requestedJobgroups, String tenant, String factory, String userId, String today){
        throw new Error("Unresolved compilation problems: \n" +
                "\tJsonNode cannot be resolved to a type\n" +
                "\tMongoDatabase cannot be resolved to a type\n");
    }



    //get cutLoading dashboard job list for the given parameters
    public Set<String> getCutLoadingDashBoardJobs(JsonNode requestedJobgroups, String tenant, String factory, String today){
        throw new Error("Unresolved compilation problem: \n" +
                "\tJsonNode cannot be resolved to a type\n");
    }


    public HashMap getDates(JsonNode jobsHeaders, String tenant, String factory){
        throw new Error("Unresolved compilation problem: \n" +
                "\tJsonNode cannot be resolved to a type\n");
    }

    public ArrayList<Document> removeDuplicateJobFormTwoArray(ArrayList<Document> allJobs, ArrayList<Document> completeJobs) {
        throw new Error("Unresolved compilation problem: \n" +
                "\tDocument cannot be resolved to a type\n");
    }
    public List< Document > getFunctionsSummary(String tenant, String factory, long dateTime, int utcOffset, int COMPLETED_SUMMARY_RANGE, ArrayNode userRoles){
        throw new Error("Unresolved compilation problem: \n" +
                "\tArrayNode cannot be resolved to a type\n");
    }


    public List< Document > getIncompleteJobs(String tenant, String factory, long dateTime, int utcOffset, int  range, String jobRole){
        throw new Error("Unresolved compilation problem: \n" +
                "\tDocument cannot be resolved to a type\n");
    }



    public Document getProgressData(String tenant, String factory, long dateTime, int utcOffset, ArrayNode roles){
        throw new Error("Unresolved compilation problem: \n" +
                "\tArrayNode cannot be resolved to a type\n");
    }


    public Document getProgressTest(String tenant, String factory, long dateTime, int utcOffset, ArrayNode roles){
        throw new Error("Unresolved compilation problem: \n" +
                "\tArrayNode cannot be resolved to a type\n");

    }
    public Map< String, Double > getTimeConf(String tenant, String factory, String job, Date today, Document mainDBD, String role){
        throw new Error("Unresolved compilation problem: \n" +
                "\tDocument cannot be resolved to a type\n");
    }

    public List< String > getFilteredJobs(List< Document > masterData){
        throw new Error("Unresolved compilation problem: \n" +
                "\tDocument cannot be resolved to a type\n");
    }

    public Document executeAggregate(List< Document > aggregatePipe, MongoCollection< Document > collection){
        throw new Error("Unresolved compilation problem: \n" +
                "\tDocument cannot be resolved to a type\n");
    }
    public Map<String, List<String>> getDepartments(String tenant,String factory){
        throw new Error("Unresolved compilation problem: \n" +
                "\tDocument cannot be resolved to a type\n");
    }

    private   List<Document> getAggregatePipe(List<String> stores, List<String> exclude, Map<String, Object> jobs){
        throw new Error("Unresolved compilation problem: \n" +
                "\tDocument cannot be resolved to a type\n");
    }

    private   Document getFilter(String type, List<String> storeList, Map<String,Object> jobObject) {
        throw new Error("Unresolved compilation problem: \n" +
                "\tDocument cannot be resolved to a type\n");
    }

    private Document getMasterData(String tenant,String factory, String LDO, String TTL){
        throw new Error("Unresolved compilation problem: \n" +
                "\tDocument cannot be resolved to a type\n");
    }
    public void printAggregatePipe(List< Document > aggregatePipe,String type){
        throw new Error("Unresolved compilation problem: \n" +
                "\tDocument cannot be resolved to a type\n");
    }

    /**
     * Returns, as yyyy-MM-dd, the local date of whatever calendarService.getWorkingDate gives for
     * the instant and range, read in the caller's offset. tenant and factory are used only to pick
     * that calendar. If anything inside the try fails, the unshifted local date of dateTime is
     * returned instead.
     */
    public String getDateString(String tenant, String factory, long dateTime, int utcOffset,Double range){
        // utcOffset is in minutes and counts the other way from the zone offset, so a positive
        // value means behind UTC. For example, -120 becomes +7200 seconds, or +02:00. ZoneOffset
        // accepts at most 18 hours either way, so a magnitude above 1080 throws DateTimeException
        // here, outside the try, and reaches the caller.
        ZoneOffset offset = ZoneOffset.ofTotalSeconds(-1 * utcOffset * 60);
        // Integer division drops the milliseconds, and the result is the wall-clock time at that
        // offset. An instant at 23:00 UTC with utcOffset -120 becomes 01:00 on the next day, so
        // the string names that next day.
        LocalDateTime today = LocalDateTime.ofEpochSecond(dateTime / 1000, 0, offset);
        ZonedDateTime zonedDateTime = ZonedDateTime.of(today, offset);
        // ISO_LOCAL_DATE_TIME output always has a "T" between the date and the time, so element 0
        // of the split is the yyyy-MM-dd date. This is the fallback value if the calendar lookup
        // below fails.
        String stringDate = zonedDateTime.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME);
        String todayStr = stringDate.split("T")[0];
        // The try covers only the calendar shift: an exception from calendarService, a null range
        // or a null result is printed and swallowed, leaving todayStr as the unshifted date.
        try{
            // Goes back from the local time to the same instant, less its dropped milliseconds,
            // because getWorkingDate takes a java.util.Date.
            Instant instant= zonedDateTime.toInstant();
            Date date = Date.from(instant);
            // intValue truncates the Double toward zero, so a range of 1.9 is passed as 1 and -0.5
            // is passed as 0.
            Date newDate = calendarService.getWorkingDate(date,range.intValue(),tenant,factory);
            // The shifted Date is read again at the caller's offset, not at the JVM default zone.
            // This keeps the returned day consistent with todayStr's fallback.
            LocalDateTime todayNew = LocalDateTime.ofEpochSecond(newDate.getTime() / 1000, 0, offset);
            ZonedDateTime zonedDateTimeNew = ZonedDateTime.of(todayNew, offset);
            String stringDateNew = zonedDateTimeNew.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME);
            todayStr = stringDateNew.split("T")[0];
        }catch (Exception e){e.printStackTrace();}
        return todayStr;
    }

    /**
     * Applies an operation of a bulk request ({id, payload, service_uri}) as one find-and-update:
     * each "replace" of its payload, a JSON patch, sets the field at the path ("/summary/comment"
     * is summary.comment) of the document with that id in the collection that service_uri names.
     */
    public void saveComments(JsonNode comments){
        // Gathers every replaced field before writing anything. An unsupported operation therefore
        // throws before the database is touched, and the accepted ones go out as a single update.
        // An absent or empty payload leaves this empty.
        Document fields = new Document();
        // path never returns null, so a missing payload iterates zero times instead of throwing.
        for (JsonNode patch : comments.path("payload")) {
            // Only "replace" is accepted; any other op, or a missing one, rejects the whole
            // request with IllegalArgumentException.
            if (!"replace".equals(patch.path("op").asText())) {
                throw new IllegalArgumentException("Unsupported patch operation: " + patch);
            }
            // Turns the JSON Pointer into MongoDB dot notation. The leading slash is dropped, each
            // "/" becomes ".", and escapes are undone with ~1 before ~0, so "a~01" stays "a~1" and
            // does not become "a/". For example "/totals/a~1b" becomes the key "totals.a/b", and a
            // numeric step such as "/items/0" becomes "items.0", which MongoDB reads as an array
            // index.
            String field = Arrays.stream(patch.path("path").asText().replaceFirst("^/", "").split("/"))
                    .map(step -> step.replace("~1", "/").replace("~0", "~")).collect(Collectors.joining("."));
            // Serialising the patch value to JSON and parsing it back inside a wrapper gives its
            // BSON form: objects become Documents, arrays become lists, and numbers keep their
            // kind. A missing value serialises as null and sets the field to null. If the same
            // path appears twice, append overwrites the key, so the later value wins.
            fields.append(field, Document.parse("{\"value\":" + patch.get("value") + "}").get("value"));
        }
        // Updates at most one document matched by the id. If none matches, nothing is written,
        // since no upsert is requested. The document returned by findOneAndUpdate is discarded.
        getCollection(comments.path("service_uri").asText()).findOneAndUpdate(byId(comments.path("id").asText()), new Document("$set", fields));
    }

    // a document's id as the client gives it: an ObjectId's hex string or the id itself
    private Bson byId(String id) {
        // A 24-hex-digit string could be stored either as an ObjectId or as plain text, so both
        // forms are matched; any other id is compared only as a string. Because of this, a valid
        // hex id can match up to two documents.
        return ObjectId.isValid(id) ? Filters.in("_id", new ObjectId(id), id) : Filters.eq("_id", id);
    }
    public void saveTotalComments(JsonNode allComments){
        throw new Error("Unresolved compilation problem: \n" +
                "\tJsonNode cannot be resolved to a type\n");
    }

    public  List<Document> getAggregate(Document masterData,Document matchFilter){
        throw new Error("Unresolved compilation problem: \n" +
                "\tDocument cannot be resolved to a type\n");
    }


    /**
     * The documents, as stored, that the operations of a bulk request address (an operation or an
     * array of them, each {id, service_uri}).
     */
    public ArrayList<Document> getDBcomments(JsonNode funcArray){
        // Results from every operation are appended to this one list in request order. An empty
        // array gives an empty list.
        ArrayList<Document> comments = new ArrayList<>();
        // A single object is wrapped so that it takes the same loop as an array. JsonNode is
        // itself Iterable, which lets both branches share one type.
        for (JsonNode operation : funcArray.isArray() ? funcArray : Collections.singletonList(funcArray)) {
            // into appends every match, which may be zero, one or two documents per operation
            // because byId can match both id forms. Nothing marks which operation a document came
            // from.
            getCollection(operation.path("service_uri").asText()).find(byId(operation.path("id").asText())).into(comments);
        }
        return comments;
    }

    // The other version's members that OperationAppService's own dashboard, summary, filter and
    // comment methods call, which no route reaches, are not written: these refuse.
    public List<Document> getfunctioStartlist(String siteId, String businessSite, JsonNode plan) {
        throw new UnsupportedOperationException();
    }

    public List<Document> filterjobs(String docId, String businessSiteId, JsonNode filter) {
        throw new UnsupportedOperationException();
    }

    public Document generateTableSummery(String docId, String businessSite, JsonNode filter) {
        throw new UnsupportedOperationException();
    }

    public void saveComment(Document comment) {
        throw new UnsupportedOperationException();
    }

    public List<Document> getCommentsformap(Document filter) {
        throw new UnsupportedOperationException();
    }

    /**
     * Set once in the constructor and read by getDateString; it is package-private and not final.
     */
    CalendarService calendarService;


}
