package com.solrizo.blz.services.nirmaana;

import com.solrizo.blz.data.OperationAppDAO;
import com.solrizo.blz.data.dashboard.SimpleDashboardDAO;
import com.solrizo.blz.services.event.EventService;

import java.io.IOException;
import java.util.List;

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

import play.libs.Json;

/**
 * Service behind the operation app: merges dashboard data with plan rows and summaries, stores
 * comments and tells the publisher actor about them.
 */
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
	 * Each entry of dashboards is matched by position to mergedNode.kpis, so dashboards must not
	 * hold more entries than kpis. Returns null if any of the three sources cannot be re-read as
	 * JSON.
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
			// Every source is serialised through Play's Json and read back with Jackson so all
			// three become mutable Jackson trees that can be patched in place.
			mergedNode = mapper.readTree(Json.toJson(result).toString());
			document  = mapper.readTree(Json.toJson(documents).toString());
			summaryData  = mapper.readTree(Json.toJson(summary).toString());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		// Kanban layouts get plan rows read from the filter under kanban.jobs; every other layout
		// gets the dashboard documents under table.data. Both kinds get the summary under
		// "summery".
		for(int i=0;i<dashboards.size();i++) {
			if(dashboards.get(i).get("layout").asText().equals("kanban")) {
				PlanConstants planConstants = PlanConstants.getInstance();
				ArrayNode documentsArray = planConstants.readPlanData(filter);
				((InJsonObject) mergedNode.get("kpis").get(i)).onObject("data").onObject("data").get("kanban").put("jobs",documentsArray);
				
			}
			else
				((InJsonObject) mergedNode.get("kpis").get(i)).onObject("data").onObject("data").get("table").put("data", document);
			((InJsonObject) mergedNode.get("kpis").get(i)).onObject("data").onObject("data").put("summery", summaryData);
			  
		}
        return mergedNode;

	}

	public List<Document> getFunctionsSummary(String siteId,String businessSite, JsonNode plan) {
		
		List<Document> list = operationAppDAO.getfunctioStartlist(siteId, businessSite, plan);
		return list;
		
	}

	/**
	 * plan must carry a "plan" object with a numeric "plan" field and a "function" text field.
	 * Only the first 10 jobs (offset 0) are returned.
	 */
	public List<Document> getIncompleteJobs(String docId, String businessSiteId, JsonNode plan) {
		
		JsonNode jsonNode = plan.get("plan");
		String function = plan.get("function").asText();
		ObjectMapper objectMapper = new ObjectMapper();

		// Convert Json to Document
        Document document = null;
        try {
			document = objectMapper.readValue(objectMapper.writeValueAsString(jsonNode), Document.class);
			
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}

	// If the conversion above failed, document is still null and this line throws.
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
	 * The comment is saved first and the publisher is notified afterwards. The notice carries the
	 * item type "area" and the position as the item.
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
    	// A running plan found by site, business site, app and function takes priority over the
    	// comment's own doc_id as the plan id.
    	Document runningPlan = this.planService.findRunningPlanIdsByKeys(document.getString("site_id"), document.getString("business_site"), document.getString("operation_app_id"), document.getString("function"), null);
    	if(runningPlan != null) {
    		planId = runningPlan.getLong("plan").toString();
    	}
    	notifyPublishers(item, itemType, planId);
		
	}
	
	/**
	 * Fire-and-forget message to the actor at user/pfActor with no sender. If no actor is at that
	 * path, the message is dropped.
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
	 * Filter JSON is converted to a BSON Document and used as is for the comment lookup. Each
	 * result is added unchanged to a JSON array.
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
	

}
