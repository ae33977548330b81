package com.solrizo.blz.services.nirmaana.reports;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.solrizo.blz.data.AppConfDAO;
import com.solrizo.blz.data.ConfDAO;
import com.solrizo.blz.data.FactoryConstants;
import com.solrizo.blz.data.PlanDAO;
import com.solrizo.blz.data.event.EventDAO;
import com.solrizo.blz.dtos.Times;
import com.solrizo.blz.dtos.reports.CurrentStatusReport;
import com.solrizo.blz.dtos.reports.CurrentStatusReportItem;
import com.solrizo.blz.dtos.reports.FabricUnavailabilityReportDTOs;
import com.solrizo.blz.dtos.reports.JobFunctionCounts;
import com.solrizo.blz.dtos.reports.JobFunctionSummaryInfo;
import com.solrizo.blz.dtos.reports.JobPerformanceReport;
import com.solrizo.blz.dtos.reports.JobPerformanceReportByStyleSampleNameSeason;
import com.solrizo.blz.dtos.reports.JobPerformanceReportByWorkflowId;
import com.solrizo.blz.dtos.reports.OtdReport;
import com.solrizo.blz.models.AuthorizedJobET;
import com.solrizo.blz.models.Event;
import com.solrizo.blz.models.JobFunctionDetail;
import com.solrizo.blz.models.JobFunctionTimeDescriptor;
import com.solrizo.blz.models.Member;
import com.solrizo.blz.models.Plan;
import com.solrizo.blz.services.nirmaana.CalendarService;
import com.solrizo.blz.services.nirmaana.FactoryTimingsConfigurationService;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import play.db.jpa.JPAApi;
import play.libs.Json;

