/*
 * Receives error reports posted as JSON and writes them at error level to the logger named trace,
 * then replies with an Ok envelope.
 */
package com.solrizo.blz.controllers;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.inject.Singleton;
import play.Logger;
import play.Logger.ALogger;
import play.libs.Json;
import play.mvc.Controller;
import play.mvc.Result;

import javax.inject.Inject;

/**
 * The Controller to handle requests that report Errors
 */
@Singleton
public class ErrorReportController extends Controller{

    ALogger traceLogger;

    @Inject
    public ErrorReportController(){
        // The logger is chosen by name, not by class, so these reports can be routed on their own
        // in the logging setup.
        traceLogger = Logger.of("trace");
    }
    public Result reportErrors(){

        JsonNode errorLogs = request().body().asJson();
        if (errorLogs == null) {
            return badRequest("Expecting Json data");
        }
        if(traceLogger.isErrorEnabled()){
            // error_note becomes the log message and info is passed as an argument, so info
            // appears only where the note has a {} placeholder.
            traceLogger.error(errorLogs.path("error_note").asText(), errorLogs.get("info"));
        }

        return ok(Json.toJson(new Results(Results.Ok)));
    }


}
