package com.solrizo.blz.controllers;

import com.google.inject.Inject;
import com.solrizo.blz.services.app.ResourceService;
import com.solrizo.blz.services.nirmaana.JobCardService;
import com.solrizo.blz.services.nirmaana.JobCardToDBService;

import org.json.simple.parser.ParseException;

import play.mvc.Result;

public class JobCardController {
    private ResourceService resourceService;
    private JobCardToDBService jobCardToDBService;
    private JobCardService jobCardService;

    /**
     * Guice matches these parameters by type, so their order does not matter to the injector.
     * Callers that construct the controller directly must pass them in this order.
     */
    @Inject
    public JobCardController(JobCardService jobCardService, JobCardToDBService jobCardToDBService, ResourceService resourceService ) {
        throw new Error("Unresolved compilation problems: \n\tThe import com.fasterxml cannot be resolved\n\tThe import com.fasterxml cannot be resolved\n\tThe import com.fasterxml cannot be resolved\n\tThe import play cannot be resolved\n\tThe import play cannot be resolved\n\tThe import play cannot be resolved\n\tThe import play cannot be resolved\n\tController cannot be resolved to a type\n\tResult cannot be resolved to a type\n\tThe method showJobc(String, String, String, String, String) from the type JobCardToDBService refers to the missing type Document\n\tResult cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tThe method request() is undefined for the type JobCardController\n\tThe method badRequest(String) is undefined for the type JobCardController\n\tLogger cannot be resolved\n\tThe method ok(String) is undefined for the type JobCardController\n\tResult cannot be resolved to a type\n\tThe method ok(String) is undefined for the type JobCardController\n\tThe method ok(String) is undefined for the type JobCardController\n\tResult cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tThe method request() is undefined for the type JobCardController\n\tArrayNode cannot be resolved to a type\n\tArrayNode cannot be resolved to a type\n\tResult cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tThe method request() is undefined for the type JobCardController\n\tJson cannot be resolved\n\tResult cannot be resolved to a type\n\tLogger cannot be resolved\n\tJsonNode cannot be resolved to a type\n\tThe method request() is undefined for the type JobCardController\n\tThe method badRequest(String) is undefined for the type JobCardController\n\tJsonNode cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tThe method ok(String) is undefined for the type JobCardController\n\tResult cannot be resolved to a type\n\tLogger cannot be resolved\n\tJsonNode cannot be resolved to a type\n\tThe method request() is undefined for the type JobCardController\n\tThe method badRequest(String) is undefined for the type JobCardController\n\tJsonNode cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tThe method ok() is undefined for the type JobCardController\n\tResult cannot be resolved to a type\n\tLogger cannot be resolved\n\tJsonNode cannot be resolved to a type\n\tThe method request() is undefined for the type JobCardController\n\tThe method badRequest(String) is undefined for the type JobCardController\n\tJsonNode cannot be resolved to a type\n\tThe method ok() is undefined for the type JobCardController\n\tResult cannot be resolved to a type\n\tThe method ok(String) is undefined for the type JobCardController\n\tResult cannot be resolved to a type\n\tObjectNode cannot be resolved to a type\n\tJson cannot be resolved\n\tResult cannot be resolved to a type\n\tObjectNode cannot be resolved to a type\n\tJson cannot be resolved\n\tResult cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tThe method request() is undefined for the type JobCardController\n\tThe method badRequest(String) is undefined for the type JobCardController\n\tThe method ok() is undefined for the type JobCardController\n\tResult cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tThe method request() is undefined for the type JobCardController\n\tThe method badRequest(String) is undefined for the type JobCardController\n\tResult cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tThe method request() is undefined for the type JobCardController\n\tThe method badRequest(String) is undefined for the type JobCardController\n\tThe method getJcComment(String) from the type JobCardService refers to the missing type Document\n\tResult cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tThe method request() is undefined for the type JobCardController\n\tThe method badRequest(String) is undefined for the type JobCardController\n\tThe method ok(String) is undefined for the type JobCardController\n");
    }

    /**
     * All five route values arrive as plain strings with no type conversion. jobCardID is spelled
     * differently from the jobCardId used in getJobCardById.
     */
    public Result showJC(String accountId, String branchName, String jobCardID, String user, String language){
        throw new Error("Unresolved compilation problems: \n\tResult cannot be resolved to a type\n\tThe method showJobc(String, String, String, String, String) from the type JobCardToDBService refers to the missing type Document\n");
    }