import java.io.File;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ReportsService {
    private static Logger logger = LoggerFactory.getLogger(ReportsService.class);
    private static final ZoneId ZONE = FactoryConstants.ZONE_ID_NIRMAANA;
    private static final String TENANT = FactoryConstants.TENANT_ID_NIRMAANA, FACTORY = FactoryConstants.FACTORY_ID_NIRMAANA;
    /** the actions of the events that replan a job function of a plan, and that report a sample's fabric unavailable */
    public static final String REPLAN = "REPLAN", FABRIC_UNAVAILABLE = "FABRIC_UNAVAILABLE";
    private static final List<String> JOB_ACTIONS = Arrays.asList(EventDAO.START, EventDAO.PAUSE, EventDAO.RESUME, EventDAO.COMPLETE);
    /** the statuses of the cells of a downloaded report, which compare nothing */
    private static final String NO_CHANGE = "no_change";
    private ReportsDAO reportsDAO;
    private CalendarService calendarService;
    private FactoryTimingsConfigurationService factoryTimingsConfigurationService;
    private AppConfDAO appConfDao;
    private ConfDAO confDao;
    private PlanDAO planDao;
    private EventDAO eventDao;
    @Inject
    private JPAApi jpaApi;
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
     * Set under the class lock once the static maps above are filled; volatile makes the flag,
     * and so those maps, visible to threads that read it without the lock.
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

    // a plan's date (a day of the factory) at its start in the factory zone
    private static ZonedDateTime toZDT(LocalDate date) {
        return date == null ? null : date.atStartOfDay(ZONE);
    }

    // a plan's date-time, which Mongo gives in UTC, in the factory zone
    private static ZonedDateTime toZDT(LocalDateTime dateTime) {
        return dateTime == null ? null : dateTime.atZone(ZoneOffset.UTC).withZoneSameInstant(ZONE);
    }

    // the plan dates that a job function's times may come from, by their field path in Mongo
    private void initExtractors() {
        HashMap<String, Function<Plan, ZonedDateTime>> extractors = new HashMap<>();
        extractors.put("planDatesIso.sample_cut_date", plan -> plan.getPlanDatesIso() == null ? null : toZDT(plan.getPlanDatesIso().getSampleCutDate()));
        extractors.put("planDatesIso.sample_start_datetime", plan -> plan.getPlanDatesIso() == null ? null : toZDT(plan.getPlanDatesIso().getSewingStartDateTime()));
        extractors.put("planDatesIso.sample_end_datetime", plan -> plan.getPlanDatesIso() == null ? null : toZDT(plan.getPlanDatesIso().getSampleEndDateTime()));
        extractors.put("planDatesIso.production_end_datetime", plan -> plan.getPlanDatesIso() == null ? null : toZDT(plan.getPlanDatesIso().getProductionEndDateTime()));
        extractors.put("committedDates.packageReady", plan -> plan.getCommittedDates() == null ? null : toZDT(plan.getCommittedDates().getPackageReady()));
        extractors.put("committedDates.reCutDate", plan -> plan.getCommittedDates() == null ? null : toZDT(plan.getCommittedDates().getReCutDate()));
        extractors.put("sewingInfo.sewingStartDate", plan -> plan.getSewingInfo() == null ? null : toZDT(plan.getSewingInfo().getSewingStartDate()));
        extractorMap = extractors;
    }

    // the job functions of the report configuration: ids, display names and where their times come from
    private void initJobFunctionDetails() {
        HashMap<String, String> namesToIds = new LinkedHashMap<>(), idsToNames = new LinkedHashMap<>();
        HashMap<String, JobFunctionDetail> details = new LinkedHashMap<>();
        for (JsonNode jobFunction : getConfig().path("jobFunctions")) {
            String id = jobFunction.path("id").asText();
            namesToIds.put(jobFunction.path("displayName").asText(), id);
            idsToNames.put(id, jobFunction.path("displayName").asText());
            details.put(id, Json.fromJson(jobFunction.path("detail"), JobFunctionDetail.class));
        }
        displayNameToIds = namesToIds;
        idsToDisplayNames = idsToNames;
        jobFunctionDetails = details;
    };

    /**
     * Reads the report configuration once: the job functions, the default ones of a report, the
     * selectors that override a job's plan dates for QRS samples and whether a job's planned times
     * have a time of day.
     */
    private void initReportCommon() {
        if (reportCommonInited) {
            return;
        }
        synchronized (ReportsService.class) {
            if (reportCommonInited) {
                return;
            }
            initExtractors();
            initJobFunctionDetails();
            JsonNode config = getConfig();
            List<String> defaults = textsOf(config.path("defaultJobFunctions"));
            defaultJobFunctionIds = defaults.isEmpty() ? new ArrayList<>(idsToDisplayNames.keySet()) : defaults;
            jobWiseStartSelectorOverrides = new HashMap<>();
            config.path("startSelectorOverrides").fields().forEachRemaining(e -> jobWiseStartSelectorOverrides.put(e.getKey(), e.getValue().asText()));
            jobWiseEndSelectorOverrides = new HashMap<>();
            config.path("endSelectorOverrides").fields().forEachRemaining(e -> jobWiseEndSelectorOverrides.put(e.getKey(), e.getValue().asText()));
            jobWiseTimeGranularityOverrides = new HashMap<>();
            config.path("withTime").fields().forEachRemaining(e -> jobWiseTimeGranularityOverrides.put(e.getKey(), e.getValue().asBoolean()));
            startPropertyExtractors = new HashMap<>();
            endPropertyExtractors = new HashMap<>();
            jobFunctionDetails.forEach((id, detail) -> {
                startPropertyExtractors.put(id, property(detail.getStart().getSelector(), detail.getStart()));
                endPropertyExtractors.put(id, property(detail.getEnd().getSelector(), detail.getEnd()));
            });
            reportCommonInited = true;
        }
    };

    // the plan date of the selector (stored as a Mongo date under planDatesIso, as a date string
    // elsewhere), less the descriptor's working days
    private TimeCalcProperty property(String selector, JobFunctionTimeDescriptor descriptor) {
        return new TimeCalcProperty(selector, extractorMap.get(selector), descriptor.getSubtractDays(), selector.startsWith("planDatesIso."));
    }

    // the job's start or end property for the plan: a QRS sample's overriding selector, else the job's own
    private TimeCalcProperty propertyFor(Set<String> qrsTagSet, Plan plan, String id, boolean start) {
        Map<String, String> overrides = start ? jobWiseStartSelectorOverrides : jobWiseEndSelectorOverrides;
        JobFunctionDetail detail = jobFunctionDetails.get(id);
        return isQRSSample(qrsTagSet, plan, id) && overrides.containsKey(id)
                ? property(overrides.get(id), start ? detail.getStart() : detail.getEnd())
                : (start ? startPropertyExtractors : endPropertyExtractors).get(id);
    }

    // the planned time that the property gives for the plan, if the plan has that date
    private Optional<ZonedDateTime> plannedTime(TimeCalcProperty property, Plan plan) {
        return Optional.ofNullable(property.dateFieldExtractor.apply(plan)).map(date -> getWorkingDate(date, property.subtractDays));
    }

    /**
     * Bounded to Comparable so one helper serves LocalDate, LocalDateTime and ZonedDateTime alike.
     */
    private static <T extends Comparable<? super T>> T min(T v1, T v2) {
        return v1 == null ? v2 : v2 == null || v1.compareTo(v2) <= 0 ? v1 : v2;
    }

    private static <T extends Comparable<? super T>> T max(T v1, T v2) {
        return v1 == null ? v2 : v2 == null || v1.compareTo(v2) >= 0 ? v1 : v2;
    }

    /**
     * subtractDays is an int day count taken together with the starting time fromCompleteTime.
     */
    private ZonedDateTime getWorkingDate(ZonedDateTime fromCompleteTime, int subtractDays) {
        // steps a day at a time (forward for a negative count), keeping the time of day, until as
        // many working days of the factory's calendar have passed
        ZonedDateTime date = fromCompleteTime;
        for (int left = Math.abs(subtractDays); left > 0; ) {
            date = date.plusDays(subtractDays > 0 ? -1 : 1);
            if (calendarService.isWorkingDay(date.toLocalDate(), TENANT, FACTORY)) {
                left--;
            }
        }
        return date;
    }

    /**
     * The plans that may have a planned start (or end) of the job functions from one time to
     * another (either may be null): one query for each plan date that gives such times, a QRS
     * sample's overriding ones too, since a plan date at most that many working days after the
     * window's end gives a time in it.
     */
    private List<Plan> plansPlannedIn(Collection<String> ids, boolean start, ZonedDateTime from, ZonedDateTime to) {
        List<TimeCalcProperty> properties = new ArrayList<>();
        for (String id : ids) {
            properties.add((start ? startPropertyExtractors : endPropertyExtractors).get(id));
            Optional.ofNullable((start ? jobWiseStartSelectorOverrides : jobWiseEndSelectorOverrides).get(id)).ifPresent(selector -> properties.add(
                    property(selector, start ? jobFunctionDetails.get(id).getStart() : jobFunctionDetails.get(id).getEnd())));
        }
        HashMap<String, TimeCalcProperty> bySelector = new HashMap<>();
        HashMap<String, PlanDAO.TimeFieldDescriptor> lower = new HashMap<>(), upper = new HashMap<>();
        for (TimeCalcProperty property : properties) {
            bySelector.put(property.selectorField, property);
            if (from != null) {
                lower.merge(property.selectorField, new PlanDAO.TimeFieldDescriptor(property.selectorField,
                        getWorkingDate(from, Math.max(0, -property.subtractDays)), property.dateFieldInMongo), ReportsService::min);
            }
            if (to != null) {
                upper.merge(property.selectorField, new PlanDAO.TimeFieldDescriptor(property.selectorField,
                        getWorkingDate(to, -property.subtractDays), property.dateFieldInMongo), ReportsService::max);
            }
        }
        Set<String> planNames = new HashSet<>();
        for (String id : ids) {
            List<String> names = jobFunctionDetails.get(id).extractPlanName();
            if (names.isEmpty()) {
                planNames = null;
                break;
            }
            planNames.addAll(names);
        }
        Map<ObjectId, Plan> plans = new LinkedHashMap<>();
        for (String selector : bySelector.keySet()) {
            HashMap<String, PlanDAO.TimeFieldDescriptor> after = new HashMap<>(), before = new HashMap<>();
            Optional.ofNullable(lower.get(selector)).ifPresent(date -> after.put(selector, date));
            Optional.ofNullable(upper.get(selector)).ifPresent(date -> before.put(selector, date));
            planDao.getPlansByFactoryAndDateRanges(FACTORY, null, after, before, planNames).forEach(plan -> plans.putIfAbsent(plan.getId(), plan));
        }
        return new ArrayList<>(plans.values());
    }

    // whether the job function is one of the plan's: its configured query names the plan's T&A template, or none
    private boolean applies(String id, Plan plan) {
        List<String> planNames = jobFunctionDetails.get(id).extractPlanName();
        return planNames.isEmpty() || planNames.contains(plan.getPlanName());
    }

    private static boolean within(ZonedDateTime time, ZonedDateTime from, ZonedDateTime to) {
        return (from == null || !time.isBefore(from)) && (to == null || !time.isAfter(to));
    }

    // the requested job function ids, or the report's default ones
    private List<String> idsOr(Collection<String> jobFunctionIds) {
        return jobFunctionIds == null || jobFunctionIds.isEmpty() ? defaultJobFunctionIds : new ArrayList<>(jobFunctionIds);
    }

    private Set<String> qrsTags() {
        return new HashSet<>(textsOf(getConfig().path("qrsSampleTypes")));
    }

    private static List<String> textsOf(JsonNode array) {
        List<String> texts = new ArrayList<>();
        array.forEach(text -> texts.add(text.asText()));
        return texts;
    }

    // the events of each job function, in the order they happened
    private static Map<String, List<Event>> byJobFunction(List<Event> events) {
        return events.stream().collect(Collectors.groupingBy(Event::getJobFunction, LinkedHashMap::new, Collectors.toList()));
    }

    // from the first start to the last completion (none while the job runs)
    private static Times actualTimes(List<Event> events) {
        ZonedDateTime start = events.stream().filter(e -> EventDAO.START.equals(e.getAction())).map(Event::getDatetime).findFirst().orElse(null);
        ZonedDateTime end = events.stream().filter(e -> EventDAO.COMPLETE.equals(e.getAction())).map(Event::getDatetime).reduce((first, last) -> last).orElse(null);
        return new Times(toNirmaanaZoneLocalTime(start), toNirmaanaZoneLocalTime(end), true);
    }

    // the members of the events, each once (by EPF number), in the order they appear
    private static List<Member> membersOf(List<Event> events) {
        Map<String, Member> members = new LinkedHashMap<>();
        events.stream().filter(e -> e.getMembers() != null).flatMap(e -> e.getMembers().stream())
                .forEach(member -> members.putIfAbsent(member.getEpfNumber(), member));
        return new ArrayList<>(members.values());
    }

    /**
     * Re-planned when the job was replanned at or after the report's start (ever, when it has
     * none), previously re-planned when only before it.
     */
    private static OtdReport.RePlanReportStatus rePlanStatus(List<Event> replans, ZonedDateTime from) {
        if (replans.isEmpty()) {
            return OtdReport.RePlanReportStatus.NOT_RE_PLANNED;
        }
        return replans.stream().anyMatch(e -> from == null || !e.getDatetime().isBefore(from))
                ? OtdReport.RePlanReportStatus.RE_PLANNED : OtdReport.RePlanReportStatus.PREVIOUSLY_RE_PLANNED;
    }

    // the factory's plant time from one time to another, day by day
    private Duration effectiveDuration(LocalDateTime start, LocalDateTime end) {
        Duration total = Duration.ZERO;
        for (LocalDate day = start.toLocalDate(); !day.isAfter(end.toLocalDate()); day = day.plusDays(1)) {
            LocalDateTime dayStart = max(start, day.atStartOfDay()), dayEnd = min(end, day.atTime(LocalTime.MAX));
            total = total.plus(factoryTimingsConfigurationService.getPlantDuration(dayStart, dayEnd, TENANT, FACTORY).orElse(Duration.ZERO));
        }
        return total;
    }

    /**
     * start and end arrive as LocalDateTime with no zone attached.
     */
    public OtdReport getOtdData(List<String> types, LocalDateTime start, LocalDateTime end) {
        // the workflows (plans) with a planned start of a job function in the window, and for each
        // its planned and actual times of every job function asked for
        initReportCommon();
        List<String> ids = idsOr(types);
        ZonedDateTime from = start == null ? null : start.atZone(ZONE), to = end == null ? null : end.atZone(ZONE);
        Set<String> qrsTagSet = qrsTags();
        List<OtdReport.OtdWorkflowItem> workflowItems = new ArrayList<>();
        for (Plan plan : plansPlannedIn(ids, true, from, to)) {
            List<String> jobs = ids.stream().filter(id -> applies(id, plan)).collect(Collectors.toList());
            if (jobs.stream().map(id -> plannedTime(propertyFor(qrsTagSet, plan, id, true), plan))
                    .noneMatch(time -> time.isPresent() && within(time.get(), from, to))) {
                continue;
            }
            Map<String, List<Event>> events = byJobFunction(eventDao.getStartAndCompleteEventsForJobId(plan.getId(), new HashSet<>(jobs)));
            Map<String, List<Event>> replans = byJobFunction(eventDao.getListedEvents(plan.getId(), Collections.singletonList(REPLAN), jobs));
            List<OtdReport.JobItem> jobItems = jobs.stream().map(id -> {
                TimeCalcProperty startProperty = propertyFor(qrsTagSet, plan, id, true);
                List<Event> jobEvents = events.getOrDefault(id, Collections.emptyList());
                // planned on plan dates without a time of day (or so configured), the times are days
                boolean withTime = jobWiseTimeGranularityOverrides.getOrDefault(id, startProperty.dateFieldInMongo);
                Function<Optional<ZonedDateTime>, LocalDateTime> planned = time -> toNirmaanaZoneLocalTime(
                        time.map(t -> withTime ? t : t.truncatedTo(ChronoUnit.DAYS)).orElse(null));
                return OtdReport.JobItem.builder().jobId(id).jobName(idsToDisplayNames.get(id))
                        .plannedTimes(new Times(planned.apply(plannedTime(startProperty, plan)),
                                planned.apply(plannedTime(propertyFor(qrsTagSet, plan, id, false), plan)), withTime))
                        .actualTimes(actualTimes(jobEvents))
                        .rePlanReportStatus(rePlanStatus(replans.getOrDefault(id, Collections.emptyList()), from))
                        .members(membersOf(jobEvents).size()).build();
            }).collect(Collectors.toList());
            workflowItems.add(OtdReport.OtdWorkflowItem.builder().workflowId(plan.getId().toHexString()).buyer(plan.getCustomerCategory())
                    .season(profileOf(plan).getSeason()).style(profileOf(plan).getStyle()).sampleType(profileOf(plan).getSampleType())
                    .taId(plan.getPlanName()).jobItems(jobItems).build());
        }
        return OtdReport.builder().workflowItems(workflowItems).build();
    }

    private static com.solrizo.blz.models.PlanTaskProfile profileOf(Plan plan) {
        return plan.getTaskProfile() == null ? new com.solrizo.blz.models.PlanTaskProfile() : plan.getTaskProfile();
    }

    // whether the plan is a QRS (quick response) sample, by its sample type, whose job function
    // id then takes the selectors configured for it over its own
    private boolean isQRSSample(Set<String> qrsTagSet, Plan plan, String id) {
        return qrsTagSet.contains(profileOf(plan).getSampleType())
                && (jobWiseStartSelectorOverrides.containsKey(id) || jobWiseEndSelectorOverrides.containsKey(id));
    }

    public CurrentStatusReport getNirmaanaCurrentStatusReport(LocalDateTime start, LocalDateTime end) {
        // the workflows with a job function completed in the window, each with the time every one
        // of its job functions was last completed
        initReportCommon();
        List<Event> completions = eventDao.getEventsForFactoryByDateAndType(FACTORY, TENANT, start.atZone(ZONE), end.atZone(ZONE),
                Collections.singletonList(EventDAO.COMPLETE));
        Set<ObjectId> jobIds = completions.stream().map(e -> new ObjectId(e.getJobId())).collect(Collectors.toCollection(LinkedHashSet::new));
        Map<ObjectId, Plan> plans = planDao.getByIds(jobIds);
        List<CurrentStatusReportItem> items = new ArrayList<>();
        for (ObjectId jobId : jobIds) {
            Plan plan = plans.get(jobId);
            if (plan == null) {
                continue;
            }
            Map<String, LocalDateTime> jobStatuses = new LinkedHashMap<>();
            eventDao.getListedEvents(jobId, Collections.singletonList(EventDAO.COMPLETE), idsToDisplayNames.keySet())
                    .forEach(e -> jobStatuses.put(idsToDisplayNames.get(e.getJobFunction()), toNirmaanaZoneLocalTime(e.getDatetime())));
            items.add(CurrentStatusReportItem.builder().jobId(jobId.toHexString()).buyer(plan.getCustomerCategory())
                    .season(profileOf(plan).getSeason()).style(profileOf(plan).getStyle()).sampleType(profileOf(plan).getSampleType())
                    .tAndId(plan.getPlanName()).jobStatuses(jobStatuses).build());
        }
        return CurrentStatusReport.builder().allFunctions(new LinkedHashSet<>(displayNameToIds.keySet())).items(items).build();
    }

    /**
     * One of four overloads with the same name; the list form takes several job function ids
     * against a LocalDateTime range.
     */
    public JobPerformanceReport getNirmaanaJobFunctionReport(LocalDateTime start, LocalDateTime end, List<String> jobFunctionIds) {
        // the workflows with an event of the job functions in the window
        initReportCommon();
        List<String> ids = idsOr(jobFunctionIds);
        ZonedDateTime from = start.atZone(ZONE), to = end.atZone(ZONE);
        Set<ObjectId> jobIds = eventDao.getEventsForFactoryByDateAndType(FACTORY, TENANT, from, to, JOB_ACTIONS).stream()
                .filter(e -> ids.contains(e.getJobFunction())).map(e -> new ObjectId(e.getJobId()))
                .collect(Collectors.toCollection(LinkedHashSet::new));
        Map<ObjectId, Plan> plans = planDao.getByIds(jobIds);
        return getNirmaanaJobFunctionReport(jobIds.stream().map(plans::get).filter(Objects::nonNull).collect(Collectors.toList()),
                ids, Optional.of(from), Optional.of(to));
    }

    public JobPerformanceReport getNirmaanaJobFunctionReport(String startTime, String endTime, String jobFunctionId) {
        return getNirmaanaJobFunctionReport(LocalDateTime.parse(startTime), LocalDateTime.parse(endTime), Collections.singletonList(jobFunctionId));
    }

    /**
     * The job function over the factory's whole history, up to now.
     */
    public JobPerformanceReport getNirmaanaJobFunctionReport(String jobFunctionId) {
        return getNirmaanaJobFunctionReport(LocalDateTime.of(1970, 1, 1, 0, 0), LocalDateTime.now(ZONE), Collections.singletonList(jobFunctionId));
    }

    /**
     * The job performance of one workflow (a plan's id), over all its job functions of the
     * report; empty when the factory has no such plan.
     */
    public Optional<JobPerformanceReportByWorkflowId> getJobPerformanceReportByWorkflowId(String workflowId) {
        Plan plan = ObjectId.isValid(workflowId) ? planDao.getById(FACTORY, null, new ObjectId(workflowId)) : null;
        return Optional.ofNullable(plan).map(found -> new JobPerformanceReportByWorkflowId(
                getNirmaanaJobFunctionReport(Collections.singletonList(found), null, Optional.empty(), Optional.empty())));
    }

    /**
     * The job performance of the workflows of a style, season and sample type of the tenant (a
     * null one matches all); empty when none has run a job function.
     */
    public Optional<JobPerformanceReportByStyleSampleNameSeason> getJobPerformanceReportByStyleSeasonSampleType(String style, String season, String sampleType) {
        List<Plan> plans = planDao.getPlansByStyleSeasonAndSampleType(TENANT, style, season, sampleType, FACTORY);
        return Optional.of(getNirmaanaJobFunctionReport(plans, null, Optional.empty(), Optional.empty()))
                .filter(report -> !report.getWorkflows().isEmpty()).map(JobPerformanceReportByStyleSampleNameSeason::new);
    }

    /**
     * Here the range bounds are Optional, so either end may be left open.
     */
    public JobPerformanceReport getNirmaanaJobFunctionReport(List<Plan> plans, Collection<String> jobFunctionIds, Optional<ZonedDateTime> start, Optional<ZonedDateTime> end) {
        // a task for each job function of a plan with an event in the range, timed over all its events
        initReportCommon();
        List<String> ids = idsOr(jobFunctionIds);
        List<JobPerformanceReport.Workflow> workflows = new ArrayList<>();
        for (Plan plan : plans) {
            Map<String, List<Event>> events = byJobFunction(eventDao.getListedEvents(plan.getId(), JOB_ACTIONS, ids));
            Map<String, List<Event>> replans = byJobFunction(eventDao.getListedEvents(plan.getId(), Collections.singletonList(REPLAN), ids));
            List<JobPerformanceReport.Task> tasks = ids.stream().filter(events::containsKey)
                    .filter(id -> events.get(id).stream().anyMatch(e -> within(e.getDatetime(), start.orElse(null), end.orElse(null))))
                    .map(id -> task(plan, id, events.get(id), replans.getOrDefault(id, Collections.emptyList()), start.orElse(null)))
                    .collect(Collectors.toList());
            if (!tasks.isEmpty()) {
                workflows.add(JobPerformanceReport.Workflow.builder().id(plan.getId().toHexString()).customer(plan.getCustomerCategory())
                        .style(profileOf(plan).getStyle()).season(profileOf(plan).getSeason()).sampleType(profileOf(plan).getSampleType())
                        .taId(plan.getPlanName()).tasks(tasks).build());
            }
        }
        return JobPerformanceReport.builder().workflows(workflows).build();
    }

    // a job function of a plan: its actual and plant durations (till now while it runs), and each member's share
    private JobPerformanceReport.Task task(Plan plan, String id, List<Event> events, List<Event> replans, ZonedDateTime from) {
        LocalDateTime now = LocalDateTime.now(ZONE);
        Times actual = actualTimes(events);
        List<JobPerformanceReport.MemberDetails> memberDetails = membersOf(events).stream()
                .map(member -> memberDetails(plan, id, member, events.stream()
                        .filter(e -> e.getMembers() != null && e.getMembers().stream().anyMatch(m -> Objects.equals(m.getEpfNumber(), member.getEpfNumber())))
                        .collect(Collectors.toList()), now))
                .collect(Collectors.toList());
        return JobPerformanceReport.Task.builder().jobFunctionId(id).jobFunctionName(idsToDisplayNames.get(id))
                .actualDuration(actual.exactDurationOrTill(now).orElse(null))
                .actualEffectiveDuration(actual.getStartTime() == null ? null
                        : effectiveDuration(actual.getStartTime(), Optional.ofNullable(actual.getEndTime()).orElse(now)))
                .members(memberDetails.size()).memberDetails(memberDetails)
                .rePlanReportStatus(rePlanStatus(replans, from)).build();
    }

    // a member's time on the job: from the member's first start to last completion, its pauses
    // (each to the next resume), plant time less pauses, the rest as non-working time, and the
    // ET authorised to the member on the job
    private JobPerformanceReport.MemberDetails memberDetails(Plan plan, String id, Member member, List<Event> events, LocalDateTime now) {
        Times activity = actualTimes(events);
        List<JobPerformanceReport.PauseDetails> pauses = new ArrayList<>();
        for (int i = 0; i < events.size(); i++) {
            if (EventDAO.PAUSE.equals(events.get(i).getAction())) {
                Event resume = events.subList(i + 1, events.size()).stream().filter(e -> EventDAO.RESUME.equals(e.getAction())).findFirst().orElse(null);
                pauses.add(JobPerformanceReport.PauseDetails.builder().reason(events.get(i).getReason())
                        .pauseTime(new Times(toNirmaanaZoneLocalTime(events.get(i).getDatetime()),
                                resume == null ? null : toNirmaanaZoneLocalTime(resume.getDatetime()), true)).build());
            }
        }
        Duration pauseDuration = pauses.stream().map(pause -> pause.getPauseTime().exactDurationOrTill(now).orElse(Duration.ZERO)).reduce(Duration.ZERO, Duration::plus);
        Duration plantDuration = activity.getStartTime() == null ? Duration.ZERO
                : effectiveDuration(activity.getStartTime(), Optional.ofNullable(activity.getEndTime()).orElse(now));
        Duration etDuration = Optional.ofNullable(plan.getJobWiseEtDetails()).map(details -> details.get(id))
                .map(AuthorizedJobET::getMemberWiseEtDetails).map(details -> details.get(member.getEpfNumber()))
                .map(AuthorizedJobET.AuthorizedMemberETDetail::getTotalEtDuration).orElse(null);
        return JobPerformanceReport.MemberDetails.builder().epf(member.getEpfNumber()).team(member.getGroup()).name(member.getName())
                .activityTime(activity).activityEffectiveDuration(plantDuration.minus(pauseDuration))
                .nonWorkingTime(activity.exactDurationOrTill(now).map(span -> span.minus(plantDuration)).orElse(null))
                .pauseDuration(pauseDuration).etDuration(etDuration).pauseDetails(pauses).build();
    }

    public JobFunctionSummaryInfo getNirmaanaJobFunctionSummaryReport(LocalDate date) {
        // for each job function: the plans planned to start and to complete it that day, and the
        // plans that started and completed it that day
        initReportCommon();
        ZonedDateTime from = date.atStartOfDay(ZONE), to = date.plusDays(1).atStartOfDay(ZONE).minusNanos(1);
        List<String> ids = new ArrayList<>(idsToDisplayNames.keySet());
        Set<String> qrsTagSet = qrsTags();
        HashMap<String, JobFunctionCounts> jobCounts = new HashMap<>();
        Map<ObjectId, Plan> plans = new LinkedHashMap<>();
        plansPlannedIn(ids, true, from, to).forEach(plan -> plans.put(plan.getId(), plan));
        plansPlannedIn(ids, false, from, to).forEach(plan -> plans.putIfAbsent(plan.getId(), plan));
        for (Plan plan : plans.values()) {
            for (String id : ids) {
                if (!applies(id, plan)) {
                    continue;
                }
                if (plannedTime(propertyFor(qrsTagSet, plan, id, true), plan).filter(time -> within(time, from, to)).isPresent()) {
                    countsOf(jobCounts, id).incOrSetPlannedToStart();
                }
                if (plannedTime(propertyFor(qrsTagSet, plan, id, false), plan).filter(time -> within(time, from, to)).isPresent()) {
                    countsOf(jobCounts, id).incOrSetPlannedToComplete();
                }
            }
        }
        Set<String> counted = new HashSet<>();
        for (Event event : eventDao.getEventsForFactoryByDateAndType(FACTORY, TENANT, from, to, Arrays.asList(EventDAO.START, EventDAO.COMPLETE))) {
            if (ids.contains(event.getJobFunction()) && counted.add(event.getAction() + "/" + event.getJobFunction() + "/" + event.getJobId())) {
                if (EventDAO.START.equals(event.getAction())) {
                    countsOf(jobCounts, event.getJobFunction()).incOrSetStarted();
                } else {
                    countsOf(jobCounts, event.getJobFunction()).incOrSetCompleted();
                }
            }
        }
        Map<String, JobFunctionCounts> summary = new LinkedHashMap<>();
        ids.stream().filter(jobCounts::containsKey).forEach(id -> summary.put(idsToDisplayNames.get(id), jobCounts.get(id)));
        return JobFunctionSummaryInfo.builder().allJobFunctions(new LinkedHashSet<>(displayNameToIds.keySet())).summaryInfoMap(summary).build();
    }

    /**
     * jobCounts is keyed by job function id.
     */
    private JobFunctionCounts countsOf(HashMap<String, JobFunctionCounts> jobCounts, String jobFunctionId) {
        return jobCounts.computeIfAbsent(jobFunctionId, id -> new JobFunctionCounts());
    }

    /**
     * The report download: the records (of the configured collection) of the jobs the request
     * names, with the fields it asks for as columns (the configured ones when none), and its
     * further field values, as a workbook of a header row and a row for each record.
     */
    public File getFile(JsonNode event) {
        JsonNode download = getConfig().path("download");
        List<String> columns = textsOf(event.path("columns"));
        if (columns.isEmpty()) {
            columns = textsOf(download.path("columns"));
        }
        Map<String, Object> filters = event.hasNonNull("filters") ? Json.fromJson(event.get("filters"), Map.class) : new HashMap<>();
        List<Document> records = reportsDAO.executeQuery(download.path("collection").asText(), getAggregatePipe(textsOf(event.path("job_ids")), columns, filters));
        ArrayNode header = Json.newArray();
        columns.forEach(column -> header.add(Json.newArray().add(column).add(NO_CHANGE)));
        List<ArrayNode> rows = new ArrayList<>();
        for (Document record : records) {
            ArrayNode row = Json.newArray();
            columns.forEach(column -> row.add(Json.newArray().add(Objects.toString(record.getEmbedded(Arrays.asList(column.split("\\.")), Object.class), "")).add(NO_CHANGE)));
            rows.add(row);
        }
        return new ExcelWriter().writeFile(rows, header);
    }

    /**
     * Returns the stages as a list of BSON Documents, ordered as an aggregation pipeline.
     */
    private List<Document> getAggregatePipe(List<String> jobid, List<String> jobSelectors, Map<String, Object> optionalMatchParameters) {
        // the records of the jobs (all when none) that have the further values, their selected
        // fields only, sorted by them in turn
        Document match = new Document(optionalMatchParameters);
        if (jobid != null && !jobid.isEmpty()) {
            match.append("jobId", new Document("$in", jobid));
        }
        Document project = new Document("_id", 0), sort = new Document();
        jobSelectors.forEach(selector -> {
            project.append(selector, 1);
            sort.append(selector, 1);
        });
        return Arrays.asList(new Document("$match", match), new Document("$project", project), new Document("$sort", sort));
    }

    public JsonNode getConfig() {
        return Json.toJson(reportsDAO.getConfig());
    }

    public Map<String, String> getJobFunctionDisplayNamesToIds() {
        initReportCommon();
        return displayNameToIds;
    }

    private static LocalDateTime toNirmaanaZoneLocalTime(ZonedDateTime zonedDateTime) {
        return zonedDateTime == null ? null : zonedDateTime.withZoneSameInstant(ZONE).toLocalDateTime();
    }

    /**
     * The fabric-unavailability events of the request's factory in its window, each with the
     * sample (plan) it was reported for and the member who reported it.
     */
    public FabricUnavailabilityReportDTOs.FabricUnavailabilityReport getFabricUnavailabilityReport(FabricUnavailabilityReportDTOs.FabricUnavailabilityReportRequest request) {
        List<Event> events = eventDao.getEventsForFactoryByDateAndType(request.getFactory(), request.getTenant(),
                request.getStartTime().atZone(ZONE), request.getEndTime().atZone(ZONE), Collections.singletonList(FABRIC_UNAVAILABLE));
        Map<ObjectId, Plan> plans = planDao.getByIds(events.stream().map(e -> new ObjectId(e.getJobId())).collect(Collectors.toSet()));
        List<FabricUnavailabilityReportDTOs.FabricUnavailabilityInfo> infos = new ArrayList<>();
        for (Event event : events) {
            Plan plan = plans.get(new ObjectId(event.getJobId()));
            if (plan != null) {
                infos.add(new FabricUnavailabilityReportDTOs.FabricUnavailabilityInfo(event.getJobId(), plan.getCustomerCategory(),
                        profileOf(plan).getStyle(), profileOf(plan).getSeason(), profileOf(plan).getSampleType(), plan.getPlanName(),
                        toNirmaanaZoneLocalTime(event.getDatetime()), event.getReason(),
                        event.getMembers() == null || event.getMembers().isEmpty() ? null : event.getMembers().get(0).getName()));
            }
        }
        return new FabricUnavailabilityReportDTOs.FabricUnavailabilityReport(infos);
    }

    /**
     * Today's certified output of the plans (QC's figure of the day), in a JPA transaction of its
     * own, whichever thread asks.
     */
    public double computeCurrentCertificatedOutputThreadSafe(List<Plan> plans) {
        LocalDate today = LocalDate.now(ZONE);
        return jpaApi.withTransaction(() -> ReportsServiceImpl.computeCSO(jpaApi, plans, today, today));
    }
}
