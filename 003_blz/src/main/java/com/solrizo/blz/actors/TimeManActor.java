/*
 * Watches one tenant's and factory's running jobs and reports the ones that pass their delay time.
 * The constructor starts a scheduler that sends this actor "UPDATE_TIMEMAN_EVENT" every 60
 * seconds, starting at once. Each tick, and each plan update, reloads today's jobs from
 * PlanFilterService when the day, tenant or factory changes. It narrows them to the current hour's
 * jobs with the job calendar whenever the hour changes. It then compares each job's planned time
 * plus a configured deviation with the clock. Late jobs go to the user-manager actor at
 * "/user/userManagerForTimeMan:<tenant>:<factory>" as delay and end events. All of this state
 * lives in fields touched only from the actor's own message handling.
 */
package com.solrizo.blz.actors;
import com.solrizo.blz.actors.protocols.DashboardProtocol.JobUpdateEvent;

import akka.actor.ActorRef;
import akka.actor.ActorSelection;
import akka.actor.Cancellable;
import akka.actor.Scheduler;
import akka.actor.UntypedActor;

import com.solrizo.blz.data.ConfDAO;
import com.solrizo.blz.data.PlanDAO;
import com.solrizo.blz.services.nirmaana.CalendarService;
import com.solrizo.blz.services.nirmaana.PlanFilterService;
import com.solrizo.blz.services.nirmaana.PlanService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.inject.Named;

import org.bson.Document;

import play.Logger;
import play.Logger.ALogger;
import scala.concurrent.ExecutionContext;
import scala.concurrent.duration.Duration;
import scala.concurrent.duration.FiniteDuration;

public class TimeManActor extends UntypedActor {
    /**
     * Actor name under which this actor is meant to be registered.
     */
    public static final String NAME = "timeManActor";
    ALogger traceLogger = Logger.of("trace_Log");
           private Set<ActorRef> watchers;
    /**
     * The day-only format decides when a new day starts, and the format with the hour decides
     * which jobs belong to the current hour; both are used only from the actor's own thread.
     */
    DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd/MM/yyyy'T'HH");
    private ActorRef watcherActor;
    private PlanFilterService planFilterService;
    private PlanService planService;
    private CalendarService calendarService;
    private PlanDAO planDAO;



    private ConfDAO confDAO;
    private String tenant;
    private String factory;
    private Date today;
    private int currentHour;
    /**
     * Keyed by job type; null until the first load, and set back to null to force a reload.
     */
    private HashMap<String, ArrayList<Document>> todayJobList;
    private HashMap<String,ArrayList< Document>> currentHourJobList;
    /**
     * Counts updateJobLists calls for the once-every-60-calls print request.
     */
    private int count;
    private int terminateIdleActorEventCallCount;
    private Cancellable tick;

    /**
     * today and currentHour start at the construction time, and todayJobList starts null, so the
     * first tick still loads both lists through the null check in updateJobLists.
     */
    @Inject
    public TimeManActor(@Named("watcherActor")ActorRef watcherActor, PlanFilterService planFilterService, PlanService planService, CalendarService calendarService,PlanDAO planDAO,ConfDAO confDAO, String tenant, String factory){
        this.watcherActor = watcherActor;
        this.planFilterService = planFilterService;
        this.planService = planService;
        this.calendarService = calendarService;
        this.planDAO = planDAO;
        this.confDAO = confDAO;
        this.tenant = tenant;
        this.factory = factory;
        this.today = new Date();
        this.currentHour = calendarService.getCurrentHour();
        this.currentHourJobList = new HashMap<>();
        // The handle is kept so postStop can cancel the repeating tick; otherwise the scheduler
        // would keep sending to a stopped actor.
        this.tick = scheduleTick();
    }

    // Sends UPDATE_TIMEMAN_EVENT to this actor once a minute
    protected Cancellable scheduleTick() {
        final FiniteDuration interval = Duration.create(60,TimeUnit.SECONDS);
        final Scheduler scheduler = context().system().scheduler();
        final ExecutionContext ec = context().system().dispatcher();
        // The Cancellable is returned to the caller, which keeps it so the schedule can be
        // cancelled when the actor stops.
        Cancellable cancellable = scheduler.schedule(Duration.Zero(),interval,self(),"UPDATE_TIMEMAN_EVENT",ec,ActorRef.noSender());
        return cancellable;
    }

