/*
 * Builds and runs MongoDB aggregation pipelines for the stores summary dashboard over the
 * artifacts, gantts and nodes collections. The stage helpers (addRequiredMatch, lookUpObj, unwind
 * and similar) and the mdao collection handle come from DashBoardDAO. Each public method builds a
 * fresh stage list, runs it against one collection and turns the cursor into a single document, a
 * list or a map. getFlowUpdates calls getDates to put a clamped date window into its projection,
 * and getDates reads the plan's start and end nodes through the base class. Apart from the logger
 * and the inherited handle, no state outlives a call.
 */
package com.solrizo.blz.data.dashboard;

import static com.mongodb.client.model.Filters.eq;
import static com.mongodb.client.model.Filters.exists;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.inject.Singleton;
import com.mongodb.client.MongoCursor;
import com.solrizo.blz.data.Mongo;
import com.solrizo.blz.services.nirmaana.CalendarService;

import org.bson.Document;
import org.bson.types.ObjectId;

import play.Logger;
import play.Logger.ALogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

/**
 * Bound as a Guice singleton, so one instance serves every caller and all per-call data stays in
 * local variables.
 */
@Singleton
public class StoresSummaryDAO extends DashBoardDAO {
	ALogger logger = Logger.of(this.getClass());

	@Inject
	public StoresSummaryDAO(Mongo mongo, CalendarService service) {
		super(mongo, service);
	}

	
	/**
	 * Finds the most recent gantt job for a project and plan, matched by key and optionally by job
	 * id, status and resource key. The job is joined to its resource and to that resource's
	 * version-3 node, which must match planNode when it is given. The node must have a planNode
	 * and, when preds is given, must be among preds. Results are sorted on job.startTime and limited to one document, which
	 * is returned, or null when nothing matches.
	 */
	public Document getUpdates(String projectId, String planId,JsonNode jobNode,JsonNode planNode,String nodeId ,List<ObjectId> preds,String status) {
		java.util.List<Document> aggregates = new ArrayList<>();
		if(jobNode!=null)
		 addObjectIdMatch(aggregates,jobNode,"job");
		addRequiredMatch(aggregates, "job", "planKey", projectId);
		addRequiredMatch(aggregates, "job", "artifactKey",planId);
		if(status!=null){
		addRequiredMatch(aggregates, "job", "status",status);

		}
		if(nodeId!=null){
		aggregates.add(new Document("$match",eq("job.resourceKey",nodeId)));
		}
		lookUpObj(aggregates, "resources", "job.resourceKey", "_id", "resource");
		Document nodeMatch = new Document("version", 3);
		if(planNode!=null){
		// The JSON is wrapped as {"value": ...} and parsed, so any JSON type becomes a BSON value
		// usable in $eq. Extended JSON such as {"$oid": ...} parses to an ObjectId, and a JSON
		// string parses to a plain string.
		Object planNodeValue = Document.parse("{\"value\" : " + planNode + "}").get("value");
		nodeMatch.append("planNode", new Document("$eq", planNodeValue));
		}
		lookUpObjWithPipeline(aggregates, "nodes", "resource.planNode", "_id", "node", new Document("$match", nodeMatch));
		aggregates.add(new Document("$match",exists("node.planNode")));
		if(preds!=null){
		aggregates.add(new Document("$match",getMatchObject(preds,"node.planNode")));
		}
		addSort(aggregates,"job.startTime","desc");
		addLimit(aggregates, 1);
		// allowDiskUse lets the sort spill to disk when the joined set is large.
		try (MongoCursor<Document> cursor =mdao.getCollection("gantts").aggregate(aggregates, Document.class).allowDiskUse(true).iterator()) {
		if(cursor.hasNext()){
			return cursor.next();
		}
		}
		return null;
	}
	
