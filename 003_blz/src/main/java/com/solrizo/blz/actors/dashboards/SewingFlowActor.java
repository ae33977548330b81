/*
 * Pushes sewing and QC figures to clients that have sent a time-zone request. Each JsonNode
 * message registers its sender once, both in the watchers set and under each of the ten keys of
 * jobFunctions in watchersMap, then creates a Tick for the message's time zone. The callback given
 * to Tick.process queries SewingFlowDAO over the time windows it receives and routes each figure
 * through tellAllWorkers to the clients listed under that figure's key. Registrations live in
 * actor state, so they build up across messages.
 */
package com.solrizo.blz.actors.dashboards;

import akka.actor.ActorRef;
import akka.actor.OneForOneStrategy;
import akka.actor.SupervisorStrategy;
import akka.actor.UntypedActor;
import akka.japi.Function;

import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.data.dashboard.SewingFlowDAO;

import play.Logger;
import play.Logger.ALogger;

import scala.concurrent.duration.Duration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class SewingFlowActor extends UntypedActor {

    ALogger logger;
    public String topic;
    private SewingFlowDAO sewingFlowDAO;
    private JsonNode ws_request;
    public HashMap<String, List<ActorRef>> watchersMap;
    /**
     * Keys under which each new client is registered. Each one must equal a key used in the
     * tellAllWorkers calls, or clients never receive that figure.
     */
    private List<String> jobFunctions;

    private HashSet<ActorRef> watchers;
    private static SupervisorStrategy strategy;

    public SewingFlowActor(SewingFlowDAO sewingFlowDAO, String topic,JsonNode ws_request) {
        this.logger = Logger.of(SewingFlowActor.class);
        this.sewingFlowDAO =sewingFlowDAO;
        this.topic = topic;

        this.ws_request = ws_request;
        watchersMap = new HashMap<String, List<ActorRef>>();

        this.watchers=new HashSet<ActorRef>();
        this.jobFunctions= new ArrayList<String>();
        jobFunctions.add("sewingOutput");
        jobFunctions.add("qcOutput");
        jobFunctions.add("qcDefects");
        jobFunctions.add("sewingOutputRate");
        jobFunctions.add("qcOutputRate");
        jobFunctions.add("sewingOutputbyStyle");
        jobFunctions.add("sewingOutputbyColor");
        jobFunctions.add("qcOutputbyStyle");
        jobFunctions.add("qcOutputbyColor");
        jobFunctions.add("plannedOutputBySchedule");

    }

    @Override
    public void onReceive(Object message) throws Throwable {
        // The message text is used as the time zone name and passed to Tick as is; a client
        // sending again is not registered twice, but its message still creates a further Tick.
        JsonNode timeZoneNode = (JsonNode) message;
        if (timeZoneNode != null) {

            if(logger.isDebugEnabled()) logger.debug("^^*^^************* client request :"+timeZoneNode.asText());

            //Add the client
            if(!watchers.contains(sender())) {
                // The set guards the whole registration, so a known sender is never added to
                // watchersMap again.
                watchers.add(this.sender());
                // The watcher takes every figure of the flow.
                for (String jobFunction : jobFunctions) addToWatchersMap(jobFunction, sender());
                if(logger.isDebugEnabled()) logger.debug("^^*^^************* added new watcher Actor to JobFunction:");
            }

            String timeZone = timeZoneNode.asText();


            if(logger.isDebugEnabled()) logger.debug("^^*^^************* Create new Tick from  :" + timeZone);

            Tick tw = new Tick(timeZone);

            // Each time the callback gets clock times, ten DAO queries run and each result is sent
            // as text of the form name,2,result, e.g. getSewingOutput,2, followed by the DAO
            // value's toString. The name prefix differs from the routing key, as qcDefects carries
            // getQCDefectRate.
            tw.process( (clockTimes) -> {
                if(logger.isDebugEnabled()) logger.debug("^^*^^************ Time changed to ==========> "+clockTimes.toInstant()+" tellAll to all clients "+tw);

                if(logger.isDebugEnabled()) logger.debug("\n^^**^^**SewingFlowActor>>>>>>>"+"\n>>>>>>>ClockTime:"+clockTimes.getClockStartInstant()+"/"+clockTimes.getClockEndInstant()+"\n>>>>>>>UtilityTime:"+clockTimes.getUtilityStartInstant()+"/"+clockTimes.getUtilityEndInstant()+"\n>>>>>>>ShiftTime:"+clockTimes.getShiftInstant()+"/"+clockTimes.currentShift);

                // Planned output is read over the clock window, while every other figure uses the
                // utility window.
                tellAllWorkers("plannedOutputBySchedule","getPlannedOutputBySchedule,2,"+(sewingFlowDAO.getPlannedOutputBySchedule(clockTimes.getClockStartInstant(),clockTimes.getClockEndInstant())).toString());
                tellAllWorkers("sewingOutput","getSewingOutput,2,"+(sewingFlowDAO.getSewingOutput(clockTimes.getUtilityStartInstant(),clockTimes.getUtilityEndInstant())).toString());
                tellAllWorkers("qcOutput","getQCOutput,2,"+(sewingFlowDAO.getQCOutput(clockTimes.getUtilityStartInstant(),clockTimes.getUtilityEndInstant())).toString());
                tellAllWorkers("qcDefects","getQCDefectRate,2,"+(sewingFlowDAO.getQCDefectRate(clockTimes.getUtilityStartInstant(),clockTimes.getUtilityEndInstant())).toString());
                tellAllWorkers("sewingOutputRate","getSewingOutputRate,2,"+(sewingFlowDAO.getSewingOutputRate(clockTimes.getUtilityStartInstant(),clockTimes.getUtilityEndInstant())).toString());
                tellAllWorkers("qcOutputRate","getQCOutputRate,2,"+(sewingFlowDAO.getQCOutputRate(clockTimes.getUtilityStartInstant(),clockTimes.getUtilityEndInstant())).toString());
                tellAllWorkers("sewingOutputbyStyle","getSewingOutputByStyle,2,"+(sewingFlowDAO.getSewingOutputByStyle(clockTimes.getUtilityStartInstant(),clockTimes.getUtilityEndInstant())).toString());
                tellAllWorkers("sewingOutputbyColor","getSewingOutputByColor,2,"+(sewingFlowDAO.getSewingOutputByColor(clockTimes.getUtilityStartInstant(),clockTimes.getUtilityEndInstant())).toString());
                tellAllWorkers("qcOutputbyStyle","getQCOutputByStyle,2,"+(sewingFlowDAO.getQCOutputByStyle(clockTimes.getUtilityStartInstant(),clockTimes.getUtilityEndInstant())).toString());
                tellAllWorkers("qcOutputbyColor","getQCOutputByColor,2,"+(sewingFlowDAO.getQCOutputByColor(clockTimes.getUtilityStartInstant(),clockTimes.getUtilityEndInstant())).toString());

            },new Function<Throwable, Void>() {
                // Failures reported to this handler are only logged; returning null is what the
                // Void result type requires.
                @Override
                public Void apply(Throwable throwable){
                    if (throwable instanceof NullPointerException) {
                        logger.error("ArrayIndexOutOfBoundsException encountered--->" + throwable.getMessage());
                    } else {
                        logger.error("Exception encountered--->" + throwable.getMessage());
                    }
                    return null;
                }
            });


        } else unhandled(message);
    }

    /**
     * Sends to the current sender first, then to each actor in the watchers set.
     */
    private void tellAll(Object message){
        this.sender().tell(message,this.self());
        for(ActorRef worker : watchers){
            worker.tell(message, this.self());
        }
    }

    /**
     * Here the local list is the per-key list, and the parameter topic is a figure key; both
     * shadow the fields of the same names. A watcher already in the list is skipped, so each key
     * holds a client at most once.
     */
    void addToWatchersMap(String topic, ActorRef watcher) {
        List<ActorRef> watchers = watchersMap.get(topic);

        if (watchers != null) {
            if (!watchers.contains(watcher)) {
                watchers.add(watcher);
                watchersMap.put(topic, watchers);
            }
        } else {
            List<ActorRef> topicWatchers = new ArrayList<ActorRef>();
            topicWatchers.add(watcher);
            watchersMap.put(topic, topicWatchers);
        }
    }

    private List<ActorRef> getWatchers(String topic) {
        return watchersMap.get(topic);
    }

    /**
     * A key with no registered list sends nothing; otherwise every listed client gets the same
     * message with this actor as sender.
     */
    private void tellAllWorkers(String topic, Object message){


        if(logger.isDebugEnabled()) logger.debug("TELL WORKERS::"+topic+"->"+message);

        List<ActorRef> workers = this.getWatchers(topic);

        if(workers != null) {

            if(logger.isDebugEnabled()) {

                if(workers != null)
                    logger.debug("TELL WORKERS::"+topic+"->"+"workerCount:" + workers.size());
                else
                    logger.debug("TELL WORKERS::"+topic+"->"+"work list is empty:"+message);

                for (ActorRef actorRef : workers)
                    logger.debug("TELL WORKERS::" + topic + "->" + "Worker:" + actorRef.path());
            }

            for (ActorRef worker : workers) {
                worker.tell(message, this.self());
            }
        }


    }

    @Override
    public SupervisorStrategy supervisorStrategy() {
        return strategy;
    }
    static {
        // Every Exception, including the two named types, resumes the failing child with its state
        // kept, and any other throwable escalates to this actor's parent. The field is static, so
        // all instances share this one policy.
        strategy =
                new OneForOneStrategy(1
                        , Duration.create("1 minute")
                        , (Function<Throwable, SupervisorStrategy.Directive>) t -> {
                    if (t instanceof ArrayIndexOutOfBoundsException) {
                        return SupervisorStrategy.resume();
                    } else if (t instanceof IllegalArgumentException) {
                        return SupervisorStrategy.resume();
                    } else if (t instanceof Exception) {
                        return SupervisorStrategy.resume();
                    } else {
                        return SupervisorStrategy.escalate();
                    }
                }
                );
    }

}