    public Result searchJobCard() {
        throw new Error("Unresolved compilation problems: \n\tResult cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tThe method request() is undefined for the type JobCardController\n\tThe method badRequest(String) is undefined for the type JobCardController\n\tLogger cannot be resolved\n\tThe method ok(String) is undefined for the type JobCardController\n");
    }

    public Result getJobCardById(String jobCardId) {
        throw new Error("Unresolved compilation problems: \n\tResult cannot be resolved to a type\n\tThe method ok(String) is undefined for the type JobCardController\n\tThe method ok(String) is undefined for the type JobCardController\n");
    }

    public Result getJobCardsById() {
        throw new Error("Unresolved compilation problems: \n\tResult cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tThe method request() is undefined for the type JobCardController\n\tArrayNode cannot be resolved to a type\n\tArrayNode cannot be resolved to a type\n");
    }

    public Result getJobDetails() {
        throw new Error("Unresolved compilation problems: \n\tResult cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tThe method request() is undefined for the type JobCardController\n\tJson cannot be resolved\n");
    }

    /**
     * The checked ParseException here is the json-simple one, not java.text.ParseException.
     * Callers that catch it must import that type.
     */
    public Result replaceJobCardKeysByPlan() throws ParseException {
        throw new Error("Unresolved compilation problems: \n\tResult cannot be resolved to a type\n\tLogger cannot be resolved\n\tJsonNode cannot be resolved to a type\n\tThe method request() is undefined for the type JobCardController\n\tThe method badRequest(String) is undefined for the type JobCardController\n\tJsonNode cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tThe method ok(String) is undefined for the type JobCardController\n");
    }

    /**
     * The method name starts with a capital letter, as does UpdateJobCard. Any route entry must
     * use that exact spelling.
     */
    public Result InsertAsNewJobcard() {
        throw new Error("Unresolved compilation problems: \n\tResult cannot be resolved to a type\n\tLogger cannot be resolved\n\tJsonNode cannot be resolved to a type\n\tThe method request() is undefined for the type JobCardController\n\tThe method badRequest(String) is undefined for the type JobCardController\n\tJsonNode cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tThe method ok() is undefined for the type JobCardController\n");
    }

    public Result UpdateJobCard() {
        throw new Error("Unresolved compilation problems: \n\tResult cannot be resolved to a type\n\tLogger cannot be resolved\n\tJsonNode cannot be resolved to a type\n\tThe method request() is undefined for the type JobCardController\n\tThe method badRequest(String) is undefined for the type JobCardController\n\tJsonNode cannot be resolved to a type\n\tThe method ok() is undefined for the type JobCardController\n");
    }

    public Result matchAllJcWithPlan() {
        throw new Error("Unresolved compilation problems: \n\tResult cannot be resolved to a type\n\tThe method ok(String) is undefined for the type JobCardController\n");
    }

    public Result completeJcUploadedAndNotCompletedTask() {
        throw new Error("Unresolved compilation problems: \n\tResult cannot be resolved to a type\n\tObjectNode cannot be resolved to a type\n\tJson cannot be resolved\n");
    }

    public Result insertTempJc() {
        throw new Error("Unresolved compilation problems: \n\tResult cannot be resolved to a type\n\tObjectNode cannot be resolved to a type\n\tJson cannot be resolved\n");
    }

    public Result updateBomDateNcaQc() {
        throw new Error("Unresolved compilation problems: \n\tResult cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tThe method request() is undefined for the type JobCardController\n\tThe method badRequest(String) is undefined for the type JobCardController\n\tThe method ok() is undefined for the type JobCardController\n");
    }

    public Result getUploadDateTime() {
        throw new Error("Unresolved compilation problems: \n\tResult cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tThe method request() is undefined for the type JobCardController\n\tThe method badRequest(String) is undefined for the type JobCardController\n");
    }

    public Result getJobCardComments() {
        throw new Error("Unresolved compilation problems: \n\tResult cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tThe method request() is undefined for the type JobCardController\n\tThe method badRequest(String) is undefined for the type JobCardController\n\tThe method getJcComment(String) from the type JobCardService refers to the missing type Document\n");
    }

    public Result saveJobCardComments() {
        throw new Error("Unresolved compilation problems: \n\tResult cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tThe method request() is undefined for the type JobCardController\n\tThe method badRequest(String) is undefined for the type JobCardController\n\tThe method ok(String) is undefined for the type JobCardController\n");
    }
}
