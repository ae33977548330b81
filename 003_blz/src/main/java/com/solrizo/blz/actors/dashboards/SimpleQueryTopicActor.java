/*
 * Keeps dashboard queries from clients and replays them when events arrive, all state being
 * touched only inside onReceive. A JSON request stores a QueryCache for its sender under its
 * topic, replacing that sender's earlier one there, and is answered at once with the rows of the
 * requested table. A Document event walks every stored cache, and for each whose filters pass it
 * sends the table's rows to that cache's client, querying each table once per event. When a client
 * stops, Terminated drops it from the watcher set and removes its caches under every topic.
 */
package com.solrizo.blz.actors.dashboards;

import play.Logger;
import play.Logger.ALogger;
import play.libs.Json;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.solrizo.blz.data.dashboard.SimpleDashboardDAO;

import akka.actor.ActorRef;
import akka.actor.Terminated;
import akka.actor.UntypedActor;

import org.bson.Document;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds per-tenant, per-factory dashboard topic state: the watcher set, the cached queries for
 * each key and the data access object used to answer them. A client's query (topic, table, filters)
 * is answered with the table's rows and kept; an event of an embellishment's function (a Document:
 * embPlan, function, action, embId) goes, as the table's update, to each client whose query's
 * filters it passes.
 */
public class SimpleQueryTopicActor extends UntypedActor {

    static ALogger logger = Logger.of(SimpleQueryTopicActor.class);

    private String tenant;
    private String factory;
    private String topic;
    private List<String> jobFunctions;
    private JsonNode ws_request;
    /**
     * Maps a topic to one cache per client; a client asking on two topics holds a cache under
     * each.
     */
    private Map<String, List<QueryCache>> watchersData;

    /**
     * Holds every sender watched through getContext, so each gets a Terminated on stopping.
     */
    private Set<ActorRef> watchers;
    private SimpleDashboardDAO simpleDashboardDAO;

    public SimpleQueryTopicActor(SimpleDashboardDAO simpleDashboardDAO, String tenant, String factory) {
        this.simpleDashboardDAO = simpleDashboardDAO;
        this.tenant = tenant;
        this.factory = factory;
        this.jobFunctions = new ArrayList<>();
        this.watchersData = new HashMap<>();
        this.watchers = new HashSet<>();
    }

    @Override
    public void onReceive(Object message) throws Throwable {
        if (message instanceof JsonNode) {
            handledClientMessages((JsonNode) message);
        } else if (message instanceof Document) {
            Document event = (Document) message;
            // one query a table for this event, whatever the number of its watchers
            Map<String, ArrayNode> resultsByTable = new HashMap<>();
            for (List<QueryCache> caches : watchersData.values()) {
                for (QueryCache cache : caches) {
                    if (cache.passes(event)) {
                        ObjectNode update = Json.newObject().put("topic", cache.topic);
                        // Keyed by the table name, so two passing caches on the same table share
                        // one getEventUpdate call; a non-numeric or absent embPlan is passed as
                        // null.
                        update.set("result", resultsByTable.computeIfAbsent(cache.params.path("table").path("name").asText(),
                                tableName -> rows(simpleDashboardDAO.getEventUpdate(tenant, factory, tableName,
                                        event.get("embPlan") instanceof Number ? ((Number) event.get("embPlan")).doubleValue() : null, event.getString("function"),
                                        Json.toJson(event.get("embId"))))));
                        cache.out.tell(update, self());
                    }
                }
            }
        } else if (message instanceof Terminated) {
            ActorRef gone = ((Terminated) message).actor();
            // The sender's caches must go too, or later events would still be told to the stopped
            // actor.
            watchers.remove(gone);
            watchersData.values().forEach(caches -> caches.removeIf(cache -> cache.out.equals(gone)));
        } else {
            unhandled(message);
        }
    }

    //region Class Methods

    public void handledClientMessages(JsonNode request) {
        // Overwritten by each request, so both fields hold only the latest client's values.
        ws_request = request;
        topic = request.get("topic").asText();
        QueryCache cache = new QueryCache(sender(), topic, (ObjectNode) request);
        // With no filters the list stays empty and passes lets every event through.
        cache.setFilters(request.has("filters") ? (ArrayNode) request.get("filters") : Json.newArray());
        List<QueryCache> caches = watchersData.computeIfAbsent(topic, key -> new ArrayList<>());
        ActorRef client = sender();
        // A client that sends again on the same topic swaps its filters instead of getting
        // duplicate updates.
        caches.removeIf(old -> old.out.equals(client));
        caches.add(cache);
        watchers.add(getContext().watch(sender()));
        ObjectNode answer = Json.newObject().put("topic", topic);
        // The first answer uses getUpdate with the request's table node, while later event answers
        // use getEventUpdate with only the table name.
        answer.set("result", rows(simpleDashboardDAO.getUpdate(tenant, factory, request.get("table"))));
        sender().tell(answer, self());
    }

    private static ArrayNode rows(List<Document> rows) {
        ArrayNode result = Json.newArray();
        // Each BSON row is turned into its JSON text and parsed back into a Jackson node.
        rows.forEach(row -> result.add(Json.parse(row.toJson())));
        return result;
    }

    private void tellAll(Object message) {
        // Sends to every watcher regardless of topic or filters.
        watchers.forEach(watcher -> watcher.tell(message, self()));
    }
    //endregion

    //region Cache Classes
    private class QueryCache{
        public String topic;
        public ActorRef out;
        public List<Filter> filters;
        public ObjectNode params;

        public QueryCache(ActorRef out, String topic, ObjectNode params)
        {
            this.out = out;
            this.topic = topic;
            this.params = params;
            this.filters = new ArrayList<>();
        }

        public void setFilters(ArrayNode filters) {
            filters.forEach(filter -> this.filters.add(new Filter(topic, filter)));
        }

        /** an event passes when every filter that is on names its function and action, or none */
        boolean passes(Document event) {
            // Filters with status false are skipped, and an empty stream matches; e.g. filters
            // {job_function "cut"} on and {action "x"} off pass an event of function "cut" and
            // action "y".
            return filters.stream().filter(filter -> filter.status).allMatch(filter ->
                    (filter.job_function == null || filter.job_function.equals(event.getString("function")))
                            && (filter.action == null || filter.action.equals(event.getString("action"))));
        }
    }

    private class Filter{
        public String topic;
        public boolean status;
        public String operation;
        public int date_range;
        public String action;
        public String date_type;
        public String job_function;

        public Filter(String topic, JsonNode request)
        {
            this.topic = topic;
            decodeFilters(request);
        }

        void decodeFilters(JsonNode request)
        {
            // An absent status counts as on, absent text fields become null (meaning no constraint
            // in passes), and an absent date_range becomes 0.
            status = request.path("status").asBoolean(true);
            operation = request.path("operation").asText(null);
            date_range = request.path("date_range").asInt();
            action = request.path("action").asText(null);
            date_type = request.path("date_type").asText(null);
            job_function = request.path("job_function").asText(null);
        }
    }
    //endregion
}
