package com.solrizo.blz.controllers;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.solrizo.blz.services.nirmaana.OperationAppService;

import play.Logger;
import play.libs.Json;
import play.mvc.Controller;
import play.mvc.Result;
import play.mvc.Results;

@Singleton
public class OperationAppController extends Controller
{

	private OperationAppService operationAppService;
	
	@Inject
	public OperationAppController(OperationAppService service) {
		this.operationAppService = service;
	}

	public Result getAllDashboardData() {
		
		JsonNode query = request().body().asJson();
		
		//Filter dates from the summary table
		JsonNode filterOutput = operationAppService.getAllSummaryData(query, "goodoldtable");
		
		//Functions data from the producationoffunctions collection
		JsonNode dashboardOutput = Json.toJson(operationAppService.getAllLocData(query, null, "producationoffunctions", "-summary.accountMonth.month"));
		
		//Prepare the function location data for dashboard view
		ArrayNode retVal = (ArrayNode) operationAppService.getSummaryData(dashboardOutput);
		
		//Get Progress Meter data
		JsonNode progressData = operationAppService.getAllProgressData("goodoldtable");
		
		if(retVal == null) {
			return Results.notFound();
		}
		
		retVal.add(filterOutput);
		retVal.add(progressData);
		return Results.ok(retVal);
	}
	
	public Result getFunctionsSummary() {
		
		JsonNode filter = request().body().asJson();
		List<Document> output =  operationAppService.getAllLocData(filter, null, "crossfunctionalactivity", null);
		
		//Produces all jobs
		JsonNode retVal = Json.toJson(output);
		
		return Results.ok(retVal);
	}
	
	public Result getIncompleteJobs() {

		JsonNode filter = request().body().asJson();
		
		JsonNode selectFields = Json.parse("{\"jobs\":1}");
		List<Document> output = operationAppService.getAllLocData(filter, selectFields, "producationoffunctions", "-summary.accountMonth.month");
		
		//Produces all jobs
		return Results.ok(Json.toJson(output));
	}
	
	public Result decodeFilters() {
		
		JsonNode filter = request().body().asJson();
		
		JsonNode selectFields = Json.parse("{\"summary\":1,\"\":0}");
		List<Document> output = operationAppService.getAllLocData(filter, selectFields, "cognomaningrepository", "-summary.month");
		
		return Results.ok(Json.toJson(output));
	}
	
	
	public Result getProgressData() {
		
		JsonNode query = request().body().asJson();
		//Get all the data
		
		List<Document> allItem = operationAppService.getAllLocData(query, null, "goodoldtable", null);
		
		return Results.ok(Json.toJson(allItem));
	}
	
	public Result getProgressDataTest() {
		
		JsonNode query = request().body().asJson();
		
		//Get all the data
		JsonNode selectFields = Json.parse("{\"_id\": 0,\"summary\": 1}");
		
		List<Document> allItem = operationAppService.getAllLocData(query, selectFields, "goodoldtable", null);
		
		return Results.ok(Json.toJson(allItem));
	}
	
	public Result saveComments() {
		
		ObjectNode rs = Json.newObject();
		ArrayNode boms = Json.newArray();
		
		JsonNode comments = request().body().asJson();
		
		// Patch that sets the summary comment
		JsonNode payload = Json.parse("[{\"op\":\"replace\",\"path\":\"/summary/comment\","
				+ "\"value\":\"PASSED\"}]");
		
		//Construct the request body
		JsonNode bulkBody = Json.parse("{\"id\":\"\",\"payload\":\"\",\"service_uri\":\"cognomaningrepository\",\"action\":\"FIND_AND_UPDATE\"}");
		
		//Set payload to the request body
		((ObjectNode)bulkBody).set("id",  ((ObjectNode)comments).get("id"));
		((ObjectNode)bulkBody).set("payload" , payload);		
		
		boms.add(bulkBody);
		
		rs.set("result", boms);
		
		//Update the comments to the DB and handle responses
		return Results.ok(Json.toJson(operationAppService.genericBulkController(Json.toJson(rs).toString(), Logger.of("gateway-bulk"))));
	}

	//Get comments to TPM and SE Task and view
	//Need to mention the project name in the query. Unless it is not the desired one
	public Result getDBCommentsToTaskView() {
		
		String errorMessage = "Missing parameters or invalid id";
		
		JsonNode selectFields = Json.parse("{\"summary\":1}");
		JsonNode whereClause = request().body().asJson();
		
		if(whereClause == null) {
			return badRequest(errorMessage);
		}
		
		String prjName = "";
		if(whereClause.get("task_name") != null) 
			prjName = whereClause.get("task_name").asText();
		
		//Connect to DB and get the summary data
		List<Document>  jobData         = 	operationAppService.getAllLocData
					(whereClause, selectFields, "goodoldtable", prjName);
		
		//Need update the returned into proper json
		JsonNode output = Json.toJson(jobData);
		if(output.get("error")  != null) 
		{								    	
			return Results.ok(output);
			
		}else {						
	
			ArrayList<ObjectNode>comments  =  operationAppService.getCommentsJSON((ArrayNode)output);
			
			///Constructing the response
			ObjectNode jsonNode = Json.newObject();
			jsonNode.set("comments", Json.toJson(comments));
										
			return Results.ok(jsonNode);
		}
	}
	
}
