/*
 * Holds the column header labels and the file, reference date, tenant and factory context for
 * reading a knitting plan, plus a static helper that shifts a date by days. Callers construct it
 * with that context and then call read with only a date.
 */
package com.solrizo.blz.services.plan.planReaders;

import com.solrizo.blz.data.JobCardDAO;

import org.bson.Document;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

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
        Date yesterday = calendar.getTime();

        return yesterday;
    }

    @Override
    public PlanReader.PlanReaderResult read(Date date) throws IOException, ParseException {
        throw new UnsupportedOperationException();
    }

    private Document getKeyMissingError(String key, String value) {
        throw new UnsupportedOperationException();
    }

    private String getJcId(String tenantId, String factoryId, String drNumber) {
        throw new UnsupportedOperationException();
    }

}
