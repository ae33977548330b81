/*
 * Play controller for activity and event endpoints, created once by Guice as a singleton. Its
 * handlers take route parameters such as job function, job id, unit of measure and scheduling
 * type. The activity and event services are supplied through the constructor.
 */
package com.solrizo.blz.controllers;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.solrizo.blz.services.event.EventService;
import com.solrizo.blz.services.nirmaana.ActivityService;

import play.mvc.Result;

@Singleton
public class ActivityController {
    private ActivityService activityService;
    private EventService eventService;

    /**
     * Guice injects both services once, and because the controller is a singleton every request
     * shares them.
     */
    @Inject
    public ActivityController(ActivityService activityService, EventService eventService) {
        this.activityService = activityService;
        this.eventService = eventService;
    }

    /**
     * currentTasksOnly is a boxed Boolean, so the caller may pass null as well as true or false.
     */
    public Result getActivityListForJobFunctionAndJobId(String jobFunction, String jobId, String uom, String schedulingType, Boolean currentTasksOnly) {
        return null;
    }

    public Result getActivityListForUser(String uom, String jobFunction, String compGroup) {
        return null;
    }

    public Result saveEvent() {
        return null;
    }

    public Result saveEvents() {
        return null;
    }

    public Result sendPlanUploadEvent() {
        return null;
    }

    public Result getJOBsToBeStopped() {
        return null;
    }

    public Result getJOBsToBePaused() {
        return null;
    }

    public Result getSewingActualTimes() {
        return null;
    }

    public Result getSewingOperators() {
        return null;
    }
}