	/**
	 * Starts from nodes, optionally limited to the ids in preds, and joins gantts on planNode for
	 * the given project and plan. It applies optional status and resource-key filters, joins the
	 * resource and optionally filters it by jobNode's id, then requires a second gantt join named
	 * flow to be non-empty. The planNode and jobNode parameters come in the reverse order of
	 * getUpdates.
	 */
	public List<Document> getFlowUpdates(String projectId, String planId,JsonNode planNode,JsonNode jobNode,String nodeId ,List<ObjectId> preds,String status) {
		java.util.List<Document> aggregates = new ArrayList<>();
		if(preds!=null){
		aggregates.add(new Document("$match",getMatchObject(preds,"_id")));
		}
		lookUpObjWithPipeline(aggregates, "gantts", "planNode", "node", "job",
				new Document("$match", new Document("planKey", projectId).append("artifactKey", planId)));
		addFilter(status,"job.status",aggregates);
		addFilter(nodeId,"job.resourceKey",aggregates);
		lookUpObj(aggregates, "resources", "job.resourceKey", "_id", "resource");
		if(jobNode!=null){
		addObjectIdFilter(jobNode,"resource._id",aggregates);
		}
		lookUpObj(aggregates, "gantts", "planNode", "node", "flow");
		aggregates.add(new Document("$match",exists("flow")));
		// Apart from whether a node survives the filters, the projected values come from the
		// arguments rather than the stored documents. The job id is converted through
		// getIdFromString, and the date window is computed by getDates only when planNode is
		// present. Each missing argument becomes an empty string.
		aggregates.add(new Document("$project",new Document()
				.append("key", projectId)
				.append("artifactKey", planId)
				.append("children", new Document().append("statsKey","dashboard")
				.append("stat", new Document()
				.append("flow",status)
				.append("job",nodeId!=null?mdao.getIdFromString(nodeId):"")
				.append("resource",jobNode!=null?jobNode.get("_id").asText():"")
				.append("node",planNode!=null?planNode.get("_id").asText():"")
				.append("date",planNode!=null?getDates(planNode,projectId,planId):"")))));
		List<Document> response=new ArrayList<>();
		try (MongoCursor<Document> cursor =mdao.getCollection("nodes").aggregate(aggregates, Document.class).allowDiskUse(true).iterator()) {
		// Only the first surviving node is returned, so the list holds zero or one document.
		if(cursor.hasNext()){
			response.add(cursor.next());
		}
		}
		return response;
	}
	
	/**
	 * The stores summary of a node of a project's plan after an event: how many of the plan's
	 * gantt jobs (artifactKey, planKey) on the node (resourceKey node_id; with preds, the nodes
	 * before planNode, its preds' ids, instead) stand in each status, and their total. filterKey
	 * and filterId, when both are given, further select the jobs whose field filterKey is filterId.
	 */
	public Document getEventUpdate(String projectId, String planId,String filterId,String filterKey,String node_id,JsonNode planNode,boolean preds) {
		java.util.List<Document> aggregates = new ArrayList<>();
		aggregates.add(new Document("$match",eq("artifactKey",planId)));
		aggregates.add(new Document("$match", eq("planKey", projectId)));
		if (filterKey != null && filterId != null)
			addMatch(aggregates, filterKey, filterId);
		List<String> nodes = new ArrayList<>();
		if (preds && planNode != null)
			planNode.path("preds").forEach(pred -> nodes.add(pred.path("_id").asText()));
		else if (node_id != null)
			nodes.add(node_id);
		if (!nodes.isEmpty())
			addMatch(aggregates, "resourceKey", nodes);
		aggregates.add(new Document("$group", new Document("_id", "$status").append("count", new Document("$sum", 1))));
		Document statuses = new Document();
		int total = 0;
		for (Document status : mdao.getCollection("gantts").aggregate(aggregates)) {
			statuses.append(String.valueOf(status.get("_id")), status.get("count"));
			total += ((Number) status.get("count")).intValue();
		}
		return new Document("key", projectId).append("artifactKey", planId).append("nodes", nodes).append("statuses", statuses).append("total", total);
	}

	/**
	 * Returns at most one node matched against the "notinplan" value of planNode whose
	 * planNode.key is absent.
	 */
	public List<Document> getNotInPlanFlowUpdates(String projectId, String planId,JsonNode planNode,JsonNode jobNode,String nodeId ,List<ObjectId> preds,String status) {
		java.util.List<Document> aggregates = new ArrayList<>();
		
		addRequiredMatch(aggregates, planNode, "planNode", "notinplan");
		aggregates.add(new Document("$match",new Document("planNode.key",new Document("$exists",false))));
		addLimit(aggregates, 1);
		return mdao.getCollection("nodes").aggregate(aggregates).allowDiskUse(true).into(new ArrayList<>()) ;
	}
	
