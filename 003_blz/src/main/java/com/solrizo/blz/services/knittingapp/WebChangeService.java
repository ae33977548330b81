/*
 * Applies web-side changes to the programming plan and builds development-sample plan records.
 * webChange reads an action and a planRow from the request, reloads the CalendarService and
 * derives a start date from the job function's timeline. It then either stamps the row as a
 * programming entry or hands a dev-sample record to the plan-upload actor, and afterwards upserts
 * the row and records web changes for its Programmer. Requests with no action only build a
 * dev-sample record and send it to the actor. The dateFormat chosen in the constructor feeds the
 * date digits embedded in generated dev job IDs.
 */
package com.solrizo.blz.services.knittingapp;

import com.solrizo.blz.data.PlanDAO;
import com.solrizo.blz.services.nirmaana.BLZGlobals;
import com.solrizo.blz.services.nirmaana.CalendarService;
import com.solrizo.blz.services.nirmaana.JsonUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.bson.Document;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import com.fasterxml.jackson.databind.JsonNode;

import akka.actor.ActorRef;

@Singleton
public class WebChangeService {
    /**
     * Shared by every call on this singleton. Its day/month order depends on the environment check
     * in the constructor and decides which date digits createDevSamplePlanRecord picks up.
     */
    DateFormat dateFormat;
    private CalendarService calendarService;
    private PlanDAO planDAO;
    private ActorRef planUploadActor;
    @Inject
    public WebChangeService(CalendarService calendarService, PlanDAO planDAO, @Named("planUploadActor") ActorRef planUploadActor) {
        if(BLZGlobals.DEVTESTENVNAME.equals(BLZGlobals.DEPLOYED_ENVIRONMENT)) {
            dateFormat = new SimpleDateFormat("ddMMyyyy");
        }else{
            dateFormat = new SimpleDateFormat("MMddyyyy");
        }
        this.calendarService = calendarService;
        this.planDAO = planDAO;
        this.planUploadActor = planUploadActor;
    }
    public Document webChange(JsonNode js){
        Document status = new Document();
        if(js.has("action")){
            String action = js.get("action").textValue();
            Document planRow = JsonUtil.getObjectFromPlay(js.get("planRow"));
            // The calendar is reloaded before the timeline lookup so the start date is computed
            // from current calendar data.
            calendarService.reload();
            Document timeLine = calendarService.getTimeLine(planRow.getString("jobFunction"));
            DateTime startDate = calendarService.getStartDate(planRow, timeLine);

            if("AddToPlan".equals(action)) {
                planRow.put("CFerStartDate", startDate.toString(DateTimeFormat.forPattern("MM/dd/yyyy")));
                planRow.put("CFerStartTime", startDate.toString(DateTimeFormat.forPattern("HH:mm:ss")));
                planRow.put("DueDateTime", startDate.toString(DateTimeFormat.forPattern("MM/dd/yyyy")));
                // Whole days from now until the start, truncated toward zero by long division. A
                // start 36 hours ahead gives 1, and a start already past gives zero or a negative
                // number.
                long duration = (startDate.getMillis() - new DateTime().getMillis())
                        / (1000 * 60 * 60 * 24);
                planRow.put("duration",(int) duration);
                planRow.put("type", "PROG");
                planRow.put("workflow_status", "WebChange");
            }else if("AddToDevSamplePlan".equals(action)){
                Document devPlanRecord = createDevSamplePlanRecord(js);
                // The actor receives the record as the one new plan row of a list, which it
                // stores, with no sender, so no reply comes back to this method.
                planUploadActor.tell(new ArrayList<>(Arrays.asList(devPlanRecord)), null);
                ArrayList<Document> webChangeList = new ArrayList<>();
                webChangeList.add(calendarService.getWebChangeObject("dev","Programmer change",0));
                String epfNo = devPlanRecord.getString("Programmer");
                calendarService.updateWebChangesForCurrentPlanDate(epfNo,webChangeList);
                status.put("status", "dev added");
            }

            // This runs for every request that carries an action, including AddToDevSamplePlan and
            // unrecognised actions, so planRow is always upserted as a PROG record here.
            planDAO.upsertPlanRecord(planRow, "PROG");//call to add the plan record
            // Uses the Programmer field of the request's planRow. getWebChanges returns an empty
            // list when the request has no webChange.
            calendarService.updateWebChangesForCurrentPlanDate(planRow.getString("Programmer"), getWebChanges(js));
        }else {

            Document devPlanRecord = createDevSamplePlanRecord(js);

            planUploadActor.tell(new ArrayList<>(Arrays.asList(devPlanRecord)), null);
        }
        // status gets a value only on the AddToDevSamplePlan path; every other path returns an
        // empty document.
        return status;
    }

