/*
 * Serves checklist data over HTTP by asking CPIService for it: a job's checklist with its
 * submission, and the report of the submissions of a period (a checklist is submitted through the
 * task path, TaskController.updateTask). The actions answer with HTTP 200, so a missing
 * checklist shows up only in the response body.
 */
package com.solrizo.blz.controllers;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Inject;
import com.solrizo.blz.dto.CPIChecklistDTOs;
import com.solrizo.blz.dtos.reports.CPIChecklistReportDTOs;
import com.solrizo.blz.services.cpi.CPIService;
import play.db.jpa.Transactional;
import play.libs.Json;
import play.mvc.Controller;
import play.mvc.Result;

/**
 * Handles Checklist related requests through http.
 */
public class CPIController extends Controller{

    @Inject
    private CPIService cpiService;

    /**
     * Returns the checklist (the categories of the business division and task profile, either
     * null for all) with the job's submission.
     */
    public Result getChecklist(String jobId, String businessDivision, String taskProfile){
        // The checklist name is fixed, so every call reads the same checklist and only the job,
        // division and profile change.
        String checklistName = "panelSubmissions";
        CPIChecklistDTOs.ChecklistResponse checklist = cpiService.getChecklist(jobId, businessDivision, taskProfile);

        if(checklist != null){
            JsonNode checklistJsonNode = Json.toJson(checklist);
            // The list is sent as its serialized JSON string without the Results envelope, so
            // success and not-found bodies have different shapes.
            return ok(checklistJsonNode.toString());
        } else {
            // A missing checklist still carries Results.Ok in the envelope, with a message that
            // names the checklist.
            return ok(Json.toJson(new Results(Results.Ok, "Checklist not found! " + checklistName)));
        }
        }

    /**
     * Returns the submissions report of a period (ChecklistReportRequest: start and end time, and
     * the business divisions and task profiles to report, null for all).
     */
    @Transactional
    public Result getSubmissionsReport(){
        ObjectMapper mapper = new ObjectMapper();
        CPIChecklistReportDTOs.ChecklistReportRequest reportRequest = mapper.convertValue(request().body().asJson(), CPIChecklistReportDTOs.ChecklistReportRequest.class);
        return ok(Json.toJson(cpiService.getChecklistReport(reportRequest)));
    }

}
