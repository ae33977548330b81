package com.solrizo.blz.actors.dashboards;

import play.Logger.ALogger;

import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.data.dashboard.StoresSummaryDAO;

import akka.actor.ActorRef;
import akka.actor.SupervisorStrategy;

import java.util.HashSet;
import java.util.List;

/**
 * Serves the stores summary for a single topic to the ActorRefs kept in its watcher set.
 */
public class StoresSummaryActor {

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
        throw new Error("Unresolved compilation problems: \n\tThe import akka cannot be resolved\n\tThe import akka cannot be resolved\n\tThe import akka cannot be resolved\n\tThe import akka cannot be resolved\n\tThe import akka cannot be resolved\n\tThe import com.fasterxml cannot be resolved\n\tThe import org.bson cannot be resolved\n\tThe import org.bson cannot be resolved\n\tThe import play cannot be resolved\n\tThe import play cannot be resolved\n\tThe import scala.concurrent cannot be resolved\n\tThe import akka cannot be resolved\n\tThe import akka cannot be resolved\n\tThe import akka cannot be resolved\n\tUntypedActor cannot be resolved to a type\n\tLogger cannot be resolved to a type\n\tLogger cannot be resolved\n\tActorRef cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tActorRef cannot be resolved to a type\n\tThe method onReceive(Object) of type StoresSummaryActor must override or implement a supertype method\n\tJsonNode cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tJson cannot be resolved\n\tJsonNode cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tThe method sender() is undefined for the type StoresSummaryActor\n\tThe method self() is undefined for the type StoresSummaryActor\n\tActorRef cannot be resolved to a type\n\tThe method sender() is undefined for the type StoresSummaryActor\n\tDocument cannot be resolved to a type\n\tThe method sender() is undefined for the type StoresSummaryActor\n\tThe method self() is undefined for the type StoresSummaryActor\n\tActorRef cannot be resolved to a type\n\tThe method sender() is undefined for the type StoresSummaryActor\n\tDocument cannot be resolved to a type\n\tThe method sender() is undefined for the type StoresSummaryActor\n\tThe method self() is undefined for the type StoresSummaryActor\n\tActorRef cannot be resolved to a type\n\tThe method sender() is undefined for the type StoresSummaryActor\n\tJsonNode cannot be resolved to a type\n\tJson cannot be resolved\n\tJsonNode cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tJson cannot be resolved\n\tJsonNode cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tLogger cannot be resolved\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tActorRef cannot be resolved to a type\n\tThe method sender() is undefined for the type StoresSummaryActor\n\tActorRef cannot be resolved to a type\n\tThe method context() is undefined for the type StoresSummaryActor\n\tThe method self() is undefined for the type StoresSummaryActor\n\tALogger cannot be resolved to a type\n\tActorRef cannot be resolved to a type\n\tActorRef cannot be resolved to a type\n\tActorRef cannot be resolved to a type\n\tActorRef cannot be resolved to a type\n\tSupervisorStrategy cannot be resolved to a type\n\tThe method supervisorStrategy() of type StoresSummaryActor must override or implement a supertype method\n\tSupervisorStrategy cannot be resolved to a type\n\tSupervisorStrategy cannot be resolved to a type\n\tOneForOneStrategy cannot be resolved to a type\n\tDuration cannot be resolved\n\tFunction cannot be resolved to a type\n\tSupervisorStrategy cannot be resolved to a type\n\tSupervisorStrategy cannot be resolved to a type\n");
    }

    public void onReceive(Object message) throws Throwable {
        throw new Error("Unresolved compilation problems: \n\tThe method onReceive(Object) of type StoresSummaryActor must override or implement a supertype method\n\tJsonNode cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tJson cannot be resolved\n\tJsonNode cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tThe method sender() is undefined for the type StoresSummaryActor\n\tThe method self() is undefined for the type StoresSummaryActor\n\tActorRef cannot be resolved to a type\n\tThe method sender() is undefined for the type StoresSummaryActor\n\tDocument cannot be resolved to a type\n\tThe method sender() is undefined for the type StoresSummaryActor\n\tThe method self() is undefined for the type StoresSummaryActor\n\tActorRef cannot be resolved to a type\n\tThe method sender() is undefined for the type StoresSummaryActor\n\tDocument cannot be resolved to a type\n\tThe method sender() is undefined for the type StoresSummaryActor\n\tThe method self() is undefined for the type StoresSummaryActor\n\tActorRef cannot be resolved to a type\n\tThe method sender() is undefined for the type StoresSummaryActor\n\tJsonNode cannot be resolved to a type\n\tJson cannot be resolved\n\tJsonNode cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tJson cannot be resolved\n\tJsonNode cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tLogger cannot be resolved\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tActorRef cannot be resolved to a type\n\tThe method sender() is undefined for the type StoresSummaryActor\n\tActorRef cannot be resolved to a type\n\tThe method context() is undefined for the type StoresSummaryActor\n\tThe method self() is undefined for the type StoresSummaryActor\n\tALogger cannot be resolved to a type\n\tActorRef cannot be resolved to a type\n\tActorRef cannot be resolved to a type\n");
    }

    /**
     * Sends the message to each ActorRef in the watcher set; an empty set sends nothing.
     */
    private void tellAllWorkers(Object message) {
        throw new Error("Unresolved compilation problems: \n\tActorRef cannot be resolved to a type\n\tActorRef cannot be resolved to a type\n");
    }


    /**
     * Returns the shared static strategy rather than building a new one for each instance.
     */
    public SupervisorStrategy supervisorStrategy() {
        throw new Error("Unresolved compilation problems: \n\tSupervisorStrategy cannot be resolved to a type\n\tThe method supervisorStrategy() of type StoresSummaryActor must override or implement a supertype method\n\tSupervisorStrategy cannot be resolved to a type\n");
    }
}
