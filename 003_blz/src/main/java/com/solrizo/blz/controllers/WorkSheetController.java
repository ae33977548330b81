/*
 * Play controller that exposes worksheet, plan-request and event-log operations over HTTP. Each
 * action takes its input from a path parameter, a JSON body or a multipart form, hands the
 * extracted values to the injected WorksheetService, logs the result and returns it as a 200
 * response. The only per-client state it touches is the Play session, in changeDateFormat.
 * downloadRecords, searchPlanRequest and getSearchEventLogData answer 400 when the body is not
 * JSON, and uploadPlanRequest answers 400 when the body is not multipart.
 */
package com.solrizo.blz.controllers;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.solrizo.blz.services.worksheet.WorksheetService;
import org.pac4j.play.store.PlaySessionStore;
import play.Logger;
import play.api.Play;
import play.data.DynamicForm;
import play.data.Form;
import play.libs.Json;
import play.mvc.Controller;
import play.mvc.Http;
import play.mvc.Result;

import javax.inject.Inject;
import javax.inject.Singleton;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * One instance serves all requests, so the two fields are set once in the constructor and hold no
 * per-request data.
 */
@Singleton
public class WorkSheetController extends Controller {

    WorksheetService worksheetService;

    PlaySessionStore playSessionStore ;
    @Inject
    public WorkSheetController(WorksheetService worksheetService, PlaySessionStore playSessionStore) {
        this.worksheetService = worksheetService;
        this.playSessionStore = playSessionStore;
    }

    public Result createNewWorksheet() {
        JsonNode requestData = request().body().asJson();
        // findPath returns the first field with that name at any depth; an absent field yields a
        // MissingNode, so the service receives empty text or 0 instead of an exception.
        JsonNode jsonNode = Json.toJson(worksheetService.createNewDocument(requestData.findPath("name").asText(),
                requestData.findPath("collectionName").asText(), requestData.findPath("createdById").asInt()));
        Logger.info("createNewWorksheet(), the call is successful, Response data::::"+ jsonNode);
        return ok(jsonNode);
    }


    public Result openWorksheet(String key) {
        JsonNode res = Json.toJson(worksheetService.openWorksheet(key));
        Logger.info("openWorksheet(), key:"+key+", the call is successful, Response data::::"+ res);
        return ok(res);
    }

    public Result getDocument(String key) {
        // Same flow as openWorksheet but delegates to the minimal lookup, serialising whatever
        // object the service returns.
        JsonNode res = Json.toJson(worksheetService.getWorksheetByKeyMinimal(key));
        Logger.info("getDocument(), key:"+key+", the call is successful, Response data::::"+ res);
        return ok(res);
    }

    public Result downloadRecords() {
        JsonNode requestData = request().body().asJson();
        if(requestData!=null){
            Logger.info("downloadRecords(), the call is successful, form data::::"+ requestData);
        }else {
            return badRequest("bad requestData");
        }
        // from and to are read as ints, so a body like {"from":0,"to":50} passes 0 and 50, while
        // absent or non-numeric values become 0.
        String response = worksheetService.downloadRecords(requestData.findPath("projectId").asText(),
                requestData.findPath("from").asInt(), requestData.findPath("to").asInt(),
                requestData.findPath("userName").asText(), requestData.findPath("planType").asText(),
                requestData.findPath("activityName").asText(), requestData.findPath("reportName").asText());
        // The service returns a JSON string, which is parsed so the response goes out as JSON
        // rather than as quoted text; a string that is not valid JSON makes this parse throw.
        JsonNode jn = Json.parse(response);
        Logger.info("downloadRecords(), the call is successful, Response data as Json Node ::::"+ jn);
        return ok(jn);

    }

    public Result downloadFileRecords(String companyId) {
        File attachment = worksheetService.downloadFileRecords(companyId);
        Logger.info("downloadFileRecords(), the call is successful, Response data empty attachment::::"+ attachment);
        // The returned File is turned into its path by string concatenation, so a File named
        // report.xlsx resolves to public/excel/report.xlsx under the application root.
        return ok(Play.current().getFile("public/excel/"+attachment));
    }

    public Result getEventLog() {
        JsonNode res = Json.toJson(worksheetService.getEventLogService());
        Logger.info("getEventLog(), the call is successful, Response data::::"+ res);
        return ok(res);

    }

