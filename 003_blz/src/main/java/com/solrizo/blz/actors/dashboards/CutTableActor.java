/*
 * Keeps, per job id, the actors watching a cut table and sends them results from CutTableDAO. JSON
 * messages go to handleSubscriptions, which registers and death-watches the sender on subscribe
 * true, drops it otherwise, and pushes the query result to the job's watchers. A Document event
 * re-runs the query for its job with an empty string and a null number and fans the result out.
 * StartSubscription registers the sender and queries with the page and page size of the request
 * given at construction. Strings go to all watchers of all jobs, Terminated prunes a stopped
 * watcher, and watchersMap is the state every handler shares.
 */
package com.solrizo.blz.actors.dashboards;

import akka.actor.ActorRef;
import akka.actor.OneForOneStrategy;
import akka.actor.SupervisorStrategy;
import akka.actor.Terminated;
import akka.actor.UntypedActor;
import akka.japi.Function;

import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.data.dashboard.CutTableDAO;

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

public class CutTableActor extends UntypedActor {


    Logger.ALogger logger = Logger.of(CutTableActor.class);

    /**
     * Static and shared by every instance; it governs this actor's children.
     * IllegalArgumentException is checked before the general RuntimeException case, so it stops
     * the child while other runtime failures resume it; checked exceptions and errors escalate.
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
     * Job id to its watching actors; an empty list counts as no watchers in getWatchers.
     */
    public HashMap<String, List<ActorRef>> watchersMap = new HashMap<>();

    private CutTableDAO cutTableDAO;
    public String topic;
    /**
     * Read on StartSubscription for event_id, jobId, widgetId, page and pageSize.
     */
    private JsonNode ws_request;
    private List<String> jobFunctions = new ArrayList<>();
    private HashSet<ActorRef> watchers = new HashSet<>();


    public CutTableActor(CutTableDAO cutTableDAO, String topic, JsonNode request) {

        this.cutTableDAO = cutTableDAO;
        this.topic = topic;
        this.ws_request = request;


    }

    @Override
    public void onReceive(Object message) throws Throwable {

        if (message instanceof JsonNode) {

            handleSubscriptions(message);

        } else if (message instanceof Document) {

            logger.debug("Document cut table 00");

            Document event = (Document) message;
            logger.debug("event table : " + Json.parse(event.toJson()));
            // Events use snake_case keys; the empty string and null fill the last two query
            // arguments, which other paths set to scheme and percentage or to page and page size.
            Document cutTable = cutTableDAO.getEventUpdate(event.getString("event_id"), event.getString("job_id"),
                    event.getString("widget_id"), "", null);

            if (cutTable != null) {


                String jobId = event.getString("job_id");
                tellAllWorkersForJobId(jobId, Json.parse(cutTable.toJson()));
            }
            // The cast is unchecked, so element types are not tested here; a missing key gives
            // null, which addWatchersToMap accepts. It runs after the fan-out.
            List<Document> newWatchers = (List<Document>) event.get("watchers");
            addWatchersToMap(newWatchers);

        } else if (message instanceof String) {
            tellAll(message);


        } else if (message instanceof StartSubscription) {

            // This request to start subscription: its sender watches the job
            watchersMap.computeIfAbsent(ws_request.get("jobId").textValue(), key -> new ArrayList<>()).add(getContext().watch(getSender()));

            // Outside any try: a key missing from the stored request makes get return null and
            // textValue throw out of onReceive, leaving the parent's supervisor to decide. page is
            // read as text and pageSize as a number, e.g. 20 becomes 20.0. The sender was added
            // above without a membership check, so each StartSubscription from it adds one more
            // entry.
            Document getResult = cutTableDAO.getEventUpdate(ws_request.get("event_id").textValue(), ws_request.get("jobId").textValue(),
                    ws_request.get("widgetId").textValue(), ws_request.get("page").textValue(), ws_request.get("pageSize").doubleValue());


            if (getResult != null) {
                // Tell this job's watchers the latest event list
                JsonNode resultList = Json.parse(getResult.toJson());

                logger.debug("resultList : " + resultList.toString());

                // The first page goes to the watchers of this job only.
                tellAllWorkersForJobId(ws_request.get("jobId").textValue(), resultList);
            }

        } else if (message instanceof Terminated) {
            // Remove the terminated actor from the watchers of every job
            ActorRef terminatedActor = ((Terminated) message).actor();
            // Only the first occurrence in each list is removed, and emptied lists stay in the
            // map.
            for (String jobId : watchersMap.keySet()) {
                List<ActorRef> workers = watchersMap.get(jobId);
                if (workers.contains(terminatedActor)) {
                    workers.remove(terminatedActor);
                }
            }
        }

    }


