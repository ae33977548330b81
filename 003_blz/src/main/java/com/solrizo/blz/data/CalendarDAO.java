package com.solrizo.blz.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.model.ReplaceOptions;
import com.mongodb.client.result.UpdateResult;
import org.bson.Document;
import play.Logger;

/**
 * Reads and writes per-year special working and non-working days in the single "Calendar"
 * collection.
 */
@Singleton
public class CalendarDAO extends ExternalAPIDAO {

    @Inject
    public CalendarDAO(Mongo mongo) {
        super(mongo);
    }
    
    /**
     * Only the first Calendar document is read; the month argument is not used. Returns null when
     * the collection is empty, the year key is absent, or a read fails.
     */
    public ArrayList getSpecialWorkingDays(String year, String month){
        MongoCollection<Document> col = db.getCollection("Calendar");
        MongoCursor<Document> cur = col.find().iterator();
        Document d;
        try {
            if(cur.hasNext()){
                d = (Document) cur.next().get("workingDays");
                return (ArrayList) d.get(year);
            }
        } catch (Exception e) {
            Logger.error("getSpecialWorkingDays : ", e);
        } finally {
            cur.close();
        }
        return null;
    }
    
    /**
     * Targets the first document whose workingDays.<year> array has an element with a month field,
     * and uses the positional $ to update that element's day list. When addDays is non-empty,
     * removeDays is ignored.
     */
    public UpdateResult setSpecialWorkingDays(ArrayList addDays, ArrayList removeDays, String year){
        MongoCollection<Document> col = db.getCollection("Calendar");
        try {
            if(!addDays.isEmpty()){
                 // Year "2024" gives the path "workingDays.2024.$.day"; $each pushes every entry
                 // of addDays as a separate element.
                 return col.updateOne(new Document("workingDays.".concat(year).concat(".month"), new Document("$exists", true)), 
                            new Document("$push", new Document("workingDays.".concat(year).concat(".$.day"), 
                                    new Document("$each", addDays))));
            }else if(!removeDays.isEmpty()){
                // The result of the removal is discarded, so a removal always returns null, just
                // like a failure does.
                col.updateOne(new Document("workingDays.".concat(year).concat(".month"), new Document("$exists", true)), 
                            new Document("$pull", new Document("workingDays.".concat(year).concat(".$.day"), new Document("$in", removeDays))));
            }
        } catch (Exception e) {
            Logger.error("setSpecialWorkingDays : ", e);
        }
        return null;
    }
    
    /**
     * Mirrors getSpecialWorkingDays but reads "notWorkingDays"; month is likewise unused.
     */
    public ArrayList getSpecialNotWorkingDays(String year, String month){
        MongoCollection<Document> col = db.getCollection("Calendar");
        MongoCursor<Document> cur = col.find().iterator();
        Document d;
        try {
            if(cur.hasNext()){
                d = (Document) cur.next().get("notWorkingDays");
                return (ArrayList) d.get(year);
            }
        } catch (Exception e) {
            Logger.error("getSpecialNotWorkingDays : ", e);
        } finally {
            cur.close();
        }
        return null;
    }

    /**
     * The calendar of a factory (the factory's Calendar document, else the first one): "days",
     * the weekly pattern Monday to Sunday (1 = working; Monday to Friday when unset), and
     * "SPDays" and "SNPDays", every special working and non-working date of all years.
     */
    public HashMap<String, ArrayList> findCalendarData(String companyCode, String factoryCode) {
        MongoCollection<Document> col = db.getCollection("Calendar");
        Document calendar = col.find(new Document("factory", factoryCode)).first();
        if (calendar == null)
            calendar = col.find().first();
        if (calendar == null)
            calendar = new Document();
        HashMap<String, ArrayList> data = new HashMap<>();
        data.put("days", new ArrayList<>(calendar.get("days", Arrays.asList(1, 1, 1, 1, 1, 0, 0))));
        data.put("SPDays", datesOf((Document) calendar.get("workingDays")));
        data.put("SNPDays", datesOf((Document) calendar.get("notWorkingDays")));
        return data;
    }

    /** the job types of the factory's job calendar (its Calendar document's "jobTypes"), none when unset */
    public List<Document> getJobTypes(String factoryCode) {
        Document calendar = db.getCollection("Calendar").find(new Document("factory", factoryCode)).first();
        return calendar == null ? new ArrayList<>() : calendar.getList("jobTypes", Document.class, new ArrayList<>());
    }

    /** keeps a plan's allocation on the plan calendar, replacing an earlier one of the plan */
    public void saveAllocation(Document allocation) {
        db.getCollection(BlzWorkFlowDB.CORE_DB_COLLECTION_CALENDAR).replaceOne(new Document("planId", allocation.get("planId")), allocation,
                new ReplaceOptions().upsert(true));
    }

    /** the allocations of the resource on the day, internal or external */
    public ArrayList<Document> getAllocations(String resourceId, Date day, boolean external) {
        return db.getCollection(BlzWorkFlowDB.CORE_DB_COLLECTION_CALENDAR)
                .find(new Document("resourceId", resourceId).append("day", day).append("external", external)).into(new ArrayList<>());
    }

    /** the capacity (pieces a day) of the resource with this key, null when unknown */
    public Number getCapacity(String resourceId) {
        Document resource = db.getCollection(BlzWorkFlowDB.CORE_DB_COLLECTION_RESOURCES).find(new Document("key", resourceId)).first();
        return resource == null ? null : resource.get("capacity", Number.class);
    }

    // the dates of every {month, day: [...]} entry of every year
    private ArrayList<Date> datesOf(Document years) {
        ArrayList<Date> dates = new ArrayList<>();
        if (years != null)
            for (Object months : years.values())
                for (Object month : (List) months)
                    for (Object day : (List) ((Document) month).get("day", new ArrayList<>()))
                        if (day instanceof Date)
                            dates.add((Date) day);
        return dates;
    }

    /** adds web changes to the programmer's (epf) web changes of a plan date (yyyy-MM-dd), collection web_changes */
    public void addWebChanges(String epf, String planDate, List<Document> webChanges) {
        db.getCollection("web_changes").updateOne(new Document("_id", epf + "_" + planDate),
                new Document("$set", new Document("epf", epf).append("planDate", planDate))
                        .append("$push", new Document("webChanges", new Document("$each", webChanges))),
                new com.mongodb.client.model.UpdateOptions().upsert(true));
    }

    /** the programmer's web changes of the plan dates after the given one, by date */
    public List<Document> getWebChangesAfter(String epf, String planDate) {
        return db.getCollection("web_changes").find(new Document("epf", epf).append("planDate", new Document("$gt", planDate)))
                .sort(new Document("planDate", 1)).into(new ArrayList<>());
    }

    /** keeps a schedule's event on a user's calendar (collection calendar_events), once a user and schedule */
    public void addCalendarEvent(Document event) {
        db.getCollection("calendar_events").replaceOne(new Document("email", event.get("email")).append("scheduleId", event.get("scheduleId")),
                event, new ReplaceOptions().upsert(true));
    }
}
