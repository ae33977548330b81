package com.solrizo.blz.actors.dashboards;

import akka.actor.ActorRef;
import akka.actor.OneForOneStrategy;
import akka.actor.SupervisorStrategy;
import akka.actor.Terminated;
import akka.actor.UntypedActor;
import akka.japi.Function;

import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.data.dashboard.StoresSummaryDAO;

import org.bson.Document;
import org.bson.types.ObjectId;

import play.Logger;
import play.Logger.ALogger;
import play.libs.Json;

import scala.concurrent.duration.Duration;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Serves the stores summary for a single topic (a plan: projectId, planId) to the ActorRefs kept in
 * its watcher set. A request from a client makes it a watcher and is answered: the latest job of a
 * node (job, plan, nodeId, preds, status), the update of an event (filterId, filterKey), or the
 * jobs not in the plan (type notInPlan). An event of the plan (a Document with its projectId and
 * planId) sends the summary of the topic's own request to every watcher again.
 */
public class StoresSummaryActor extends UntypedActor {

    //region WS vars
    ALogger logger;
    private StoresSummaryDAO storesSummaryDAO;
    /**
     * A HashSet, so each watcher is held once and the order in which watchers receive messages is
     * not fixed.
     */
    private HashSet<ActorRef> watchers;
    private List<String> jobFunctions;
    private JsonNode ws_request;
    //endregion

    // region Class vars
    public String topic;

    //endregion

    private static SupervisorStrategy strategy;

    /**
     * The topic and the original request are passed in at construction, so each instance serves
     * only that topic.
     */
    public StoresSummaryActor(String audience, String secret, StoresSummaryDAO _reports, String topic, JsonNode ws_request) {
        this.logger = Logger.of(StoresSummaryActor.class);
        this.storesSummaryDAO = _reports;
        this.topic = topic;
        this.ws_request = ws_request;
        this.watchers = new HashSet<>();
        this.jobFunctions = new ArrayList<>();
    }

    @Override
    public void onReceive(Object message) throws Throwable {
        if (message instanceof JsonNode) {
            JsonNode request = (JsonNode) message;
            watchers.add(getContext().watch(sender()));
            String projectId = request.get("projectId").asText();
            String planId = request.get("planId").asText();
            String nodeId = request.path("nodeId").asText(null);
            if (request.has("filterId")) {
                Document update = storesSummaryDAO.getEventUpdate(projectId, planId, request.get("filterId").asText(), request.path("filterKey").asText(null),
                        nodeId, request.get("plan"), request.has("preds"));
                sender().tell(toJson(update), self());
            } else if ("notInPlan".equals(request.path("type").asText())) {
                sender().tell(toJson(new Document("notInPlan", storesSummaryDAO.getNotInPlans(projectId, planId, request.get("plan"), nodeId,
                        request.path("status").asText(null)))), self());
            } else {
                sender().tell(toJson(summary(request)), self());
            }
        } else if (message instanceof Document) {
            Document event = (Document) message;
            if (ws_request.get("projectId").asText().equals(event.getString("projectId")) && ws_request.get("planId").asText().equals(event.getString("planId"))) {
                if (logger.isDebugEnabled()) logger.debug("stores event of {}: {}", topic, event.toJson());
                tellAllWorkers(toJson(summary(ws_request)));
            }
        } else if (message instanceof Terminated) {
            watchers.remove(((Terminated) message).actor());
        } else {
            unhandled(message);
        }
    }

    /** the latest job of the request's node, null when there is none */
    private Document summary(JsonNode request) {
        return storesSummaryDAO.getUpdates(request.get("projectId").asText(), request.get("planId").asText(), request.get("job"), request.get("plan"),
                request.path("nodeId").asText(null), preds(request), request.path("status").asText(null));
    }

    /** the ids of the plan nodes that a summary is limited to (preds), none for all */
    public static List<ObjectId> preds(JsonNode request) {
        if (!request.has("preds")) {
            return null;
        }
        List<ObjectId> preds = new ArrayList<>();
        request.get("preds").forEach(id -> preds.add(new ObjectId(id.asText())));
        return preds;
    }

    private static JsonNode toJson(Document document) {
        return document == null ? Json.newObject() : Json.parse(document.toJson());
    }

    /**
     * Sends the message to each ActorRef in the watcher set; an empty set sends nothing.
     */
    private void tellAllWorkers(Object message) {
        for (ActorRef watcher : watchers) {
            watcher.tell(message, self());
        }
    }


    /**
     * Returns the shared static strategy rather than building a new one for each instance.
     */
    @Override
    public SupervisorStrategy supervisorStrategy() {
        return strategy;
    }

    static {
        strategy = new OneForOneStrategy(10, Duration.create("1 minute"), (Function<Throwable, SupervisorStrategy.Directive>) t -> {
            if (t instanceof IllegalArgumentException) {
                return SupervisorStrategy.stop();
            } else if (t instanceof Exception) {
                return SupervisorStrategy.resume();
            } else {
                return SupervisorStrategy.escalate();
            }
        });
    }
}
