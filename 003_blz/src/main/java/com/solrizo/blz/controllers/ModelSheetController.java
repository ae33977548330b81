package com.solrizo.blz.controllers;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.google.inject.Inject;
import com.solrizo.blz.data.PlanDAO;
import com.solrizo.blz.services.nirmaana.ModelSheetService;

import org.bson.Document;

import play.libs.Json;
import play.mvc.Controller;
import play.mvc.Http;
import play.mvc.Result;

public class ModelSheetController extends Controller {
    private ModelSheetService modelSheetService;
    private PlanDAO planDAO;

    /**
     * PlanDAO is injected directly alongside the service. This controller therefore depends on the
     * data layer as well as the service layer.
     */
    @Inject
    public ModelSheetController(ModelSheetService modelSheetService, PlanDAO planDAO) {
        this.modelSheetService = modelSheetService;
        this.planDAO = planDAO;
    }

    /**
     * The panels of a garment's colour in a model sheet template: JSON {styleNo, tempId,
     * modelsheetId, type, color}.
     */
    public Result getPanelList() {
        Http.RequestBody body = request().body();
        JsonNode json = body.asJson();
        if (json == null) {
            return badRequest(Json.toJson(new Results(Results.Error, "Expecting Json data")));
        }
        JsonNode panels = Json.toJson(modelSheetService.getPanelList(json.path("styleNo").asText(null), json.path("tempId").asText(null),
                json.path("modelsheetId").asText(null), json.path("type").asText(null), json.path("color").asText(null)));
        return ok(Json.toJson(new Results(Results.Ok, panels)));
    }

    /**
     * Updates the panels of a style's section in a job card's model sheet: JSON {styleNo,
     * jobCardId, modelSheetId, type, data: [panels, each with its _id]}.
     */
    public Result updatePanel() {
        Http.RequestBody body = request().body();
        JsonNode json = body.asJson();
        if (json == null || !json.path("data").isArray()) {
            return badRequest(Json.toJson(new Results(Results.Error, "Expecting Json data")));
        }
        modelSheetService.updatePanel(json.path("styleNo").asText(null), json.path("jobCardId").asText(null), json.path("modelSheetId").asText(null),
                json.path("type").asText(null), (ArrayNode) json.get("data"));
        return ok(Json.toJson(new Results(Results.Ok)));
    }

    /**
     * This takes no parameters. Any plan identifier it needs must come from the request rather
     * than the route.
     */
    public Result insertEmbTestDataForPlan() {
        JsonNode json = request().body().asJson();
        if (json == null || !json.isArray()) {
            return badRequest(Json.toJson(new Results(Results.Error, "Expecting a Json array")));
        }
        // each element is a panel's program {planId, barcode, programJSON} for the plan row's
        // embellishment task list; an element whose plan row is not found is left out
        int inserted = 0;
        for (JsonNode program : json) {
            Document planRow = planDAO.findPlanRow(program.path("planId").asText());
            if (planRow != null) {
                modelSheetService.insertModelSheetForEMBTaskList(new Document("barcode", program.path("barcode").asText())
                        .append("jobCard", planRow).append("programJSON", Document.parse(program.path("programJSON").toString())));
                inserted++;
            }
        }
        JsonNode result = Json.newObject().put("inserted", inserted);
        return ok(Json.toJson(new Results(Results.Ok, result)));
    }
}