    @Override
    public void postStop() {
        // tick can be null if a subclass overrides scheduleTick and returns nothing, so it is
        // checked before cancelling.
        if (tick != null) {
            tick.cancel();
        }
    }

    /**
     * Each tick checks the jobs of the current hour for delays; a plan update (an upload) of a
     * tenant and factory makes them the ones watched and, when it asks, reads their jobs again.
     */
    @Override
    public void onReceive(Object message) throws Exception {
        if ("UPDATE_TIMEMAN_EVENT".equals(message)) {
            updateJobLists(tenant, factory);
        } else if (message instanceof JobFunctionMessages.PlanUpdateMessage) {
            JobFunctionMessages.PlanUpdateMessage planUpdate = (JobFunctionMessages.PlanUpdateMessage) message;
            // Clearing today's list makes updateJobLists treat the next pass as a new day, so the
            // jobs are read again even when the day, tenant and factory are unchanged.
            if (planUpdate.reload) {
                this.todayJobList = null;
            }
            updateJobLists(planUpdate.tenant, planUpdate.factory);
        } else {
            unhandled(message);
        }
    }

    private void updateJobLists(String tenant,String factory){
        Logger.info("[TMA-updateJobLists] <All Job List>");
        // today's running jobs are read on a new day, tenant or factory, the current hour's are
        // picked from them on a new hour; those past their delay time are told to the user manager
        boolean newDay = updateToday(tenant, factory) || this.todayJobList == null;
        // The current-hour list is built from today's list, so a reload of today's jobs must be
        // followed by a rebuild of the hour list, which the "|| newDay" below forces.
        if (newDay) {
            updateTodayJobList(tenant, factory);
        }
        if (updateCurrentHour() || newDay) {
            updateCurrentHourJobList(tenant, factory);
        }
        // updateDelayJobs changes the same map in place and returns it, so late jobs are gone from
        // the hour list after this line.
        this.currentHourJobList = updateDelayJobs(this.currentHourJobList, tenant, factory);
        // The prefix increment means the first print request goes out on the 60th call; with one
        // tick a minute that is about hourly, though plan updates also add to the count.
        if (++count % 60 == 0) {
            sendPrintChildEventToUserManager();
        }
        // The counter is reset to zero, so the terminate request goes out every 30th call, about
        // every 30 minutes of ticks.
        if (++terminateIdleActorEventCallCount >= 30) {
            terminateIdleActorEventCallCount = 0;
            sendTerminateIdleActorsEventToUserActors();
        }
    }

