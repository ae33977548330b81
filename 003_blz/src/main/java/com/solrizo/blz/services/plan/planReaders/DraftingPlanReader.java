/*
 * Holds the header labels and the file, reference date, tenant and factory context for reading a
 * drafting plan, plus helpers that shift a date by days and select parsed rows by a column value.
 * Everything except the date is fixed at construction, because read receives only a date through
 * the PlanReader contract.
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * DraftingPlanReader knows how to read draft plan
 */
public class DraftingPlanReader implements PlanReader {

    //Excel Column name
    private final String EX_PLAN_ADDED_DATE = "Plan added date";
    private final String EX_SAMPLE_TYPE = "Sample Type";
    private final String EX_LACE_CONSTRUCTION = "Lace construction";
    private final String EX_TYPE = "Type";
    private final String EX_SALES_OR_MERCH_NAME = "Sales/ Merch Name";
    private final String EX_CUSTOMER = "Customer";
    private final String EX_DESCRIPTION = "Description";
    private final String EX_MACHINE = "Machine";
    private final String EX_DRAFTER_NAME = "Drafter Name";
    private final String EX_SKETCH_NUM = "Sketch Number";
    private final String EX_ARTICLE_NUM = "Article Number";
    private final String EX_HANDED_OVER_DATE = "Handed over date";
    private final String EX_DRAFT_DELIVERY_DATE = "Planned Draft Delivery date";

    /** the plan's columns: the header, the section of the plan row it goes to ("" for the row itself) and its key there */
    private final String[][] columns = {{EX_PLAN_ADDED_DATE, "", PlanDefinitions.SYSTEM_PLAN_PLAN_ADDED_DATE}, {EX_SAMPLE_TYPE, "", PlanDefinitions.SYSTEM_PLAN_SAMPLE_TYPE},
            {EX_LACE_CONSTRUCTION, "", PlanDefinitions.SYSTEM_PLAN_LACE_CONSTRUCTION}, {EX_TYPE, "", PlanDefinitions.SYSTEM_PLAN_TYPE},
            {EX_SALES_OR_MERCH_NAME, "", PlanDefinitions.SYSTEM_PLAN_MERCH_NAME}, {EX_CUSTOMER, "", PlanDefinitions.SYSTEM_PLAN_CUSTOMER},
            {EX_DESCRIPTION, "", PlanDefinitions.SYSTEM_PLAN_ITEM_DESCRIPTION}, {EX_MACHINE, "", PlanDefinitions.SYSTEM_PLAN_MACHINE},
            {EX_DRAFTER_NAME, "", PlanDefinitions.SYSTEM_PLAN_DRAFTER_NAME}, {EX_SKETCH_NUM, "", PlanDefinitions.SYSTEM_PLAN_SKETCH_NUM},
            {EX_ARTICLE_NUM, "", PlanDefinitions.SYSTEM_PLAN_ARTICLE_NUM},
            {EX_HANDED_OVER_DATE, PlanDefinitions.SYSTEM_PLAN_PLAN_DATES, PlanDefinitions.SYSTEM_PLAN_DRAFT_HANDED_OVER_DATE},
            {EX_DRAFT_DELIVERY_DATE, PlanDefinitions.SYSTEM_PLAN_PLAN_DATES, PlanDefinitions.SYSTEM_PLAN_DRAFT_DEL_DATE}};

    Date today;
    File file;
    String tenantId;
    String factoryId;
    /**
     * Each reader owns its SimpleDateFormat instances, which are not thread-safe, so one reader
     * should not be used from several threads at once.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    SimpleDateFormat format = new SimpleDateFormat("E MMM dd HH:mm:ss Z yyyy");

    private JobCardDAO jobCardDAO;

    public DraftingPlanReader(File file, Date today, String tenantId, String factoryId, JobCardDAO jobCardDAO) {
        this.today = today;
        this.file = file;
        this.tenantId = tenantId;
        this.factoryId = factoryId;
        this.jobCardDAO = jobCardDAO;
    }

    /**
     * Returns today moved by days calendar days in the default time zone, keeping the time of day;
     * Calendar.add rolls over months and years, so adding 1 to a month's last day gives the next
     * month's first, and a negative days moves backwards.
     */
    public static Date getDate(Date today, int days) throws ParseException {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(today);
        calendar.add(Calendar.DATE, days);
        return calendar.getTime();
    }

    /**
     * Reads the drafting plan (the first sheet: a header row, then a row for each article) into
     * plan rows of the articles (jobCardNo, the article number) and sketches (operationNo), each with the design spec that its
     * article's job card holds. The Sketch Number, Article Number and Planned Draft Delivery date
     * columns must be there, else the file is refused with an error for each one missing.
     */
    @Override 
    public PlanReader.PlanReaderResult read(Date date) throws IOException, ParseException {
        ArrayList<Document> validRows = new ArrayList<>();
        ArrayList<Map<String, String>> rows = SCDAndPackageReadyListReader.readRows(file, EX_ARTICLE_NUM);
        ArrayList errors = SCDAndPackageReadyListReader.missingHeaders(rows, key -> getKeyMissingError(key, file.getName()),
                EX_SKETCH_NUM, EX_ARTICLE_NUM, EX_DRAFT_DELIVERY_DATE);
        for (Map<String, String> row : errors.isEmpty() ? rows : new ArrayList<Map<String, String>>()) {
            validRows.add(SCDAndPackageReadyListReader.withColumns(new Document("jobCardNo", row.get(EX_ARTICLE_NUM)).append("operationNo", row.get(EX_SKETCH_NUM))
                    .append("planType", "drafting_plan")
                    .append(PlanDefinitions.SYSTEM_PLAN_UPLOAD_DATE, dateFormat.format(date))
                    .append(PlanDefinitions.SYSTEM_PLAN_DESIGN_SPEC_ID, getDesignSpecId(tenantId, factoryId, row.get(EX_ARTICLE_NUM))), row, columns));
        }
        return new PlanReader.PlanReaderResult(errors.isEmpty(), validRows, new ArrayList<>(), errors, new ArrayList<>());
    }


    /**
     * Returns, in input order, the same row maps whose value under key, converted with toString,
     * equals value ignoring case, so value "abc" keeps a row holding "ABC". Every element must be
     * a HashMap with a non-null entry for key, or the cast or toString throws; an empty input
     * gives an empty list.
     */
    public ArrayList filterByKeyAndValue(ArrayList inputArrayList, String key, String value) {
        ArrayList outputArrayList = new ArrayList();
        Iterator listII = inputArrayList.iterator();
        while (listII.hasNext()) {
            HashMap rowHashMap = (HashMap) listII.next();
            if (rowHashMap.get(key).toString().equalsIgnoreCase(value)) {
                outputArrayList.add(rowHashMap);
            }
        }
        return outputArrayList;
    }

    /** the error of a column (key) missing from the file (value) */
    private Document getKeyMissingError(String key, String fileName) {
        return new Document("details", "Missing key: " + key + " in attached file: " + fileName);
    }

    /** the design spec id that the tenant's job card of the article holds, "" when there is none */
    private String getDesignSpecId(String tenantId, String factoryId, String articleNumber) {
        Document jobCard = jobCardDAO.getLatestJobcardByQuery(new Document("data.jobCardNo", articleNumber).append("tenantId", tenantId));
        return jobCard == null ? "" : String.valueOf(jobCard.getOrDefault(PlanDefinitions.SYSTEM_PLAN_DESIGN_SPEC_ID, ""));
    }
  
}
