/*
 * Works out factory-local dates and working days for a company and factory pair. Each pair is
 * keyed as "company_factory" in two in-memory caches, one for time-zone configuration documents
 * from ConfDAO and one for calendar maps from CalendarDAO, and both caches are filled lazily on
 * first use. Dates are turned into local dates in the factory's zone and checked against the
 * weekly pattern and the special-day lists. getWorkingDate repeats that check while it steps
 * through the days.
 */
package com.solrizo.blz.services.nirmaana;

import com.google.inject.Singleton;
import com.solrizo.blz.data.CalendarDAO;
import com.solrizo.blz.data.ConfDAO;
import com.solrizo.blz.data.PlanDefinitions;
import com.solrizo.blz.services.common.Utils;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.bson.Document;
import org.joda.time.DateTime;
import org.joda.time.LocalTime;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import play.Logger;

@Singleton
public class CalendarService {

    /**
     * Reads calendar data and stores updates to special days; the service never caches through
     * this field directly.
     */
    private CalendarDAO calendarDAO;
    private ConfDAO confDAO;
    /**
     * Holds calendar maps keyed "company_factory"; values come from findCalendarData and carry
     * "days", "SPDays" and "SNPDays" lists.
     */
    private HashMap<String, HashMap> calendarConfMap;
    /**
     * Holds time-zone configuration documents keyed "company_factory"; only non-null results are
     * stored, so a missing configuration is fetched again on every call.
     */
    private HashMap<String, Document> timeZoneConfMap;
    /**
     * Used whenever a factory has no readable time-zone setting.
     */
    private static String DEFAULT_ZONE="GMT+05:30";
    public static String UTC_ZONE="GMT+0";
    /**
     * Midnight of the day that times of day are stored on (a time-only value is that day's
     * midnight plus the time).
     */
    public static final Date MIDT = new Date(0);

    @Inject
    public CalendarService(CalendarDAO calendarDAO, ConfDAO confDAO) {
        this.calendarDAO = calendarDAO;
        this.confDAO = confDAO;
        this.calendarConfMap = new HashMap<>();
        this.timeZoneConfMap=new HashMap<String, Document>();
    }
    /**
     * The start is shifted so the loop's first step lands on date+days when days is positive: with
     * days=3 the start is D+2 and D+3 is tested first. With days=0 the loop steps backward, so the
     * first candidate is D-1. Each candidate is tested at its start of day in the factory zone,
     * and that same instant is returned, so it matches the way isWorkingDay compares special
     * dates.
     */
    public Date getWorkingDate(Date date, int days, String companyCode, String factoryCode) {
        // ToDo handle error and validations

        LocalDate localDate = this.getLocalDateInFactoryTZ(companyCode,factoryCode,date).toLocalDate().plusDays(days>0?days-1:days);
        boolean isWorkingDay = false;
        do {
            localDate = localDate.plusDays(days > 0 ? 1 : -1);
            isWorkingDay = this.isWorkingDay(Date.from(localDate.atStartOfDay(ZoneId.of(this.loadTimeZoneId(companyCode, factoryCode).getId())).toInstant()), companyCode, factoryCode);
        } while (!isWorkingDay);
        return Date.from(localDate.atStartOfDay(ZoneId.of(this.loadTimeZoneId(companyCode, factoryCode).getId())).toInstant());
    }