    /**
     * jobList.size() in the trace lines counts job types (map keys), not jobs.
     */
    private HashMap<String,ArrayList<Document>> updateDelayJobs(HashMap<String, ArrayList<Document>> jobList, String tenant, String factory) {
        traceLogger.info("[TMA-updateDelayJobs]{}","</JOB LIST [BEFORE]>"+jobList.size());
        // First pass: every job past its delayed time gets a JOB_DELAY event. The job type
        // comes from the map key.
        jobList.forEach((jobType,list)->list.forEach(job->{

            // The delay conf here is looked up by the map key, while the second pass below uses
            // each job's "job_type" field; both find the same conf only when these match.
            Date delayedDate = getJobDelayDateTime(job,getDelayConf(tenant,factory,jobType),tenant,factory);
            if(this.isDelay(delayedDate,new Date())==true){

                String id = job.getString("_id");
                // The plan id is the _id up to its last underscore, e.g. "P7_cutting" gives "P7";
                // an _id without an underscore makes substring(0, -1) throw.
                String planId = id.substring(0, id.lastIndexOf("_"));
                sendJobDelayEvent(job,tenant,factory,planId,"JOB_DELAY");
                traceLogger.info("[TIMEMANACTOR-updateDelayJobs] Got The Delay JOB = {} Delayed Till = {} Now = {}<JOBID>:<DATEDELAYED>:<DATETIME>",job.get("_id"),delayedDate.toString(),new Date().toString());
            }else{
                traceLogger.info("[TIMEMANACTOR-updateDelayJobs] Delay JOB = {} Delayed Till = {} Now = {}<ELSE><JOBID>:<DATEDELAYED>:<DATETIME>",job.get("_id"),delayedDate.toString(),new Date().toString());
            }
        }));
        // Second pass: any job still past its delay time is removed through the iterator, so the
        // map is not changed while forEach runs, and is reported as JOB_ENDED. As a result, a late
        // job gets JOB_DELAY and JOB_ENDED in the same call.
        Iterator<Entry<String, ArrayList<Document>>> itrAllJobTypes = jobList.entrySet().iterator();
        while(itrAllJobTypes.hasNext()){
            Map.Entry<String,ArrayList<Document>> job = itrAllJobTypes.next();
            Iterator<Document> itrJob = job.getValue().iterator();
            while(itrJob.hasNext()){
                Document jobDoc = itrJob.next();
                Date delayedDate = getJobDelayDateTime(jobDoc,getDelayConf(tenant,factory,jobDoc.getString("job_type")),tenant,factory);
                if(this.isDelay(delayedDate,new Date())==true){
                    itrJob.remove();
                    // The plan id is sent empty for the end event.
                    sendJobUpdate(jobDoc,tenant,factory,"","JOB_ENDED");
                    traceLogger.info("[TIMEMANACTOR-updateDelayJobs] Job Ended Successfully {}<JOBDOC>",job.getValue());
                }
            }
        }
        traceLogger.info("[TMA-updateDelayJobs]{}","</JOB LIST [AFTER]>"+jobList.size());
        return jobList;
    }

