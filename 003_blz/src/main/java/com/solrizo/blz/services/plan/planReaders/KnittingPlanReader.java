/*
 * Holds the column header labels and the file, reference date, tenant and factory context for
 * reading a knitting plan, plus a static helper that shifts a date by days. Callers construct it
 * with that context and then call read with only a date.
 */
package com.solrizo.blz.services.plan.planReaders;

import com.solrizo.blz.data.JobCardDAO;
import com.solrizo.blz.data.PlanDefinitions;

import org.bson.Document;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/**
 * KnittingPlanReader can read knitting plan
 */
public class KnittingPlanReader implements PlanReader {

    //Excel column names
    private final String EX_PLAN_ADDED_DATE = "Plan added date";
    /**
     * Each label is a literal heading string, so editing its text, including spacing and
     * punctuation as in "QTY(m)", changes which heading it names.
     */
    private final String EX_WEEK = "Week";
    private final String EX_CUSTOMER = "Customer";
    private final  String EX_ARTICLE_NUM = "Article Number";
    private final String EX_SAMPLE_TYPE = "Sample Type";
    private final String EX_LACE_CONSTRUCTION = "Lace construction";
    private final String EX_DR_NUM = "DR No";
    private final String EX_MACHINE = "Machine";
    private final String EX_NEEDLE_SETTING = "Needle Setting";
    private final String EX_DRAFTER_NAME = "Drafter Name";
    private final String EX_KNITTING_START_DATE = "Planned Knitting Start Date";
    private final String EX_GREIGE_OUT_DATE = "Planned Griege Out Date";
    private final String EX_KNITTING_END_DATE = "Planned Knitting End Date";
    private final String EX_DELIVERY_DATE = "Delivery date";
    private final String EX_CATEGORY = "Category";
    private final String EX_COLOR = "Color";
    private final String EX_QTY = "QTY(m)";
    private final String EX_PLANNED_WEBS = "Planned Webs";
    private final String EX_DESCRIPTION = "Description";
    private final String EX_COMMENTS = "Comments";

    /** the plan's columns: the header, the section of the plan row it goes to ("" for the row itself) and its key there */
    private final String[][] columns = {{EX_PLAN_ADDED_DATE, "", PlanDefinitions.SYSTEM_PLAN_PLAN_ADDED_DATE}, {EX_WEEK, "", PlanDefinitions.SYSTEM_PLAN_WEEK},
            {EX_CUSTOMER, "", PlanDefinitions.SYSTEM_PLAN_CUSTOMER}, {EX_ARTICLE_NUM, "", PlanDefinitions.SYSTEM_PLAN_ARTICLE_NUM},
            {EX_SAMPLE_TYPE, "", PlanDefinitions.SYSTEM_PLAN_SAMPLE_TYPE}, {EX_LACE_CONSTRUCTION, "", PlanDefinitions.SYSTEM_PLAN_LACE_CONSTRUCTION},
            {EX_DR_NUM, "", PlanDefinitions.SYSTEM_PLAN_DR_NUM}, {EX_MACHINE, "", PlanDefinitions.SYSTEM_PLAN_MACHINE},
            {EX_NEEDLE_SETTING, "", PlanDefinitions.SYSTEM_PLAN_NEEDLE_SETTINGS}, {EX_DRAFTER_NAME, "", PlanDefinitions.SYSTEM_PLAN_DRAFTER_NAME},
            {EX_CATEGORY, "", PlanDefinitions.SYSTEM_PLAN_CATEGORY}, {EX_COLOR, "", PlanDefinitions.SYSTEM_PLAN_COLOR},
            {EX_QTY, "", PlanDefinitions.SYSTEM_PLAN_QTY}, {EX_PLANNED_WEBS, "", PlanDefinitions.SYSTEM_PLAN_PLANNED_WEBS},
            {EX_DESCRIPTION, "", PlanDefinitions.SYSTEM_PLAN_ITEM_DESCRIPTION}, {EX_COMMENTS, "", PlanDefinitions.SYSTEM_PLAN_COMMENTS},
            {EX_KNITTING_START_DATE, PlanDefinitions.SYSTEM_PLAN_PLAN_DATES, PlanDefinitions.SYSTEM_PLAN_KNITTING_START_DATE},
            {EX_GREIGE_OUT_DATE, PlanDefinitions.SYSTEM_PLAN_PLAN_DATES, PlanDefinitions.SYSTEM_PLAN_GRIEGE_OUT_DATE},
            {EX_KNITTING_END_DATE, PlanDefinitions.SYSTEM_PLAN_PLAN_DATES, PlanDefinitions.SYSTEM_PLAN_KNITTING_END_DATE},
            {EX_DELIVERY_DATE, PlanDefinitions.SYSTEM_PLAN_COMMITED_DATES, PlanDefinitions.SYSTEM_PLAN_DELIVERY_DATE}};

