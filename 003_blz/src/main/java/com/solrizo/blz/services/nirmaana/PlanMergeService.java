/*
 * Merges an uploaded plan, given as rows of key to value, into the plan rows already stored for a
 * date and resource, and reports every change. New rows are matched to stored rows by job card id
 * and sequence id. A match merges its fields into the stored row. A stored row with no match
 * inside the upload's date range is marked inactive and logged as a delete. New rows left over are
 * stamped and sent in batches to an upload actor. Merged rows' field changes go to plan history,
 * and rows whose planned completion lies before the plan date go to a bulk update, or are deleted
 * when their job card is DELETED; one spreadsheet entry point turns sheet rows into such an
 * upload, another writes trim sheets onto job cards.
 */
package com.solrizo.blz.services.nirmaana;

import com.solrizo.blz.data.JobCardDAO;
import com.solrizo.blz.data.PlanHistoryDAO;
import com.solrizo.blz.data.PlanMergeDAO;
import com.solrizo.blz.services.app.ResourceService;
import com.solrizo.blz.services.common.Utils;
import com.solrizo.blz.services.common.WorkflowService;
import com.solrizo.blz.services.timers.NirmaanaTimer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.bson.Document;

import com.fasterxml.jackson.databind.JsonNode;

import akka.actor.ActorRef;
import akka.actor.ActorSelection;
import akka.actor.ActorSystem;

@Singleton
public class PlanMergeService {
    private PlanMergeDAO planMergeDAO;
    private JobCardDAO jobCardDAO;
    /**
     * Change entries of the call in progress; callPlanMerge replaces it and mergeRow and
     * executeMergeRow append to it, so it only holds meaning inside one call.
     */
    private JSONArray changesArray;
    private NirmaanaTimer nirmaanaTimer;
    private JobCardService jobCardService;
    private PlanHistoryDAO planHistoryDAO;
    private ActorSystem actorSystem;
    private CalendarService calendarService;
    private WorkflowService workflowService;
    private ResourceService resourceService;
    /**
     * Receives batches of new plan rows from insertNewPlanRows; the sends do not wait for the rows
     * to be stored.
     */
    private ActorRef planUploadActor;

    @Inject
    public PlanMergeService(JobCardDAO jobCardDAO, PlanMergeDAO planMergeDAO, PlanHistoryDAO planHistoryDAO, NirmaanaTimer nirmaanaTimer, JobCardService jobCardService, ActorSystem actorSystem,
                            CalendarService calendarService, WorkflowService workflowService, ResourceService resourceService,@Named("planUploadActor") ActorRef planUploadActor){
        this.jobCardDAO = jobCardDAO;
        this.planMergeDAO = planMergeDAO;
        this.planHistoryDAO = planHistoryDAO;
        this.nirmaanaTimer = nirmaanaTimer;
        this.jobCardService = jobCardService;
        this.actorSystem = actorSystem;
        this.calendarService = calendarService;
        this.workflowService = workflowService;
        this.resourceService = resourceService;
        this.planUploadActor = planUploadActor;
    }