    /**
     * Uses the JVM default zone rather than any factory zone, and it skips no holidays.
     */
    public Date getDate(Date date, int days) {
        // ToDo handle error and validations

        LocalDate localDate = date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate().plusDays(days);
        return Date.from(localDate.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /**
     * ZoneId.SHORT_IDS lets abbreviations such as "IST" resolve as well as offsets like
     * "GMT+05:30". If the "timeZone" field is not a string, getString throws, the error is logged
     * and DEFAULT_ZONE is kept.
     */
    private ZoneId loadTimeZoneId(String companyCode, String factoryCode){
        Document timeZoneConf=this.loadTimeZoneConf(companyCode,factoryCode);
        if(timeZoneConf!=null){
            String zoneId=DEFAULT_ZONE;
            try {
                zoneId = timeZoneConf.getString("timeZone");
            }
            catch (Exception exception){
                Logger.error(exception.getMessage());
            }finally {
                return ZoneId.of(zoneId,ZoneId.SHORT_IDS);
            }
        }
        return ZoneId.of(DEFAULT_ZONE,ZoneId.SHORT_IDS);
    }

    public Date getCurrentDate(String companyCode, String factoryCode) {
        return Date.from(Instant.now());
    }
    
    public long getCurrentDateEpoch(String companyCode, String factoryCode) {
        return Date.from(Instant.now()).getTime();
    }

    /**
     * Only a non-null configuration is cached, so a later refreshCalender or a newly added
     * configuration is picked up without a restart.
     */
    private synchronized Document loadTimeZoneConf(String companyCode, String factoryCode){
        String hashKey=companyCode+"_"+factoryCode;
        Document timeZoneConf=this.timeZoneConfMap.get(hashKey);
        if(timeZoneConf==null) {
            timeZoneConf = this.confDAO.getTimeZoneConfiguration(companyCode, factoryCode);
            if (timeZoneConf != null) {
                this.timeZoneConfMap.put(hashKey, timeZoneConf);
            }
        }
        return timeZoneConf;
    }

    /**
     * A date listed in "SPDays" is always a working day. Otherwise the weekday flag must equal 1
     * and the date must not be listed in "SNPDays". The "days" list is indexed Monday=0 through
     * Sunday=6 because DayOfWeek values run from 1 to 7. The special-day lookup uses Date.equals,
     * so stored dates must be the exact same instant, to the millisecond.
     */
    public boolean isWorkingDay(Date date, String companyCode, String factoryCode) {
        // ToDo handle error and validations

        LocalDate localDate=this.getLocalDateInFactoryTZ(companyCode,factoryCode,date).toLocalDate();
        HashMap<String, ArrayList> calendar = this.loadCalendar(companyCode, factoryCode);
        return (calendar.get("SPDays").contains(date)) ||
                (((Number) calendar.get("days").get((int) localDate.getDayOfWeek().getValue() - 1)).intValue() == 1 && !(calendar.get("SNPDays").contains(date)));
    }


    /**
     * The same test for a day of the factory's calendar, taken at its start in the factory zone.
     */
    public boolean isWorkingDay(LocalDate date, String companyCode, String factoryCode) {
        return isWorkingDay(Date.from(date.atStartOfDay(loadTimeZoneId(companyCode, factoryCode)).toInstant()), companyCode, factoryCode);
    }

    /**
     * method caches the calender conf of Company
     */
    synchronized HashMap<String, ArrayList> loadCalendar(String companyCode, String factoryCode) {
        // The result is stored even when the DAO returns null, so that key keeps going back to the
        // DAO.
        HashMap<String, ArrayList> calendar = (HashMap<String, ArrayList>) this.calendarConfMap.get(companyCode + "_" + factoryCode);

        if (calendar == null) {
            calendar = this.calendarDAO.findCalendarData(companyCode, factoryCode);
            this.calendarConfMap.put(companyCode + "_" + factoryCode, calendar);
        }
        return calendar;

    }

    /**
     * method return special working array
     */

    public synchronized ArrayList getSpecialWorkingDayArray(String companyCode, String factoryCode) {
        // Falls back to the DAO on a cache miss, but unlike loadCalendar it does not store the
        // loaded map.
        HashMap<String, ArrayList> calendar = (HashMap<String, ArrayList>) this.calendarConfMap.get(companyCode + "_" + factoryCode);
        if (calendar == null) {
            calendar = this.calendarDAO.findCalendarData(companyCode, factoryCode);
        }
        return calendar.get("SPDays");
    }

    /**
     * method return special non working array
     */

    public synchronized ArrayList getSpecialNotWorkingDayArray(String companyCode, String factoryCode) {
        HashMap<String, ArrayList> calendar = (HashMap<String, ArrayList>) this.calendarConfMap.get(companyCode + "_" + factoryCode);
        if (calendar == null) {
            calendar = this.calendarDAO.findCalendarData(companyCode, factoryCode);
        }
        return calendar.get("SNPDays");
    }

    /**
     * method takes special working & non working  dates & update new values
     */

    public synchronized void setWorkingDays(ArrayList addArray, ArrayList removeArray, String companyCode) {
        this.calendarDAO.setSpecialWorkingDays(addArray, removeArray, companyCode);
        this.calendarConfMap.clear();
        // ToDo Logging
    }

    /**
     * Replaces only the cached time-zone configuration. Calendar maps stay cached until the
     * service is recreated.
     */
    public synchronized void refreshCalender(String companyCode, String factoryCode){
        String hashKey=companyCode+"_"+factoryCode;
        Document timeZoneConf = this.confDAO.getTimeZoneConfiguration(companyCode, factoryCode);
        if (timeZoneConf != null) {
            this.timeZoneConfMap.put(hashKey, timeZoneConf);
        }
    }
    public LocalDate getCurrentDateInFactoryTZ(String companyCode, String factoryCode){
        return LocalDate.now(this.loadTimeZoneId(companyCode,factoryCode));
    }
    /**
     * If the zone lookup throws, it falls back to DEFAULT_ZONE, which ZoneId.of parses as a
     * GMT-prefixed offset.
     */
    public LocalDateTime getLocalDateInFactoryTZ(String companyCode, String factoryCode, Date date){
        try {
            return LocalDateTime.ofInstant(date.toInstant(), this.loadTimeZoneId(companyCode, factoryCode));
        }catch (Exception exception){
            Logger.error(exception.getMessage());
        }
        return LocalDateTime.ofInstant(date.toInstant(), ZoneId.of(DEFAULT_ZONE));
    }

    /**
     * Reads the value as wall-clock time in the JVM zone and returns the same instant as seen in
     * DEFAULT_ZONE; with a UTC system zone, 10:00 becomes 15:30.
     */
    public static LocalDateTime toNirmaanaDateTime(LocalDateTime date){
        return LocalDateTime.ofInstant(date.atZone(ZoneId.systemDefault()).toInstant(), ZoneId.of(DEFAULT_ZONE));
    }

    /**
     * Whole hours from the start of an allocation to a time within it, both ISO timestamps
     * ("2024-01-05T08:00:00.000Z", or without zone as UTC); null when either is missing or not a
     * timestamp.
     */
    public Long getAllocationEndHours(String allocationStart, String time) {
        try {
            return Duration.between(toInstant(allocationStart), toInstant(time)).toHours();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** the hour of the day (0-23) now, in DEFAULT_ZONE */
    public int getCurrentHour() {
        return LocalDateTime.now(ZoneId.of(DEFAULT_ZONE)).getHour();
    }

    /** the job types of the factory's job calendar */
    public List<Document> getJobTypesFromJobCal(String companyCode, String factoryCode) {
        return calendarDAO.getJobTypes(factoryCode);
    }

    /**
     * Puts a plan on the plan calendar: its quantity on its resource (resourceId, else resourceKey,
     * else its factory) for its plan date, with the job functions that stay on roll and the ones
     * left out; a plan is allocated once, so adding it again moves its allocation.
     */
    public void addPlan(Document plan, String tenant, Set<Object> excluded, Set<String> onRoll) {
        calendarDAO.saveAllocation(allocationOf(plan, tenant, false).append("onRoll", new ArrayList<>(onRoll))
                .append("excluded", new ArrayList<>(excluded)));
    }

    /** puts a plan of an external (outsourced) task on the calendar, outside the resource's capacity */
    public void addExtPlan(Document plan, String tenant) {
        calendarDAO.saveAllocation(allocationOf(plan, tenant, true));
    }

    /**
     * The resource's capacity broken on the plan date: one flag with what its internal plans
     * allocate and its capacity when they allocate more; none when they fit or its capacity is
     * unknown.
     */
    public JSONArray findCapacityViolations(String resourceId, String planDate) {
        JSONArray violations = new JSONArray();
        Number capacity = calendarDAO.getCapacity(resourceId);
        double allocated = 0;
        for (Document allocation : calendarDAO.getAllocations(resourceId, Utils.getDate(planDate, 0), false)) {
            allocated += allocation.get("quantity", Number.class).doubleValue();
        }
        if (capacity != null && allocated > capacity.doubleValue()) {
            JSONObject violation = new JSONObject();
            violation.put("resourceId", resourceId);
            violation.put("planDate", planDate);
            violation.put("allocated", allocated);
            violation.put("capacity", capacity);
            violations.add(violation);
        }
        return violations;
    }

    /**
     * a plan's allocation: its id, tenant, resource, day (its plan date, else its SCD) and quantity
     * (orderQty, qty or quantity)
     */
    private static Document allocationOf(Document plan, String tenant, boolean external) {
        Object planDate = plan.get("planDate") != null ? plan.get("planDate")
                : plan.get(PlanDefinitions.SYSTEM_PLAN_PLAN_DATES, new Document()).get(PlanDefinitions.SYSTEM_PLAN_SCD);
        Number quantity = null;
        for (String field : new String[] {"orderQty", "qty", "quantity"}) {
            if (quantity == null && plan.get(field) instanceof Number) {
                quantity = (Number) plan.get(field);
            }
        }
        String resource = plan.getString("resourceId") != null ? plan.getString("resourceId")
                : plan.getString("resourceKey") != null ? plan.getString("resourceKey") : plan.getString("factoryId");
        return new Document("planId", String.valueOf(plan.get("_id"))).append("tenant", tenant).append("resourceId", resource)
                .append("day", planDate instanceof Date ? planDate : Utils.getDate((String) planDate, 0))
                .append("quantity", quantity == null ? 0 : quantity.doubleValue()).append("external", external);
    }

    private static Instant toInstant(String timestamp) {
        try {
            return Instant.parse(timestamp);
        } catch (DateTimeParseException e) {
            return LocalDateTime.parse(timestamp).toInstant(ZoneOffset.UTC);
        }
    }

    public static LocalDateTime toUTCDateTime(LocalDateTime date){
        return LocalDateTime.ofInstant(date.atZone(ZoneId.systemDefault()).toInstant(), ZoneId.of(UTC_ZONE));
    }

    // ---- the knitting app's programming plan (WebChangeService): a job function's timeline
    // (JobFunctionConf "timeLine": leadDays, the working days before a new job starts, and
    // startTime, HH:mm:ss) and the web changes of each programmer (epf) by plan date

    /** forgets the cached calendars and time zones, so that they are read again */
    public synchronized void reload() {
        calendarConfMap.clear();
        timeZoneConfMap.clear();
    }

    /** the job function's timeline, empty when it has none */
    public Document getTimeLine(String jobFunction) {
        Document conf = confDAO.getJobFunctionMapping(new Document("jobFunction", jobFunction)
                .append("timeLine", new Document("$exists", true)).toJson());
        return conf == null ? new Document() : conf.get("timeLine", Document.class);
    }

    /**
     * When a plan row (of its tenantId and factoryId) starts: today, or its timeline's lead days
     * of working days later, at the timeline's start time (the plant's 08:00:00 when it has none).
     */
    public DateTime getStartDate(Document planRow, Document timeLine) {
        int leadDays = timeLine.getInteger("leadDays", 0);
        Date day = leadDays > 0 ? getWorkingDate(new Date(), leadDays, planRow.getString("tenantId"), planRow.getString("factoryId"))
                : new Date();
        return getStartDateTime(new DateTime(day), timeLine.getString("startTime") == null ? "08:00:00" : timeLine.getString("startTime"));
    }

    /** the day at the time of day (HH:mm:ss); the day as it is when no time is given */
    public DateTime getStartDateTime(DateTime day, String time) {
        return time == null || time.isEmpty() ? day : day.withTime(LocalTime.parse(time));
    }

    /** a web change: its type (prog, dev), what changed and the man-days it takes, today */
    public Document getWebChangeObject(String type, String name, int manDays) {
        return new Document("type", type).append("name", name).append("manDays", manDays).append("date", LocalDate.now().toString());
    }

    /** adds the changes to the programmer's web changes of the current plan date (today) */
    public void updateWebChangesForCurrentPlanDate(String epf, ArrayList<Document> webChanges) {
        calendarDAO.addWebChanges(epf, LocalDate.now().toString(), webChanges);
    }

    /** the programmer's load changes of the plan dates after today */
    public ArrayList<Document> getUpComingLoadChanges(String epf) {
        ArrayList<Document> loadChanges = new ArrayList<>();
        for (Document planDate : calendarDAO.getWebChangesAfter(epf, LocalDate.now().toString())) {
            for (Document change : planDate.getList("webChanges", Document.class, Arrays.asList())) {
                if ("Load change".equals(change.getString("name"))) {
                    loadChanges.add(change);
                }
            }
        }
        return loadChanges;
    }

    /** a confirmed schedule on the calendar of the user (email): when it starts, its buyer and time zone */
    public void addEventToCalender(String email, String startDate, String buyer, String timeZone, String scheduleId) {
        calendarDAO.addCalendarEvent(new Document("email", email).append("startDate", startDate).append("buyer", buyer)
                .append("timeZone", timeZone).append("scheduleId", scheduleId));
    }
}
