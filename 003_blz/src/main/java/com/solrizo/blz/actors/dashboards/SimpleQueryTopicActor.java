package com.solrizo.blz.actors.dashboards;

import play.Logger.ALogger;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.solrizo.blz.data.dashboard.SimpleDashboardDAO;

import akka.actor.ActorRef;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds per-tenant, per-factory dashboard topic state: the watcher set, the cached queries for
 * each key and the data access object used to answer them.
 */
public class SimpleQueryTopicActor {

    static ALogger logger;

    private String tenant;
    private String factory;
    private String topic;
    private List<String> jobFunctions;
    private JsonNode ws_request;
    /**
     * Each key maps to a list of cached queries, so one key can carry several QueryCache entries
     * side by side.
     */
    private Map<String, List<QueryCache>> watchersData;

    /**
     * A Set, so the same ActorRef is held at most once however many times it is added.
     */
    private Set<ActorRef> watchers;
    private SimpleDashboardDAO simpleDashboardDAO;

    /**
     * The tenant and factory given here scope every query this instance makes through the supplied
     * DAO.
     */
    public SimpleQueryTopicActor(SimpleDashboardDAO simpleDashboardDAO, String tenant, String factory) {
        throw new Error("Unresolved compilation problems: \n\tThe import akka cannot be resolved\n\tThe import akka cannot be resolved\n\tThe import com.fasterxml cannot be resolved\n\tThe import com.fasterxml cannot be resolved\n\tThe import com.fasterxml cannot be resolved\n\tThe import org.bson cannot be resolved\n\tThe import play cannot be resolved\n\tThe import play cannot be resolved\n\tUntypedActor cannot be resolved to a type\n\tLogger cannot be resolved to a type\n\tLogger cannot be resolved\n\tJsonNode cannot be resolved to a type\n\tActorRef cannot be resolved to a type\n\tActorRef cannot be resolved to a type\n\tThe method onReceive(Object) of type SimpleQueryTopicActor must override or implement a supertype method\n\tJsonNode cannot be resolved to a type\n\tThe method handledClientMessages(JsonNode) from the type SimpleQueryTopicActor refers to the missing type JsonNode\n\tJsonNode cannot be resolved to a type\n\tObjectNode cannot be resolved to a type\n\tObjectNode cannot be resolved to a type\n\tJson cannot be resolved\n\tJsonNode cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tObjectNode cannot be resolved to a type\n\tObjectNode cannot be resolved to a type\n\tJson cannot be resolved\n\tJsonNode cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tObjectNode cannot be resolved to a type\n\tObjectNode cannot be resolved to a type\n\tJson cannot be resolved\n\tDocument cannot be resolved to a type\n\tThe method sender() is undefined for the type SimpleQueryTopicActor\n\tThe method self() is undefined for the type SimpleQueryTopicActor\n\tActorRef cannot be resolved to a type\n\tThe method sender() is undefined for the type SimpleQueryTopicActor\n\tObjectNode cannot be resolved to a type\n\tActorRef cannot be resolved to a type\n\tActorRef cannot be resolved to a type\n\tObjectNode cannot be resolved to a type\n\tActorRef cannot be resolved to a type\n\tObjectNode cannot be resolved to a type\n\tThe method setFilters(ArrayNode) from the type SimpleQueryTopicActor.QueryCache refers to the missing type ArrayNode\n\tArrayNode cannot be resolved to a type\n\tArrayNode cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tActorRef cannot be resolved to a type\n\tActorRef cannot be resolved to a type\n");
    }

    public void onReceive(Object message) throws Throwable {
        throw new Error("Unresolved compilation problems: \n\tThe method onReceive(Object) of type SimpleQueryTopicActor must override or implement a supertype method\n\tJsonNode cannot be resolved to a type\n\tThe method handledClientMessages(JsonNode) from the type SimpleQueryTopicActor refers to the missing type JsonNode\n\tJsonNode cannot be resolved to a type\n\tObjectNode cannot be resolved to a type\n\tObjectNode cannot be resolved to a type\n\tJson cannot be resolved\n\tJsonNode cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tObjectNode cannot be resolved to a type\n\tObjectNode cannot be resolved to a type\n\tJson cannot be resolved\n\tJsonNode cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n");
    }

    //region Class Methods

    public void handledClientMessages(JsonNode request) {
        throw new Error("Unresolved compilation problems: \n\tJsonNode cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tObjectNode cannot be resolved to a type\n\tObjectNode cannot be resolved to a type\n\tJson cannot be resolved\n\tDocument cannot be resolved to a type\n\tThe method sender() is undefined for the type SimpleQueryTopicActor\n\tThe method self() is undefined for the type SimpleQueryTopicActor\n\tActorRef cannot be resolved to a type\n\tThe method sender() is undefined for the type SimpleQueryTopicActor\n");
    }

