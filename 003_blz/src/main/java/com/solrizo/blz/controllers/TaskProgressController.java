package com.solrizo.blz.controllers;

import com.google.inject.Singleton;
import com.solrizo.blz.services.taskprogress.TaskProgressService;

import javax.inject.Inject;

import com.fasterxml.jackson.databind.JsonNode;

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

    public Result getSuggestions(){
       return null;
    }

    public Result getProgressInit() {
        return null;
    }

    public Result getOSSDataForJob(){
       JsonNode oss = taskProgressService.getOSSDataForJob(Controller.request().body().asJson());
       return oss == null ? Results.notFound() : Results.ok(oss);

    }

}
