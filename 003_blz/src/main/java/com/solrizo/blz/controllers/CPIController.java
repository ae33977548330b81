/*
 * Serves checklist data over HTTP by asking CPIService for it and turning either the returned list
 * or a fixed JSON sample into a response. Both actions always answer with HTTP 200, so a missing
 * checklist shows up only in the response body.
 */
package com.solrizo.blz.controllers;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Inject;
import com.solrizo.blz.services.cpi.CPIService;
import play.db.jpa.Transactional;
import play.libs.Json;
import play.mvc.Controller;
import play.mvc.Result;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Handles Checklist related requests through http.
 */
public class CPIController extends Controller{

    @Inject
    private CPIService cpiService;

    /**
     * Returns the panel submissions checklist for the given plan, date and sub code.
     */
    public Result getChecklist(String plan, String date, String subcode){
        // The checklist name is fixed, so every call reads the same checklist and only plan, date
        // and sub code change.
        String checklistName = "panelSubmissions";
        ArrayList checklist = cpiService.getSubmissions(checklistName, plan, date, subcode);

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
     * Returns a fixed sample submissions report.
     */
    @Transactional
    public Result getSubmissionsReport(){
        // The return value is discarded; the call runs inside the transaction opened by
        // @Transactional before the sample is built.
        cpiService.getChecklists(null);

        ObjectMapper mapper = new ObjectMapper();


        JsonNode actualObj = null;
        //JSON from String to Object
        try {
            actualObj = mapper.readTree("[{\"1\": \"2\",\"2\": \"3\",\"3\": \"4\"},{\"1\": \"5\",\"2\": \"6\",\"3\": \"7\"},{\"1\": \"8\",\"2\": \"9\",\"3\": \"10\"} ]");
        } catch (IOException e) {
            // If parsing throws, actualObj stays null and the envelope below carries a null
            // payload.
            e.printStackTrace();
        }


        return ok(Json.toJson(new Results(Results.Ok, actualObj)));
    }

}