    /**
     * Runs the whole merge for one plan date, resource, shift and site; app and org come from the
     * request context, not from the arguments.
     */
    public synchronized JSONObject callPlanMerge(ArrayList preview, String planDate, String resourceId, String shift, String site,String uploadPlanDate,long currentTime){
        // changesArray is a field on a singleton, so calls are run one at a time to keep each
        // call's change list apart.
        this.changesArray = new JSONArray();
        String orgId = TokenManager.getOrgIdFromContext();
        String appId = TokenManager.getAppFromContext();
        // The stored rows of this plan date, app, org, resource, shift and site are the ones the
        // upload is matched against.
        ArrayList<Document> existingRows = planMergeDAO.getPlanRowsByPlanDate(Utils.getDate(planDate,0),appId,orgId,resourceId,shift,site);
        return planMerge(preview,existingRows,planDate,resourceId,shift,site,uploadPlanDate,currentTime);
    }
    /**
     * Loads the job card named by the plan row's jobCardId and keeps only its tags whose
     * planTagName is the start, end or remarks tag, copying their plan values onto the card's
     * start, end and remarks fields. Returns null when no card is found; the card is changed only
     * in memory here, and planMerge reads its state from it.
     */
    Document removeAdditionalTags(Document oldPlan){
        String jobCardId = oldPlan.getString("jobCardId");
        String appId = oldPlan.getString("appId");
        String orgId = oldPlan.getString("orgId");
        Document jobCard = jobCardDAO.getJobCardById(jobCardId);
        if(jobCard != null && jobCard.get(BLZConstants.JOB_CARD_TAGS) != null){
            List tags = (List) jobCard.get(BLZConstants.JOB_CARD_TAGS);
            List newTags = new ArrayList();
            int i = 0;
            while(i< tags.size()) {
                Document tag = (Document) tags.get(i);
                if (((String) tag.get("planTagName")).equals(BLZConstants.JOB_CARD_START_TAG)){
                    jobCard.put(BLZConstants.JOB_CARD_START,tag.get(BLZConstants.JOB_CARD_PLAN_START));
                    newTags.add(tag);
                } else if( ((String) tag.get("planTagName")).equals(BLZConstants.JOB_CARD_END_TAG)) {
                    jobCard.put(BLZConstants.JOB_CARD_END, tag.get(BLZConstants.JOB_CARD_PLAN_END));
                    newTags.add(tag);
                } else if( ((String) tag.get("planTagName")).equals(BLZConstants.JOB_CARD_REMARKS_TAG)) {
                    jobCard.put("remarks", tag.get(BLZConstants.JOB_CARD_PLAN_END));
                    newTags.add(tag);
                }
                i++;
            }
            jobCard.put(BLZConstants.JOB_CARD_TAGS,newTags);
        }
        return jobCard;
    }

    /**
     * Merges the descriptive plan of a job card on a line (lineNo) of the plant into the plan of
     * today: the plan's sheet (sheetName, else the first) has a header row and a row for each
     * allocation; a row without a JOB_CARD_ID is of the job card uploaded for.
     */
    public JSONObject proceedWithJobCard(File file, String lineNo, String jobCardNo, String plantCode, String fileName, String resourceCode,
            String userId, String tenantId, String sheetName, String sourceType) throws IOException {
        ArrayList<Document> preview = new ArrayList<>();
        for (Document row : readSheet(file, sheetName)) {
            if (row.getString(BLZConstants.JOB_CARD_ID) == null || row.getString(BLZConstants.JOB_CARD_ID).isEmpty()) {
                row.put(BLZConstants.JOB_CARD_ID, jobCardNo);
            }
            preview.add(row);
        }
        // Today's date in UTC, passed through Utils.getDate and formatted in the plan date format;
        // it is both the plan date and the upload plan date, so isInDateRange judges stored rows
        // against today.
        String planDate = new SimpleDateFormat(BLZConstants.BLZ_UTC_DATE_FORMAT).format(Utils.getDate(java.time.LocalDate.now(java.time.ZoneOffset.UTC).toString(), 0));
        // lineNo serves as the resource id and plantCode as the site; shift is null.
        return callPlanMerge(preview, planDate, lineNo, null, plantCode, planDate, System.currentTimeMillis());
    }