    Date today;
    File file;
    String tenantId;
    String factoryId;
    /**
     * Per-instance formatters, because SimpleDateFormat is not thread-safe; keep each reader on
     * one thread at a time.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    SimpleDateFormat format = new SimpleDateFormat("E MMM dd HH:mm:ss Z yyyy");

    private JobCardDAO jobCardDAO;


    /**
     * Stores the arguments as given without checking them, so a null only surfaces when that value
     * is later used.
     */
    public KnittingPlanReader(File file, Date today, String tenantId, String factoryId, JobCardDAO jobCardDAO) {
        this.today = today;
        this.file = file;
        this.tenantId = tenantId;
        this.factoryId = factoryId;
        this.jobCardDAO = jobCardDAO;
    }

    /**
     * Same logic as DraftingPlanReader.getDate: today moved by days calendar days in the default
     * time zone, time of day kept, so -1 gives the previous day and month ends roll over; keep the
     * two copies in step.
     */
    public static Date getDate(Date today, int days) throws ParseException {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(today);
        calendar.add(Calendar.DATE, days);
        return calendar.getTime();
    }

    /**
     * Reads the knitting plan (the first sheet: a header row, then a row for each web of a DR) into
     * plan rows of the articles (operationNo) of the DRs. The DR No, Article Number and Planned
     * Knitting Start Date columns must be there, else the file is refused with an error for each
     * one missing. A row whose DR is the draw number of no CDC of the tenant's factory is dropped
     * with a warning; the others are of that CDC (jobCardNo, the CDC number, whose job card the
     * plan upload gives them).
     */
    @Override
    public PlanReader.PlanReaderResult read(Date date) throws IOException, ParseException {
        ArrayList<Document> validRows = new ArrayList<>();
        ArrayList<Document> dropRows = new ArrayList<>();
        ArrayList warnings = new ArrayList<>();
        ArrayList<Map<String, String>> rows = SCDAndPackageReadyListReader.readRows(file, EX_DR_NUM);
        ArrayList errors = SCDAndPackageReadyListReader.missingHeaders(rows, key -> getKeyMissingError(key, file.getName()),
                EX_DR_NUM, EX_ARTICLE_NUM, EX_KNITTING_START_DATE);
        for (Map<String, String> row : errors.isEmpty() ? rows : new ArrayList<Map<String, String>>()) {
            Document plan = SCDAndPackageReadyListReader.withColumns(new Document("jobCardNo", row.get(EX_DR_NUM)).append("operationNo", row.get(EX_ARTICLE_NUM))
                    .append("planType", "knitting_plan").append(PlanDefinitions.SYSTEM_PLAN_UPLOAD_DATE, dateFormat.format(date)), row, columns);
            String jcId = getJcId(tenantId, factoryId, row.get(EX_DR_NUM));
            if (jcId.isEmpty()) {
                warnings.add(new Document("details", "No CDC of DR " + row.get(EX_DR_NUM)));
                dropRows.add(plan);
            } else {
                validRows.add(plan.append("jobCardNo", jobCardDAO.getJobCardById(jcId).get("data", Document.class).getString("jobCardNo")));
            }
        }
        return new PlanReader.PlanReaderResult(errors.isEmpty(), validRows, dropRows, errors, warnings);
    }

    /** the error of a column (key) missing from the file (value) */
    private Document getKeyMissingError(String key, String fileName) {
        return new Document("details", "Missing key: " + key + " in attached file: " + fileName);
    }

    /** the id of the job card of the CDC of the tenant's factory whose draw number is the DR's, "" when there is none */
    private String getJcId(String tenantId, String factoryId, String drNumber) {
        Document jobCard = jobCardDAO.getLatestJobcardByQuery(new Document("data.drawNum", drNumber).append("tenantId", tenantId).append("factoryId", factoryId));
        return jobCard == null ? "" : jobCard.getObjectId("_id").toHexString();
    }

}
