/*
 * Singleton Play controller holding handlers for administrative tasks. These cover refreshing
 * configuration, printing actors, reading and setting working days, job filters and job function
 * boundaries, displaying the version, and pushing plan and task list updates. Each handler takes
 * its inputs as route string parameters. It keeps references to the calendar, plan filter, plan
 * and event services, the plan and job card DAOs, the actor system and a named watcher actor.
 */
package com.solrizo.blz.controllers;

import com.google.inject.Singleton;
import com.solrizo.blz.data.JobCardDAO;
import com.solrizo.blz.data.PlanDAO;
import com.solrizo.blz.services.event.EventService;
import com.solrizo.blz.services.nirmaana.CalendarService;
import com.solrizo.blz.services.nirmaana.PlanFilterService;
import com.solrizo.blz.services.nirmaana.PlanService;

import akka.actor.ActorRef;
import akka.actor.ActorSystem;
import play.Configuration;
import play.mvc.Result;

import javax.inject.Inject;
import javax.inject.Named;

@Singleton
public class AdminController {
    private PlanFilterService planFilterService;
    private CalendarService calendarService;
    private PlanDAO planDAO;
    private JobCardDAO jobCardDAO;
    private PlanService planService;
    private ActorRef watcherActor;
    private static Configuration configuration;
    private ActorSystem actorSystem;
    private EventService eventService;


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
                           Configuration configuration) {
        this.watcherActor = watcherActor;
        this.calendarService = calendarService;
        this.jobCardDAO = jobCardDAO;
        this.planDAO = planDAO;
        this.planFilterService = planFilterService;
        this.planService = planService;
        this.eventService = eventService;
        this.actorSystem = actorSystem;
        this.configuration = configuration;
    }

    public Result refreshConf(String applyAll, String applyName) {
        return null;
    }

    public Result printActors(String actorPath) {
        return null;
    }

    public Result returnWorkingDays(String organisation, String frequency) {
        return null;
    }

    public Result returnNotWorkingDays(String organisation, String frequency) {
        return null;
    }

    /**
     * All parameters, including the from and to bounds and the organisation ids, arrive as raw
     * route strings rather than parsed dates or lists.
     */
    public Result setWorkingDays(String calculationEntity, String organisationIds, String frequency, String from, String to) {
        return null;
    }

    public Result returnJobFilters(String organisationId, String jobFunctionId) {
        return null;
    }

    /**
     * Takes the same calculationEntity, organisationIds, from and to strings as setWorkingDays,
     * plus an entityType.
     */
    public Result saveJobFunctionBoundaries(String calculationEntity, String organisationIds, String entityType, String from, String to) {
        return null;
    }

    public Result displayVersion() {
        return null;
    }

    public Result sendSessionPlanUpdates() {
        return null;
    }

    public Result sendTaskListUpdates() {
        return null;
    }

    public Result adminView() {
        return null;
    }
}
