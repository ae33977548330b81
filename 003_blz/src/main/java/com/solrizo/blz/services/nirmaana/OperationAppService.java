package com.solrizo.blz.services.nirmaana;

import com.solrizo.blz.data.OperationAppDAO;
import com.solrizo.blz.data.dashboard.SimpleDashboardDAO;
import com.solrizo.blz.services.event.EventService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.bson.Document;
import org.json.simple.JSONArray;

import akka.actor.ActorSelection;
import akka.actor.ActorSystem;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import play.Logger;
import play.libs.Json;

public class OperationAppService {
	

    OperationAppDAO operationAppDAO;
    
	SimpleDashboardDAO simpleDashboardDAO;

    ActorSystem actorSystem;

    PlanService planService;
    
    EventService eventService;

    @Inject
    public OperationAppService(OperationAppDAO operationAppDAO, SimpleDashboardDAO simpleDashboardDAO, ActorSystem actorSystem, PlanService planService, EventService eventService) {
        this.operationAppDAO = operationAppDAO;
        this.simpleDashboardDAO = simpleDashboardDAO;
        this.actorSystem = actorSystem;
        this.planService = planService;
        this.eventService = eventService;
    }

	/**
	 * Builds the response from the dashboard DAO's merged result and fills in each dashboard's
	 * KPI, matched by index, from the other two reads. The result's "kpis" array needs at least as
	 * many object entries as dashboards has, and each dashboard needs a "layout" field; otherwise
	 * the lookups below throw a NullPointerException. Answers null if any of the three reads
	 * cannot be re-parsed.
	 */
	public JsonNode getAllDashboardData(String docId, String businessSite, JsonNode filter, ArrayNode dashboards) {
		
		JsonNode result = simpleDashboardDAO.getAllDashboardData(docId,businessSite,filter);
		
		List<Document> documents = simpleDashboardDAO.getDashboardData(docId,businessSite, filter);
		Document summary = getProgressDataTest( docId, businessSite, filter);
		
		ObjectMapper mapper = new ObjectMapper();
		@SuppressWarnings({ "unchecked", "deprecation" })
		JsonNode mergedNode;
		JsonNode document;
		JsonNode summaryData;
		try {
			// Serialising with Json.toJson and reading the text back gives independent trees, so
			// the in-place edits below change only mergedNode and not the objects the DAO
			// returned.
			mergedNode = mapper.readTree(Json.toJson(result).toString());
			document  = mapper.readTree(Json.toJson(documents).toString());
			summaryData  = mapper.readTree(Json.toJson(summary).toString());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		// Kanban dashboards get the plan rows as data.data.kanban.jobs, and every other layout
		// gets the dashboard documents as data.data.table.data. Both get the table summary as
		// data.data.summery; with() creates any of these objects that are missing.
		for(int i=0;i<dashboards.size();i++) {
			if(dashboards.get(i).get("layout").asText().equals("kanban")) {
				PlanConstants planConstants = PlanConstants.getInstance();
				ArrayNode documentsArray = planConstants.readPlanData(filter);
				((ObjectNode) mergedNode.get("kpis").get(i)).with("data").with("data").with("kanban").set("jobs",documentsArray);
				
			}
			else
				((ObjectNode) mergedNode.get("kpis").get(i)).with("data").with("data").with("table").set("data", document);
			((ObjectNode) mergedNode.get("kpis").get(i)).with("data").with("data").set("summery", summaryData);
			  
		}
        return mergedNode;

	}

	public List<Document> getFunctionsSummary(String siteId,String businessSite, JsonNode plan) {
		
		List<Document> list = operationAppDAO.getfunctioStartlist(siteId, businessSite, plan);
		return list;
		
	}

	/**
	 * Reads the plan number from plan.plan.plan and the function from plan.function, then asks the
	 * DAO for that plan's incomplete jobs with the fixed arguments 10 and 0. If the JSON
	 * conversion fails, document stays null and the getLong call throws.
	 */
	public List<Document> getIncompleteJobs(String docId, String businessSiteId, JsonNode plan) {
		
		JsonNode jsonNode = plan.get("plan");
		String function = plan.get("function").asText();
		ObjectMapper objectMapper = new ObjectMapper();

		// Convert Json to Document
        Document document = null;
        try {
			// Jackson writes the node to text and reads it back as a Document, which is a Map, so
			// the node's top-level fields become Document entries.
			document = objectMapper.readValue(objectMapper.writeValueAsString(jsonNode), Document.class);
			
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}

	List<Document> list = operationAppDAO.getIncompleteJobs(docId, businessSiteId, document.getLong("plan"), 10, 0, function);
	return list;
}

	public List<Document> decodeFilters(String docId, String businessSiteId, JsonNode filter) {

		List<Document> list = operationAppDAO.filterjobs(docId, businessSiteId, filter);
		return list;
	}

	public Document getProgressData(JsonNode filter) {
		
        PlanConstants planconst = PlanConstants.getInstance();
        Document matchingPlan = planconst.getMatchingPlan(filter);

		return matchingPlan;
	}

	public Document getProgressDataTest(String docId, String businessSite, JsonNode filter) {

		Document generateTableSummery = operationAppDAO.generateTableSummery( docId, businessSite, filter);

		return generateTableSummery;
	}

	/**
	 * Stores the comment, then tells the publisher actor which area changed. item is the comment's
	 * position and itemType is "area". planId is the comment's doc_id unless a running plan is
	 * found for its site_id, business_site, operation_app_id and function. Example: a comment with
	 * doc_id "d1" whose function has running plan 42 is published with planId "42".
	 */
	public void saveCommentsdb(JsonNode comments) {
		
		ObjectMapper objectMapper = new ObjectMapper();
		
		Document document = null;
		
		try {
			document = objectMapper.readValue(objectMapper.writeValueAsString(comments), Document.class);
			
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
				
		operationAppDAO.saveComment(document);
		
		// Notify the publisher
    	String item = document.getString("position");
    	String itemType = "area";
    	String planId = document.getString("doc_id");
    	// Only the first running plan found is used; orElse(null) covers an empty list, and then
    	// doc_id is kept.
    	Document runningPlan = this.planService.findRunningPlanIdsByKeys(document.getString("site_id"), document.getString("business_site"), document.getString("operation_app_id"), document.getString("function"), null)
    			.stream().findFirst().orElse(null);
    	if(runningPlan != null) {
    		planId = runningPlan.getLong("plan").toString();
    	}
    	notifyPublishers(item, itemType, planId);
		
	}
	
	/**
	 * Sends {item, itemType, planId} to the actor at path user/pfActor. A null sender with tell
	 * means the message carries no reply address, so nothing comes back to this service.
	 */
	private void notifyPublishers(String item, String itemType, String planId) {
		ActorSelection anActorSelection = this.actorSystem.actorSelection("user/pfActor");;
    	ObjectMapper objectMapper = new ObjectMapper();
    	ObjectNode node = objectMapper.createObjectNode();
    	node.put("item", item);
		node.put("itemType", itemType);
		node.put("planId", planId);
		anActorSelection.tell(node, null);
	}

	/**
	 * Converts the filter to a Document, queries the comments with it and copies each result into
	 * a json-simple array, which is empty when the DAO answers none.
	 */
	public JSONArray getDBcomments(JsonNode filter) {
		
		ObjectMapper objectMapper = new ObjectMapper();
		
		Document document = null;
		
		try {
			document = objectMapper.readValue(objectMapper.writeValueAsString(filter), Document.class);
			
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
		
		List<Document> docs = null;
		JSONArray datanode = new JSONArray();
		
		docs = operationAppDAO.getCommentsformap(document);
			
			for(Document doc : docs) {
	
				datanode.add(doc);
				
				
			}
		
		return datanode;

	}
	

	// ---- the operation app's views (OperationAppController): reads of the collections that the
	// controller names, by the request's query (a JSON body whose fields the documents match)

	/**
	 * The matching documents of the collection with the fields that selectFields names (all when
	 * it names none), ordered by the field that sort names ("-field": descending; none when
	 * empty).
	 */
	public List<Document> getAllLocData(JsonNode filter, JsonNode selectFields, String collection, String sort) {
		// Stages run in the order $match, $sort, $project, so the sort can use fields that the
		// projection drops. A null or non-object filter becomes an empty $match that matches every
		// document. Example: sort "-summary.comment" gives {$sort: {"summary.comment": -1}}, and
		// "summary.comment" gives the same key with 1.
		List<Document> pipeline = new ArrayList<>();
		pipeline.add(new Document("$match", toDocument(filter)));
		if (sort != null && !sort.isEmpty()) {
			pipeline.add(new Document("$sort", new Document(sort.replaceFirst("^-", ""), sort.startsWith("-") ? -1 : 1)));
		}
		Document fields = toDocument(selectFields);
		// An empty-string key is dropped so it is never sent as a projection field; if nothing
		// else remains, no $project stage is added.
		fields.remove("");
		if (!fields.isEmpty()) {
			pipeline.add(new Document("$project", fields));
		}
		return operationAppDAO.execAggregate(collection, pipeline);
	}

	/** The dates the summaries can be filtered by: the account months of the matching summaries. */
	public JsonNode getAllSummaryData(JsonNode query, String collection) {
		// The rows come sorted by month and distinct() keeps first occurrences, so the months are
		// answered in ascending order without repeats. Rows without a month are dropped.
		List<Object> months = getAllLocData(query, Json.parse("{\"summary.accountMonth.month\":1}"), collection, "summary.accountMonth.month")
				.stream().map(summary -> summary.getEmbedded(Arrays.asList("summary", "accountMonth", "month"), Object.class))
				.filter(Objects::nonNull).distinct().collect(Collectors.toList());
		ObjectNode filterDates = Json.newObject();
		filterDates.set("filterDates", Json.toJson(months));
		return filterDates;
	}

	/**
	 * The function-location rows of the dashboard: each location's summary with the number of its
	 * jobs; null when there is no location.
	 */
	public JsonNode getSummaryData(JsonNode locations) {
		if (locations == null || locations.size() == 0) {
			return null;
		}
		ArrayNode rows = Json.newArray();
		for (JsonNode location : locations) {
			// deepCopy leaves the caller's location nodes unchanged when jobCount is added. A
			// location whose summary is missing or not an object gets a row with only jobCount;
			// path("jobs").size() is 0 when jobs is absent.
			ObjectNode row = location.path("summary").isObject() ? ((ObjectNode) location.get("summary")).deepCopy() : Json.newObject();
			row.put("jobCount", location.path("jobs").size());
			rows.add(row);
		}
		return rows;
	}

	/** The progress meter: how many of the collection's summaries are commented PASSED. */
	public JsonNode getAllProgressData(String collection) {
		// A null filter matches every summary, so the meter covers the whole collection.
		List<Document> summaries = getAllLocData(null, Json.parse("{\"summary.comment\":1}"), collection, null);
		long passed = summaries.stream().filter(summary -> "PASSED".equals(summary.getEmbedded(Arrays.asList("summary", "comment"), Object.class))).count();
		ObjectNode progress = Json.newObject();
		progress.put("total", summaries.size());
		progress.put("passed", passed);
		// Integer division rounds down: 3 passed of 8 gives 300 / 8 = 37. An empty collection
		// answers 0 instead of dividing by zero.
		progress.put("progress", summaries.isEmpty() ? 0 : 100 * passed / summaries.size());
		return progress;
	}

	/**
	 * Runs the operations of a bulk request ({"result": [{id, payload, service_uri, action}]}): a
	 * FIND_AND_UPDATE applies its payload, a JSON patch, to the document with that id in the
	 * collection that service_uri names. Answers the documents as stored afterwards.
	 */
	public List<Document> genericBulkController(String bulkRequest, Logger.ALogger logger) {
		List<Document> updated = new ArrayList<>();
		// A body without "result" yields a missing node, which iterates nothing, and the answer is
		// an empty list. Every operation is logged, but only FIND_AND_UPDATE ones reach the DAO.
		for (JsonNode operation : Json.parse(bulkRequest).path("result")) {
			logger.info(operation.path("action").asText() + " " + operation.path("service_uri").asText() + " " + operation.path("id").asText());
			if ("FIND_AND_UPDATE".equals(operation.path("action").asText())) {
				operationAppDAO.saveComments(operation);
				// Each operation's documents are read back right after its own save, in the order
				// the operations appear.
				updated.addAll(operationAppDAO.getDBcomments(operation));
			}
		}
		return updated;
	}

	/** The comment of each job's summary that has one. */
	public ArrayList<ObjectNode> getCommentsJSON(ArrayNode jobData) {
		ArrayList<ObjectNode> comments = new ArrayList<>();
		for (JsonNode job : jobData) {
			// hasNonNull skips jobs whose summary has no comment or has an explicit JSON null
			// comment.
			if (job.path("summary").hasNonNull("comment")) {
				ObjectNode comment = Json.newObject();
				comment.set("comment", job.path("summary").get("comment"));
				comments.add(comment);
			}
		}
		return comments;
	}

	private static Document toDocument(JsonNode json) {
		// Anything but a JSON object (null, array, text) becomes an empty Document. Objects go
		// through Document.parse, so MongoDB extended-JSON forms such as {"$date": ...} become
		// BSON values.
		return json == null || !json.isObject() ? new Document() : Document.parse(json.toString());
	}

}
