/*
 * Holds the header labels and the file, reference date, tenant and factory context for reading a
 * drafting plan, plus helpers that shift a date by days and select parsed rows by a column value.
 * Everything except the date is fixed at construction, because read receives only a date through
 * the PlanReader contract.
 */
package com.solrizo.blz.services.plan.planReaders;

import com.solrizo.blz.data.JobCardDAO;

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
        Date yesterday = calendar.getTime();

        return yesterday;
    }

    @Override 
    public PlanReader.PlanReaderResult read(Date date) throws IOException, ParseException {
        throw new UnsupportedOperationException();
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

    private Document getKeyMissingError(String key, String value) {
        throw new UnsupportedOperationException();
    }

    private String getDesignSpecId(String tenantId, String factoryId, String articleNumber) {
        throw new UnsupportedOperationException();
    }
  
}
