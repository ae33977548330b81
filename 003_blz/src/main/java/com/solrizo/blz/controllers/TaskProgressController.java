package com.solrizo.blz.controllers;

import com.google.inject.Singleton;
import com.solrizo.blz.services.taskprogress.TaskProgressService;

import javax.inject.Inject;

import com.fasterxml.jackson.databind.JsonNode;

import play.libs.Json;
import play.mvc.Controller;
import play.mvc.Result;
import play.mvc.Results;

/**
 * A single shared instance. The service reference is set once at construction and shared across
 * requests.
 */
@Singleton
public class TaskProgressController {
    private TaskProgressService taskProgressService;
    /**
     * Guice supplies the service through this constructor.
     */
    @Inject
    public TaskProgressController(TaskProgressService taskProgressService){
        this.taskProgressService = taskProgressService;
    }

    /**
     * JSON {userId, taskType, dqName}: the label keys of the plans of the user's (project's) task
     * type (artifact) whose English label holds dqName (all without it).
     */
    public Result getSuggestions(){
       JsonNode request = Controller.request().body().asJson();
       if (request == null) {
           return Results.badRequest();
       }
       return Results.ok(Json.toJson(taskProgressService.getSuggestions(request.path("userId").asText(null), request.path("taskType").asText(null),
               request.path("dqName").asText(null))));
    }

    /**
     * JSON {userId, dqName, filter}: the progress of the user's (project's) dashboard dqName
     * (artifact), filter the jobs whose first one keys its nodes.
     */
    public Result getProgressInit() {
        JsonNode request = Controller.request().body().asJson();
        if (request == null) {
            return Results.badRequest();
        }
        return Results.ok(Json.toJson(taskProgressService.getProgressInit(request.path("userId").asText(null), request.path("dqName").asText(null),
                request.get("filter"))));
    }

    public Result getOSSDataForJob(){
       JsonNode oss = taskProgressService.getOSSDataForJob(Controller.request().body().asJson());
       return oss == null ? Results.notFound() : Results.ok(oss);

    }

}
