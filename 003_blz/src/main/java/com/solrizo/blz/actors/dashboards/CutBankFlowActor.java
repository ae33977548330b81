/*
 * Keeps, per job id, a list of actors that get cut bank flow updates, and pushes results fetched
 * from CutBankFlowDAO to them. A JSON request with subscribe true registers and death-watches the
 * sender, queries the DAO and sends the result to every watcher of that job; subscribe false drops
 * the sender. A bson Document event runs a fresh query for its job and fans the result out the
 * same way, while a String goes to every watcher of every job. StartSubscription replays the
 * request given at construction through the JSON path, and Terminated prunes a stopped watcher
 * from all jobs. watchersMap is the state every handler reads and changes.
 */
package com.solrizo.blz.actors.dashboards;

import akka.actor.ActorRef;
import akka.actor.OneForOneStrategy;
import akka.actor.SupervisorStrategy;
import akka.actor.Terminated;
import akka.actor.UntypedActor;
import akka.japi.Function;

import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.data.dashboard.CutBankFlowDAO;

import org.bson.Document;

import play.Logger;
import play.libs.Json;

import scala.concurrent.duration.Duration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import static akka.actor.SupervisorStrategy.escalate;
import static akka.actor.SupervisorStrategy.resume;
import static akka.actor.SupervisorStrategy.stop;

public class CutBankFlowActor extends UntypedActor {


    Logger.ALogger logger = Logger.of(CutBankFlowActor.class);

    /**
     * Static, so every instance shares it, and it governs the children of this actor, not the
     * actor itself. IllegalArgumentException is tested before the general RuntimeException case,
     * so it stops the child while other runtime failures, arithmetic and null pointer ones
     * included, resume it with its state kept; checked exceptions and errors go to this actor's
     * own supervisor.
     */
    private static SupervisorStrategy strategy =
            new OneForOneStrategy(10, Duration.create("1 minute"), new Function<Throwable, SupervisorStrategy.Directive>() {
                @Override
                public SupervisorStrategy.Directive apply(Throwable cause) {
                    if (cause instanceof ArithmeticException) {
                        return resume();
                    } else if (cause instanceof NullPointerException) {
                        return resume();
                    } else if (cause instanceof IllegalArgumentException) {
                        return stop();
                    } else if (cause instanceof RuntimeException) {
                        return resume();
                    } else {
                        return escalate();
                    }
                }
            });

    /**
     * Job id to its subscribed actors. Lists may be left empty after removals, and getWatchers
     * treats an empty list as no watchers.
     */
    public HashMap<String,List<ActorRef>> watchersMap = new HashMap<>();

    private CutBankFlowDAO cutBankFlowDAO;
    public String topic;
    /**
     * The request given at creation; StartSubscription sends it back to this actor as a JSON
     * subscription.
     */
    private JsonNode ws_request;
    private List<String> jobFunctions = new ArrayList<>();
    private HashSet<ActorRef> watchers = new HashSet<>();


    public CutBankFlowActor(CutBankFlowDAO cutBankFlowDAO, String topic , JsonNode request) {

        this.cutBankFlowDAO = cutBankFlowDAO ;
        this.topic = topic ;
        this.ws_request = request ;


    }

