/*
 * Answers dashboard query requests that arrive as JSON and keeps each requester as a watcher of
 * its topic. onReceive hands JSON messages to handlerClientMessages. That method builds a $match
 * pipeline with preprocessQuery, has FactoryDashboardDAO fill in params and run the query, records
 * the sender through checkAndAddWatcher, and replies with the rows as JSON text or with an error
 * node. The watchersData map is shared by the request path and the Terminated path:
 * checkAndAddWatcher watches each requester, so its stop later arrives as Terminated and clears
 * its entries.
 */
package com.solrizo.blz.actors.dashboards;

import akka.actor.ActorRef;
import akka.actor.OneForOneStrategy;
import akka.actor.SupervisorStrategy;
import akka.actor.Terminated;
import akka.actor.UntypedActor;
import akka.japi.Function;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.solrizo.blz.data.dashboard.FactoryDashboardDAO;

import org.bson.Document;

import play.Logger;
import play.Logger.ALogger;
import play.libs.Json;

import scala.concurrent.duration.Duration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryTopicActor extends UntypedActor {


    private FactoryDashboardDAO factoryDashboardDAO;
    /**
     * Topic to its cached requests; one client can hold several entries for a topic when it asks
     * with different request bodies.
     */
    private Map<String,List<QueryCache>> watchersData;
    static ALogger logger = Logger.of(QueryTopicActor.class);
    private static SupervisorStrategy strategy;
    private String tenant;
    private String factory;

    public QueryTopicActor(FactoryDashboardDAO factoryDashboardDAO,String tenant,String factory){
        this.tenant=tenant;
        this.factory=factory;
        this.factoryDashboardDAO=factoryDashboardDAO;
        this.watchersData=new HashMap<>();
    }

    /**
     * One registered request: the requesting actor, the pipeline built from the filter, the result
     * rows of the run that registered it (held in the field named query), and the whole request
     * node, which is used to tell repeat requests apart.
     */
    private class QueryCache {
        public String topic;
        public ObjectNode params;
        public List<Document> filterAggPipe;
        public List<Document> query;
        public ActorRef out;

        public QueryCache(ActorRef out,String topic, List<Document> filterAggPipe, List<Document> query,ObjectNode params) {
            this.out = out;
            this.topic = topic;
            this.params = params;
            this.filterAggPipe = filterAggPipe;
            this.query = query;
        }

        @Override
        public String toString(){
            StringBuilder text = new StringBuilder();
            text.append("^^*^^****** Watching on ================> " + topic);
            text.append("\n^^*^^****** On Start Pipe ================> " + filterAggPipe.toString());
            text.append("\n^^*^^****** On Update Pipe ================> " + query.toString());
            return text.toString();
        }
    }

    @Override
    public void onReceive(Object message) throws Throwable {

            if (message instanceof JsonNode) {
                JsonNode node = (JsonNode) message;
                if(logger.isDebugEnabled()) logger.debug("^^*^^****** Client SEND : " + node.asText());
                handlerClientMessages(node);
            } else if (message instanceof Terminated) {
                ActorRef gone = ((Terminated) message).getActor();
                // A stopped client is dropped from every topic, then topics left with no entries
                // are removed, so the map keeps only topics that still have watchers.
                watchersData.values().forEach(list -> list.removeIf(c -> c.out.equals(gone)));
                watchersData.values().removeIf(List::isEmpty);
            } else
                unhandled(message);
    }

    @Override
    public void preStart() {
        if(logger.isDebugEnabled()) logger.debug("^^*^^****** QueryActor pre starting: " + self().path());
    }

    @Override
    public void postStop() {
        if(logger.isDebugEnabled()) logger.debug("^^*^^****** QueryActor stopped: " + self().path());

    }

    /**
     * Every outcome answers the sender, either with topic, turningMessage and result or with error
     * and errorType. Any exception in parsing or in the DAO calls lands in the outer catch, which
     * also echoes the request under requestParams.
     */
    void handlerClientMessages(JsonNode node) {

        if(logger.isDebugEnabled()) logger.debug("^^*^^****** handlerClientMessages : " + node.toString());

        ObjectNode resultResponse = Json.newObject();
        ObjectNode errorNode = Json.newObject();
        String topic = "";
        try {

            // A missing topic field gives null here, and the resulting exception goes to the outer
            // catch with topic still empty.
            topic = node.get("topic").asText();

            ArrayNode filters = (ArrayNode) node.get("filters");
            ArrayNode params = (ArrayNode) node.get("params");

            Document aggPipe = null;
            List<Document> filterPipelines = null;

            // The aggregation field must be present, even as JSON null, or the call on null
            // throws; a non-null value is parsed as one BSON document, so it has to be a JSON
            // object.
            if (!node.get("aggregation").isNull()) aggPipe = Document.parse(node.get("aggregation").toString());

            // This pipeline is only stored with the watcher; the query below runs with
            // filtersWithContext instead.
            filterPipelines = preprocessQuery(node.get("filter"), filters);

            if (!topic.equals("")) {

                List<Document> resultSetRaw = null;

                Document filtersWithContext = factoryDashboardDAO.populateParams(node.get("filter"), params);

                if (logger.isDebugEnabled()) logger.debug("^^*^^****** message.get(\"filter\") : " + node.get("filter"));

                if (logger.isDebugEnabled()) logger.debug("^^*^^******  filtersWithContext : " + filtersWithContext);

                resultSetRaw = factoryDashboardDAO.runQuery(topic, filtersWithContext, aggPipe);

                if(logger.isDebugEnabled()) logger.debug("^^** resultSetRaw QueryActor :"+resultSetRaw.toString());

                // Example: topic output, turningKey line1 and role viewer give
                // output:line1:viewer.
                String turningMessage = topic + ":" + node.get("turningKey").asText() + ":" + node.get("role").asText();

                // Registration happens before the rows are turned into JSON, so a conversion
                // failure below still leaves the sender watching this topic.
                checkAndAddWatcher(sender(), topic, filterPipelines, resultSetRaw,(ObjectNode) node);
                String jsonQueryResult = "";

                try {
                    if (resultSetRaw != null && resultSetRaw.size() > 0) {

                        // Each row becomes JSON through Document.toJson and the rows are joined
                        // into one array text, so two rows give [{...},{...}]. Parsing that back
                        // through Json checks it, and it is sent as a string field, not as a
                        // nested node; with no rows, result is sent as an empty string.
                        jsonQueryResult = Json.parse(resultSetRaw.stream().map(Document::toJson).collect(java.util.stream.Collectors.joining(",", "[", "]"))).toString();

                    }
                } catch (Exception e) {
                    errorNode.put("error", "json : " + e.getMessage() + " : failed to parse topic to message==> " + topic);
                    errorNode.put("requestParams", node);
                    errorNode.put("errorType", "Exception");
                    sender().tell(errorNode, self());
                    return;
                }

                resultResponse.put("topic", topic);
                resultResponse.put("turningMessage", turningMessage);
                resultResponse.put("result", jsonQueryResult);
                sender().tell(resultResponse, self());

            } else {
                resultResponse.put("error", "There is no topic");
                resultResponse.put("errorType", "Exception");
                sender().tell(resultResponse, self());
            }
        } catch (Exception e) {
            errorNode.put("error", "Error Occured : " + e.getMessage() + " : failed to parse topic to message==> " + topic);
            errorNode.put("requestParams", node);
            errorNode.put("errorType", "Exception");
            sender().tell(errorNode, self());
        }

    }


    /**
     * Returns an empty list when the filter is absent or JSON null; otherwise one $match stage
     * with param(...) keys. Example: {username:"u1",timezone:"UTC"} gives
     * [{$match:{param(username):"u1",param(timezone):"UTC"}}]. Factory is added only when tenant
     * is also present, and a filter with none of these keys still gives $match with an empty
     * document.
     */
    List<Document> preprocessQuery(JsonNode params, ArrayNode filters) {
        Document doc = new Document();

        if(params!=null && !params.isNull()) {
            List<Document> matchOps = new ArrayList<>();

            Document match = new Document();
            if (params.get("username") != null) {
                doc.append("param(username)", params.get("username").asText());
            }
            if (params.get("factory") != null && params.get("tenant")!= null) {
                doc.append("param(factory)", params.get("factory").asText());
                doc.append("param(tenant)", params.get("tenant").asText());
            }
            if (params.get("timezone") != null) {
                doc.append("param(timezone)", params.get("timezone").asText());
            }

            match.append("$match", doc);
            matchOps.add(match);
            return matchOps;
        }else{
            List<Document> matchOps = new ArrayList<>();
            return matchOps;
        }
    }

    /**
     * An earlier entry is replaced only when both the client and the full request node match, so
     * the same client with different params gains a second entry.
     */
    void checkAndAddWatcher(ActorRef out, String topic, List<Document> filterAggPipe, List<Document> query, ObjectNode params) {
         List<QueryCache> hasAlready = watchersData.get(topic);
         QueryCache qCache = new QueryCache(out,topic,filterAggPipe,query,params);

         if(logger.isDebugEnabled()) logger.debug("^^*^^****** checkAndAddWatcher : " + qCache);

         // Watching makes the runtime send Terminated when out stops, which onReceive uses to drop
         // its entries.
         getContext().watch(out);

         if(hasAlready!=null){
             hasAlready.removeIf(c -> c.out.equals(out) && c.params.equals(params));
             hasAlready.add(qCache);
             watchersData.replace(topic,hasAlready);
         }else{
             List<QueryCache> newData = new ArrayList<QueryCache>();
             newData.add(qCache);
             watchersData.put(topic,newData);
         }



        if(logger.isDebugEnabled()) logger.debug("^^*^^****** Watchers for this topic now : " + watchersData.get(topic).toString());
    }

    public SupervisorStrategy supervisorStrategy() {
        return strategy;
    }

    static {
        // The decider returns only resume or escalate. Any Exception resumes the failing child
        // with its state kept, while other throwables go up to this actor's parent; the
        // one-per-minute retry limit bounds restarts, which this decider never chooses.
        strategy = new OneForOneStrategy(1, Duration.create("1 minute"), (Function<Throwable, SupervisorStrategy.Directive>) t -> {
            if (t instanceof NullPointerException) {
                return SupervisorStrategy.resume();
            } else if (t instanceof IllegalArgumentException) {
                return SupervisorStrategy.resume();
            } else if (t instanceof Exception) {
                return SupervisorStrategy.resume();
            } else {
                return SupervisorStrategy.escalate();
            }
        });
    }
}