	/**
	 * Reads artifacts, optionally matched by node, and keeps only those with no node document
	 * whose planNode equals children.key. It then looks up the related plan node and folds the
	 * children whose key is not in it with $reduce into an accumulator of the form {nodes,
	 * nodeRef}. The final projection exposes just children.nodes, and at most one artifact is
	 * returned.
	 */
	public List<Document> getNotInPlans(String projectId, String planId,JsonNode node,String nodeId ,String status) {
		java.util.List<Document> aggregates = new ArrayList<>();
		if(node!=null) addMatchNode(aggregates, node);
		lookUpObj(aggregates, "nodes", "children.key", "planNode", "node");
		Document notInPlanMatchObj = new Document("$match", new Document("node", new Document("$exists", false)));
		aggregates.add(notInPlanMatchObj);
		aggregates.add(lookupRelatedPlanNode(projectId, planId));
		Document projectObject = new Document("$project", new Document(
				"children", new Document("$reduce", new Document("input", "$children")
						.append("initialValue", new Document("nodes", Arrays.asList()).append("nodeRef", null))
								.append("in",new Document("nodes", new Document().append("$cond",Arrays.asList(
										new Document("$in", Arrays.asList("$$this.key",
												compositeIdRef(arrayElemAt("$plans", 0), "planNode")												
												)),"$$value.nodes",
										new Document("$concatArrays", Arrays.asList("$$value.nodes", Arrays.asList("$$this")))))
										
										
										)
										.append("nodeRef",null)))));
		aggregates.add(projectObject);
		Document plan = new Document("$project",new Document("children","$children.nodes"));
		aggregates.add(plan);
		addLimit(aggregates, 1);
		return mdao.getCollection("artifacts").aggregate(aggregates).allowDiskUse(true).into(new ArrayList<>()) ;
	}
	/**
	 * Computes the planned start (sdate) and finish (fdate) of a node, clamped to the plan's
	 * overall window. For example, plannedStart 100, plannedEnd 500, a start node at 150 and an
	 * end node at 400 give sdate 150 and fdate 400. The node must carry attributes.plannedStart
	 * and attributes.plannedEnd.
	 */
	public HashMap getDates(JsonNode node,String projectId,String planId ){
		JsonNode plannedStart = node.get("attributes").get("plannedStart");
		JsonNode plannedEnd = node.get("attributes").get("plannedEnd");
		JsonNode actualStart = node.get("attributes").get("start");
		JsonNode actualEnd = node.get("attributes").get("end");
		JsonNode startNode= getStartNode(projectId, planId);
		JsonNode endNode= getEndNode(projectId, planId);
		HashMap dates=new HashMap<>();
			// With a threshold of zero, the additions and subtractions leave every timestamp
			// unchanged.
			Double threshhold = Double.valueOf(0);
			long[] dateArray = new long[4];
			dateArray[0] = plannedStart.asLong() - threshhold.longValue();
			dateArray[1] = plannedEnd.asLong() + threshhold.longValue();
			if (actualStart != null) {
				dateArray[2] = actualStart.asLong() - threshhold.longValue();
			}

			else {
				dateArray[2] = 0;
			}
			if (actualEnd != null) {
				dateArray[3] = actualEnd.asLong() + threshhold.longValue();
			}
			else {
				dateArray[3] = 0;
			}

			// A missing start or end node leaves its MIN_VALUE or MAX_VALUE sentinel in place, and
			// the checks below then skip clamping on that side.
			long dataStart= startNode!=null?startNode.get("attributes").get("plannedStart").asLong():Long.MIN_VALUE;
			long dataEnd=  endNode!=null?endNode.get("attributes").get("plannedEnd").asLong():Long.MAX_VALUE;
			if (dataStart != Long.MIN_VALUE && dateArray[0] < dataStart) {
				dateArray[0] = dataStart;
			}
	      if (dataEnd != Long.MAX_VALUE && dateArray[1] > dataEnd) {
				dateArray[1] = dataEnd;
			}
	      // The map carries only slots 0 and 1. The actual start and end in slots 2 and 3, set to
	      // 0 when absent, are not returned.
	      dates.put("sdate", dateArray[0]);
	      dates.put("fdate", dateArray[1]);
		return dates;
	}
	
}