    @Override
    public void onReceive(Object message) throws Throwable {

        if (message instanceof JsonNode) {

            JsonNode subscriptionRequest = null ;


            try {

                subscriptionRequest = (JsonNode) message ;

                // Round-trips the JSON through a string so the bson typed getters can read it; a
                // number such as 50.0 comes back as a Double.
                Document subscriptionDoc = Document.parse(Json.stringify(subscriptionRequest));
                // A missing "subscribe" key gives null here and unboxing throws, so the request is
                // dropped.
                if(subscriptionDoc.getBoolean("subscribe")) {
                    // Add the sender to the watchers of this job, until it unsubscribes or stops
                    List<ActorRef> jobWatchers = watchersMap.computeIfAbsent(subscriptionDoc.getString("jobId"), key -> new ArrayList<>());
                    // The membership check keeps a repeated subscribe from listing the sender
                    // twice, which would double every later message; watch makes a Terminated
                    // arrive when it stops.
                    if (!jobWatchers.contains(getSender())) {
                        jobWatchers.add(getContext().watch(getSender()));
                    }

                    logger.debug("Handle Subscription.........13 CBF:" + subscriptionDoc.toString());

                    // Needs event_id, jobId, widgetId, scheme and a double percentage; if
                    // percentage is absent, doubleValue throws, the catch below swallows it, and
                    // the sender stays registered with no first result. filters falls back to an
                    // empty string.
                    Document getResult = cutBankFlowDAO.getEventUpdate(subscriptionDoc.getString("event_id"), subscriptionDoc.getString("jobId"),
                            subscriptionDoc.getString("widgetId"), subscriptionDoc.getDouble("percentage").doubleValue()
                            , subscriptionDoc.getString("scheme"), subscriptionDoc.containsKey("filters") ? subscriptionDoc.getString("filters") : "");



                    // Tell the watchers of this job the latest event list
                    JsonNode resultList = Json.parse(getResult.toJson());

                    logger.debug("resultList : " + resultList.toString());

                    // Every watcher of the job gets the result, not only the requester.
                    tellAllWorkersForJobId(subscriptionDoc.getString("jobId"), resultList);

                } else {
                    // This is an unsubscription
                    List<ActorRef> watchers = getWatchers(subscriptionDoc.getString("jobId"));

                    if (watchers != null && !watchers.isEmpty()) {
                        // With a single entry, remove by equality leaves the list as it is when
                        // the sender is not that entry.
                        if (watchers.size() == 1) {
                            watchers.remove(this.getSender());

                        } else {
                            ActorRef watcherToRemove = null;
                            for (ActorRef watcher: watchers) {
                                if (watcher.equals(this.getSender())) {
                                    watcherToRemove = watcher;
                                    // Only the first match is removed: a sender is listed once.
                                    break; // There shouldn't be another
                                }
                            }

                            // When nothing matched, watcherToRemove is still null and remove(null)
                            // changes nothing.
                            watchers.remove(watcherToRemove);
                        }
                    }

                }

            } catch (Exception ex) {

                // Any failure, such as a missing subscribe key or a null DAO result, is printed
                // and the message dropped; the map keeps whatever changes were made before the
                // error.
                ex.printStackTrace();
            }

        } else if (message instanceof Document) {

            Document event = (Document) message;
            logger.debug("event : " + Json.parse(event.toJson()));
            // Events use snake_case keys, unlike subscription requests; percentage is null and
            // scheme and filters are empty strings. A null result sends nothing.
            Document cutBankFlow = cutBankFlowDAO.getEventUpdate(event.getString("event_id"), event.getString("job_id"),
                    event.getString("widget_id"), null , "","");

            if (cutBankFlow != null) {
                String jobId = event.getString("job_id");
                tellAllWorkersForJobId(jobId, Json.parse(cutBankFlow.toJson()));
            }


        } else if(message instanceof String){
            // A watcher listed under several jobs gets the string once per job.
            tellAll(message);
        } else if(message instanceof StartSubscription){

            // This request to start subscription
            ActorRef startActor = getSelf() ;
            ((ActorRef) startActor).tell(Json.toJson(ws_request), getSender());

        } else if (message instanceof Terminated) {
            // Remove the terminated actor from the watchers of every job
            ActorRef terminatedActor = ((Terminated) message).actor() ;
            // Lists emptied this way stay in the map as empty entries.
            for (String jobId : watchersMap.keySet()) {
                List<ActorRef> workers = watchersMap.get(jobId);
                if (workers.contains(terminatedActor)) {
                    workers.remove(terminatedActor);
                }
            }
        }

    }


    /**
     * Sent with no sender, so recipients cannot reply to this actor through the message.
     */
    private void tellAll(Object message) {

        for (List<ActorRef> watchers : watchersMap.values()) {
            for (ActorRef watcher : watchers) {
                watcher.tell(message, ActorRef.noSender());
            }
        }

    }

    void addToWatchersMap(String jobId, ActorRef actorRef) {

        for (String jobFunction: jobFunctions) {

            if (!watchersMap.containsKey(jobId)) {
                // New workers for this jobId
                watchersMap.put(jobId, new ArrayList<ActorRef>());
            }

            // Add this watcher if it's not in the workers list
            if (!watchersMap.get(jobId).contains(actorRef)) {
                watchersMap.get(jobId).add(actorRef);
            }

        }

    }

    /**
     * Returns null both for an unknown job id and for an empty list, so callers need only a null
     * check; the count goes to standard output.
     */
    private List<ActorRef> getWatchers(String jobId) {
        // Get worker actors for this job
        List<ActorRef> watchers = watchersMap.get(jobId);
        if (watchers != null && !watchers.isEmpty()) {
            System.out.print("   ===>  " + watchers.size() + " Workers found ");
            return watchers;
        } else {
            System.out.println("   ===> No workers found for " + jobId);
            return null;
        }
    }

    private void tellAllWorkersForJobId(String jobId, Object message) {
        List<ActorRef> workers = getWatchers(jobId);
        if (workers != null && workers.size() != 0) {
            List<ActorRef> iterator = workers;
            for (ActorRef worker : iterator) {
                // The sender of the message being handled is passed on, so a watcher's reply goes
                // to that sender, not to this actor.
                worker.tell(message, this.getSender());
            }
        }

    }


    @Override
    public SupervisorStrategy supervisorStrategy() {
        return strategy;
    }

}
