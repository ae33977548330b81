package com.solrizo.blz.controllers;

import com.solrizo.blz.data.AppConstants;
import com.solrizo.blz.services.app.ResourceService;
import com.solrizo.blz.services.event.EventService;
import com.solrizo.blz.services.fileupload.batchCard.BatchCardService;
import com.solrizo.blz.services.fileupload.cdc.CdcService;
import com.solrizo.blz.services.fileupload.designspec.DesignSpecService;
import com.solrizo.blz.services.fileupload.ftd.FtdService;
import com.solrizo.blz.services.nirmaana.AppConfService;
import com.solrizo.blz.services.nirmaana.FileUploadService;
import com.solrizo.blz.services.nirmaana.GenerateExcelReportService;
import com.solrizo.blz.services.nirmaana.JobCardService;
import com.solrizo.blz.services.nirmaana.ModelSheetService;
import com.solrizo.blz.services.nirmaana.PlanService;
import com.solrizo.blz.services.plan.PlanUploadService;
import com.solrizo.blz.services.worksheet.WorksheetService;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.bson.Document;
import org.pac4j.play.store.PlaySessionStore;
import org.json.simple.JSONObject;
import org.pac4j.play.java.Secure;
import play.libs.Json;
import play.mvc.Controller;
import play.mvc.Result;

/**
 * One instance is shared by every request, so anything kept in a field is seen by concurrent
 * calls. The injected services are assigned only in the constructor.
 */
@Singleton
public class ResourceController extends Controller {
    private PlaySessionStore playSessionStore;
    private ResourceService resourceService;
    private FileUploadService fileUploadService;
    private PlanUploadService planUploadService;
    private CdcService cdcService;
    private DesignSpecService designSpecService;
    private FtdService ftdService;
    private BatchCardService batchCardService;
    private GenerateExcelReportService generatedExcelDetails;
    private AppConfService appConfService;
    private PlanService planService;
    private JobCardService jobCardService;
    private String filePath;
    private File downloadableFile;
    private ModelSheetService modelSheetService;
    private WorksheetService worksheetService;
    private EventService eventService;
    /**
     * The JSR-330 container builds the controller through this constructor. Each listed service
     * must be bindable, or the controller cannot be created.
     */
    @Inject
    public ResourceController(ResourceService resourceService, PlaySessionStore playSessionStore, FileUploadService fileUploadService, PlanUploadService planUploadService, CdcService cdcService, BatchCardService batchCardService, DesignSpecService designSpecService,FtdService ftdService, GenerateExcelReportService generatedExcelDetails, AppConfService appConfService, JobCardService jobCardService, PlanService planService, ModelSheetService modelSheetService, WorksheetService worksheetService, EventService eventService) {
        this.resourceService = resourceService;
        this.playSessionStore = playSessionStore;
        this.fileUploadService = fileUploadService;
        this.planUploadService = planUploadService;
        this.cdcService = cdcService;
        this.batchCardService = batchCardService;
        this.designSpecService=designSpecService;
        this.ftdService=ftdService;
        this.generatedExcelDetails = generatedExcelDetails;
        this.appConfService = appConfService;
        this.jobCardService = jobCardService;
        this.planService = planService;
        this.modelSheetService = modelSheetService;
        this.worksheetService = worksheetService;
        this.eventService = eventService;
    }

    private static class FileUploadFailureResponse{
        private static String status;
        private String reason;
    }

    private static class FileUploadSuccessResponse{
        private static String status;
    }

    public Result getResourceIdByPlanID(String planId){
        // the resource of the plan row's job card
        return play.mvc.Results.ok(Json.toJson(jobCardService.findJCResourceId(planId)));
    }
    /**
     * This returns raw bytes rather than a Result, so a caller has to wrap them in a response
     * itself.
     */
    public byte[] getResourceByIdForModelSheet(String resourceId){
        return null;
    }
    public Result getResourseIdByJobCardID(String jobCardId){
        // the key of the resource stored for the job card (its module)
        return play.mvc.Results.ok(planService.findResourceId(jobCardId));
    }
    public Result getReviewSheetForJob(String jobId, String planId, String sheetType, String reviewId, String userId){
        return null;
    }
    public Result getResourceByName(String name){
        return null;
    }
    public Result getAllResources() {
        return null;
    }
    @Secure
    public Result saveResource() throws IOException, ParseException {
        return null;
    }
    public Result generateExcelReport(String planId){
        return null;
    }

    public Result getSavedReport(String reportId){
        return null;
    }

    /**
     * The view definition of an app for a job function (type), by view name.
     */
    public Result getAppConfView(String appId,String type,String name){
        JSONObject appView = appConfService.findAppViewByFunction(type, appId, name);
        // the DAO answers a missing view with its error document
        if (appView.containsKey("err")) {
            return ok(Json.toJson(new Results(Results.Error, appView.get("err"))));
        }
        appView.remove("_id");
        return ok(Json.toJson(new Results(Results.Ok, appView)));
    }

    /**
     * Guarded by the same pac4j check as saveResource. An unauthenticated upload never reaches the
     * body.
     */
    @Secure
    public Result saveJobCardResource() throws IOException, ParseException {
        return null;
    }
    /**
     * The uploads of a plan's (module's) files of the type, uploaded from and to the given times
     * (epoch milliseconds; each optional), newest first.
     */
    public Result getUploadHistory(String planId,String type,String from,String to){
        long since = from == null ? Long.MIN_VALUE : Long.parseLong(from);
        long until = to == null ? Long.MAX_VALUE : Long.parseLong(to);
        List<Document> uploads = ((List<Document>) resourceService.getFileUploadHistory(planId, 0, null, null).get("history")).stream()
                .filter(upload -> type == null || ((List) upload.get("files")).contains(type))
                .filter(upload -> from == null && to == null || upload.get(AppConstants.ASC_TIMESTAMPMS) instanceof Number
                        && upload.get(AppConstants.ASC_TIMESTAMPMS, Number.class).longValue() >= since
                        && upload.get(AppConstants.ASC_TIMESTAMPMS, Number.class).longValue() <= until)
                .collect(Collectors.toList());
        return ok(Json.toJson(uploads));
    }

    public Result downloadResource(String resourceId) {
        return null;
    }
}
