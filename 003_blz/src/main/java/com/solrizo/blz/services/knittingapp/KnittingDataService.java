/*
 * Records knitting-app step statuses for a job and operator and reads them back in a shortened
 * form. Saving goes through KnittingAppDAO first. Only when that save reports success is the job's
 * plan row loaded through PlanDAO; if its items sub-document is empty, an event stamped with the
 * current date and time is written through EventDAO. Reading returns the DAO's list, with the
 * first document extended by an items node that maps short keys to the eight step values.
 */
package com.solrizo.blz.services.knittingapp;

import com.solrizo.blz.data.PlanDAO;
import com.solrizo.blz.data.event.EventDAO;
import com.solrizo.blz.data.knittingapp.KnittingAppDAO;

import java.util.ArrayList;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.bson.Document;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import com.fasterxml.jackson.databind.ObjectMapper;

@Singleton
public class KnittingDataService {
    private KnittingAppDAO knittingAppDAO;
    private PlanDAO planDAO;
    private EventDAO eventDAO;

    @Inject
    public KnittingDataService(KnittingAppDAO knittingAppDAO, PlanDAO planDAO, EventDAO eventDAO) {
        this.knittingAppDAO = knittingAppDAO;
        this.planDAO = planDAO;
        this.eventDAO = eventDAO;
    }

    /**
     * The event step runs only after a successful save, and the DAO's boolean is returned
     * unchanged either way. An exception thrown inside the event step propagates to the caller
     * instead of turning the result false.
     */
    public boolean saveKnittingAppItemStatus(String jobFunction,String jobId, String epf, Document document) {
        boolean documentSaveStatus = knittingAppDAO.saveKnittingAppItemStatus(epf, jobId, jobFunction, document);
        if (documentSaveStatus) {
            saveKnittingSubTaskCompleteEvent(jobId, epf);
        }
        return documentSaveStatus;
    }
    public ArrayList<Document> getKnittingAppItemStatus(String jobFunction, String jobId, String epf,String flag) {

        ObjectMapper mapper = new ObjectMapper();
        // the operator's document of the job, kept under <epf>-<jobId>
        ArrayList<Document> returnStatus = knittingAppDAO.getKnittingAppItemStatus(epf, jobFunction);
        returnStatus.removeIf(status -> !(epf + "-" + jobId).equals(status.get("_id")));
        // A null or empty DAO result gives a fresh empty list, so callers never receive null.
        if(returnStatus == null || returnStatus.size() < 1) {
            return new ArrayList<>();
        }
        Document knittingStatus = returnStatus.get(0);
        Document shortKeyedItems = new Document();
        // Precondition: the first returned document must hold all eight step fields, because
        // toString is called on each value and a missing one throws NullPointerException.
        shortKeyedItems.put("ml",knittingStatus.get("Set Up Machines and Prepare Conditions").toString());
        shortKeyedItems.put("c",knittingStatus.get("Select Correct/Appropriate Cone").toString());
        shortKeyedItems.put("tf", knittingStatus.get("Thread to Feeder").toString());
        shortKeyedItems.put("ffmf",knittingStatus.get("Fix Feeder in the right Feeder Path").toString());
        shortKeyedItems.put("rm", knittingStatus.get("Rack Machine").toString());
        shortKeyedItems.put("tp",knittingStatus.get("Test Pattern").toString());
        shortKeyedItems.put("w",knittingStatus.get("Waste Knitting Cone").toString());
        shortKeyedItems.put("a",knittingStatus.get("Apply Sticker").toString());
        // The short-keyed document is converted to a Jackson tree before it is appended, so the
        // items entry holds a JsonNode and not a Document. The change lands on the same list
        // element that is returned.
        knittingStatus.append("items", mapper.valueToTree(shortKeyedItems));
        return returnStatus;
    }
    /**
     * Returns true exactly when the document has at least one key, because the keySet check
     * repeats the non-empty test. An empty document gives false, and one with two keys gives true.
     */
    boolean isKnittingDelay(Document programmingJobs){
        if(!programmingJobs.isEmpty()) {
            boolean isDelay = false;
            if(programmingJobs.keySet().size()>= 1){
                isDelay = true;
            }
            return isDelay;
        }else{
            return false;
        }
    }

    /**
     * The event is written only when isKnittingDelay returns false, that is when the plan row's
     * items sub-document has no keys. ContactNo is copied from the plan row's CoPerson string.
     */
    private void saveKnittingSubTaskCompleteEvent(String jobId, String epf) {
        Document planObject = planDAO.findPlanRow(jobId);
        if(!isKnittingDelay(planObject.get("items", Document.class))){
            Document event = new Document();
            event.put("EPFNo", epf);
            event.put("JsId", jobId);
            event.put("event", "Knitting Delayed");
            DateTime currentDate = DateTime.now();
            String date = currentDate.toString(DateTimeFormat.forPattern("MM/dd/yyyy"));
            // hh gives a 12-hour clock matching the AM/PM marker that a appends, so a time reads
            // like 02:05:09 PM.
            String time = currentDate.toString(DateTimeFormat.forPattern("hh:mm:ss a"));
            event.put("Date", date);
            event.put("Time", time);
            event.put("ContactNo", planObject.getString("CoPerson"));
            eventDAO.saveEvent(event);
        }
    }
}