    /**
     * Reads the names of the job fields that hold the planned date, planned time and deviation
     * from the delay conf and returns planned date-time plus deviation. The actual_* names are
     * read but do not change the result.
     */
    Date getJobDelayDateTime(Document jobDoc, Document conf, String tenant, String factory) {
        String srcOfplannedDate = conf.getString("planned_date");
        String srcOfplannedTime = conf.getString("planned_time");
        String srcOfplannedDeviation = conf.getString("planned_deviation");
        String srcOfactualDate = conf.getString("actual_date");
        String srcOfactualTime = conf.getString("actual_time");
        String srcOfactualDeviation = conf.getString("actual_deviation");
        Date plannedDateRaw = getSrc(jobDoc,srcOfplannedDate);
        Date plannedTimeRaw = getSrc(jobDoc,srcOfplannedTime);
        Date plannedDate  = plannedDateRaw;
        // When date and time come from different fields, the time's offset from
        // CalendarService.MIDT is added to the date. For example, a date field at 00:00 and a time
        // field 9h30m after MIDT give 09:30 that day. When both name the same field, that field is
        // used as it is.
        if(!srcOfplannedDate.equals(srcOfplannedTime)){
            plannedDate = new Date(plannedDateRaw.getTime()+(plannedTimeRaw.getTime()-CalendarService.MIDT.getTime()));
        }
        plannedDate = addDeviation(plannedDate,tenant,factory,srcOfplannedDeviation);
        return plannedDate;
    }
    /**
     * An underscore in the source name means a nested field: "plan_start" reads the Date "start"
     * inside the sub-document "plan". Only the first two parts are used, so "a_b_c" reads a.b.
     */
    Date getSrc(Document jobDoc,String src){
        if(src==null){
            return null;
        }else if(src.contains("_")){
            List<String> nestSrc = Arrays.asList(src.split("\\_"));
            if(nestSrc.size()>0){
                return jobDoc.get(nestSrc.get(0), Document.class).getDate(nestSrc.get(1));
            }
        }
        return jobDoc.getDate(src);
    }
    /**
     * Only a deviation that starts with a digit counts; it is read as a whole number of 10-minute
     * units, so "3" adds 1,800,000 ms (30 minutes). A null deviation or one with any other first
     * character adds nothing.
     */
    private Date addDeviation(Date planned,String tenant,String factory,String deviationSrc){
         /*Get Deviation and Convert in ms*/

        //10 minutes
        int unitDeviation = (60 * 10) * 1000;
        long deviation = 0;
        if(deviationSrc!=null) {
            String initial = deviationSrc.substring(0, 1);
            if (Pattern.matches("[0-9]", initial)) {
                    /*Number of 10-minute units*/
                int multiplier = Integer.valueOf(deviationSrc) * unitDeviation;
                deviation = multiplier;
            }
        }
        return new Date(planned.getTime() + deviation);
    }
    void sendJobUpdate(Document jobDoc, String tenant, String factory, String planId,String event){
        String jobId = jobDoc.getString("_id");
        // The job type sent is the _id part after the last underscore; an _id without an
        // underscore sends the whole id.
        String jobType = jobId.substring(jobId.lastIndexOf("_")+1);
        // The target actor's name includes the tenant and factory. If no actor exists at that
        // path, Akka delivers the message to dead letters.
        ActorSelection targetForUser = context().system().actorSelection("/user/userManagerForTimeMan"+":"+tenant+":"+factory);
        List<Document> jobUpdateList = new ArrayList<>();
        jobUpdateList.add(jobDoc);
        // The update payload is the toString of a one-element list holding the job document, not
        // JSON.
        targetForUser.tell(new JobUpdateEvent(planId,jobType,jobUpdateList.toString(),event),self());
        traceLogger.info("[TIMEMANACTOR-sendJobUpdate] Updated job {} <JOBUPDATE>",jobId);
    }
    void sendJobDelayEvent(Document jobDoc, String tenant, String factory, String planId,String event){
        String jobId = jobDoc.getString("_id");
        String jobType = jobId.substring(jobId.lastIndexOf("_")+1);
        ActorSelection targetForUser = context().system().actorSelection("/user/userManagerForTimeMan"+":"+tenant+":"+factory);
        // The delay payload, unlike the update event, is the job document as JSON.
        targetForUser.tell(new JobsDelayEvent(planId,jobType,jobDoc.toJson(),event),self());
        traceLogger.info("[TMA-updateDelayJobs] Delayed job update send {} for JOBID:{}",event,jobId);
    }
    /**
     * now > planned -> true
     * <else>
     * false
     */
    private boolean isDelay(Date planned, Date now) {
        // True once the planned instant has passed. An equal instant counts as not delayed.
        return now.compareTo(planned)>0;
    }
    /**
     * Returns true, and adopts the given tenant and factory, when the calendar day differs from
     * the stored one or either name differs. For example, a tick at 23:59 and the next at 00:00
     * format to different days, so today's jobs are read again.
     */
    private boolean updateToday(String tenant, String factory){
        Date _today = new Date();
        String today = dateFormat.format(_today);
        String thisToday = dateFormat.format(this.today);
        if(today.equals(thisToday)){
            if(this.tenant.equals(tenant)&&this.factory.equals(factory)){
                return false;
            }else{
                this.tenant = tenant;
                this.factory = factory;
                return true;
            }
        }else{
            this.today = _today;
            this.tenant = tenant;
            this.factory = factory;
            return true;
        }
    }
    /**
     * Returns true once per hour change and records the new hour, so the hour list is rebuilt only
     * on the first pass of each hour.
     */
    private boolean updateCurrentHour(){
        if(calendarService.getCurrentHour() == this.currentHour){
            return false;
        }else{
            this.currentHour = calendarService.getCurrentHour();
            return true;
        }
    }
    private void updateTodayJobList(String tenant,String factory){
        /*Add new jobs update map,remove currently ended jobs*/
        this.todayJobList = getTodayJobs(tenant,factory);
    }
    private void updateCurrentHourJobList(String tenant,String factory) {
        this.currentHourJobList = getCurrentHourJobList(tenant,factory);
    }
    /**
     * Job types outside the job calendar (its jobTypes, each named by jobType) carry over the
     * previous hour's entry, an empty list when there was none. Calendar job types gather the
     * current-hour jobs (dd/MM/yyyy'T'HH of their delay time) from their own list in todayJobList.
     */
    private HashMap<String,ArrayList<Document>> getCurrentHourJobList(String tenant, String factory) {
        HashMap<String,ArrayList<Document>> currentHourJobList = new HashMap<String,ArrayList<Document>>();
        // This string holds the day and the hour, so a job due at 14:xx matches only the 14:xx of
        // that same day.
        String currentHour = dateTimeFormat.format(new Date());
        List<Document> jobTypes = calendarService.getJobTypesFromJobCal(tenant, factory);
        /*Filter using calendar*/
        Iterator<Entry<String,ArrayList<Document>>> todayJobsIterator = this.todayJobList.entrySet().iterator();
        while(todayJobsIterator.hasNext()) {
             Map.Entry<String, ArrayList<Document>> entry = todayJobsIterator.next();
            if (jobTypes.stream().noneMatch(jobType -> entry.getKey().equals(jobType.getString("jobType")))) {
                currentHourJobList.put(entry.getKey(), this.currentHourJobList.getOrDefault(entry.getKey(), new ArrayList<>()));
            } else {
                // filterCurrentHourJob trims a copy, so today's list keeps the jobs of other hours.
                ArrayList<Document> currentHourJobs = filterCurrentHourJob(tenant, new ArrayList<Document>(entry.getValue()), factory, currentHour);
                // A calendar job type with no jobs in the current hour is left out of the map, so
                // in later hours it cannot be carried over like the non-calendar types.
                if (currentHourJobs != null && currentHourJobs.size() > 0) {
                    currentHourJobList.put(entry.getKey(), currentHourJobs);
                }
            }
        }
        return currentHourJobList;

    }

