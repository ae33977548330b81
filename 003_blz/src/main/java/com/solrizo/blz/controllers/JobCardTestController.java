/*
 * Runs the upload services on fixed workbooks from the test folder, so that job card, cut loading
 * plan and trim card parsing can be exercised without a real upload. Each run passes "test" as the
 * tenant, plant and user, and returns the service's response as JSON. A card lookup is also
 * offered.
 */
package com.solrizo.blz.controllers;

import com.google.inject.Inject;
import com.solrizo.blz.services.nirmaana.FileUploadService;
import com.solrizo.blz.services.nirmaana.JobCardService;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;

import org.json.simple.JSONObject;

import play.libs.Json;
import play.mvc.Controller;
import play.mvc.Result;

public class JobCardTestController extends Controller {
    /** the tenant, plant and user of the test uploads */
    private static final String TEST = "test";
    private JobCardService jobCardService;
    private FileUploadService fileUploadService;

    @Inject
    public JobCardTestController(FileUploadService fileUploadService, JobCardService jobCardService) {
        this.fileUploadService = fileUploadService;
        this.jobCardService = jobCardService;
    }

    public Result testJobCard() throws IOException, ParseException {
        File file = testFile("jobcard.xlsx");
        // file.length() gives the size in bytes, which is 0 when the workbook does not exist. The
        // empty JSON object and the "jobcard" type go to the service unchanged.
        return ok(fileUploadService.getFileUploadResponseForJobCard(file, file.getName(), TEST, TEST, TEST, file.length(),
                Json.newObject(), "jobcard").toJSONString());
    }

    public Result testCutLoadingPlan() throws IOException, ParseException {
        File file = testFile("cutloadingplan.xlsx");
        // Cut loading plans go through the general upload method, with two null arguments and a
        // fixed label and description.
        return ok(fileUploadService.getFileUploadResponse(file, file.getName(), TEST, TEST, TEST, null, null,
                "Cut Loading Plan", "test upload", file.length(), "cutLoadingPlan").toJSONString());
    }

    public Result testTrimCard() throws IOException, ParseException {
        File file = testFile("trimcard.xlsx");
        return ok(fileUploadService.getFileUploadResponseForMultipleTrimCards(file, file.getName(), TEST, TEST, TEST,
                Json.newObject(), file.length()).toJSONString());
    }

    public Result getJobCardById(String jobCardId) {
        JSONObject jobCard = jobCardService.getJobCardById(jobCardId);
        // As in the main controller, an unknown id gives "{}".
        return ok(jobCard == null ? "{}" : jobCard.toJSONString());
    }

    /** a workbook of the test folder, files/test under the working directory */
    private static File testFile(String name) {
        return new File("files/test", name);
    }
}
