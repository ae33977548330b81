/*
 * Embellishment HTTP endpoints that hand each request to EmbellishmentService. One lists the
 * operations for an embellishment. The others mark a panel, one operation of a panel, or panels
 * under an output reference as complete, and each of these replies with a bare Ok envelope.
 */
package com.solrizo.blz.controllers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.inject.Inject;
import com.solrizo.blz.services.embellishment.EmbellishmentService;
import play.libs.Json;
import play.mvc.Controller;
import play.mvc.Result;

import java.util.List;

/**
 * To handle embellishment related requests
 */
public class EmbellishmentController extends Controller{
    @Inject
    private EmbellishmentService embellishmentService;

    public Result getOperations(String embellishment) {
        // The service returns each operation as a JSON text string.
        List<String> jsonList = embellishmentService.getEmbellishmentOperations(embellishment);
        JsonParser jsonParser = new JsonParser();
        JsonArray jsonArray = new JsonArray();

        // Each string is parsed with Gson and added to one array, so the client gets structured
        // JSON instead of quoted strings; an empty list gives an empty array.
        for (String str : jsonList){
            JsonElement jsonElement = jsonParser.parse(str);
            jsonArray.add(jsonElement);
        }
        return ok(Json.toJson(new Results(Results.Ok, jsonArray)));
    }

    public Result completePanel(Long panelId) {
        embellishmentService.completePanel(panelId);
        // The reply is always Ok; this action checks no result from the service.
        return ok(Json.toJson(new Results(Results.Ok)));
    }

    public Result completePanelOperation(Long panelId, String embellishment) {
        embellishmentService.completePanelOperation(panelId, embellishment);
        return ok(Json.toJson(new Results(Results.Ok)));
    }

    public Result completePanelsWithoutEmbellishment(String embellishmentOutputREF) {
        embellishmentService.completeWithoutEmbSteps(embellishmentOutputREF);
        return ok(Json.toJson(new Results(Results.Ok)));
    }

}
