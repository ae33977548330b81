/*
 * Exposes QC data endpoints that read named fields from a JSON request body, hand them to
 * QCDataService or straight to QcDAO, and answer 200 with the outcome. Results reach the client in
 * three shapes: Json.toJson of a service or DAO value, a JSON array string built by joining each
 * BSON Document's toJson, or a string returned unchanged. Most QcDAO endpoints first reply 400
 * "Expecting Json data" when the body is not JSON, and most key their lookups by sample code, QC
 * round id and user access token. Each action runs synchronously on the request thread.
 */
package com.solrizo.blz.controllers;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.solrizo.blz.data.MSpec;
import com.solrizo.blz.data.MSpecForAModuleForQCRound;
import com.solrizo.blz.data.QCDataDocument;
import com.solrizo.blz.data.QcDAO;
import com.solrizo.blz.data.ReviewSheetDAO;
import com.solrizo.blz.services.nirmaana.QCDataService;
import org.bson.Document;
import play.Logger;
import play.libs.Json;
import play.mvc.Controller;
import play.mvc.Http;
import play.mvc.Result;
import play.mvc.Results;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

/**
 * This class defines APIs for QCApp Database
 */
@Singleton
public class QCDataController extends Controller {
    /**
     * The three data-access collaborators are injected once and shared by all requests to this
     * singleton.
     */
    private QCDataService qcDataService;
    private QcDAO qcDAO;
    private ReviewSheetDAO reviewSheetDAO;

    @Inject
    public QCDataController(QCDataService qcDataService, QcDAO qcDAO, ReviewSheetDAO reviewSheetDAO) {
        this.qcDataService = qcDataService;
        this.qcDAO = qcDAO;
        this.reviewSheetDAO = reviewSheetDAO;
    }

    /**
     * The declared UnsupportedEncodingException comes from the decode(String, String) overload and
     * cannot occur for UTF-8, which every JVM supports. A missing field makes findValue return
     * null, and the following asText then throws NullPointerException.
     */
    public Result getQcDataForJob() throws UnsupportedEncodingException {
        Http.RequestBody requestBody = request().body();
        JsonNode body = requestBody.asJson();
        // request values arrive URL-encoded
        String firstSample = URLDecoder.decode(body.findValue("FirstSampleNo").asText(), StandardCharsets.UTF_8.name());
        String fromDate = URLDecoder.decode(body.findValue("FromDate").asText(), StandardCharsets.UTF_8.name());
        // decode reads %XX sequences as UTF-8 bytes and turns + into a space, so a FirstSampleNo
        // of "A%2FB+1" becomes "A/B 1"; a malformed sequence such as a lone % throws
        // IllegalArgumentException.
        String toDate = URLDecoder.decode(body.findValue("ToDate").asText(), StandardCharsets.UTF_8.name());
        String modul = URLDecoder.decode(body.findValue("Module").asText(), StandardCharsets.UTF_8.name());
        String colour = URLDecoder.decode(body.findValue("Colour").asText(), StandardCharsets.UTF_8.name());
        return Results.ok(Json.toJson(qcDataService
                .getQcDataForjob(firstSample,fromDate,toDate,modul,colour)));
    }

    public Result updateQcDataForJob() {
        Http.RequestBody requestBody = request().body();
        JsonNode body = requestBody.asJson();
        // The service receives the whole body as compact JSON text, re-serialised by toString,
        // whatever formatting the client sent.
        return Results.ok(Json.toJson(qcDataService.updateQcDataForJob(body.toString())));
    }

    public Result getQCRoundForSampleQc() {
        JsonNode body = request().body().asJson();
        if (body == null) {
            return badRequest("Expecting Json data");
        }
        Logger.info("Received request for getQCRoundForSampleQc...");
        // findValue searches the whole tree depth-first, so the first "samplecode" found anywhere
        // in the body is used, even one inside a nested object.
        List<QCDataDocument> jsonStrQC = qcDAO.getQCForSampleQc(body.findValue("samplecode").asText(), body.findValue("useraccesstoken").asText());
        Logger.info("Finished processing getQCRoundForSampleQc...");
        // The reply is the list's own toString, with each element's toString joined by ", " inside
        // brackets, so its format depends on QCDataDocument.toString.
        return ok(jsonStrQC.toString());
    }

    public Result getToBeReworkeDefectList() {
        JsonNode body = request().body().asJson();
        if (body == null) {
            Logger.error("getToBeReworkeDefectList: expecting Json data");
            return badRequest("Expecting Json data");
        }
        Logger.info("Received request for getToBeReworkeDefectList...");
        // qcroundid is read as text and then parsed, so both 3 and "3" give round 3, while "3.5"
        // or a missing field throws before the DAO is called.
        List<Document> jsonStrQC = qcDAO.getToBeReworkeDefectList(body.findValue("samplecode").asText(), body.findValue("useraccesstoken").asText(),Integer.parseInt(body.findValue("qcroundid").asText()));
        // Each BSON Document is rendered with toJson and the results are joined into an array by
        // hand: two results give "[{...},{...}]" and none give "[]".
        return ok(jsonStrQC.stream().map(Document::toJson).collect(Collectors.joining(",", "[", "]")));
    }

