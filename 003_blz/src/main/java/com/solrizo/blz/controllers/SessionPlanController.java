package com.solrizo.blz.controllers;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.inject.Singleton;
import com.solrizo.blz.services.common.SessionPlanService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.json.simple.JSONArray;

import play.libs.Json;
import play.mvc.Controller;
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

    /**
     * The session plan of the tenant's (id) department's module (schId: a schedule is a module's) on
     * the day (date, else assignedDate, as yyyy-MM-dd; today without either); a day without a plan
     * gets one from the department's template.
     */
    public Result getSessionPlan(String id,String schId,String date,String assignedDate,String department){
        String day = date != null ? date : assignedDate;
        JSONArray sessionPlan = day == null ? sessionPlanService.getTodaySessionPlan(id, null, department, schId)
                : sessionPlanService.getSessionPlan(id, null, department, schId, day);
        return ok(sessionPlan);
    }

    /** the template of the schedule that the body names ({moduleName, factoryId, tenantId}) */
    public Result searchSessionPlanTempate(){
        JsonNode search = Controller.request().body().asJson();
        if (search == null) {
            return Controller.badRequest("Expecting Json data");
        }
        return ok(sessionPlanService.SearchScheduleTemplate(search.path("factoryId").asText(null), search.path("tenantId").asText(null),
                search.path("moduleName").asText(null)));
    }

    /** keeps each schedule of the body's template list ({moduleName, resourceId, tenantId, factoryId, template, data}) */
    public Result insertNewTemplate(){
        JsonNode template = Controller.request().body().asJson();
        if (template == null) {
            return Controller.badRequest("Expecting Json data");
        }
        sessionPlanService.insertNewScheduleTemplate(template);
        return ok(null);
    }

    /**
     * The names (templateName) of the entries of the schedule's (scheduleId) template, those that
     * begin with templateName when it is given.
     */
    public Result getScheduleTemplateNames(String document,String scheduleId,String templateName){
        List<Object> names = new ArrayList<>();
        for (Object entry : sessionPlanService.getSheduleTemplate(scheduleId, null, null)) {
            Object name = ((Map) entry).get("templateName");
            if (name != null && (templateName == null || name.toString().startsWith(templateName))) {
                names.add(name);
            }
        }
        return ok(names);
    }

    /**
     * The details of the schedule (schdId) of the resource (templateId) that fall in the month of the
     * year: those whose date (yyyy-MM-dd) is of that month.
     */
    public Result getSchedulDetails(String schdId,String templateId,String month,String year){
        String monthOfYear = year + "-" + String.format("%02d", Integer.parseInt(month)) + "-";
        List<Object> details = new ArrayList<>();
        List<?> schedule = sessionPlanService.getSchedulDetails(schdId, templateId, null, null);
        if (schedule != null) {
            for (Object detail : schedule) {
                Object day = ((Map) detail).get("date");
                if (day != null && day.toString().startsWith(monthOfYear)) {
                    details.add(detail);
                }
            }
        }
        return ok(details);
    }

    /** sets the details (data) of the schedule that the body names ({moduleName, resourceId, tenantId, factoryId, data}) */
    public Result updateSchedule(){
        JsonNode schedule = Controller.request().body().asJson();
        if (schedule == null) {
            return Controller.badRequest("Expecting Json data");
        }
        return ok(sessionPlanService.updateSchedule(schedule));
    }

    private static Result ok(Object data) {
        return Controller.ok(Json.toJson(new Results(Results.Ok, data)));
    }
}
