package com.solrizo.blz.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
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
        }
        return null;
    }

    /**
     * Reads the first Calendar document into the map that CalendarService caches: "days" is the
     * weekly pattern (Monday first, 1 for a working day), "SPDays" and "SNPDays" every day listed
     * for the company under workingDays and notWorkingDays, the key that CalendarService's
     * setWorkingDays hands to setSpecialWorkingDays. Returns null when there is no calendar.
     */
    public HashMap<String, ArrayList> findCalendarData(String companyCode, String factoryCode) {
        MongoCollection<Document> col = db.getCollection("Calendar");
        Document d = col.find().first();
        if (d == null) {
            return null;
        }
        HashMap<String, ArrayList> calendar = new HashMap<>();
        calendar.put("days", (ArrayList) d.get("days"));
        calendar.put("SPDays", listedDays((Document) d.get("workingDays"), companyCode));
        calendar.put("SNPDays", listedDays((Document) d.get("notWorkingDays"), companyCode));
        return calendar;
    }

    private ArrayList listedDays(Document daysByKey, String key) {
        ArrayList days = new ArrayList();
        if (daysByKey != null && daysByKey.get(key) != null) {
            for (Document month : (List<Document>) daysByKey.get(key)) {
                days.addAll((List) month.get("day"));
            }
        }
        return days;
    }

}