    /**
     * Always adds one prog Web change carrying manDays, with 0 when that field is absent. When
     * loadChange reads as the string true, it then adds a Load change entry followed by the
     * upcoming load changes for the webChange epf.
     */
    public ArrayList<Document> getWebChanges(JsonNode js){
        if(js.has("webChange")) {
            Document webChange = JsonUtil.getObjectFromPlay(js.get("webChange"));
            ArrayList<Document> webChangeList = new ArrayList<>();
            webChangeList.add(calendarService.getWebChangeObject("prog", "Web change", webChange.getInteger("manDays",0)));

            // loadChange must be present, because toString is called on it; a boolean true and the
            // string true both match.
            if("true".equals(webChange.get("loadChange").toString())) {
                webChange.put("drop",true);
                webChangeList.add(calendarService.getWebChangeObject("prog","Load change",0));
                webChangeList.addAll(calendarService.getUpComingLoadChanges(webChange.getString("epf")));
            }
            return webChangeList;
        }else {
            return new ArrayList<>();
        }
    }

    /**
     * Copies devSamplePlan, or planRow when that is missing, and turns it into a DEV record. The
     * record gets a generated job ID, a calendar-derived start and a due date two days after the
     * start.
     */
    Document createDevSamplePlanRecord(JsonNode js) {
        Document planRowToBeAddedToDevPlan;
        if(js.has("devSamplePlan")) {
            planRowToBeAddedToDevPlan = JsonUtil.getObjectFromPlay(js.get("devSamplePlan"));
        }else{
            planRowToBeAddedToDevPlan = JsonUtil.getObjectFromPlay(js.get("planRow"));
        }
        int size = 3;
        StringBuilder jobId;
        // The stored plan row is looked up by this record's machine value, and its jsId seeds the
        // numeric tail. The loop left-pads it with zeros to at least three characters, so 7
        // becomes 007.
        jobId = new StringBuilder(planDAO.findPlanRow(planRowToBeAddedToDevPlan.getString("machine")).getString("jsId"));
        while(size > jobId.length()){
            jobId.insert(0, "0");
        }
        DateTime currentDateTime = new DateTime();
        String todayString;
        synchronized (dateFormat) {
            todayString = dateFormat.format(currentDateTime.toDate());
        }
        // The ID is D, then the characters at index 1, 3 to 4 and 6 onward of today's eight-digit
        // date string, then the last three characters of the padded jsId. A jsId of 1234
        // contributes 234, and the result is always nine characters.
        jobId = new StringBuilder("D" + todayString.substring(1,2) + todayString.substring(3, 5) + todayString.substring(6) + jobId.substring(jobId.length() - 3)) ;
        planRowToBeAddedToDevPlan.put("jsId", String.valueOf(jobId));
        planRowToBeAddedToDevPlan.put("workflow_status","Dev Sample");
        planRowToBeAddedToDevPlan.put("jobStatus", "dev");
        // The start date from the timeline is combined with the record's own CFerStartTime, and
        // both fields are then rewritten from the combined value.
        DateTime startTime = calendarService.getStartDateTime(calendarService.getStartDate(planRowToBeAddedToDevPlan,calendarService.getTimeLine(planRowToBeAddedToDevPlan.getString("jobFunction"))),planRowToBeAddedToDevPlan.getString("CFerStartTime"));
        planRowToBeAddedToDevPlan.put("CFerStartDate", startTime.toString(DateTimeFormat.forPattern("MM/dd/yyyy")));
        planRowToBeAddedToDevPlan.put("CFerStartTime", startTime.toString(DateTimeFormat.forPattern("HH:mm:ss")));
        // Whole days from now to two days after the start, truncated by long division. DueDateTime
        // below uses the same start plus two days.
        long duration = (startTime.plusDays(2).getMillis() - new DateTime().getMillis()) / (1000 * 60 * 60 * 24) ;
        planRowToBeAddedToDevPlan.put("duration", (int)duration);
        planRowToBeAddedToDevPlan.put("DueDateTime", startTime.plusDays(2).toString(DateTimeFormat.forPattern("MM/dd/yyyy")));
        planRowToBeAddedToDevPlan.put("epf","001");
        planRowToBeAddedToDevPlan.put("machine",planRowToBeAddedToDevPlan.getString("machine"));
        planRowToBeAddedToDevPlan.put("type","DEV");
        return planRowToBeAddedToDevPlan;
    }
}
