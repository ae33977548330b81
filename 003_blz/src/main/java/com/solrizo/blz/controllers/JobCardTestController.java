package com.solrizo.blz.controllers;

import com.google.inject.Inject;
import com.solrizo.blz.services.nirmaana.FileUploadService;
import com.solrizo.blz.services.nirmaana.JobCardService;

import java.io.IOException;
import java.text.ParseException;

import play.mvc.Result;

/**
 * Like JobCardController, this class takes its services through constructor injection.
 */
public class JobCardTestController {
    private JobCardService jobCardService;
    private FileUploadService fileUploadService;

    @Inject
    public JobCardTestController(FileUploadService fileUploadService, JobCardService jobCardService) {
        throw new Error("Unresolved compilation problems: \n\tThe import play cannot be resolved\n\tThe import play cannot be resolved\n\tController cannot be resolved to a type\n\tResult cannot be resolved to a type\n\tThe method ok(String) is undefined for the type JobCardTestController\n\tResult cannot be resolved to a type\n\tThe method ok(String) is undefined for the type JobCardTestController\n\tResult cannot be resolved to a type\n\tThe method ok(String) is undefined for the type JobCardTestController\n\tResult cannot be resolved to a type\n\tThe method ok(String) is undefined for the type JobCardTestController\n");
    }

    /**
     * The checked ParseException in these test methods is java.text.ParseException, unlike the
     * json-simple one in JobCardController. Callers must catch this one along with IOException.
     */
    public Result testJobCard() throws IOException, ParseException {
        throw new Error("Unresolved compilation problems: \n\tResult cannot be resolved to a type\n\tThe method ok(String) is undefined for the type JobCardTestController\n");
    }

    public Result testCutLoadingPlan() throws IOException, ParseException {
        throw new Error("Unresolved compilation problems: \n\tResult cannot be resolved to a type\n\tThe method ok(String) is undefined for the type JobCardTestController\n");
    }

    public Result testTrimCard() throws IOException, ParseException {
        throw new Error("Unresolved compilation problems: \n\tResult cannot be resolved to a type\n\tThe method ok(String) is undefined for the type JobCardTestController\n");
    }

    /**
     * This shares its name and signature with JobCardController.getJobCardById. Routes must name
     * the class explicitly to reach the right one.
     */
    public Result getJobCardById(String jobCardId) {
        throw new Error("Unresolved compilation problems: \n\tResult cannot be resolved to a type\n\tThe method ok(String) is undefined for the type JobCardTestController\n");
    }
}
