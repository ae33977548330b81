/*
 * Saves and reads the item status that the knitting app records for a job, converting the JSON
 * body's items into a BSON Document before they are stored.
 */
package com.solrizo.blz.controllers;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.solrizo.blz.services.knittingapp.KnittingDataService;

import org.bson.Document;

import play.libs.Json;
import play.mvc.Controller;
import play.mvc.Result;

/**
 * A single instance serves all requests, and it holds only the injected service.
 */
@Singleton
public class KnittingDataController extends Controller {
    private KnittingDataService knittingDataService;

    @Inject
    public KnittingDataController(KnittingDataService knittingDataService) {
        this.knittingDataService = knittingDataService;
    }

    public Result saveKnittingAppItemStatus() {
        JsonNode json = request().body().asJson();
        if (json == null) {
            return badRequest("Expecting Json data");
        }
        ObjectMapper mapper = new ObjectMapper();
        // A missing "items" field converts to null and gets a bare 400. An items value that is not
        // an object cannot become a Document, and the conversion throws.
        Document itemStatus = mapper.convertValue(json.get("items"), Document.class);
        if (itemStatus == null) {
            return badRequest();
        }
        // asText() with no default yields "" for absent fields, so these values are never null.
        boolean saved = knittingDataService.saveKnittingAppItemStatus(json.path("jobFunction").asText(), json.path("jobId").asText(),
                json.path("epf").asText(), itemStatus);
        ObjectNode result = Json.newObject();
        result.put("saved", saved);
        return ok(result);
    }

    public Result getKnittingAppItemStatus(String accountId, String branchName, String jobCardId, String user) {
        // the branch names the knitting job function whose records are read; the account is not used
        return ok(Json.toJson(knittingDataService.getKnittingAppItemStatus(branchName, jobCardId, user, accountId)));
    }
}
