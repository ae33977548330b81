/*
 * Turns an uploaded technical plan spreadsheet into plan-row documents. read gets the rows from
 * SCDAndPackageReadyListReader as maps keyed by header text and checks that the ID and Batch No
 * headers exist. Only then does it build one document per row, tagged technical_plan and stamped
 * with the upload day, and withColumns copies the headers listed in columns into the row or its
 * plan-dates section. A missing header makes the whole upload an unsuccessful result: it carries
 * one error document per missing header and no rows. getDate and filterByKeyAndValue are
 * standalone helpers that read no instance state.
 */
package com.solrizo.blz.services.plan.planReaders;

import com.solrizo.blz.data.JobCardDAO;
import com.solrizo.blz.data.PlanDefinitions;
import com.solrizo.blz.services.nirmaana.CalendarService;
import org.bson.Document;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class TechnicalPlanReader implements PlanReader {

    /**
     * Each header text is used as an exact Map key into the row maps, so spelling, case and
     * spacing must match the spreadsheet, including the doubled spaces in a few of them such as
     * the GR delay and Appraisal Decision headers. read uses only ID and Batch No directly; the
     * others are used here only through the columns table.
     */
    private final String EX_PLAN_ID = "ID";
    private final String EX_BATCH_NO = "Batch No";
    private final String EX_PILOT_SAMPLE = "Pilot / Sample";
    private final String EX_CATEGORY = "Category";
    private final String EX_SAMPLE_CATEGORY = "Sample Category (Requested)";
    private final String EX_CUSTOMER_REF_NO = "Customer Refe. No";
    private final String EX_CUSTOMER = "Customer";
    private final String EX_DESIGN_NO = "Design No";
    private final String EX_MC_NO_SUPPLIER = "M/C No / Supplier";
    private final String EX_TAG_NO = "Tag No";
    private final String EX_WEB_WEIGHT = "Web Weight";
    private final String  EX_TOTAL_METERS_PER_WEB = "Total Meters Per Web";
    private final  String EX_COLOUR = "Colour";
    private final  String EX_COLOUR_MATCH_WITH_STANDARD = "Colour Match With Standard";
    private final  String EX_SOFTNER_RECIPE = "Softener Recipe";
    private final  String EX_SCOUR_OR_NON_SCOUR ="Scour/Non scour";
    private final String EX_PRESET_CAPACITY="Capacity for Preset";
    private final String EX_DYE_MACHINE_NO="Dye Machine No";
    private final String EX_SAMPLE_QTY="Sample Quantity (m)";
    private final String EX_AESTHETIC_APPROVAL="Aesthetic Approval";
    private final String EX_SAMPLE_DELIVERY_DATE="Expected Sample Delivery Date";
    private final String EX_PRIORITY="Priority";
    private final String EX_SAMPLE_DELIVERY_WEEK = "Sample Delivery Week";
    private final String  EX_REQUESTED_DATE = "Requested Date";
    private final String EX_REQUESTER = "Requester";
    private final String EX_SAMPLE_PILOT_FOLLOWER = "Sample/Pilot Follower";
    private final String EX_PLANNED_GREIGE_OUT_DATE = "Planned Greige Out";
    private final String EX_ACTUAL_GREIGE_OUT_DATE = "Actual Greige Out";
    private final String EX_GR_DELAYED_DAYS = "GR Delayed  days";
    private final String EX_BATCH_ISSUED = "Batch Issued";
    private final String EX_SPECIAL_COMMENTS ="Special Comments";
    private final String EX_PLANNED_PRESET_DATE = "Plan Pre set Date";
    private final String EX_ACTUAL_PRESET_DATE = "Actual Preset Date";
    private final String EX_PRESETTING_CYCLE = "Presetting Cycle";
    private final String EX_PLANNED_DYE_OUT_DATE="Plan Dye Date";
    private final String EX_ACTUAL_DYE_OUT_DATE="Actual Dye  Date";
    private final String EX_DYE_MACHINE_PRIORITY="Dye Machine Priority";
    private final String EX_PLANNED_FINISHING_DATE = "Plan Finishing Date";
    private final String EX_ACTUAL_FINISHING_DATE = "Actual Finishing Date";
    private final String EX_FINISH_SHIFT_CYCLE = "Finish Shift cycle";
    private final String EX_WEB_TECHNICAL_RECEIVED_DATE ="Web Technical Received Date";
    private final String EX_PLANNED_DBI_DATE="Plan DBI Date";
    private final String EX_ACTUAL_DBI_DATE="Actual DBI Date";
    private final String EX_PLANNED_SCALLOPING_OUT_DATE ="Plan Scalloping Out Date";
    private final String EX_ACTUAL_SCALLOPING_OUT_DATE="Actual Out Date After Scalloping";
    private final String EX_WEB_SCALLOPED_SHIFT = "Web Scalloped Shift";
    private final String EX_ACTUAL_SAMPLE_DELIVERED_DATE="Actual Sample Delivered Date";
    private final String EX_DELIVERED_SAMPLE_CATEGORY="Sample Category  (Delivered)";
    private final String EX_PLANNED_PILOT_APPRAISAL_DATE ="Plan Pilot Appraisal Date";
    private final String EX_ACTUAL_PILOT_APPRAISAL_DATE="Actual Pilot Appraisal Date";
    private final String EX_APPRAISAL_DECISION="Appraisal  Decision";
    private final String EX_APPRASIAL_OTD_PLAN ="Appraisal OTD (Plan Appraisal Date)";
    private final String EX_APPRASIAL_OTD = "Appraisal OTD";
    private final String EX_REASON_FOR_PILOT = "Reason for pilot";
    private final String EX_OTD = "OTD (Expected - Actual Delivery)";
    private final String EX_OTD_PASS = "OTD Pass";
    private final String EX_TECHNICAL_RESPONSIBLE_EXECUTIVE = "Technical Responsible Executive";

    /** the plan's columns: the header, the section of the plan row it goes to ("" for the row itself) and its key there */
    private final String[][] columns = {{EX_PLAN_ID, "", PlanDefinitions.SYSTEM_PLAN_PLAN_ID}, {EX_BATCH_NO, "", PlanDefinitions.SYSTEM_PLAN_BATCH_NO},
            {EX_PILOT_SAMPLE, "", PlanDefinitions.SYSTEM_PLAN_PILOT_SAMPLE}, {EX_CATEGORY, "", PlanDefinitions.SYSTEM_PLAN_CATEGORY},
            {EX_SAMPLE_CATEGORY, "", PlanDefinitions.SYSTEM_PLAN_SAMPLE_CATEGORY},
            {EX_CUSTOMER_REF_NO, "", PlanDefinitions.SYSTEM_PLAN_CUSTOMER_REF_NO}, {EX_CUSTOMER, "", PlanDefinitions.SYSTEM_PLAN_CUSTOMER},
            {EX_DESIGN_NO, "", PlanDefinitions.SYSTEM_PLAN_DESIGN_NO}, {EX_MC_NO_SUPPLIER, "", PlanDefinitions.SYSTEM_PLAN_MC_NO_SUPPLIER},
            {EX_TAG_NO, "", PlanDefinitions.SYSTEM_PLAN_TAG_NO}, {EX_WEB_WEIGHT, "", PlanDefinitions.SYSTEM_PLAN_WEB_WEIGHT},
            {EX_COLOUR, "", PlanDefinitions.SYSTEM_PLAN_COLOR}, {EX_COLOUR_MATCH_WITH_STANDARD, "", PlanDefinitions.SYSTEM_PLAN_COLOUR_MATCH},
            {EX_SCOUR_OR_NON_SCOUR, "", PlanDefinitions.SYSTEM_PLAN_SCOUR}, {EX_DYE_MACHINE_NO, "", PlanDefinitions.SYSTEM_PLAN_DYE_MACHINE_NO},
            {EX_SAMPLE_QTY, "", PlanDefinitions.SYSTEM_PLAN_QTY}, {EX_PRIORITY, "", PlanDefinitions.SYSTEM_PLAN_PRIORITY},
            {EX_REQUESTER, "", PlanDefinitions.SYSTEM_PLAN_REQUESTER}, {EX_PRESETTING_CYCLE, "", PlanDefinitions.SYSTEM_PLAN_PRESETTING_CYCLE},
            {EX_FINISH_SHIFT_CYCLE, "", PlanDefinitions.SYSTEM_PLAN_FINISH_SHIFT_CYCLE},
            {EX_SPECIAL_COMMENTS, "", PlanDefinitions.SYSTEM_PLAN_COMMENTS},
            {EX_TECHNICAL_RESPONSIBLE_EXECUTIVE, "", PlanDefinitions.SYSTEM_PLAN_TECHNICAL_RESPONSIBLE_EXECUTIVE},
            {EX_REQUESTED_DATE, PlanDefinitions.SYSTEM_PLAN_PLAN_DATES, PlanDefinitions.SYSTEM_PLAN_REQUESTED_DATE},
            {EX_SAMPLE_DELIVERY_DATE, PlanDefinitions.SYSTEM_PLAN_PLAN_DATES, PlanDefinitions.SYSTEM_PLAN_SAMPLE_DEL_DATE},
            {EX_PLANNED_GREIGE_OUT_DATE, PlanDefinitions.SYSTEM_PLAN_PLAN_DATES, PlanDefinitions.SYSTEM_PLAN_GRIEGE_OUT_DATE},
            {EX_BATCH_ISSUED, PlanDefinitions.SYSTEM_PLAN_PLAN_DATES, PlanDefinitions.SYSTEM_PLAN_BATCH_ISSUE_DATE},
            {EX_PLANNED_PRESET_DATE, PlanDefinitions.SYSTEM_PLAN_PLAN_DATES, PlanDefinitions.SYSTEM_PLAN_PRESET_DATE},
            {EX_PLANNED_DYE_OUT_DATE, PlanDefinitions.SYSTEM_PLAN_PLAN_DATES, PlanDefinitions.SYSTEM_PLAN_DYE_OUT_DATE},
            {EX_PLANNED_FINISHING_DATE, PlanDefinitions.SYSTEM_PLAN_PLAN_DATES, PlanDefinitions.SYSTEM_PLAN_FINISHING_DATE},
            {EX_PLANNED_DBI_DATE, PlanDefinitions.SYSTEM_PLAN_PLAN_DATES, PlanDefinitions.SYSTEM_PLAN_DBI_DATE},
            {EX_PLANNED_SCALLOPING_OUT_DATE, PlanDefinitions.SYSTEM_PLAN_PLAN_DATES, PlanDefinitions.SYSTEM_PLAN_SCALLOPING_OUT_DATE},
            {EX_PLANNED_PILOT_APPRAISAL_DATE, PlanDefinitions.SYSTEM_PLAN_PLAN_DATES, PlanDefinitions.SYSTEM_PLAN_APPRAISAL_DATE}};


    Date today;

    File file;
    String tenantId;
    String factoryId;

    /**
     * Formats the upload date stored on every row as zero-padded year-month-day text, so a
     * day-of-month of 5 is written as 05.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    SimpleDateFormat format = new SimpleDateFormat("E MMM dd HH:mm:ss Z yyyy");

    private CalendarService calendarService;
    private JobCardDAO jobCardDAO;

    /**
     * Only stores its arguments; the file is not opened here, so a bad file is noticed at the
     * earliest when read runs.
     */
    public TechnicalPlanReader(File file, Date today, String tenantId, String factoryId, JobCardDAO jobCardDAO, CalendarService calendarService){
        this.today = today;
        this.file = file;
        this.tenantId = tenantId;
        this.factoryId = factoryId;
        this.jobCardDAO = jobCardDAO;
        this.calendarService = calendarService;

    }

    /**
     * Moves a date by whole days with a Calendar in the default time zone, keeping the clock time.
     * Negative days go back, and month or year ends roll over, so adding 3 to the 30th of a 31-day
     * month gives the 2nd of the next month.
     */
    public static Date getDate(Date today, int  days) throws ParseException {
        Calendar c = Calendar.getInstance();
        c.setTime(today);

        c.add(Calendar.DATE, days);

        return c.getTime();
    }
    /**
     * Reads the technical plan (the first sheet: a header row, then a row for each batch) into plan
     * rows of the plan ids (jobCardNo, the ID column) and batches (operationNo). The ID and Batch No columns must be there,
     * else the file is refused with an error for each one missing.
     */
    @Override
    public PlanReaderResult read(Date day) throws IOException, ParseException {
        ArrayList<Document> validRows = new ArrayList<>();
        // Each row comes back as a map from header text to the cell value as a string, which is
        // what lets the EX_ constants serve as keys below.
        ArrayList<Map<String, String>> rows = SCDAndPackageReadyListReader.readRows(file, EX_PLAN_ID);
        // Both required headers are checked. Each one that is absent yields its own error document
        // naming the header and file.getName(), which is the file name without its directory.
        ArrayList errors = SCDAndPackageReadyListReader.missingHeaders(rows, key -> getKeyMissingError(key, file.getName()), EX_PLAN_ID, EX_BATCH_NO);
        // With any error the loop runs over an empty list, so no row is converted and a partly
        // valid upload never yields rows.
        for (Map<String, String> row : errors.isEmpty() ? rows : new ArrayList<Map<String, String>>()) {
            // ID becomes jobCardNo and Batch No becomes operationNo, and planType and the upload
            // date are set before withColumns applies the columns table to the same row map. A row
            // lacking either header gets what row.get returns, which is null for an absent key.
            validRows.add(SCDAndPackageReadyListReader.withColumns(new Document("jobCardNo", row.get(EX_PLAN_ID)).append("operationNo", row.get(EX_BATCH_NO))
                    .append("planType", "technical_plan")
                    .append(PlanDefinitions.SYSTEM_PLAN_UPLOAD_DATE, dateFormat.format(day)), row, columns));
        }
        // The success flag mirrors the error list and is true exactly when both headers were
        // found. The third and fifth lists are always empty for this reader.
        return new PlanReaderResult(errors.isEmpty(), validRows, new ArrayList<>(), errors, new ArrayList<>());
    }


    /**
     * Returns, in input order, the elements whose filterField value matches filterValue, comparing
     * the value's toString while ignoring case. Every element must be a HashMap containing
     * filterField, otherwise the cast or toString throws. An empty input gives an empty list, and
     * a null filterValue matches nothing.
     */
    public ArrayList filterByKeyAndValue(ArrayList inputArrayList, String filterField, String filterValue) {
        ArrayList outputArrayList = new ArrayList();

        for (Object o : inputArrayList) {
            HashMap rowHashmap = (HashMap) o;

            if (rowHashmap.get(filterField).toString().equalsIgnoreCase(filterValue)) {
                outputArrayList.add(rowHashmap);

            }
        }

        return outputArrayList;
    }

    /**
     * Builds the error entry for one missing header: for example, key Batch No and file plan.xlsx
     * give details "Missing key: Batch No in attached file: plan.xlsx".
     */
    private Document getKeyMissingError(String key, String fileName) {
        Document doc = new Document();
        doc.put("details", "Missing key: " + key + " in attached file: " + fileName);

        return  doc;
    }

    private String getFtdId(String tenantId, String solrizoFactoryId, String id) {

        return "";
    }

}