    /**
     * Sends one message to each ActorRef in the watcher set; an empty set sends nothing.
     */
    private void tellAll(Object message) {
        throw new Error("Unresolved compilation problems: \n\tActorRef cannot be resolved to a type\n\tActorRef cannot be resolved to a type\n");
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
            throw new Error("Unresolved compilation problems: \n\tThe import akka cannot be resolved\n\tThe import akka cannot be resolved\n\tThe import com.fasterxml cannot be resolved\n\tThe import com.fasterxml cannot be resolved\n\tThe import com.fasterxml cannot be resolved\n\tThe import org.bson cannot be resolved\n\tThe import play cannot be resolved\n\tThe import play cannot be resolved\n\tUntypedActor cannot be resolved to a type\n\tLogger cannot be resolved to a type\n\tLogger cannot be resolved\n\tJsonNode cannot be resolved to a type\n\tActorRef cannot be resolved to a type\n\tActorRef cannot be resolved to a type\n\tThe method onReceive(Object) of type SimpleQueryTopicActor must override or implement a supertype method\n\tJsonNode cannot be resolved to a type\n\tThe method handledClientMessages(JsonNode) from the type SimpleQueryTopicActor refers to the missing type JsonNode\n\tJsonNode cannot be resolved to a type\n\tObjectNode cannot be resolved to a type\n\tObjectNode cannot be resolved to a type\n\tJson cannot be resolved\n\tJsonNode cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tObjectNode cannot be resolved to a type\n\tObjectNode cannot be resolved to a type\n\tJson cannot be resolved\n\tJsonNode cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tObjectNode cannot be resolved to a type\n\tObjectNode cannot be resolved to a type\n\tJson cannot be resolved\n\tDocument cannot be resolved to a type\n\tThe method sender() is undefined for the type SimpleQueryTopicActor\n\tThe method self() is undefined for the type SimpleQueryTopicActor\n\tActorRef cannot be resolved to a type\n\tThe method sender() is undefined for the type SimpleQueryTopicActor\n\tObjectNode cannot be resolved to a type\n\tActorRef cannot be resolved to a type\n\tActorRef cannot be resolved to a type\n\tObjectNode cannot be resolved to a type\n\tActorRef cannot be resolved to a type\n\tObjectNode cannot be resolved to a type\n\tThe method setFilters(ArrayNode) from the type SimpleQueryTopicActor.QueryCache refers to the missing type ArrayNode\n\tArrayNode cannot be resolved to a type\n\tArrayNode cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tActorRef cannot be resolved to a type\n\tActorRef cannot be resolved to a type\n");
        }

        /**
         * Takes the filters as a JSON array and turns them into the Filter list kept on this
         * cache.
         */
        public void setFilters(ArrayNode filters) {
            throw new Error("Unresolved compilation problems: \n\tArrayNode cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n");
        }
    }

    /**
     * One filter parsed from a JSON request for a given topic; the fields below hold its decoded
     * values.
     */
    private class Filter{
        public String topic;
        public boolean status;
        public String operation;
        /**
         * Held as an int, so a range is a whole count of units and never fractional.
         */
        public int date_range;
        public String action;
        public String date_type;
        public String job_function;

        public Filter(String topic, JsonNode request)
        {
            throw new Error("Unresolved compilation problems: \n\tThe import akka cannot be resolved\n\tThe import akka cannot be resolved\n\tThe import com.fasterxml cannot be resolved\n\tThe import com.fasterxml cannot be resolved\n\tThe import com.fasterxml cannot be resolved\n\tThe import org.bson cannot be resolved\n\tThe import play cannot be resolved\n\tThe import play cannot be resolved\n\tUntypedActor cannot be resolved to a type\n\tLogger cannot be resolved to a type\n\tLogger cannot be resolved\n\tJsonNode cannot be resolved to a type\n\tActorRef cannot be resolved to a type\n\tActorRef cannot be resolved to a type\n\tThe method onReceive(Object) of type SimpleQueryTopicActor must override or implement a supertype method\n\tJsonNode cannot be resolved to a type\n\tThe method handledClientMessages(JsonNode) from the type SimpleQueryTopicActor refers to the missing type JsonNode\n\tJsonNode cannot be resolved to a type\n\tObjectNode cannot be resolved to a type\n\tObjectNode cannot be resolved to a type\n\tJson cannot be resolved\n\tJsonNode cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tObjectNode cannot be resolved to a type\n\tObjectNode cannot be resolved to a type\n\tJson cannot be resolved\n\tJsonNode cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tObjectNode cannot be resolved to a type\n\tObjectNode cannot be resolved to a type\n\tJson cannot be resolved\n\tDocument cannot be resolved to a type\n\tThe method sender() is undefined for the type SimpleQueryTopicActor\n\tThe method self() is undefined for the type SimpleQueryTopicActor\n\tActorRef cannot be resolved to a type\n\tThe method sender() is undefined for the type SimpleQueryTopicActor\n\tObjectNode cannot be resolved to a type\n\tActorRef cannot be resolved to a type\n\tActorRef cannot be resolved to a type\n\tObjectNode cannot be resolved to a type\n\tActorRef cannot be resolved to a type\n\tObjectNode cannot be resolved to a type\n\tThe method setFilters(ArrayNode) from the type SimpleQueryTopicActor.QueryCache refers to the missing type ArrayNode\n\tArrayNode cannot be resolved to a type\n\tArrayNode cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tActorRef cannot be resolved to a type\n\tActorRef cannot be resolved to a type\n");
        }

        /**
         * Reads the filter values from the request into the fields of this Filter.
         */
        void decodeFilters(JsonNode request)
        {
            throw new Error("Unresolved compilation problem: \n\tJsonNode cannot be resolved to a type\n");
        }
    }
    //endregion
}