    /**
     * Takes the trim cards of a workbook (a "Cover Page" and a sheet for each job card, named by its
     * number, with a header row and a row for each trim) onto the latest cards of those numbers, as
     * their trims' process items (item_1, item_2, ... each title to value), with the resource code
     * of the file they came from.
     */
    public void proceedWithMigration(File file, String fileName, String resourceCode, String userId, String tenantId, String plantCode,
            JsonNode importOptions) throws IOException {
        // The file type comes from CheckJobCardType; any other type stops the import before the
        // workbook is opened here.
        if (!"Trim Card".equals(new CheckJobCardType().getJCType(file).get("fileType"))) {
            throw new IllegalArgumentException(fileName + " holds no trim cards");
        }
        try (InputStream in = new FileInputStream(file); Workbook workbook = WorkbookFactory.create(in)) {
            for (Sheet sheet : workbook) {
                // The card is looked up by the sheet's name as its job card number before the
                // Cover Page check, so the cover sheet and sheets with no card are both skipped.
                Document jobCard = jobCardDAO.getLatestJobcardByQuery(new Document("data.jobCardNo", sheet.getSheetName()));
                if (sheet.getSheetName().equals("Cover Page") || jobCard == null) {
                    continue;
                }
                Document items = new Document();
                for (Document trim : readSheet(workbook, sheet.getSheetName())) {
                    // Keys count up from the map's size, so the first trim row becomes item_1, the
                    // second item_2, and so on; rows with no filled cell were already dropped by
                    // readSheet.
                    items.append("item_" + (items.size() + 1), trim);
                }
                // The card is addressed by the hex string of its ObjectId, and the update's keys
                // are dot paths into trims.
                jobCardDAO.updateExistingJC(jobCard.getObjectId("_id").toHexString(),
                        new Document("trims.process_item", items).append("trims.resourceCode", resourceCode).toJson());
            }
        } catch (InvalidFormatException e) {
            // POI's format error is wrapped so callers only have IOException to handle.
            throw new IOException(e);
        }
    }

    /** the rows of the sheet (sheetName, else the first) as title to the text shown, the titles from its first row */
    private static ArrayList<Document> readSheet(File file, String sheetName) throws IOException {
        // The rows are fully built before the try block ends, so closing the workbook and stream
        // here leaves the returned list intact.
        try (InputStream in = new FileInputStream(file); Workbook workbook = WorkbookFactory.create(in)) {
            return readSheet(workbook, sheetName);
        } catch (InvalidFormatException e) {
            throw new IOException(e);
        }
    }

