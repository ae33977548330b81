/*
 * Serves the job card HTTP actions. Most actions read a JSON body, answer 400 with "Expecting Json
 * data" when the body is not JSON or lacks a required field, pass the fields to JobCardService,
 * and render its result. showJC reads through JobCardToDBService instead. Lookups that find no
 * card answer 200 with "{}" rather than an error.
 */
package com.solrizo.blz.controllers;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.inject.Inject;
import com.solrizo.blz.services.app.ResourceService;
import com.solrizo.blz.services.nirmaana.JobCardService;
import com.solrizo.blz.services.nirmaana.JobCardToDBService;

import org.bson.Document;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import play.Logger;
import play.libs.Json;
import play.mvc.Controller;
import play.mvc.Result;

public class JobCardController extends Controller {
    private ResourceService resourceService;
    private JobCardToDBService jobCardToDBService;
    private JobCardService jobCardService;

    @Inject
    public JobCardController(JobCardService jobCardService, JobCardToDBService jobCardToDBService, ResourceService resourceService ) {
        this.jobCardService = jobCardService;
        this.jobCardToDBService = jobCardToDBService;
        this.resourceService = resourceService;
    }

    public Result showJC(String accountId, String branchName, String jobCardID, String user, String language){
        return ok(jobCardToDBService.showJobc(accountId, branchName, jobCardID, user, language).toJson());
    }

    public Result searchJobCard() {
        JsonNode json = request().body().asJson();
        if (json == null) {
            return badRequest("Expecting Json data");
        }
        Logger.info("Search job cards: " + json);
        // Absent fields fall back to keyword "", start "0" and count "10", and a numeric start of
        // 5 arrives as "5". status and bu use textValue(), so each is null when missing or not a
        // JSON string.
        return ok(jobCardService.SearchJobCard(json.path("keyword").asText(""), json.path("start").asText("0"),
                json.path("count").asText("10"), json.path("status").textValue(), json.path("bu").textValue()).toJSONString());
    }

    public Result getJobCardById(String jobCardId) {
        JSONObject jobCard = jobCardService.getJobCardById(jobCardId);
        if (jobCard == null) {
            // A missing card is still a 200 response, with an empty object as its body.
            return ok("{}");
        }
        return ok(jobCard.toJSONString());
    }

    public Result getJobCardsById() {
        // the body is the array of the ids
        JsonNode json = request().body().asJson();
        // The isArray check is what makes the cast to ArrayNode below succeed.
        if (json == null || !json.isArray()) {
            return badRequest("Expecting Json data");
        }
        return ok(jobCardService.getJobCardsForIds((ArrayNode) json));
    }

    public Result getJobDetails() {
        JsonNode json = request().body().asJson();
        if (json == null) {
            return badRequest("Expecting Json data");
        }
        // Each field is null when it is absent or not a string, so a numeric jcNumber reaches the
        // service as null.
        return ok(Json.toJson(jobCardService.comparePlanJcMatching(json.path("planId").textValue(), json.path("clientNameId").textValue(),
                json.path("styleNo").textValue(), json.path("jcNumber").textValue(), json.path("clientUserId").textValue())));
    }

    public Result replaceJobCardKeysByPlan() throws ParseException {
        Logger.info("Re-key a job card from its plan");
        JsonNode json = request().body().asJson();
        if (json == null || !json.has("plan")) {
            return badRequest("Expecting Json data");
        }
        String jobCardId = json.path("jobCardId").textValue();
        // The plan is parsed again with json-simple, and a ParseException from that parse
        // propagates out of the action.
        JSONObject plan = (JSONObject) new JSONParser().parse(json.get("plan").toString());
        // the card's keys take the plan row's style, season, plan and plan type that it names
        ObjectNode keys = Json.newObject();
        // Each pair maps a plan field to the card key it fills. For a plan {"styleId": 42,
        // "season": null}, keys becomes {"data.styleNo": "42"}, and the null season is skipped.
        String[][] planKeys = {{"styleId", "data.styleNo"}, {"seasonId", "data.season"}, {"plan", "data.planKey"}, {"planType", "data.type"}};
        for (String[] planKey : planKeys) {
            if (plan.get(planKey[0]) != null) {
                keys.put(planKey[1], plan.get(planKey[0]).toString());
            }
        }
        // The card is updated first and then read back, so the response shows the stored card
        // after the new keys are applied.
        jobCardService.UpdateExistingJC(jobCardId, keys);
        JSONObject jobCard = jobCardService.getJobCardById(jobCardId);
        if (jobCard == null) {
            return ok("{}");
        }
        return ok(jobCard.toJSONString());
    }

    public Result InsertAsNewJobcard() {
        Logger.info("Insert a new job card");
        JsonNode json = request().body().asJson();
        if (json == null) {
            return badRequest("Expecting Json data");
        }
        jobCardService.InsertNewJC(json);
        return ok();
    }

    public Result UpdateJobCard() {
        Logger.info("Update a job card");
        JsonNode json = request().body().asJson();
        // Only "update" is required. jobCardId is null when it is absent or not a string.
        if (json == null || !json.has("update")) {
            return badRequest("Expecting Json data");
        }
        jobCardService.UpdateExistingJC(json.path("jobCardId").textValue(), json.get("update"));
        return ok();
    }

    public Result matchAllJcWithPlan() {
        jobCardService.matchAllJcWithPlan();
        return ok("Job cards matched with plans");
    }

    public Result completeJcUploadedAndNotCompletedTask() {
        ObjectNode result = Json.newObject();
        // The service's return value is sent under "completed".
        result.put("completed", jobCardService.completeJcUploadedAndNotCompletedTask(null, null, null));
        return ok(result);
    }

    public Result insertTempJc() {
        ObjectNode result = Json.newObject();
        result.put("inserted", jobCardService.insertTempJobcardForPlans(null, null, null));
        return ok(result);
    }

    public Result updateBomDateNcaQc() {
        JsonNode json = request().body().asJson();
        if (json == null) {
            return badRequest("Expecting Json data");
        }
        jobCardService.updateBomDateinNcaQc(json);
        return ok();
    }

    public Result getUploadDateTime() {
        JsonNode json = request().body().asJson();
        if (json == null) {
            return badRequest("Expecting Json data");
        }
        ObjectNode times = Json.newObject();
        // Each name and time is turned into text with toString(), so every value in the response
        // is a JSON string whatever its type.
        jobCardService.getUploadDateTime(json).forEach((name, time) -> times.put(name.toString(), time.toString()));
        return ok(times);
    }

    public Result getJobCardComments() {
        JsonNode json = request().body().asJson();
        if (json == null) {
            return badRequest("Expecting Json data");
        }
        Document comments = jobCardService.getJcComment(json.path("jobCardId").textValue());
        // No stored comments gives "{}" instead of a null body.
        return ok(comments == null ? "{}" : comments.toJson());
    }

    public Result saveJobCardComments() {
        JsonNode json = request().body().asJson();
        if (json == null) {
            return badRequest("Expecting Json data");
        }
        // A missing or non-string comment reaches the service as null.
        jobCardService.saveJcComment(json.path("jobCardId").textValue(), json.path("comment").textValue());
        return ok("Comment saved");
    }
}