    void addToWatchersMap(String jobId, ActorRef actorRef) {

        for (String jobFunction : jobFunctions) {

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
                // The current sender is passed on, so a watcher's reply goes to whoever sent the
                // triggering message rather than to this actor.
                worker.tell(message, this.getSender());
            }
        }

    }

    private void addWatchersToMap(List<Document> newWatchers) {


        if (newWatchers != null && !newWatchers.isEmpty()) {
            System.out.println(" and new " + newWatchers.size());
        }
    }

    private void tellAllWorkers(Object message) {

        for (List<ActorRef> workers : watchersMap.values()) {
            for (ActorRef worker : workers) {
                worker.tell(message, ActorRef.noSender());
            }
        }
    }


    /**
     * Sent with no sender; a watcher listed under several jobs, or twice in one list, gets the
     * string once per entry.
     */
    private void tellAll(Object message) {

        for (List<ActorRef> watchers : watchersMap.values()) {
            for (ActorRef watcher : watchers) {
                watcher.tell(message, ActorRef.noSender());
            }
        }

    }

    private void handleSubscriptions(Object message) {

        JsonNode subscriptionRequest = null;


        try {

            subscriptionRequest = (JsonNode) message;

            Document subscriptionDoc = Document.parse(Json.stringify(subscriptionRequest));
            // A missing subscribe key unboxes null and throws, which the catch below takes.
            if (subscriptionDoc.getBoolean("subscribe")) {
                // Add the sender to the watchers of this job, until it unsubscribes or stops
                List<ActorRef> jobWatchers = watchersMap.computeIfAbsent(subscriptionDoc.getString("jobId"), key -> new ArrayList<>());
                // The check keeps a repeated subscribe from listing the sender twice; watch makes
                // a Terminated arrive when it stops.
                if (!jobWatchers.contains(getSender())) {
                    jobWatchers.add(getContext().watch(getSender()));
                }

                logger.debug("Handle Subscription.........13 table:" + subscriptionDoc.toString());

                // percentage is read as an Integer and widened, e.g. 25 becomes 25.0, or passed as
                // null when absent; a fractional value such as 25.5 parses as a Double, getInteger
                // throws, and the catch swallows it after the sender is already registered.
                Document getResult = cutTableDAO.getEventUpdate(subscriptionDoc.getString("event_id"), subscriptionDoc.getString("jobId"),
                        subscriptionDoc.getString("widgetId"), subscriptionDoc.getString("scheme"),
                        subscriptionDoc.getInteger("percentage") != null ? subscriptionDoc.getInteger("percentage").doubleValue() : null);

                // Tell this job's watchers the latest event list
                JsonNode resultList = Json.parse(getResult.toJson());

                logger.debug("resultList : " + resultList.toString());

                // The result goes to the watchers of this job only.
                tellAllWorkersForJobId(subscriptionDoc.getString("jobId"), resultList);

            } else {
                // This is an unsubscription
                List<ActorRef> watchers = getWatchers(subscriptionDoc.getString("jobId"));

                // getWatchers gives null when there are none, so unsubscribing from an unknown job
                // does nothing.
                if (watchers != null && !watchers.isEmpty()) {
                    if (watchers.size() == 1) {
                        watchers.remove(this.getSender());

                    } else {
                        ActorRef watcherToRemove = null;
                        for (ActorRef watcher : watchers) {
                            if (watcher.equals(this.getSender())) {
                                watcherToRemove = watcher;
                                // Removes only the first match: a sender is listed once.
                                break; // There shouldn't be another
                            }
                        }

                        // When no entry matched, watcherToRemove is null and remove(null) leaves
                        // the list unchanged.
                        watchers.remove(watcherToRemove);
                    }
                }

            }

        } catch (Exception ex) {

            // Any failure, such as a null DAO result reaching toJson, is printed and the message
            // dropped; registrations made before it remain.
            ex.printStackTrace();
        }
    }


    @Override
    public SupervisorStrategy supervisorStrategy() {
        return strategy;
    }

}