    public Result changeDateFormat(String type){
        Http.Session session = session();
        // The value is written to the session cookie under DateCTX, so later requests from the
        // same client carry the chosen format.
        session.put("DateCTX",type);
        Logger.info("changeDateFormat(), the call is successful, type:"+type);
        return ok();
    }

    public Result uploadPlanRequest(){
        JsonNode requestData = null;
        Http.MultipartFormData<File> body = request().body().asMultipartFormData();
        if (body == null) {
            Logger.error("uploadPlanRequest(), request is not multipart");
            return badRequest("bad requestData");
        }
        // The uploaded file must arrive in the form part named planRequest.
        Http.MultipartFormData.FilePart<File> filePart = body.getFile("planRequest");
        if (filePart != null ) {
            File file = filePart.getFile();
            if(file!=null){
                try {
                    Map<String, String> textFields = new HashMap<>();
                    // Only the first value of each text field is kept, so orsName sent twice as a
                    // and b binds as a.
                    Set<String> keys = body.asFormUrlEncoded().keySet();
                    for(String key : keys){
                        textFields.put(key,body.asFormUrlEncoded().get(key)[0]);
                    }
                    // DynamicForm.get returns null for a field that was not sent, and put then
                    // stores a JSON null in the node.
                    DynamicForm planDynamicForm = Form.form().bind(textFields);
                    String orsName = planDynamicForm.get("orsName");
                    String planRequestsName = planDynamicForm.get("planRequestsName");
                    // The temporary upload's absolute path travels with the text fields in one
                    // ObjectNode, which is read back just before saveFile.
                    requestData = Json.newObject();
                    ((ObjectNode)requestData).put("file",file.getAbsolutePath());
                    ((ObjectNode)requestData).put("orsName",orsName);
                    ((ObjectNode)requestData).put("planRequestsName",planRequestsName);
                    ((ObjectNode)requestData).put("createdById",planDynamicForm.get("createdById"));
                } catch (Exception e) {
                    Logger.error("uploadPlanRequest()", "error occured while uploading",e);
                    // Any failure while reading fields or building the node ends the request with
                    // a 500 that carries the exception message.
                    return status(500, "Error : " + e.getMessage());
                }
            }else{
                Logger.error("No file uploaded");
                // A missing file is reported with status 413, both here and when the planRequest
                // part is absent.
                return status(413, "No file uploaded");
            }

        }else{
            Logger.error("No file uploaded");
            return status(413, "No file uploaded");
        }
        // createdById uses asText(null), so a field stored as JSON null reaches the service as
        // null.
        JsonNode response =  Json.toJson(worksheetService.saveFile(new File(requestData.get("file").asText()),
                requestData.get("orsName").asText(), requestData.get("planRequestsName").asText(), requestData.get("createdById").asText(null)));
        Logger.info("uploadPlanRequest(), the call is successful, Response data as Json Node ::::"+ response);
        return ok(response);
    }

    public Result searchPlanRequest(){
        JsonNode requestData = request().body().asJson();
        if(requestData!=null){
            Logger.info("searchPlanRequest(),the call is successful, form data::::"+ requestData);
        }else {
            return badRequest("bad requestData");
        }
        // The service already returns a JsonNode, so it is sent as is without conversion.
        JsonNode response = worksheetService.searchPlanRequestArchive(requestData.findPath("planRequestsName").asText(), requestData.findPath("index_columns").asText(), requestData.findPath("values").asText());
        Logger.info("searchPlanRequest(), the call is successful, Response data as Json Node ::::"+ response);
        return ok(response);


    }


    public Result getSearchEventLogData() {
        JsonNode requestData = request().body().asJson();
        if(requestData!=null){
            Logger.info("getSearchEventLogData(), the call is successful, form data::::"+ requestData);
        }else {
            return badRequest("bad requestData");
        }
        // timestamp is read as a long; an absent value becomes 0.
        JsonNode response = worksheetService.getSearchEventLogData(requestData.findPath("query").asText(), requestData.findPath("timestamp").asLong());
        Logger.info("getSearchEventLogData(), the call is successful, Response data as Json Node ::::"+ response);
        return ok(response);
    }


}
