/*
 * Singleton Play controller holding handlers for administrative tasks. These cover refreshing
 * configuration, printing actors, reading and setting working days, job filters and job function
 * boundaries, displaying the version, and pushing plan and task list updates. Each handler takes
 * its inputs as route string parameters. It keeps references to the calendar, plan filter, plan
 * and event services, the plan and job card DAOs, the actor system and a named watcher actor.
 */
package com.solrizo.blz.controllers;

import com.google.inject.Singleton;
import com.solrizo.blz.actors.ActorEventMessages.PrintActors;
import com.solrizo.blz.actors.PrintCount;
import com.solrizo.blz.data.ConfDAO;
import com.solrizo.blz.data.JobCardDAO;
import com.solrizo.blz.data.PlanDAO;
import com.solrizo.blz.services.event.EventService;
import com.solrizo.blz.services.nirmaana.CalendarService;
import com.solrizo.blz.services.nirmaana.PlanFilterService;
import com.solrizo.blz.services.nirmaana.PlanService;

import akka.actor.ActorRef;
import akka.actor.ActorSystem;
import play.Configuration;
import play.libs.Json;
import play.mvc.Controller;
import play.mvc.Result;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Singleton
public class AdminController extends Controller {
    /** the message that asks the mediators to push their state to the clients again */
    public static final String UPDATE = "update";

    private PlanFilterService planFilterService;
    private CalendarService calendarService;
    private PlanDAO planDAO;
    private JobCardDAO jobCardDAO;
    private PlanService planService;
    private ActorRef watcherActor;
    private static Configuration configuration;
    private ActorSystem actorSystem;
    private EventService eventService;
    private ConfDAO confDAO;


    /**
     * Every collaborator arrives through constructor injection, and Guice resolves them all when
     * the singleton is first requested.
     */
    @Inject
    public AdminController(@Named("watcherActor") ActorRef watcherActor,
                           CalendarService calendarService,
                           JobCardDAO jobCardDAO,
                           PlanDAO planDAO,
                           PlanFilterService planFilterService,
                           PlanService planService,
                           EventService eventService,
                           ActorSystem actorSystem,
                           Configuration configuration,
                           ConfDAO confDAO) {
        this.watcherActor = watcherActor;
        this.calendarService = calendarService;
        this.jobCardDAO = jobCardDAO;
        this.planDAO = planDAO;
        this.planFilterService = planFilterService;
        this.planService = planService;
        this.eventService = eventService;
        this.actorSystem = actorSystem;
        this.configuration = configuration;
        this.confDAO = confDAO;
    }

    /**
     * applyAll "true" drops the cached job-function filters of every organisation; applyName names
     * the organisation whose time-zone setting is read again.
     */
    public Result refreshConf(String applyAll, String applyName) {
        Map<String, Object> reloaded = new LinkedHashMap<>();
        if (Boolean.parseBoolean(applyAll)) {
            planFilterService.refreshFilters(applyName, applyName);
            reloaded.put("filters", "all");
        }
        if (applyName != null && !applyName.isEmpty()) {
            calendarService.refreshCalender(applyName, applyName);
            reloaded.put("calendar", applyName);
        }
        return ok(Json.toJson(new Results(Results.Ok, reloaded)));
    }

    /**
     * The watcher writes the actors of every topic, and their count, to its log.
     */
    public Result printActors(String actorPath) {
        watcherActor.tell(new PrintActors(actorPath), ActorRef.noSender());
        watcherActor.tell(new PrintCount(), ActorRef.noSender());
        return ok(Json.toJson(new Results(Results.Ok, "Actors written to the log")));
    }

    public Result returnWorkingDays(String organisation, String frequency) {
        return ok(Json.toJson(new Results(Results.Ok, calendarService.getSpecialWorkingDayArray(organisation, frequency))));
    }

    public Result returnNotWorkingDays(String organisation, String frequency) {
        return ok(Json.toJson(new Results(Results.Ok, calendarService.getSpecialNotWorkingDayArray(organisation, frequency))));
    }

    /**
     * All parameters, including the from and to bounds and the organisation ids, arrive as raw
     * route strings rather than parsed dates or lists.
     */
    public Result setWorkingDays(String calculationEntity, String organisationIds, String frequency, String from, String to) {
        // every frequency-th day from the from to the to instant (ISO-8601, with its zone), both included
        ArrayList days = new ArrayList();
        int step = frequency == null || frequency.isEmpty() ? 1 : Integer.parseInt(frequency);
        if (step < 1) {
            return badRequest(Json.toJson(new Results(Results.Error, "frequency must be 1 or more")));
        }
        ZonedDateTime last = ZonedDateTime.parse(to);
        for (ZonedDateTime day = ZonedDateTime.parse(from); !day.isAfter(last); day = day.plusDays(step)) {
            days.add(Date.from(day.toInstant()));
        }
        // "remove" takes the days off the special working days; otherwise they are added
        boolean remove = "remove".equals(calculationEntity);
        for (String organisationId : organisationIds.split(",")) {
            calendarService.setWorkingDays(remove ? new ArrayList() : days, remove ? days : new ArrayList(), organisationId.trim());
        }
        return ok(Json.toJson(new Results(Results.Ok, days)));
    }

    public Result returnJobFilters(String organisationId, String jobFunctionId) {
        return ok(Json.toJson(new Results(Results.Ok, planFilterService.getFilterFunctions(organisationId, jobFunctionId))));
    }

    /**
     * Takes the same calculationEntity, organisationIds, from and to strings as setWorkingDays,
     * plus an entityType.
     */
    public Result saveJobFunctionBoundaries(String calculationEntity, String organisationIds, String entityType, String from, String to) {
        // from and to are the start and end job functions; both records get the pair
        long matched = 0;
        for (String organisationId : organisationIds.split(",")) {
            matched += confDAO.setJobFunctionBundaries(organisationId.trim(), entityType, from, to, from, to).getMatchedCount();
        }
        return ok(Json.toJson(new Results(Results.Ok, matched)));
    }

    public Result displayVersion() {
        return ok(Json.toJson(new Results(Results.Ok, configuration.getString("app.version"))));
    }

    /**
     * Sends to the session-plan mediators that the timers select.
     */
    public Result sendSessionPlanUpdates() {
        return sendToMediators("/user/Supervisor/SesssionPlmJobMediator*");
    }

    /**
     * Sends to the job mediators that the timers select, which hold the task lists.
     */
    public Result sendTaskListUpdates() {
        return sendToMediators("/user/Supervisor/JobMediator*");
    }

    private Result sendToMediators(String mediatorPath) {
        actorSystem.actorSelection(mediatorPath).tell(UPDATE, ActorRef.noSender());
        return ok(Json.toJson(new Results(Results.Ok, mediatorPath)));
    }

    public Result adminView() {
        return ok(com.solrizo.blz.views.html.admin.render(configuration.getString("app.version")));
    }
}
