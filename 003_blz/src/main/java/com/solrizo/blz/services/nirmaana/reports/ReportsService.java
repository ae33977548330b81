package com.solrizo.blz.services.nirmaana.reports;

import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.data.AppConfDAO;
import com.solrizo.blz.data.ConfDAO;
import com.solrizo.blz.data.PlanDAO;
import com.solrizo.blz.data.event.EventDAO;
import com.solrizo.blz.dtos.reports.CurrentStatusReport;
import com.solrizo.blz.dtos.reports.JobFunctionCounts;
import com.solrizo.blz.dtos.reports.JobFunctionSummaryInfo;
import com.solrizo.blz.dtos.reports.JobPerformanceReport;
import com.solrizo.blz.dtos.reports.OtdReport;
import com.solrizo.blz.models.JobFunctionDetail;
import com.solrizo.blz.models.Plan;
import com.solrizo.blz.services.nirmaana.CalendarService;
import com.solrizo.blz.services.nirmaana.FactoryTimingsConfigurationService;

import org.bson.Document;
import org.slf4j.Logger;

import java.io.File;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ReportsService {
    private static Logger logger;
    private ReportsDAO reportsDAO;
    private CalendarService calendarService;
    private FactoryTimingsConfigurationService factoryTimingsConfigurationService;
    private AppConfDAO appConfDao;
    private ConfDAO confDao;
    private PlanDAO planDao;
    private EventDAO eventDao;
    /**
     * These lookup tables are static, so every ReportsService instance shares them; anything that
     * fills them affects all callers, not just this instance.
     */
    private static HashMap<String, TimeCalcProperty> startPropertyExtractors;
    private static HashMap<String, TimeCalcProperty> endPropertyExtractors;
    private static HashMap<String, String> displayNameToIds;
    private static HashMap<String, String> idsToDisplayNames;
    private static HashMap<String, JobFunctionDetail> jobFunctionDetails;
    private static List<String> defaultJobFunctionIds;
    /**
     * Written without a lock, so volatile is what makes a change to this flag visible to other
     * threads reading it; it says nothing about the static maps above it being visible too.
     */
    private static volatile boolean reportCommonInited;
    private static HashMap<String, Function<Plan, ZonedDateTime>> extractorMap;
    /**
     * Keyed per job, these override tables sit beside the default start and end extractor tables
     * rather than replacing them.
     */
    private static HashMap<String, String> jobWiseStartSelectorOverrides;
    private static HashMap<String, String> jobWiseEndSelectorOverrides;
    private static HashMap<String, Boolean> jobWiseTimeGranularityOverrides;

    /**
     * All collaborators come in through the injector; the class is a singleton, so this
     * constructor is expected to run once per container.
     */
    @Inject
    public ReportsService(ReportsDAO reportsDAO, CalendarService calendarService, FactoryTimingsConfigurationService factoryTimingsConfigurationService, AppConfDAO appConfDao, ConfDAO confDao, PlanDAO planDao, EventDAO eventDao) {
        this.reportsDAO = reportsDAO;
        this.calendarService = calendarService;
        this.factoryTimingsConfigurationService = factoryTimingsConfigurationService;
        this.appConfDao = appConfDao;
        this.confDao = confDao;
        this.planDao = planDao;
        this.eventDao = eventDao;
    }

    /**
     * Pairs a selector field with a way to pull a time from a Plan, plus a day offset;
     * dateFieldInMongo records whether that time is a stored field.
     */
    private static class TimeCalcProperty {
        public Function<Plan, ZonedDateTime> dateFieldExtractor;
        public int subtractDays;
        public String selectorField;
        public boolean dateFieldInMongo;

        private TimeCalcProperty(String selectorField, Function<Plan, ZonedDateTime> dateFieldExtractor, int subtractDays, boolean dateFieldInMongo) {
            this.selectorField = selectorField;
            this.dateFieldExtractor = dateFieldExtractor;
            this.subtractDays = subtractDays;
            this.dateFieldInMongo = dateFieldInMongo;
        }
    }

    private static ZonedDateTime toZDT(LocalDate date) {
        return null;
    }

    private static ZonedDateTime toZDT(LocalDateTime dateTime) {
        return null;
    }

    private void initExtractors() {};

    private void initJobFunctionDetails() {
    };

    private void initReportCommon() {};

    /**
     * Bounded to Comparable so one helper serves LocalDate, LocalDateTime and ZonedDateTime alike.
     */
    private static <T extends Comparable<? super T>> T min(T v1, T v2) {
        return null;
    }

    private static <T extends Comparable<? super T>> T max(T v1, T v2) {
        return null;
    }

    /**
     * subtractDays is an int day count taken together with the starting time fromCompleteTime.
     */
    private ZonedDateTime getWorkingDate(ZonedDateTime fromCompleteTime, int subtractDays) {
        return null;
    }

    /**
     * start and end arrive as LocalDateTime with no zone attached.
     */
    public OtdReport getOtdData(List<String> types, LocalDateTime start, LocalDateTime end) {
        return null;
    }

    private boolean isQRSSample(Set<String> qrsTagSet, Plan plan, String id) {
        return false;
    }

    public CurrentStatusReport getNirmaanaCurrentStatusReport(LocalDateTime start, LocalDateTime end) {
        return null;
    }

    /**
     * One of four overloads with the same name; the list form takes several job function ids
     * against a LocalDateTime range.
     */
    public JobPerformanceReport getNirmaanaJobFunctionReport(LocalDateTime start, LocalDateTime end, List<String> jobFunctionIds) {
        return null;
    }

    public JobPerformanceReport getNirmaanaJobFunctionReport(String startTime, String endTime, String jobFunctionId) {
        return null;
    }

    public JobPerformanceReport getNirmaanaJobFunctionReport(String jobFunctionId) {
        return null;
    }

    /**
     * Here the range bounds are Optional, so either end may be left open.
     */
    public JobPerformanceReport getNirmaanaJobFunctionReport(List<Plan> plans, Collection<String> jobFunctionIds, Optional<ZonedDateTime> start, Optional<ZonedDateTime> end) {
        return null;
    }

    public JobFunctionSummaryInfo getNirmaanaJobFunctionSummaryReport(LocalDate date) {
        return null;
    }

    /**
     * jobCounts is keyed by job function id.
     */
    private JobFunctionCounts getCO(HashMap<String, JobFunctionCounts> jobCounts, String jobFunctionId) {
        return null;
    }

    public File getFile(JsonNode event) {
        return null;
    }

    /**
     * Returns the stages as a list of BSON Documents, ordered as an aggregation pipeline.
     */
    private List<Document> getAggregatePipe(List<String> jobid, List<String> jobSelectors, Map<String, Object> optionalMatchParameters) {
        return null;
    }

    public JsonNode getConfig() {
        return null;
    }

    public Map<String, String> getJobFunctionDisplayNamesToIds() {
        return null;
    }

    private static LocalDateTime toNirmaanaZoneLocalTime(ZonedDateTime zonedDateTime) {
        return null;
    }
}
