/*
 * Play controller for activity and event endpoints, created once by Guice as a singleton. Its
 * handlers take route parameters such as job function, job id, unit of measure and scheduling
 * type. The activity and event services are supplied through the constructor.
 */
package com.solrizo.blz.controllers;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.solrizo.blz.actors.JobFunctionMessages;
import com.solrizo.blz.util.AuthHelper;
import com.solrizo.blz.dto.SewingOperatorDTOs;
import com.solrizo.blz.dto.SewingTimeDTOs;
import com.solrizo.blz.services.event.EventService;
import com.solrizo.blz.services.nirmaana.ActivityService;
import com.solrizo.blz.services.nirmaana.JsonUtil;

import java.util.ArrayList;

import org.bson.Document;
import org.pac4j.play.java.Secure;
import org.pac4j.play.store.PlaySessionStore;

import play.libs.Json;
import play.mvc.Controller;
import play.mvc.Result;

@Singleton
public class ActivityController extends Controller {
    private ActivityService activityService;
    private EventService eventService;
    private PlaySessionStore playSessionStore;

    /**
     * Guice injects both services once, and because the controller is a singleton every request
     * shares them.
     */
    @Inject
    public ActivityController(ActivityService activityService, EventService eventService, PlaySessionStore playSessionStore) {
        this.activityService = activityService;
        this.eventService = eventService;
        this.playSessionStore = playSessionStore;
    }

    /**
     * currentTasksOnly is a boxed Boolean, so the caller may pass null as well as true or false.
     */
    public Result getActivityListForJobFunctionAndJobId(String jobFunction, String jobId, String uom, String schedulingType, Boolean currentTasksOnly) {
        return ok(activityService.getActivityListForJobFunctionAndJobId(jobFunction, jobId, uom, schedulingType, Boolean.TRUE.equals(currentTasksOnly)));
    }

    /**
     * The timeline of the signed-in user's (the JWT's or the form's profile: the user's id is the
     * operator's EPF number in the activity log) current activities of the job function.
     */
    @Secure(clients = "DirectFormClient,HeaderClient")
    public Result getActivityListForUser(String uom, String jobFunction, String compGroup) {
        String user = AuthHelper.getProfile(ctx(), playSessionStore).getId();
        return ok(activityService.getActivityListForUser(user, jobFunction, uom, true));
    }

    /**
     * An operator's event of an activity ({event, activity}) goes to the plan's events through
     * ActivityService; any other is a machine's event of a plan row, which is refused with the
     * reason when it misses what it needs.
     */
    public Result saveEvent() {
        JsonNode event = request().body().asJson();
        if (event == null) {
            return badRequest("Expecting Json data");
        }
        if (event.has("event") && event.has("activity")) {
            activityService.saveEvent(event);
            return ok(Json.newArray().add("Successfully updated"));
        }
        JsonNode result = eventService.saveEvent(event);
        return "Successfully updated".equals(result.path(0).asText()) ? ok(result) : badRequest(result);
    }

    /** machine events of plan rows, each kept once in the plan's events when its row lists that event */
    public Result saveEvents() {
        JsonNode events = request().body().asJson();
        if (events == null || !events.isArray()) {
            return badRequest("Expecting a Json array");
        }
        ArrayList<Document> documents = new ArrayList<>();
        events.forEach(event -> documents.add(JsonUtil.getObjectFromPlay(event)));
        eventService.saveEvents(documents);
        return ok(Json.newObject().put("received", documents.size()));
    }

    /** a plan upload ({planName, planDate, tenant, factory}) kept among the events and told to the dashboards */
    public Result sendPlanUploadEvent() {
        JsonNode upload = request().body().asJson();
        if (upload == null) {
            return badRequest("Expecting Json data");
        }
        return ok(Json.parse(eventService.sendPlanUploadEvent(new JobFunctionMessages.PlanUploadEvent(upload.path("planName").asText(),
                System.currentTimeMillis(), upload.path("planDate").asText(null), upload.path("tenant").asText(), upload.path("factory").asText())).toJson()));
    }

    /** the jobs (each once) of the session plan's sessions ({session: [{jobId}, ...]}) */
    public Result getJOBsToBeStopped() {
        JsonNode sessions = request().body().asJson();
        return sessions == null ? badRequest("Expecting Json data") : ok(Json.toJson(activityService.getJobsToBeStopped(sessions)));
    }

    public Result getJOBsToBePaused() {
        JsonNode sessions = request().body().asJson();
        return sessions == null ? badRequest("Expecting Json data") : ok(Json.toJson(activityService.getJobsToBePaused(sessions)));
    }

    /** when the plan's ({planId}) sewing started and completed */
    public Result getSewingActualTimes() {
        JsonNode request = request().body().asJson();
        if (request == null) {
            return badRequest("Expecting Json data");
        }
        return ok(Json.toJson(eventService.getSewingActualTimes(Json.fromJson(request, SewingTimeDTOs.SewingTimeRequestDTO.class))));
    }

    /** who sewed the plan ({planId}) */
    public Result getSewingOperators() {
        JsonNode request = request().body().asJson();
        if (request == null) {
            return badRequest("Expecting Json data");
        }
        return ok(Json.toJson(eventService.getSewingOperators(Json.fromJson(request, SewingOperatorDTOs.SewingOperatorRequestDTO.class))));
    }
}
