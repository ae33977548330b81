package com.solrizo.blz.controllers;

import com.google.inject.Singleton;
import com.solrizo.blz.services.common.SessionPlanService;

import javax.inject.Inject;

import play.mvc.Result;

/**
 * One instance serves every request, so the fields below must be set only in the constructor and
 * never changed per request.
 */
@Singleton
public class SessionPlanController {
    private SessionPlanService sessionPlanService;
    /**
     * Guice supplies the service. The controller must not construct one itself, or it would bypass
     * the bindings.
     */
    @Inject
    public SessionPlanController(SessionPlanService sessionPlanService){
        this.sessionPlanService = sessionPlanService;
    }

    public Result getSessionPlan(String id,String schId,String date,String assignedDate,String department){
        return null;
    }

    public Result searchSessionPlanTempate(){
        return null;
    }
    public Result insertNewTemplate(){
        return null;
    }

    public Result getScheduleTemplateNames(String document,String scheduleId,String templateName){
        return null;
    }

    public Result getSchedulDetails(String schdId,String templateId,String month,String year){
        return null;
    }

    public Result updateSchedule(){
        return null;
    }
}
