/*
 * Runs a repeating six-second timer as an Akka actor for one job function. The constructor reads
 * that function's tenant and factory from TenantFactoryConfig, logs whether the function sees all
 * plans and schedules the first "Tick". Each String message fetches today's workflow tasks of the
 * function (getTodayTaskList) and hands them with tenant and factory to
 * TenantFactoryConfig.setDataAssignmentActionStatus. The next tick is scheduled only while the
 * static count is zero. The remaining helpers split job function names on dots or return fixed
 * values.
 */
package com.solrizo.blz.actors;

import akka.actor.AbstractActor;
import akka.actor.ActorRef;
import akka.actor.Cancellable;
import akka.actor.PoisonPill;
import akka.japi.pf.ReceiveBuilder;

import com.solrizo.blz.services.nirmaana.PlanFilterService;
import com.solrizo.blz.services.nirmaana.PlanService;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import javax.inject.Named;

import org.flowable.engine.ProcessEngines;
import org.flowable.task.api.Task;
import org.flowable.task.api.TaskQuery;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import play.Logger;
import play.Logger.ALogger;

import scala.concurrent.duration.Duration;

public class JobPublisherActor extends AbstractActor {

    /*
    Collect jobs regularly and update the source action store
    Manage jobs for one job Function
     */
    ALogger traceLogger;
    private HashSet<ActorRef> watchers;
    private PlanService planService;
    private PlanFilterService planFilterService;
    private String jobFunction;
    private ActorRef watcherActor;



    /**
     * Static, so one value is shared by every instance of this class; the shown code never changes
     * it from 0.
     */
    static int count =0;

    /**
     * Delegates first, so the receive behaviour and the first tick are in place before the
     * services and watcher are set; the readAll argument is not read, since isReadAll works from
     * the name.
     */
    public JobPublisherActor(@Named("watcherActor")ActorRef watcher, String jobFunction, PlanService planService, PlanFilterService planFilterService, boolean readAll) {
        this(jobFunction, readAll);
        this.planService = planService;
        this.planFilterService = planFilterService;
        this.watcherActor = watcher;
    }

    @Override
    public void preStart() throws Exception {

        context().system().log().info("Starting actor {}", self().path());
    }

    @Override
    public void postStop() {

        Logger.info(self().path() + "JPA INACTIVE");
        context().system().log().info("Stopping actor {}", self().path());
        self().tell(PoisonPill.getInstance(), null);

    }

    public JobPublisherActor(String jobFunction, boolean readAll) {
        String tenant = TenantFactoryConfig.getConfig( jobFunction, "tenant");
        String factory = TenantFactoryConfig.getConfig( jobFunction, "factory");
        this.watchers = new HashSet<ActorRef>();

        traceLogger = Logger.of("registry.registry");

        this.jobFunction = jobFunction;

        if(!isReadAll(jobFunction))
            context().system().log().info("(Actor {} with tenant: {} & factory: {} )", jobFunction,tenant, factory);

        else
            context().system().log().info("(Actor {} can see all plans.) ", jobFunction);

        // every tick refreshes today's task list and schedules the next tick
        receive(ReceiveBuilder.
                match(String.class, s->{
                    // tenant and factory are the constructor's locals captured by the lambda, so
                    // they keep the values read at construction.
                    JSONArray data = getTodayTaskList(jobFunction);
                    TenantFactoryConfig.setDataAssignmentActionStatus(data,
                            tenant,
                            factory,
                            "Tick");
                    if(count==0) {
                        scheduleTick();
                    }
                }).build());

        scheduleTick();
    }

    /**
     * scheduleOnce fires a single message, so ticks continue only because each handled tick
     * schedules the next; the returned Cancellable is discarded by both callers.
     */
    private Cancellable scheduleTick() {
        return context().system().scheduler().scheduleOnce(
                Duration.create(6, TimeUnit.SECONDS),
                self(), "Tick",
                context().dispatcher(), self());
    }

    /**
     * The active workflow tasks created today in the factory's engine for the job function (its
     * module), or for every function when the publisher sees all plans.
     */
    public JSONArray getTodayTaskList(String function){
        JSONArray tasks = new JSONArray();
        String engine = TenantFactoryConfig.getConfig("database").getString(TenantFactoryConfig.getConfig(function, "factory"));
        TaskQuery query = ProcessEngines.getProcessEngine(engine).getTaskService().createTaskQuery()
                .taskCreatedAfter(Date.from(LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant())).active();
        if(!isReadAll(function))
            query = query.processVariableValueEquals("module", function);
        for(Task task : query.list()){
            JSONObject item = new JSONObject();
            item.put("taskid", task.getId());
            item.put("name", task.getName());
            item.put("assignee", task.getAssignee());
            item.put("created", task.getCreateTime().getTime());
            tasks.add(item);
        }
        return tasks;
    }

    private boolean isReadAll(String jobFunction){

        // A plain substring test: "t.f.SYSTEM" and "MainScreenX" both match.
        if(jobFunction.contains("SYSTEM") || jobFunction.contains("MainScreen"))
            return true;
        else
            return false;
    }

    private String[] getFunctionsArray(String jobfunction){
        // The dot is escaped because split takes a regular expression; "a.b.c" gives ["a", "b",
        // "c"].
        return jobfunction.split("\\.");
    }

    /**
     * These lookups ignore the argument and return a fixed value or, for modules, a new empty
     * list.
     */
    static public String getTenantId(String jobFunction){
    	return "Tenant";
    }

    static public String getFactoryId(String jobFunction){
    	return "factory";
    }

    static public ArrayList<String> getModuleId(String jobFunction){
        ArrayList<String> aList = new ArrayList<String>();
        return aList;
    }

    static public String getDepartmentId(String jobFunction){
            return "depart";
    }

    private boolean checkJobFunctionInJobFunctionArray(String jobFunction, ArrayList modules){

        // Compares the whole name with its own third and then second dot-separated segment; the
        // modules list is not read, and a name with fewer than three segments throws
        // ArrayIndexOutOfBoundsException.
        if(jobFunction.equals(getFunctionsArray(jobFunction)[2]) || jobFunction.equals(getFunctionsArray(jobFunction)[1]))
            return true;
        else
            return false;
    }

    private boolean checkValidUpdate(String jobFunction, JSONObject completedActivity){

        // Checks the completed activity's "modulename"; a missing key makes toString throw.
        if(checkJobFunctionInJobFunctionArray(completedActivity.get("modulename").toString(),getModuleId(jobFunction)))
            return true;
        else
            return false;
    }

    private boolean checkValidActivityUpdate(String jobFunction, String[] functionArray){
            // functionArray must have at least three entries; only the third one is compared.
            if(jobFunction.equals(functionArray[2]))
                return true;
            else
                return false;

    }

}