    /**
     * Falls back to the first sheet when sheetName is null or names no sheet. Each later row
     * becomes header title to trimmed cell text as DataFormatter shows it: blank cells are left
     * out, columns past the header's last cell are ignored, a repeated title keeps the later
     * column's value, and empty or missing rows are dropped. For example header JOB_CARD_ID, Qty
     * and a row with a blank id and 5 give {Qty: "5"}. No header row gives an empty list.
     */
    private static ArrayList<Document> readSheet(Workbook workbook, String sheetName) {
        Sheet sheet = sheetName == null || workbook.getSheet(sheetName) == null ? workbook.getSheetAt(0) : workbook.getSheet(sheetName);
        DataFormatter formatter = new DataFormatter();
        ArrayList<Document> rows = new ArrayList<>();
        Row header = sheet.getRow(sheet.getFirstRowNum());
        for (int r = sheet.getFirstRowNum() + 1; header != null && r <= sheet.getLastRowNum(); r++) {
            Document row = new Document();
            for (int c = 0; sheet.getRow(r) != null && c < header.getLastCellNum(); c++) {
                String value = formatter.formatCellValue(sheet.getRow(r).getCell(c)).trim();
                if (!value.isEmpty()) {
                    row.append(formatter.formatCellValue(header.getCell(c)).trim(), value);
                }
            }
            if (!row.isEmpty()) {
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * True when the row starts strictly before the upload date and ends after the date
     * Utils.getDate gives for offset -1, or starts exactly on the upload date; a row starting
     * after the upload date is never in range. A parse failure prints its trace and counts as out
     * of range.
     */
    private boolean isInDateRange(String date1, String fromDate,String toDate,String uploadPlanDate){
        Date uploadStartDate = Utils.getDate(uploadPlanDate,-1);
        DateFormat sdf = new SimpleDateFormat(BLZConstants.BLZ_UTC_DATE_FORMAT);
        try {
            Date uploadDate = sdf.parse(uploadPlanDate);
            Date rowFromDate = sdf.parse(fromDate);
            Date rowToDate = sdf.parse(toDate);
            if((rowFromDate.before(uploadDate) && rowToDate.after(uploadStartDate))|| rowFromDate.equals(uploadDate)){
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Walks the stored rows once; each matched new row is removed from newRows, so what is left at
     * the end is only rows to insert.
     */
    private JSONObject planMerge(ArrayList<Document> newRows, ArrayList<Document> existingRows, String planDate, String resourceId, String shift, String site,String uploadPlanDate,long currentTime){
        Document currentRow;
        JSONObject jsonObject= new JSONObject();
        ArrayList<Document> filteredPlanRowsForDeletion = new ArrayList();
        int currentRowIndex;
        Date maxDateOfPlanRow = null;
        for(Document existingRow:existingRows){
            String jobCardId = existingRow.getString("jobCardId");
            String sequenceId = existingRow.getString("sequenceId");
            // A stored row matches a new row whose JOB_CARD_ID equals its jobCardId and whose
            // sequenceId equals its own.
            currentRowIndex = Utils.findIndex(newRows, row -> jobCardId.equals(((Document)row).getString(BLZConstants.JOB_CARD_ID)) && sequenceId.equals(((Document)row).getString(BLZConstants.SEQUENCE_ID)));
            if(currentRowIndex > -1){
                //merge row and execute changes
                currentRow = newRows.remove(currentRowIndex);
                // Set before the merge, so a remarks value in the new row still wins when
                // executeMergeRow moves it onto the stored row.
                if(currentRow != null) existingRow.put(BLZConstants.ATTR_SYSTEM_REMARKS_TAG,"Active");
                Document mergedRow = executeMergeRow(currentRow, existingRow,planDate,resourceId);
                        // For a matched row this reads from existingRow, which mergeRow updated
                        // in place; the filtered copy returned by executeMergeRow carries no
                        // "PlannedCompletedDate" key.
                        maxDateOfPlanRow = Utils.getDate(existingRow.getString("PlannedCompletedDate"), 0);

                // Only rows whose planned completion lies before the plan date go further; for
                // those the job card's state decides between deleting its rows now and a bulk
                // update later.
                if(maxDateOfPlanRow != null &&  maxDateOfPlanRow.before(Utils.getDate(planDate,0))){
                    Document jobCard = removeAdditionalTags(mergedRow);
                    String jobcardState = jobCard != null ? jobCard.getString(BLZConstants.JOB_CARD_STATE) : null;
                    if (jobcardState != null && jobcardState.equals("DELETED")) {
                        // The delete uses app, org and id taken from the job card, not from the
                        // plan row.
                        planMergeDAO.deleteExistingRowsById(jobCard.getString(BLZConstants.APP_ID),jobCard.getString(BLZConstants.ORG_ID),jobCard.getString(BLZConstants.ID));
                    } else {
                        filteredPlanRowsForDeletion.add(mergedRow);
                    }
                }
            }else{
                //check date and delete existing record
                if(uploadPlanDate == null || (existingRow !=null &&isInDateRange("deletePlan",existingRow.getString(BLZConstants.PLANNED_START),existingRow.getString(BLZConstants.PLANNED_COMPLETION_DATE),uploadPlanDate))) {
                    //make remarks as inactive and call merge service to delete record
                    //If there is a remark, prefix it with an inactive marker, otherwise set it to inactive
                    if(existingRow.getString(BLZConstants.ATTR_SYSTEM_REMARKS_TAG) != null){
                        // The existing remark is kept after the marker and the current time in
                        // milliseconds, with nothing between the time and the remark.
                        existingRow.put(BLZConstants.ATTR_SYSTEM_REMARKS_TAG,"Inactive - "+System.currentTimeMillis()+existingRow.getString(BLZConstants.ATTR_SYSTEM_REMARKS_TAG));
                    }else{
                        existingRow.put(BLZConstants.ATTR_SYSTEM_REMARKS_TAG,"Inactive"+System.currentTimeMillis());
                    }
                    // With no new row, executeMergeRow logs a delete change and hands back the
                    // stored row itself, which does carry PlannedCompletedDate.
                    Document mergedRow = executeMergeRow(null, existingRow,planDate,resourceId);
                            maxDateOfPlanRow = Utils.getDate(mergedRow.getString("PlannedCompletedDate"), 0);

                    if(maxDateOfPlanRow != null &&  maxDateOfPlanRow.before(Utils.getDate(planDate,0))){
                        Document jobCard = removeAdditionalTags(mergedRow);
                        String jobcardState = jobCard != null ? jobCard.getString(BLZConstants.JOB_CARD_STATE) : null;
                        if (jobcardState != null && jobcardState.equals("DELETED")) {
                            planMergeDAO.deleteExistingRowsById(jobCard.getString(BLZConstants.APP_ID),jobCard.getString(BLZConstants.ORG_ID),jobCard.getString(BLZConstants.ID));
                        } else {
                            filteredPlanRowsForDeletion.add(mergedRow);
                        }
                    }
                }
            }
        }
        String appId = TokenManager.getAppFromContext();
        String orgId = TokenManager.getOrgIdFromContext();
        // The bulk update runs once, after all stored rows are walked, and only if any were
        // collected.
        if(filteredPlanRowsForDeletion.size() > 0) planMergeDAO.bulkUpdatePlanPull(filteredPlanRowsForDeletion,appId,orgId);
        // Stamps and sends the leftover rows; the count reported next is how many were sent, not
        // how many were stored.
        insertNewPlanRows(newRows,planDate,resourceId,shift,site);
        jsonObject.put("inserted",newRows.size());
        jsonObject.put("truncated",planMergeDAO.truncateChangeHistory());
        JSONArray capacityFlags = calendarService.findCapacityViolations(resourceId,planDate);
        jsonObject.put("capacityFlags",capacityFlags);
        jsonObject.put("hasCapacityViolation",capacityFlags.size()>0);
        jsonObject.put("resourceId",resourceId);
        jsonObject.put("planDate",planDate);
        // Every change logged during this call, in order, including delete entries for dropped
        // rows.
        jsonObject.put("changes",changesArray);
        return jsonObject;
    }
    /**
     * With a new row, snapshots new and stored fields into plan (stored values win on shared keys,
     * and the new row is kept whole under newRow), merges into the stored row in place, writes
     * this row's changes to history and returns a copy of the key plan fields. With no new row, it
     * only logs a delete change and returns the stored row.
     */
    Document executeMergeRow(Document newRow, Document oldRow, String planDate, String resourceId){
        Document plan = oldRow;
        if(newRow != null ){
            plan = new Document();
            if(newRow.containsKey(BLZConstants.ATTR_SYSTEM_REMARKS_TAG)){
                // Moving the remark out of newRow means mergeRow never sees that key.
                oldRow.put(BLZConstants.ATTR_SYSTEM_REMARKS_TAG,newRow.remove(BLZConstants.ATTR_SYSTEM_REMARKS_TAG));
            }
            plan.put("newRow",newRow);
            plan.putAll(newRow);
            plan.putAll(oldRow);
            // Marks where this row's entries start in the shared array, so only they go to plan
            // history.
            int changesStart = changesArray.size();
            mergeRow(newRow, oldRow,planDate,resourceId);
            JSONArray rowChanges = new JSONArray();
            rowChanges.addAll(changesArray.subList(changesStart, changesArray.size()));
            writePlanHistory(plan,rowChanges,oldRow);
            Document filteredOldRow = new Document();
            // ADD when the stored row has a PLANNED_START string, EDIT when it has none.
            filteredOldRow.put("operation",oldRow.getString("PLANNED_START") != null?"ADD":"EDIT");
            filteredOldRow.put("PLANNED_START",oldRow.getString("PLANNED_START"));
            filteredOldRow.put("PLANNED_COMPLETION_DATE",oldRow.getString("PLANNED_COMPLETION_DATE"));
            filteredOldRow.put("PLANNED_END_TIME",oldRow.getString("PLANNED_END_TIME"));
            filteredOldRow.put("sequenceId",oldRow.getString("sequenceId"));
            filteredOldRow.put("jobCardId",oldRow.getString("jobCardId"));
            filteredOldRow.put("resourceId",oldRow.getString("resourceId"));
            filteredOldRow.put("appId",oldRow.getString("appId"));
            filteredOldRow.put("orgId",oldRow.getString("orgId"));
            filteredOldRow.put("PLANNED_START_TIME",oldRow.getString("PLANNED_START_TIME"));
            filteredOldRow.put(BLZConstants.ATTR_SYSTEM_REMARKS_TAG,oldRow.getString(BLZConstants.ATTR_SYSTEM_REMARKS_TAG));
            return filteredOldRow;
        }else{
            // No plan history is written for a dropped row; only the change array records it.
            changesArray.add(createChangeObject("delete",oldRow,null));
        }
        return plan;
    }
    /**
     * Sends newRows in batches of up to 1000: 2500 rows give ceil(2.5) = 3 batches, of indexes
     * 0..999, 1000..1999 and 2000..2499; an empty list sends nothing.
     */
    private void insertNewPlanRows(ArrayList<Document> newRows,String planDate, String resourceId, String shift, String site){
        int batchSize = 1000;
        int totalSize = newRows.size();
        int batches = (int) Math.ceil((double) totalSize / batchSize);

        for (int i = 0; i < batches; i++) {
            int startIndex = i * batchSize;
            int endIndex = Math.min((i + 1) * batchSize, totalSize);
            // Copied out of the subList view so each message is its own list; the documents inside
            // are still the same objects as in newRows.
            ArrayList<Document> newBatch = new ArrayList<Document>(newRows.subList(startIndex, endIndex));
            // Each row is tied to the resource and shift and shown on the plan date, with its
            // timestamp fields from that date and an empty planner.
            newBatch.stream().forEach(allocation -> {
                allocation.put("resourceId",resourceId);
                allocation.put("shift",shift);
                allocation.put("plannerId","");
                allocation.put("viewDate",planDate);
                allocation.put("plannedViewDate",planDate);
                allocation.put("viewDateTimestamp",Utils.getTimeStampFromDate(planDate));
                allocation.put("plannedViewDateTimestamp",Utils.getTimeStampFromDate(planDate));
            });
            // The actor gets the batch with no sender, and this method does not wait for any
            // reply.
            planUploadActor.tell(newBatch, ActorRef.noSender());
           }
    }
    JSONObject createChangeObject(String operation, Object oldRow, Object newRow){
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("operation",operation);
        jsonObject.put("oldRow",oldRow);
        jsonObject.put("newRow",newRow);
        return jsonObject;
    }
    /**
     * The new row's value for the key is always the one taken.
     */
    Object updateRowItem(String key, Document newDoc, Document oldDoc){
        return newDoc.get(key);
    }
    /**
     * Folds each key of newRow into oldRow in place, logging a change entry per write, then sets
     * completion, reschedule, department, routing and job card id fields. One key can log up to
     * three entries: as a differing remarks-named key, as a modified key and as a completion key.
     */
    Document mergeRow(Document newRow,Document oldRow, String planDate, String resourceId) {
        newRow.forEach((k, v) -> {
            Object tempValue = null;
            // Keys containing the remarks tag are only logged here, when the stored value is null
            // or differs, and not written to oldRow.
            if(k.contains(BLZConstants.ATTR_SYSTEM_REMARKS_TAG)){
                tempValue = updateRowItem(k,newRow,oldRow);
                if(oldRow.get(k)!= null && oldRow.get(k).equals(tempValue)){

                }else{
                    changesArray.add(createChangeObject(k,oldRow.get(k),tempValue));
                }
            }
            // Whether a key counts as changed is decided by UtilsRemarkTagSripper.isModified; a
            // delete-only property keeps its stored value, though a change entry is still logged.
            if (UtilsRemarkTagSripper.isModified(newRow, oldRow, k)) {
                if (Arrays.asList(BLZConstants.DELETE_ONLY_PROPERTIES)
                        .contains(k)) {
                    tempValue = oldRow.get(k);
                } else {
                    tempValue = updateRowItem(k,newRow,oldRow);
                }
                Object previousValue = oldRow.get(k);
                oldRow.put(k, tempValue);
                changesArray.add(createChangeObject(k,previousValue,tempValue));
            }
            // These completion and duration keys are copied whenever the new value is not null,
            // even if equal, and each copy is logged.
            if (Arrays.asList("PlannedCompleted", "planDuration","PlannedCompletedDate","PLANNED_END_TIME","eta").contains(k) && v != null) {
                Object previousValue = oldRow.get(k);
                oldRow.put(k, v);
                changesArray.add(createChangeObject(k,previousValue,v));
            }

        });
        // PlannedCompletedDate follows the new row's PlannedCompleted; if the new row lacks it,
        // the stored field becomes null.
        Object plannedCompleted = newRow.get("PlannedCompleted");
        Date plannedCompletionDate = null;
        if (plannedCompleted instanceof String) {
            oldRow.put("PlannedCompletedDate",((String) plannedCompleted));
            plannedCompletionDate = Utils.getDate((String) plannedCompleted, 0);
        } else {
            oldRow.put("PlannedCompletedDate", plannedCompleted);
            plannedCompletionDate = plannedCompleted != null ? Utils.getDate(plannedCompleted.toString(), 0) : null;
        }
        // Reschedule flags are cleared only when the new completion date is on or after the plan
        // date; a null or earlier date leaves them as stored.
        if(plannedCompletionDate == null || plannedCompletionDate.before(Utils.getDate(planDate,0))){
            //Reschedulebit is reset when we upload inactive rows
        }else{
            oldRow.put("ruid","");
            oldRow.put("rescheduleBit",false);
            oldRow.put("isRescheduled",false);
            oldRow.put("changed",false);
        }
        oldRow.put("departmentId",resourceId);
        // Taken from the new row's routingStatus, so a row without it sets the routing status to
        // null.
        oldRow.put(BLZConstants.ROUTINGSTATUS,newRow.get("routingStatus"));
        if (oldRow.containsKey("jobCardId")) {
            // Copies jobCardId under the JOB_CARD_ID key so both names hold the same id.
            oldRow.put(BLZConstants.JOB_CARD_ID,oldRow.getString("jobCardId"));
        }
        return oldRow;
    }
    /**
     * When any OnCreated workflow rule applies to the row, a PlanChange event is sent with a copy
     * of it, so the planeStartWas key added by sendPlanChangeEvent stays off the stored row;
     * history is pushed only when changes is not empty.
     */
    void writePlanHistory(Object planHistoryDetails,JSONArray changes,Document newPlanRow){
        Date changedAt = new Date();
        List<WorkflowRuleItem> workflowRules = new ArrayList<WorkflowRuleItem>();
        boolean hasOnCreatedWorkflow = workflowService.hasWorkflowRules(workflowRules,"EVENT","OnCreated","PLAN_ROW",newPlanRow,null);
        if(hasOnCreatedWorkflow) {
            Document documentClone = new Document(newPlanRow);
            sendPlanChangeEvent("PlanChange", documentClone, (String) documentClone.get("PLANNED_START"), documentClone.get("plannedViewDate"), documentClone.getString("resourceId"), TokenManager.getUserNameFromContext());
        }
        if(!changes.isEmpty()){
            planHistoryDAO.pushNewChange(planHistoryDetails,changes,changedAt);
        }
    }
    /**
     * Adds diff days in the default time zone and returns a new date, leaving the one passed in as
     * is; diff -1 gives one day earlier.
     */
    public Date getDate(Date date,int diff){
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, diff);
        date = cal.getTime();
        return date;
    }
    /**
     * Posts the event to the actor at /user/EventNotifier with no sender. planeStartWas is put on
     * plan after plan goes into details, and still shows in the payload since both hold the same
     * document.
     */
    void sendPlanChangeEvent(String eventName, Document plan, String planeStartWas, Object viewDate, String resourceId,String userName) {
        JSONObject details = new JSONObject();
        details.put(BLZConstants.ID, plan.getString(BLZConstants.ID));
        details.put("event",eventName);
        details.put("payload", plan);
        details.put("changes","");
        plan.put("planeStartWas",planeStartWas);

        details.put("appId", TokenManager.getAppFromContext());
        details.put("orgId", TokenManager.getOrgIdFromContext());
        details.put("createDate", TokenManager.getUserNameFromContext());
        details.put("resourceId", resourceId);
        details.put("plannedViewDate", viewDate);
        ActorSelection actorSelection = actorSystem.actorSelection("/user/EventNotifier");
        actorSelection.tell(details, ActorRef.noSender());
    }
}
