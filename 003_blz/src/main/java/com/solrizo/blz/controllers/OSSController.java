/*
 * Starts OSS data setup asynchronously: the JSON body becomes an OSSRequest, and the service's
 * eventual responses are rendered as a 200 JSON result.
 */
package com.solrizo.blz.controllers;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Inject;
import com.solrizo.blz.dtos.oss.OSSDTOs;
import com.solrizo.blz.services.oss.OSSService;

import java.time.LocalDateTime;
import java.util.concurrent.CompletionStage;

import javax.inject.Singleton;

import play.libs.Json;
import play.mvc.Controller;
import play.mvc.Result;

@Singleton
public class OSSController extends Controller {
    private OSSService ossService;

    @Inject
    public OSSController(OSSService ossService) {
        this.ossService = ossService;
    }

    public CompletionStage<Result> initOSSData() {
        OSSDTOs.OSSRequest ossRequest = new ObjectMapper().convertValue(request().body().asJson(), OSSDTOs.OSSRequest.class);
        // The current local time is captured when the request arrives and passed with the request.
        // The action returns the stage rather than waiting on it.
        return ossService.initOSSData(ossRequest, LocalDateTime.now()).thenApply(ossResponses -> ok(Json.toJson(ossResponses)));
    }
}
