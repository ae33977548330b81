package com.solrizo.blz.controllers;

import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.data.AppConstants;
import com.solrizo.blz.services.app.ResourceService;
import com.solrizo.blz.services.event.EventService;
import com.solrizo.blz.services.fileupload.DocumentReaderFactory;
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
import com.typesafe.config.ConfigFactory;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.pac4j.play.store.PlaySessionStore;
import org.json.simple.JSONObject;
import org.pac4j.play.java.Secure;
import play.libs.Json;
import com.solrizo.blz.util.AuthHelper;
import play.mvc.Controller;
import play.mvc.Http;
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
    private GenerateExcelReportService generateExcelReportService;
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
    public ResourceController(ResourceService resourceService, PlaySessionStore playSessionStore, FileUploadService fileUploadService, PlanUploadService planUploadService, CdcService cdcService, BatchCardService batchCardService, DesignSpecService designSpecService,FtdService ftdService, GenerateExcelReportService generateExcelReportService, AppConfService appConfService, JobCardService jobCardService, PlanService planService, ModelSheetService modelSheetService, WorksheetService worksheetService, EventService eventService) {
        this.resourceService = resourceService;
        this.playSessionStore = playSessionStore;
        this.fileUploadService = fileUploadService;
        this.planUploadService = planUploadService;
        this.cdcService = cdcService;
        this.batchCardService = batchCardService;
        this.designSpecService=designSpecService;
        this.ftdService=ftdService;
        this.generateExcelReportService = generateExcelReportService;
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
        return resourceService.getResourceData(resourceId);
    }
    public Result getResourseIdByJobCardID(String jobCardId){
        // the key of the resource stored for the job card (its module)
        return play.mvc.Results.ok(planService.findResourceId(jobCardId));
    }
    /**
     * The review sheet of a job in a plan (module) for a sheet type (department): the file's name,
     * hash, contents and resource id, looked up for the user's review (the review id names the
     * grid of the sheet).
     */
    public Result getReviewSheetForJob(String jobId, String planId, String sheetType, String reviewId, String userId){
        return ok(Json.toJson(new Results(Results.Ok, resourceService.getReviewSheetForJob(null, planId, sheetType, jobId, reviewId))));
    }
    /** the contents of the resource with this name */
    public Result getResourceByName(String name){
        if (resourceService.getResourceName(name) == null) {
            return notFound(Json.toJson(new Results(Results.Error, "No resource " + name)));
        }
        return ok(resourceService.getResourceDataName(name)).as("application/octet-stream");
    }
    public Result getAllResources() {
        return ok(resourceService.getAllResources());
    }
    /**
     * An uploaded file (multipart part "file") of a type (form field "type"): a plan workbook
     * (scd_plan, production_plan, cut_loading_plan, sketch_plan, drafting_plan, knitting_plan,
     * technical_plan) for the tenant and factory, a batch card of a plan row (planId), a design spec
     * of a plan row (planItemId), a CDC (cdc: of a plan row planItemId, with its drawNum, remarks
     * and planDate as yyyyMMdd, each optional), an FTD (ftd), or a descriptive plan of a job card
     * (jobCardNo) on a line (lineNo) to merge into the plan.
     * The signed-in user is the one who uploads.
     */
    @Secure(clients = "DirectFormClient,HeaderClient")
    public Result saveResource() throws IOException, ParseException {
        Http.MultipartFormData.FilePart<File> upload = uploadedFile();
        if (upload == null) {
            return badRequest(Json.toJson(new Results(Results.Error, "File Not Found")));
        }
        Map<String, String[]> form = request().body().asMultipartFormData().asFormUrlEncoded();
        String type = field(form, "type"), tenant = field(form, "tenant"), factory = field(form, "factory"), user = uploader();
        File file = upload.getFile();
        String fileName = upload.getFilename();
        switch (String.valueOf(type)) {
            case PlanUploadService.SCD_PLAN:
            case PlanUploadService.PRODUCTION_PLAN:
            case PlanUploadService.CUT_LOADING_PLAN:
            case PlanUploadService.SKETCH_PLAN:
            case PlanUploadService.DRAFTING_PLAN:
            case PlanUploadService.KNITTING_PLAN:
            case PlanUploadService.TECHNICAL_PLAN:
                return ok(Json.toJson(planUploadService.upload(file, tenant, factory, type, fileName, user)));
            case DocumentReaderFactory.EX_BATCHCARD:
                return ok(Json.toJson(batchCardService.upload(file, fileName, user, tenant, factory, field(form, "planId"), type)));
            case DocumentReaderFactory.EX_DESIGN_SPEC:
                return ok(Json.toJson(designSpecService.upload(file, fileName, field(form, "planId"), field(form, "planItemId"), user, tenant, factory)));
            case "cdc":
                String resourceId = resourceService.saveResource(file, type, fileName, tenant, factory, user, file.length()).getString("resourceCode");
                String planDate = field(form, "planDate");
                return ok(Json.toJson(cdcService.upload(file, fileName, Integer.parseInt(planDate == null || planDate.trim().isEmpty() ? "0" : planDate.trim()),
                        resourceId, field(form, "planItemId"), field(form, "jobCardId"), field(form, "drawNum"), field(form, "remarks"))));
            case DocumentReaderFactory.EX_FTD:
                return ok(Json.toJson(ftdService.upload(file, fileName, user, tenant, factory, type, String.valueOf(System.currentTimeMillis()))));
            case "descriptive":
                return ok(Json.toJson(fileUploadService.getFileUploadResponse(file, fileName, tenant, factory, user, field(form, "jobCardNo"),
                        field(form, "lineNo"), field(form, "sheetName"), field(form, "remarks"), file.length(), field(form, "sourceType"))));
            default:
                return badRequest(Json.toJson(new Results(Results.Error, "No upload of type " + type)));
        }
    }

    /** the file part "file" of the multipart body, null when there is none */
    private Http.MultipartFormData.FilePart<File> uploadedFile() {
        Http.MultipartFormData<File> body = request().body().asMultipartFormData();
        return body == null ? null : body.getFile("file");
    }

    /** the signed-in user, who uploads */
    private String uploader() {
        return AuthHelper.getProfile(ctx(), playSessionStore).getId();
    }

    /** the first value of a form field, null when the form has none */
    private static String field(Map<String, String[]> form, String name) {
        String[] values = form.get(name);
        return values == null || values.length == 0 ? null : values[0];
    }

    /**
     * Makes the Excel report of the job card with this id (the id the report is asked for) and
     * answers where it is kept, or why none was made.
     */
    public Result generateExcelReport(String planId){
        return ok(Json.toJson(new Results(Results.Ok, generateExcelReportService.generateExcelReportService(planId))));
    }

    /** a report that generateExcelReport made, by the name it answered */
    public Result getSavedReport(String reportId){
        File report = new File(ConfigFactory.load().getString("file_upload.io_path"), new File(reportId).getName());
        if (!report.isFile()) {
            return notFound(Json.toJson(new Results(Results.Error, "No report " + reportId)));
        }
        return ok(report);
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
     * body. A job card workbook (multipart part "file") of the tenant (tenantId) for the plants
     * (plantCode), with its importOptions (JSON, e.g. its jobCardNo) and sourceType; uploadType
     * "multipleTrimCards" sends trim cards, "bulk" a bulk upload that is only kept.
     */
    @Secure(clients = "DirectFormClient,HeaderClient")
    public Result saveJobCardResource() throws IOException, ParseException {
        Http.MultipartFormData.FilePart<File> upload = uploadedFile();
        if (upload == null) {
            return badRequest(Json.toJson(new Results(Results.Error, "File Not Found")));
        }
        Map<String, String[]> form = request().body().asMultipartFormData().asFormUrlEncoded();
        String tenant = field(form, "tenantId"), plant = field(form, "plantCode"), uploadType = field(form, "uploadType"), user = uploader();
        JsonNode importOptions = field(form, "importOptions") == null ? Json.newObject() : Json.parse(field(form, "importOptions"));
        File file = upload.getFile();
        String fileName = upload.getFilename();
        // a job card workbook, unless the form asks for several trim cards or a bulk upload
        if ("multipleTrimCards".equals(uploadType)) {
            return ok(Json.toJson(fileUploadService.getFileUploadResponseForMultipleTrimCards(file, fileName, tenant, plant, user, importOptions, file.length())));
        } else if ("bulk".equals(uploadType)) {
            return ok(Json.toJson(fileUploadService.getJCFileUploadResponseForBulkUpload(file, fileName, tenant, plant, user, field(form, "jobCardNo"),
                    field(form, "lineNo"), field(form, "sheetName"), field(form, "remarks"), file.length())));
        }
        return ok(Json.toJson(fileUploadService.getFileUploadResponseForJobCard(file, fileName, tenant, plant, user, file.length(), importOptions,
                field(form, "sourceType"))));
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

    /** the file of the resource with this id, under its file name */
    public Result downloadResource(String resourceId) {
        Document resource = ObjectId.isValid(resourceId) ? resourceService.getResource(resourceId) : null;
        if (resource == null) {
            return notFound(Json.toJson(new Results(Results.Error, "No resource " + resourceId)));
        }
        response().setHeader("Content-Disposition", "attachment; filename=\"" + resource.getString("FileName") + "\"");
        return ok(resourceService.getResourceData(resourceId)).as("application/octet-stream");
    }
}
