/*
 * Handles template and job card files: it shows the upload page, stores uploaded job cards through
 * JobCardUploadService, serves template downloads, and loads filled job card workbooks into the
 * database through JobCardToDBService. Download and import paths are built from a type key that
 * picks a subfolder and from a name cut down to its last path element. filePath is an instance
 * field rewritten on each template download, so its value means something only within that call.
 */
package com.solrizo.blz.controllers;

import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.services.app.ResourceService;
import com.solrizo.blz.services.fileupload.batchCard.BatchCardService;
import com.solrizo.blz.services.fileupload.cdc.CdcService;
import com.solrizo.blz.services.fileupload.designspec.DesignSpecService;
import com.solrizo.blz.services.fileupload.ftd.FtdService;
import com.solrizo.blz.services.nirmaana.JobCardToDBService;
import com.solrizo.blz.services.nirmaana.JobCardUploadService;
import play.data.DynamicForm;
import play.data.Form;
import play.libs.Json;
import play.mvc.Controller;
import play.mvc.Http;
import play.mvc.Result;

import java.io.File;

import javax.inject.Inject;

public class FileUploadController extends Controller{

    /**
     * Set by downloadTemplate from the rscTemplate base plus a type subfolder; overwritten at the
     * start of every call.
     */
    private String filePath;
    private File downloadableFile;

    private JobCardUploadService jobCardUploadService;
    private JobCardToDBService jobCardToDBService;

    private CdcService cdcService;
    private DesignSpecService designSpecService;

    private FtdService ftdService;

    private BatchCardService batchCardService;

    private ResourceService resourceService;
    @Inject
    public FileUploadController(JobCardUploadService jobCardUploadService,
                                JobCardToDBService jobCardToDBService,
                                ResourceService resourceService,
                                CdcService cdcService,
                                DesignSpecService designSpecService,
                                BatchCardService batchCardService,
                                FtdService ftdService){

        this.jobCardUploadService = jobCardUploadService;
        this.jobCardToDBService = jobCardToDBService;
        this.resourceService = resourceService;

        this.cdcService = cdcService;
        this.designSpecService = designSpecService;

        this.batchCardService = batchCardService;
        this.ftdService = ftdService;
    }

    public Result display(){
        return ok(com.solrizo.blz.views.html.fileindex.render());
    }

    public Result uploadJobCard(){

        Http.MultipartFormData<File> body = request().body().asMultipartFormData();
        // The upload must arrive in the multipart part named file; the other form fields are bound
        // separately below.
        Http.MultipartFormData.FilePart<File> jobCardUploadFile = body == null ? null : body.getFile("file");
        DynamicForm jobCardDataForm = Form.form().bindFromRequest();
        // All non-file form fields become one flat JSON object, which is echoed back as a string
        // on success.
        JsonNode jobCardData = Json.toJson(jobCardDataForm.data());

        if(jobCardUploadFile != null){
            File jobCardFile = jobCardUploadFile.getFile();
            // The value returned by saveFile is not used in the reply.
            jobCardUploadService.saveFile(jobCardFile, jobCardUploadFile.getFilename());

            return ok(Json.toJson(new Results(Results.Ok, jobCardData.toString())));
        }
        else{
            return badRequest(Json.toJson(new Results(Results.Error, "File Not Found")));
        }
    }

    public Result downloadJobCard(String fileName){
        // only the bare file name is used so the request cannot leave the templates folder
        return ok(new File("files/upload/templates/" + new File(fileName).getName()));
    }


    public Result downloadTemplate(String type, String dbname, String name){
        // The base folder comes from the rscTemplate entry of the resource path map.
        filePath = resourceService.getResourcePaths().get("rscTemplate");
        // only the bare file name is used so the request cannot leave the template folder
        String templateName = new File(name).getName();
        switch(type){
            case "ftd" : filePath += "/ftd";
                break;
            case "jcOnSwatch" : filePath += "/jcOnSwatch";
                break;
            case "jcOnWhite" : filePath += "/jcOnWhite";
                break;
            case "cdc" : filePath += "/cdc";
                break;
            case "designSpec" : filePath += "/designSpec";
                break;
            case "batchCard" : filePath += "/batchCard";
                break;
            // For any other type, filePath becomes null, and the string concatenation below turns
            // it into the text null.
            default: filePath = null;

        }
        try{
            // dbname picks the extension. For example, type cdc, dbname pdf and name a/b give the
            // rscTemplate base plus /cdc/b.pdf before makeAbsolutePath. Any other extension makes
            // the action return a bad request.
            switch(dbname){
                case "xlsx" : return ok(new File(resourceService.makeAbsolutePath(filePath + "/" + templateName + ".xlsx")));
                case "xls" : return ok(new File(resourceService.makeAbsolutePath(filePath + "/" + templateName + ".xls")));
                case "pdf" : return ok(new File(resourceService.makeAbsolutePath(filePath + "/" + templateName + ".pdf")));
                default: return badRequest(Json.toJson(new Results(Results.Error, "Unknown file type")));

            }
        }
        catch(Exception e) {
            // Any exception while building the path or the file ends in an empty 200 reply.
            return ok();
        }
    }

    public Result writeToJC(){

        JsonNode order = request().body().asJson();
        // orderId and tId must be top-level fields. orderId reaches the service unchanged, while
        // only its last path element names the workbook.
        String orderId = order.get("orderId").asText();
        String templateId = order.get("tId").asText();
        // only the bare file name is used so the request cannot leave the download folder
        String orderFileName = new File(orderId).getName();

        // tId picks the folder under files/download; both job card variants live under jc, in
        // swatch and white. Every import reads an .xlsx named after the order, and an unknown tId
        // returns an Ok envelope without importing.
        switch(templateId){
            case "jcOnSwatch":
                return ok(jobCardToDBService.InsertJobCard(orderId, resourceService.makeAbsolutePath("files/download/jc/swatch/" + orderFileName + ".xlsx")));
            case "jcOnWhite" :
                return ok(jobCardToDBService.InsertJobCard(orderId, resourceService.makeAbsolutePath("files/download/jc/white/" + orderFileName + ".xlsx")));
            case "cdc":
                return ok(jobCardToDBService.InsertJobCard(orderId, resourceService.makeAbsolutePath("files/download/cdc/" + orderFileName + ".xlsx")));
            case "designSpec":
                return ok(jobCardToDBService.InsertJobCard(orderId, resourceService.makeAbsolutePath("files/download/designSpec/" + orderFileName + ".xlsx")));
            case "batchCard":
                return ok(jobCardToDBService.InsertJobCard(orderId, resourceService.makeAbsolutePath("files/download/batchCard/" + orderFileName + ".xlsx")));
            case "ftd":
                return ok(jobCardToDBService.InsertJobCard(orderId, resourceService.makeAbsolutePath("files/download/ftd/" + orderFileName + ".xlsx")));
            default:
                return ok(Json.toJson(new Results(Results.Ok)));

        }
    }
}