    public Result getQCCount() {
        JsonNode body = request().body().asJson();
        if (body == null) {
            Logger.error("getQCCount: expecting Json data");
            return badRequest("Expecting Json data");
        }
        Logger.info("Received request for getQCCount...");
        // The round is parsed and the array string built in the same way as in the rework defect
        // list.
        List<Document> count = qcDAO.getQCCount(body.findValue("samplecode").asText(),body.findValue("useraccesstoken").asText(), Integer.parseInt(body.findValue("qcroundid").asText()));
        return ok(count.stream().map(Document::toJson).collect(Collectors.joining(",", "[", "]")));
    }

    public Result getLatestDefect() {
        JsonNode body = request().body().asJson();
        if (body == null) {
            Logger.error("getLatestDefect: expecting Json data");
            return badRequest("Expecting Json data");
        }
        Logger.info("Received request for getLatestDefect...");
        // The lookup takes setId in addition to the sample code and token, but no round, and the
        // DAO's string is sent unchanged.
        String defect = qcDAO.getLatestDefect(body.findValue("setId").asText(), body.findValue("samplecode").asText(),body.findValue("useraccesstoken").asText());
        Logger.info("Finished processing getLatestDefect...");
        return ok(defect);
    }

    public Result getMSpecForQC() {
        JsonNode body = request().body().asJson();
        if (body == null) {
            return badRequest("Expecting Json data");
        }
        Document mSpecRecord = qcDAO.getMSpecForQCRound(body.findValue("samplecode").asText(), body.findValue("modulename").asText(),Integer.parseInt(body.findValue("qcroundid").asText()),body.findValue("useraccesstoken").asText());
        // an empty object is returned when no MSpec is stored
        JsonNode mSpec = Json.toJson(mSpecRecord != null && mSpecRecord.get("MSpec") != null ? mSpecRecord.get("MSpec") : new HashMap<>());
        return ok(mSpec);
    }

    /**
     * Replaces the stored MSpec: the old record is deleted once the new one is built, so a
     * failure while reading the body leaves the old one stored.
     */
    public Result insertMSpecDataForQC() {
        JsonNode body = request().body().asJson();
        if (body == null) {
            return badRequest("Expecting Json data");
        }
        List<MSpec> specs = new ArrayList<>();
        // Each element of the MSpec array becomes one MSpec, and findValue on an element searches
        // only inside that element. asDouble yields 0.0 for text it cannot read as a number, so
        // "Size": "L" is stored as 0.0.
        body.findValue("MSpec").forEach(data -> {
            MSpec spec = new MSpec();
            spec.setSizeTitle(data.findValue("SizeTitle").asText());
            spec.setSize(data.findValue("Size").asDouble());
            spec.setAverageCheckedValue(data.findValue("AverageCheckedValue").asDouble());
            spec.setAverageMeasuredValue(data.findValue("AverageMeasuredValue").asDouble());
            specs.add(spec);
        });
        MSpecForAModuleForQCRound mSpecForAModuleForQCRound = new MSpecForAModuleForQCRound();
        mSpecForAModuleForQCRound.setSpecs(specs);
        mSpecForAModuleForQCRound.setStyle(body.findValue("style").asText());
        mSpecForAModuleForQCRound.setSampleCode(body.findValue("samplecode").asText());
        mSpecForAModuleForQCRound.setRemarks(body.findValue("remarks").asText());
        // asBoolean gives true only for boolean true, the text "true" or a non-zero number, so a
        // value such as "yes" is stored as false.
        mSpecForAModuleForQCRound.setIsFit(body.findValue("isfit").asBoolean());
        mSpecForAModuleForQCRound.setIsGradeIndicatorUsed(body.findValue("isGradeIndicatorUsed").asBoolean());
        mSpecForAModuleForQCRound.setModuleName(body.findValue("modulename").asText());
        // This uses the same round id as the delete below, so the insert replaces exactly what is
        // removed.
        mSpecForAModuleForQCRound.setQcRoundId(Integer.parseInt(body.findValue("qcroundid").asText()));
        mSpecForAModuleForQCRound.setUserAccessToken(body.findValue("useraccesstoken").asText());
        qcDAO.deleteMSpecForQCRound(body.findValue("samplecode").asText(),body.findValue("modulename").asText(),Integer.parseInt(body.findValue("qcroundid").asText()),body.findValue("useraccesstoken").asText());
        // ok() with no content answers 200 with an empty body once both DAO calls have returned.
        qcDAO.insertMSpecForAModuleForQCRound(mSpecForAModuleForQCRound);
        return ok();
    }

    public Result getQCDefectListByModule() {
        JsonNode body = request().body().asJson();
        if (body == null) {
            return badRequest("Expecting Json data");
        }
        // Here the round comes before the token and no module name is passed; the list is joined
        // into an array string as in the other list endpoints.
        List<Document> qcDefectList = qcDAO.getQCDefectListByModule(body.findValue("samplecode").asText(), Integer.parseInt(body.findValue("qcroundid").asText()),body.findValue("useraccesstoken").asText());
        return ok(qcDefectList.stream().map(Document::toJson).collect(Collectors.joining(",", "[", "]")));
    }

    public Result downloadtMSpecForQC() {
        JsonNode body = request().body().asJson();
        Logger.info("Received request for downloadtMSpecForQC...");
        HashMap<String, ObjectNode> mSpecsByModule = qcDAO.downloadtMSpecForQC(body.findValue("samplecode").asText(), Integer.parseInt(body.findValue("qcroundid").asText()),body.findValue("useraccesstoken").asText());
        // Json.toJson turns the map into one JSON object whose field names are the map keys.
        // HashMap keeps no fixed order, so field order can differ between calls.
        String response = Json.toJson(mSpecsByModule).toString();
        return ok(response);
    }
}
