/*
 * Answers a client's JSON request with a factory dashboard built from the DAO: the sender is
 * registered as a watcher of "masterData", the request's url and dbName select the factory
 * database, and the assembled object is sent to every watcher of that type. Watchers are kept per
 * message type in a shared map, and each registered actor is death-watched so that its Terminated
 * message removes it from every type's set. The DAO calls run one after another inside a single
 * message, so the actor handles no other message until the reply has been sent.
 */
package com.solrizo.blz.actors.dashboards;

import static akka.actor.SupervisorStrategy.escalate;
import static akka.actor.SupervisorStrategy.resume;
import static akka.actor.SupervisorStrategy.stop;

import play.Logger;
import play.Logger.ALogger;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.solrizo.blz.data.dashboard.FactoryDashboardDAO;

import akka.actor.ActorRef;
import akka.actor.OneForOneStrategy;
import akka.actor.SupervisorStrategy;
import akka.actor.SupervisorStrategy.Directive;
import akka.actor.Terminated;
import akka.actor.UntypedActor;
import akka.japi.Function;
import scala.concurrent.duration.Duration;

import org.bson.Document;

import play.libs.Json;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FactoryDashboardActor extends UntypedActor {
	
	static ALogger logger=Logger.of("console");

	private FactoryDashboardDAO factoryDashboardDAO;
	private HashSet<ActorRef> watchers;
	/**
	 * Keys are message types and values are the actors told messages of that type; a set stays in
	 * the map even after its last actor is removed.
	 */
	private Map<String,Set<ActorRef>> watchersMap;
	private JsonNode wsRequest;
	
	public String topic;
	
	private List<String> jobFunctions;
	
	/**
	 * One-for-one decisions for failing children: IllegalArgumentException is tested before the
	 * general Exception case it belongs to, so it stops the child while other Exceptions resume
	 * it, and non-Exception Throwables such as Errors escalate to this actor's parent.
	 */
	private static SupervisorStrategy strategy=new OneForOneStrategy(3,Duration.create("1 minute"),
			new Function<Throwable,Directive>() {
				@Override
				public Directive apply(Throwable t) {
					if (t instanceof ArithmeticException) {
						return resume();
					} else if (t instanceof NullPointerException) {
						return resume();
					} else if (t instanceof IllegalArgumentException) {
						return stop();
					} else if (t instanceof Exception) {
						return resume();
					} else {
						return escalate();
					}
				}
			});

	public FactoryDashboardActor(FactoryDashboardDAO factoryDashboardDAO,String topic,JsonNode wsRequest) {
		this.factoryDashboardDAO = factoryDashboardDAO;
		this.topic = topic;
		this.wsRequest = wsRequest;
		watchers = new HashSet<ActorRef>();
		watchersMap=new HashMap<String,Set<ActorRef>>();
	}

	    
	@Override
	public void onReceive(Object message) throws Throwable {
		// Messages other than JsonNode and Terminated are dropped without a reply.
		if (message instanceof JsonNode) {
			handlerClientMessages((JsonNode) message);
		} else if (message instanceof Terminated) {
			ActorRef dead = ((Terminated) message).getActor();
			// Watching is not tied to a message type, so a dead actor is removed from every type's
			// set.
			for (Set<ActorRef> refSet : watchersMap.values()) {
				refSet.remove(dead);
			}
		}
	}
	
	/**
	 * The factory dashboard of the factory's own Mongo (url, dbName): its master data (the first
	 * otbdetails), its job functions (the roles of its configurables), the counts of an otb (otb:
	 * {otbName}) and the date asked for; told as masterData to the watchers of masterData, the
	 * sender now among them.
	 */
	void handlerClientMessages(JsonNode wsRequest) {
		// Registering before the reply means the requester also receives this dashboard; because
		// the set is a HashSet, repeated requests from the same actor do not register it twice.
		AddToWatchersData("masterData", sender());
		// A request without "url" or "dbName" makes get return null and asText throw, so no reply
		// is sent.
		String url = wsRequest.get("url").asText();
		String dbName = wsRequest.get("dbName").asText();
		ObjectNode dashboard = Json.newObject().put("messageType", "masterData").put("subject", topic)
				.put("date", factoryDashboardDAO.getDate(wsRequest));
		Document master = factoryDashboardDAO.getMasterData(url, dbName);
		// Missing master data is sent as a JSON null under "masterData" rather than leaving the
		// key out.
		dashboard.set("masterData", master == null ? null : Json.parse(master.toJson()));
		dashboard.set("functions", Json.toJson(factoryDashboardDAO.getFactoryFunctions(url, dbName)));
		// The "counts" array is present only when the request names an otb.
		if (wsRequest.has("otb")) {
			ArrayNode counts = dashboard.putArray("counts");
			factoryDashboardDAO.getInitialCountsForDB2(url, dbName, wsRequest.get("otb")).forEach(count -> counts.add(Json.parse(count.toJson())));
		}
		// Every actor registered for "masterData" gets this dashboard, not only the sender.
		tellWorkers("masterData", dashboard);
	}
	
	private void tellAll(Object message)
	{
		for (ActorRef watcher : watchers) {
			watcher.tell(message, self());
		}
	}

	// Register new websocket with actor instance
	public  void AddToWatchersData(String messageType,ActorRef actorRef) {
		getContext().watch(actorRef);
		if(this.watchersMap.containsKey(messageType)) {
			Set<ActorRef> refSet = this.watchersMap.get(messageType);
			refSet.add(actorRef);
		}else {
			Set<ActorRef> refSet = new HashSet<ActorRef>();
			refSet.add(actorRef);
			this.watchersMap.put(messageType,refSet);
		}
	}

	
	public void tellWorkers(String cmd, Object param){
		// A message type that no actor has registered for sends nothing.
		Set<ActorRef> workers = watchersMap.get(cmd);
		if (workers != null) {
			for (ActorRef worker : workers) {
				worker.tell(param, self());
			}
		}
	}
	
	@Override
	public SupervisorStrategy supervisorStrategy() {
        return strategy;
    }
	

	
}
