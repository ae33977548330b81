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
import com.solrizo.blz.dto.EmbellishmentDTOs;
import com.solrizo.blz.services.embellishment.EmbellishmentService;
import play.libs.Json;
import play.mvc.Controller;
import play.mvc.Result;

import java.time.LocalDateTime;
import java.util.List;
import java.util.stream.Collectors;

/**
 * To handle embellishment related requests
 */
public class EmbellishmentController extends Controller{
    @Inject
    private EmbellishmentService embellishmentService;

    /**
     * The embellishment operations of the panels of a job (the embellishment output reference), a
     * panel at a time with its operations and their status.
     */
    public Result getOperations(String embellishment) {
        // Each panel's operations come as a JSON text string.
        List<String> jsonList = embellishmentService.getEmbellishmentDetails(embellishment).getPanelsWithEmbellishmentInfo().stream()
                .map(panel -> Json.stringify(Json.toJson(panel))).collect(Collectors.toList());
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
        embellishmentService.completePanel(panelId, LocalDateTime.now());
        // The reply is always Ok; this action checks no result from the service.
        return ok(Json.toJson(new Results(Results.Ok)));
    }

    /**
     * Completes a step of an embellishment operation: the operation with the id is SENT or
     * RECEIVED, as the embellishment step names.
     */
    public Result completePanelOperation(Long panelId, String embellishment) {
        embellishmentService.completeOperation(panelId, EmbellishmentDTOs.CompleteOperationType.valueOf(embellishment), LocalDateTime.now());
        return ok(Json.toJson(new Results(Results.Ok)));
    }

    public Result completePanelsWithoutEmbellishment(String embellishmentOutputREF) {
        embellishmentService.completePanelsWithoutEmbellishment(embellishmentOutputREF, LocalDateTime.now());
        return ok(Json.toJson(new Results(Results.Ok)));
    }

}