    /**
     * Removes the jobs that are not in the current hour from the given list through its iterator
     * and returns that same list; callers pass a copy when the source must be kept.
     */
    private ArrayList<Document> filterCurrentHourJob(String tenant, ArrayList<Document> list, String factory, String currentHour) {
        Iterator<Document> iterator = list.iterator();
        while(iterator.hasNext()){
            Document job = iterator.next();
            if(isCurrentHourJob(job,tenant,factory,currentHour)){
                continue;
            }else{
                iterator.remove();
            }
        }
        return list;
    }
    /**
     * A job belongs to the current hour when its delay time, formatted to the hour, equals
     * currentHour; the conf is found by the job's own "job_type" field.
     */
    boolean isCurrentHourJob(Document job, String tenant, String factory, String currentHour){
        Document jobDoc = job;
        String jobType = job.getString("job_type");
        Document conf = getDelayConf(tenant,factory,jobType);
        Date delayedDate = getJobDelayDateTime(jobDoc,conf,tenant,factory);
        if(delayedDate!=null){
            if(dateTimeFormat.format(delayedDate).equals(currentHour)){
                return true;
            }else
                return false;
        }else
            return false;
    }
    private Document getDelayConf(String tenant, String factory,String jobType) {
        return confDAO.getDelayConf(tenant,factory,jobType);
    }
    private HashMap<String,ArrayList<Document>> getTodayJobs(String tenant,String factory){
        // The empty map created here is replaced right away by the service's result, which is what
        // gets returned.
        HashMap<String,ArrayList<Document>> todayJobList = new HashMap<>();
        todayJobList = planFilterService.getTodayRunningJobs(tenant,factory);
        return todayJobList;
    }


    /**
     * Uses the stored tenant and factory, which updateToday has already set to the names of the
     * latest update.
     */
    private void sendPrintChildEventToUserManager() {
        ActorSelection targetForUser = context().system().actorSelection("/user/userManagerForTimeMan"+":"+tenant+":"+factory);
        targetForUser.tell(new PrintChildEvent("PrintChild"),self());
    }
    private void sendTerminateIdleActorsEventToUserActors() {
        ActorSelection targetForUser = context().system().actorSelection("/user/userManagerForTimeMan"+":"+tenant+":"+factory);
        traceLogger.info("[TMA-Terminated Idle User Ended Actors] at 30 minutes");
        targetForUser.tell(new TerminateIdleActorsEvent(),self());
    }
}
