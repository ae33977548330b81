/*
 * Exposes HTTP actions that wrap request data in a JSON envelope and send it to actors looked up
 * by name under the path prefix held in the actor system's "akka.path" config key. The envelope
 * puts the payload under "data", the message kind under "myMessage" and the target actor's name
 * under "class", and it is sent as a serialized string. Each send uses no sender, so no reply
 * comes back to the controller. The HTTP response only acknowledges receipt and never waits for
 * the actor.
 */
package com.solrizo.blz.controllers;

import akka.actor.ActorRef;
import akka.actor.ActorSelection;
import akka.actor.ActorSystem;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.inject.Singleton;
import com.solrizo.blz.data.AppConfDAO;
import com.solrizo.blz.data.PlanDAO;
import com.solrizo.blz.data.dashboard.DashBoardDAO;
import com.solrizo.blz.services.common.WorkflowService;
import com.solrizo.blz.services.nirmaana.CalendarService;
import com.solrizo.blz.services.nirmaana.PlanFilterService;
import com.typesafe.config.Config;

import java.io.IOException;

import javax.inject.Inject;

import play.Environment;
import play.Logger;
import play.libs.Json;
import play.mvc.Controller;
import play.mvc.Result;

@Singleton
public class TestController extends Controller {
	/**
	 * Debug output goes to the logger named "trace" rather than the class logger.
	 */
	Logger.ALogger traceLogger = Logger.of("trace");
	private CalendarService calendarService;
	private WorkflowService workflowService;
	private PlanFilterService planFilterService;
	private ActorSystem actorSystem;
	private PlanDAO planDAO;
	private DashBoardDAO dashBoardDAO;
	private AppConfDAO appConfDAO;
	private Environment environment;
	
	@Inject
	public TestController(ActorSystem system, CalendarService calendarService, WorkflowService workflowService,
			PlanFilterService planFilterService, PlanDAO planDAO, DashBoardDAO dashBoardDAO, AppConfDAO appConfDAO, Environment environment) {
		this.calendarService = calendarService;
		this.workflowService = workflowService;
		this.planFilterService = planFilterService;
		this.planDAO = planDAO;
		this.dashBoardDAO = dashBoardDAO;
		this.appConfDAO = appConfDAO;
		this.actorSystem = system;
		this.environment = environment;

	}
	
	public Result test() {
		Config rc = actorSystem.settings().config();
		// An actor selection resolves on each send, so a name with no live actor behind it is not
		// reported back here.
		ActorSelection actor = actorSystem.actorSelection(rc.getString("akka.path")+"RabbitMQPublishActor");
		// A body that is not JSON gives null here, so no message is sent.
		if (request().body().asJson() != null) {
			JsonNode jsonNode = request().body().asJson();
			ObjectNode json = Json.newObject();
			json.set("data", jsonNode);
			json.put("myMessage", Messages.RabbitMQ_OUT_DEBUG_INFO_NOTIFICATION.toString());
			json.put("class","RabbitMQPublishActor");
			
			try {
				// Holds the request thread for 3000 ms before publishing. An interrupt is only
				// printed, and the message is still sent afterwards.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} 
			// Actors receive the envelope as a String, not as a JSON node, so receivers must parse
			// it back.
			actor.tell(Json.stringify(json), ActorRef.noSender());
		}
		return ok("received " + Json.stringify(request().body().asJson()));
	}
	
	public Result testDb() throws IOException {
		// Logs the cut plan list at debug level on the trace logger. The reply text below is fixed
		// and does not include that list.
		workflowService.getAllCutPlan().map(list -> {
			traceLogger.debug(list.toString());
			return list;
		});
	
		
	    return ok("received ");
	}
	
	public Result testReplan(String planId) {
		
		Config rc = actorSystem.settings().config();
		ActorSelection actor = actorSystem.actorSelection(rc.getString("akka.path")+"PlanMergeActor");
		
		ObjectNode json = Json.newObject();
		// For a planId of "p1" the envelope's data is {"planId":"p1"}.
		json.set("data", Json.newObject().put("planId", planId));
		json.put("myMessage", "REPLAN REQUEST");
		json.put("class","PlanMergeActor");
		actor.tell(Json.stringify(json), ActorRef.noSender());
	    return ok("received ");
	}
	
	public Result testJobUpdateMessage() {
		Config rc = actorSystem.settings().config();
		ActorSelection actor = actorSystem.actorSelection(rc.getString("akka.path")+"WFHelperActor");
		if (request().body().asJson() != null) {
			JsonNode jsonNode = request().body().asJson();
			ObjectNode json = Json.newObject();
			json.set("data", jsonNode);
			json.put("myMessage", Messages.NOTIFY_JOB_STATE_CHANGE.toString());
			json.put("class","WFHelperActor");
			actor.tell(json.toString(), ActorRef.noSender());
		}
		return ok("received " + Json.stringify(request().body().asJson()));
	}
	
	/**
	 * Only cacheKey is sent, as a bare string rather than an envelope. The actor decides what to
	 * do with it.
	 */
	public Result PrintActorCache(String cacheKey,String cacheValue) {
		
		Config rc = actorSystem.settings().config();
		ActorSelection actor = actorSystem.actorSelection(rc.getString("akka.path")+"SharedError");
		
		actor.tell(cacheKey, ActorRef.noSender());
		return ok();
	}

}
