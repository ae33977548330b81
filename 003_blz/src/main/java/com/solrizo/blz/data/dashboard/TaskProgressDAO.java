/*
 * Assembles the task progress dashboard for a project and achievement. getProgressInit and
 * getJobLine merge the master data's achieved nodes with current gantt updates, planned nodes,
 * visible embs, deception keys, completion info and help descriptions into one response document.
 * getProgressInit fetches these inputs itself through getMasterData, getHelpData and
 * getCompletedMap from the base class and through the query methods here, while getJobLine
 * receives most of them from its caller. The remaining methods run standalone aggregations over
 * artifacts, gantts, ganttjobs, nodes, plans and resources, or walk node lists in memory. Node and
 * update documents are changed in place, so callers see those edits on the lists they hold.
 */
package com.solrizo.blz.data.dashboard;

import static com.mongodb.client.model.Filters.eq;
import static com.mongodb.client.model.Filters.exists;
import static com.mongodb.client.model.Filters.in;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.inject.Singleton;
import com.mongodb.client.ChangeStreamIterable;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.model.changestream.FullDocument;
import com.solrizo.blz.data.BlzWorkFlowDB;
import com.solrizo.blz.data.Mongo;
import com.solrizo.blz.services.nirmaana.CalendarService;

import org.bson.BsonRegularExpression;
import org.bson.Document;

import play.Logger;
import play.Logger.ALogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.inject.Inject;

/**
 * Bound as a Guice singleton, so one instance serves every caller and all per-call data stays in
 * local variables.
 */
@Singleton
public class TaskProgressDAO extends DashBoardDAO {

	@Inject
	public TaskProgressDAO(Mongo mongo, CalendarService service) {
		super(mongo, service);
	}

	/**
	 * The OSS update of one job: the job updates' document that the filter (the job's id)
	 * selects.
	 */
	public Optional<Document> getOSSForJob(Document job) {
		return Optional.ofNullable(getCollection(BlzWorkFlowDB.CORE_DB_COLLECTION_JOB_UPDATE).find(job).first());
	}

	/** the changes of the task updates (gantts), each with its whole document: a Mongo change stream */
	public ChangeStreamIterable<Document> getTaskStream() {
		return getCollection("gantts").watch().fullDocument(FullDocument.UPDATE_LOOKUP);
	}

	/** whether the task (gantt) of the id is one that the filter query selects */
	public boolean isTaskOf(Object taskId, Document query) {
		return getCollection("gantts").countDocuments(new Document("$and", Arrays.asList(new Document("_id", taskId), query))) > 0;
	}

	ALogger logger = Logger.of(this.getClass());

	/**
	 * Builds the single progress document. Master data supplies the stage, expiryDate, objectives,
	 * achievements, achievedNodes, achievedList and notInPlan entries. Each achieved node is
	 * either filled from its current update or, when it is assigned but has no update, padded with
	 * empty fields. Every node that is not skipped also gets a tooltip and an isCompleted flag.
	 * The expiryDate must be a Double for the cast.
	 */
	public List<Document> getProgressInit(String projectId, String achievementId, JsonNode jobNode) {
		List<Document> result = new ArrayList<>();
		Map masterData = getMasterData(projectId, achievementId, "node_objective_forward","expiryDate");
		String stage = (String) masterData.get("stage");
		Double expiryDate = (Double) masterData.get("expiryDate");
		Map<String, String> deceptionMap = getDeceptionMap(projectId, achievementId);
		Map completedMap = getCompletedMap(projectId, achievementId, (Set<String>) masterData.get("objectives"), (List<String>) masterData.get("achievements"));
		List<Document> featDocs = (List<Document>) masterData.get("achievedNodes");
		List<String> achievedList = (List<String>) masterData.get("achievedList");
		List<String> notInPlanAchievements = (List<String>) masterData.get("notInPlan");
		Map<String, List> descMap = (Map<String, List>) getHelpData(projectId, achievementId, "node_objective_forward").get("descMap");
		// node id -> keys of the embs visible on that node
		Map<String, List<String>> translateMap = new HashMap<>();
		for (Document emb : getVisibleEmbs(projectId, achievementId, (Set<String>) masterData.get("objectives"))) {
			translateMap.put((String) emb.get("_id"), (List<String>) emb.get("visibleEmbs"));
		}
		List<String> nodeIds = new ArrayList<>();
		// The filter keeps every node, so nodeIds holds the id of each achieved node in
		// master-data order.
		nodeIds= featDocs.stream().filter(node->{
			return  true;
		}).map(node->(String)node.get("_id")).collect(Collectors.toList());
		List<Document> currents = getCurrentUpdates(nodeIds, projectId, achievementId, stage, expiryDate);
		List<String> assignedList = getPlannedNodes(nodeIds, projectId, achievementId, stage, expiryDate);
		// Null means the plans query returned no group. An empty list then makes every node
		// without a current update skip the padding below.
		if (assignedList == null) {
			assignedList = new ArrayList<>();
		}

		for (Document nodeDoc : featDocs) {
			String node_id = (String) nodeDoc.get("_id");
			boolean foundInCurrentUpdates = false;
			for (Document updateDoc : currents) {
				// Linear scan of the updates per node. Only the first update whose _id equals the
				// node id is merged.
				if (node_id.equals(updateDoc.get("_id"))) {
					nodeDoc.put("desc", updateDoc.get("desc"));
					nodeDoc.put("score", updateDoc.get("score"));
					// putAll runs after the explicit puts, so every field of the update, including
					// desc and score, ends with the update's value.
					nodeDoc.putAll(updateDoc);
					nodeDoc.put("flows", translateMap.get(node_id));
					// jobNode is read as an array, and its first element's _id becomes the jobKey.
					nodeDoc.put("jobKey", (jobNode != null && jobNode.get(0) != null) ? jobNode.get(0).get("_id").asText() : "");
					foundInCurrentUpdates = true;
					break;
				}
			}

			if (!foundInCurrentUpdates) {
				// Unassigned nodes without an update are skipped. They stay in featDocs but have
				// no tooltip, no isCompleted and no padding, and only reaching the next line
				// implies assignment, so isEmpty is written as false.
				if(assignedList!=null && !assignedList.contains(node_id)) continue;
				nodeDoc.put("isEmpty", !assignedList.contains(node_id));
				nodeDoc.put("desc", "");
				nodeDoc.put("score", "");
				nodeDoc.put("id", node_id);
				nodeDoc.put("flows", translateMap.get(node_id));
				nodeDoc.put("jobKey", (jobNode != null && jobNode.get(0) != null) ? jobNode.get(0).get("_id").asText() : "");
				nodeDoc.put("start", "");
				nodeDoc.put("end", "");
				nodeDoc.put("projResource", "");
				nodeDoc.put("projEnd", "");
				nodeDoc.put("projStart", "");
			}
			nodeDoc.put("tooltip", "<span>Flow Id: " + deceptionMap.get(node_id) + "</span>");
			// Completed means completedMap holds a non-null entry for this node id.
			nodeDoc.put("isCompleted", Objects.equals(null, completedMap.get(node_id))?false:true);
		}
		// Each document is changed by a single worker, so the parallel stream writes to no
		// document twice.
		currents.parallelStream().forEach(doc -> {
			if (notInPlanAchievements != null && notInPlanAchievements.contains(doc.get("_id"))) {
				doc.put("status", "notinplan");
			}
		});
		// Ids of updates that have a status and are not listed as not-in-plan. For example, A with
		// a status, B without one and C in notInPlan give [A].
		List<String> archivedCurrents = currents.parallelStream().filter(doc -> doc.get("status") != null)
										.filter(doc -> notInPlanAchievements == null || !notInPlanAchievements.contains(doc.get("_id"))).map(doc -> (String) doc.get("_id"))
										.collect(Collectors.toList());
		// Achieved ids among those updates map to "done", so the example gives {A: "done"}. A
		// duplicate id in achievedList makes Collectors.toMap throw IllegalStateException.
		Map<String, Object> persStatus = achievedList.parallelStream().filter(doc -> archivedCurrents.contains(doc))
																		.collect(Collectors.toMap(s -> s, e -> "done"));
		featDocs.parallelStream().forEach(doc -> {
			// Descriptions are looked up by the "id" field, which comes from the padding branch or
			// from a merged update. Absent entries become an empty list.
			List<String> descList = descMap.get(doc.get("id")) == null ? new ArrayList<>() : descMap.get(doc.get("id"));
			if (descList != null)
				doc.put("descMap", descList);
		});
		// A null achievementId is written as an empty string in the response.
		achievementId = (Objects.equals(achievementId, null)) ? "" : achievementId;
		Document process = new Document().append("key", projectId).append("artifactKey", achievementId).append("stats", featDocs)
				.append("results", true).append("status", persStatus).append("notInPlan", notInPlanAchievements);
		result.add(process);
		result.forEach(r -> System.out.println("resutl: "+ r));
		return result;
	}

	/**
	 * Does the same merge as getProgressInit for one line, but takes the master document,
	 * completion map, deception map, current updates and node order from the caller. It differs in
	 * that updates are reordered to follow nodes, the default score is 0.0 and jobKey is always
	 * empty. Updates not in achievedList are marked notinplan, and the "done" statuses are written
	 * back onto the updates.
	 */
	public Document getJobLine(String projectId, String achievementId, String personId, Document doc, Map<String, List<String>> complMap,
			Map<String, String> deceptionMap, List<Document> currents, List<String> nodes) {
	
		String stage = (String) doc.get("stage");
		// The cast unboxes the value, so expiryDate must be present and be a Double.
		double expiryDate = (double) doc.get("expiryDate");
		// node id -> keys of the embs visible on that node
		Map<String, List<String>> translateMap = new HashMap<>();
		for (Document emb : getVisibleEmbs(projectId, achievementId, (Set<String>) doc.get("objectives"))) {
			translateMap.put((String) emb.get("_id"), (List<String>) emb.get("visibleEmbs"));
		}
		List<String> achievedList = (List<String>) doc.get("achievedList");
		List<String> notInPlanAchievements = (List<String>) doc.get("notInPlan");
		Map<String, List> descMap = (Map<String, List>) getHelpData(projectId, achievementId, "node_objective_forward").get("descMap");
		List<Document> result = doc != null ? (List<Document>) doc.get("achievedNodes") : null;
		List<String> assignedList = getPlannedNodes(nodes, projectId, achievementId, stage, expiryDate);
		if (assignedList == null) {
			assignedList = new ArrayList<>();
		}

		// length counts every achieved node, while index counts only those that get past the skip
		// below. For example, 5 nodes with 2 unassigned and without updates give length 5 and
		// index 3.
		int jobLength = result.size();
		int index = 0;
		if (currents != null) {
			// Reordering also drops any update whose _id is not in nodes.
			currents = sortCurrentUpdate(currents, nodes);
		}
		for (Document featTree : result) {
			String end_id = featTree != null ? (String) featTree.get("_id") : "";
			boolean foundInCurrentUpdates = false;
			for (Document updateDoc : currents) {
				if (end_id.equals(updateDoc.get("_id"))) {
					featTree.put("desc", updateDoc.get("desc"));
					featTree.put("score", updateDoc.get("score"));
					featTree.putAll(updateDoc);
					featTree.put("flows", translateMap.get(end_id));
					featTree.put("jobKey", "");
					foundInCurrentUpdates = true;
					break;
				}
			}
			if (!foundInCurrentUpdates) {
				// Reaching the padding below implies the node is assigned, so isEmpty is written
				// as false.
				if(assignedList!=null && !assignedList.contains(end_id)) continue;
				featTree.put("isEmpty", !assignedList.contains(end_id));
				featTree.put("desc", "");
				featTree.put("score", 0.0);
				featTree.put("id", end_id);
				featTree.put("flows", translateMap.get(end_id));
				featTree.put("jobKey", "");
				featTree.put("start", "");
				featTree.put("end", "");
				featTree.put("projResource", "");
				featTree.put("projEnd", "");
				featTree.put("projStart", "");
			}
			featTree.put("tooltip", "<span>Flow Id: " + deceptionMap.get(end_id) + "</span>");
			featTree.put("isCompleted", Objects.equals(null, complMap.get(end_id))?false:true);
			index++;
		}
		if(currents!=null){
		currents.parallelStream().forEach(doc1 -> {
			// Here an update is marked notinplan when its id is missing from achievedList, not
			// according to the notInPlan list.
			if (!achievedList.contains(doc1.get("_id"))) {
				doc1.put("status", "notinplan");
			}
		});
		}
		List<String> archivedCurrents = currents.parallelStream().filter(doc1 -> doc1.get("status") != null)
				.filter(doc1 -> !notInPlanAchievements.contains(doc1.get("_id"))).map(doc1 -> (String) doc1.get("_id"))
				.collect(Collectors.toList());
		Map<String, Object> persStatus = achievedList.parallelStream().filter(doc1 -> archivedCurrents.contains(doc1))
				.collect(Collectors.toMap(s -> s, e -> "done"));
		result.parallelStream().forEach(doc1 -> {
			List<String> descList = descMap.get(doc1.get("id")) == null ? new ArrayList<>() : descMap.get(doc1.get("id"));
			if (descList != null)
				doc1.put("descMap", descList);
		});

		// A "done" status replaces whatever status the update had, so it runs after the notinplan
		// marking.
		currents.parallelStream().forEach(doc1 -> {
			if (persStatus.get(doc1.get("_id")) != null)
				doc1.put("status", (String) persStatus.get(doc1.get("_id")));
		});
		return new Document().append("nodes", result).append("results", true).append("status", persStatus)
				.append("currents", currents).append("length", jobLength).append("index", index);
	}

	/**
	 * Returns the updates ordered by the node id list. Updates whose _id is absent from nodes are
	 * dropped, and a node id listed twice repeats its updates. For example, nodes [b,a] and
	 * updates [a,b,c] give [b,a].
	 */
	private ArrayList<Document> sortCurrentUpdate(List<Document> currents, List<String> nodes) {
		ArrayList<Document> sortedUpdate = new ArrayList<>();
		for (String str : nodes) {
			for (Document doc : currents) {
				if (doc.get("_id").equals(str)) {
					sortedUpdate.add(doc);
				}
			}
		}
		return sortedUpdate;
	}

	/**
	 * Lists the plan label keys for the non-event artifacts of a project and achievement. When
	 * text is given, they are filtered by a case-insensitive substring of the English label.
	 */
	public List<Document> getSuggestions(String projectId, String achievementId, String text) {
		java.util.List<Document> aggregates = new ArrayList<>();
		addMatch(aggregates, projectId);
		addMatch(aggregates, achievementId);

		// This match runs before the unwind, so it selects whole artifacts with at least one
		// non-event child, and all of their children pass on.
		Document planMatch = new Document("$match", new Document("children.isEvent", false));
		aggregates.add(planMatch);
		Document unwindChildren = new Document("$unwind", new Document("path", "$children"));
		aggregates.add(unwindChildren);

		Document filteredChildren = new Document("$replaceRoot", new Document("newRoot", "$children"));
		aggregates.add(filteredChildren);

		// Grouping on the child key removes duplicate keys before the plan lookup.
		Document groupByPlans = new Document("$group", new Document("_id", "$key"));
		aggregates.add(groupByPlans);

		Document planLookUp = new Document("$lookup",
				new Document("from", "plans").append("localField", "_id").append("foreignField", "key").append("as", "plans"));
		aggregates.add(planLookUp);

		// Keys without a plan are kept with no labelKey, so any text filter then removes them.
		Document unwindPlan = new Document("$unwind", new Document("path", "$plans").append("preserveNullAndEmptyArrays", true));
		aggregates.add(unwindPlan);

		Document planProjection = new Document("$project", new Document("labelKey", "$plans.labelKey"));
		aggregates.add(planProjection);
		if (text != null) {
			// Pattern.quote makes the text literal: "a.b" matches only the characters "a.b", with
			// no dot wildcard.
			BsonRegularExpression regex = new BsonRegularExpression(".*" + Pattern.quote(text) + ".*", "i");
			aggregates.add(new Document("$match", (new Document("labelKey.en", regex))));
		}
		return mdao.getCollection("artifacts").aggregate(aggregates).allowDiskUse(true).into(new ArrayList<>());

	}

	/**
	 * Reads the ganttjobs of the achievement (artifact), keeps the children of the feature (node)
	 * whose composite id (plan:artifact:node) is the document's key, groups them, keeps groups that have exactly one child and joins that child's gantt, resource and node. It projects the planned start and
	 * end, label and score, and returns the first result or null.
	 */
	public Document getUpdate(String achievementId, String featureId, String status) {
		java.util.List<Document> aggregate = new ArrayList<>();
		Document events = null;
		if (!Objects.equals(achievementId, null))
			aggregate.add(new Document("$match", new Document("artifactKey", achievementId)));
		Document unwind = new Document("$unwind", new Document("path", "$children").append("preserveNullAndEmptyArrays", true));
		aggregate.add(unwind);
		if (!Objects.equals(featureId, null))
			aggregate.add(new Document("$match", new Document("children.node", featureId)));
		Document match = new Document("$match", new Document("$expr",
				new Document("$and", Arrays.asList(new Document("$eq", Arrays.asList("$key", compositeIdRef("$planKey", "$artifactKey", "$children.node")))))));
		aggregate.add(match);
		if (!Objects.equals(status, null))
			aggregate.add(new Document("$group",
					new Document("_id", "$_id").append("maxDate", new Document("$max", "$children.stats.date")).append("key", new Document("$first", "$key"))
							.append("planKey", new Document("$first", "$planKey"))
							.append("artifactKey", new Document("$first", "$artifactKey"))
							.append("ganttId", new Document("$first", "$children.node"))
							.append("children", new Document("$push", "$children"))));
		else
			aggregate.add(new Document("$group",
					new Document("_id", "$_id").append("maxDate", new Document("$max", "$children.stats.date")).append("key", new Document("$first", "$key"))
							.append("planKey", new Document("$first", "$planKey"))
							.append("artifactKey", new Document("$first", "$artifactKey"))
							.append("ganttId", new Document("$first", "$children.node"))
							.append("children", new Document("$push", "$children"))));

		Document planMatch = new Document("$match", new Document(
				"children", new Document("$size", 1)));
		aggregate.add(planMatch);

		// Picks the child whose node equals ganttId, the node of the group's first child. With one
		// child, that is the only one.
		Document replace = new Document("$replaceRoot", new Document("newRoot",
				new Document("$arrayElemAt", Arrays.asList(new Document(
						"$filter", new Document()
								.append("input", "$children").append("as", "child").append("cond", new Document("$eq", Arrays.asList("$$child.node", "$ganttId")))),
						0))));
		aggregate.add(replace);
		Document ganttLookUp = new Document("$lookup",
				new Document("from", "gantts").append("localField", "node").append("foreignField", "_id").append("as", "job"));
		aggregate.add(ganttLookUp);
		Document unwindJob = new Document("$unwind", new Document("path", "$job").append("preserveNullAndEmptyArrays", true));
		aggregate.add(unwindJob);
		Document replaceRootJob = new Document("$replaceRoot", new Document("newRoot", "$job"));
		aggregate.add(replaceRootJob);
		Document resourcePLanMatch = new Document("$match", exists("resourceKey"));
		aggregate.add(resourcePLanMatch);
		Document resourceLookup = new Document("$lookup",
				new Document("from", "resources").append("let", new Document("resourceKey", "$resourceKey"))
						.append("pipeline", Arrays.asList(new Document("$match", new Document("$expr", new Document("$eq", Arrays.asList("$_id", "$$resourceKey")))),
								new Document("$lookup", new Document("from", "nodes").append("localField", "planNode").append("foreignField", "_id")
										.append("as", "planNode"))))
						.append("as", "nodeData"));
		aggregate.add(resourceLookup);
		Document matchNoDesc = new Document("$match", new Document("nodeData", new Document("$size", 1)));
		aggregate.add(matchNoDesc);
		Document replaceRoot = new Document("$replaceRoot", new Document("newRoot", new Document("$arrayElemAt", Arrays.asList("$nodeData", 0))));
		aggregate.add(replaceRoot);
		Document replaceRootPlanNode = new Document("$replaceRoot", new Document("newRoot", new Document("$arrayElemAt", Arrays.asList("$planNode", 0))));
		aggregate.add(replaceRootPlanNode);
		Document projectRoot = new Document("$project", new Document().append("projStart", "$attributes.plannedStart")
		.append("projEnd", "$attributes.plannedEnd").append("projLabel", "$desc").append("score", "$status.score"));
		aggregate.add(projectRoot);
		aggregate.forEach(p -> System.out.println(p));
		try (MongoCursor<Document> cursor = mdao.getCollection("ganttjobs").aggregate(aggregate).iterator()) {
			if (cursor.hasNext()) {
				events = cursor.next();
			}
		}
		return events;

	}

	/**
	 * Finds gantt updates for the given achieved nodes. The filters select gantts of the project,
	 * achievement and optional stage that have a head in nodeIds. Their children are unwound and
	 * filtered to those whose feat is in nodeIds, and each becomes one flat document sorted by
	 * jobKey. An empty nodeIds therefore returns nothing.
	 */
	List<Document> getCurrentUpdates(List<String> nodeIds, String projectId, String achievementId, String stage, Double threshold) {
		List<Document> aggregates = new ArrayList<>();
		addApiVersion(aggregates, API_VERSION);
		if (stage != null)
			addMatchJob(aggregates, null, "job", "project", stage);
		addMatchJob(aggregates, null, "job", "remove", "!true");
		addMatchJob(aggregates, null, "job", "projectKey", projectId);
		addMatchJob(aggregates, null, "job", "artifactKey", achievementId);
		aggregates.add(new Document("$match", in("heads", nodeIds)));

		unwind(aggregates, "children");

		Document matchNodes = new Document("$match", in("children.feat", nodeIds));
		aggregates.add(matchNodes);
		// A missing score becomes an empty score, and a missing repMsg becomes an empty desc.
		Document projectNodes = new Document("$project",
				new Document("jobKey", "$_id").append("startTime", "$startTime").append("endTime", "$endTime")
						.append("score", new Document("$ifNull", Arrays.asList("$children.stats.score", "")))
						.append("desc", new Document("$ifNull", Arrays.asList("$children.stats.repMsg", "")))
						.append("feat", "$children.feat").append("status", "$status").append("projectKey", "$key")
						.append("artifactKey", "$children.artifactKey").append("timestamp", threshold)
						.append("nodeStatus", "$children.stats.status"));
		aggregates.add(projectNodes);

		Document sort = new Document("$sort", new Document().append("jobKey", 1).append("timestamp", -1));
		aggregates.add(sort);
		return mdao.getDatastore().getCollection("gantts").aggregate(aggregates, Document.class).allowDiskUse(true).into(new ArrayList<>());

	}

	/**
	 * Reads plans matched to the project, achievement, optional stage and nodeIds. It groups
	 * their children's feats under "planned", with the plans' start times under "stages", and
	 * returns the "planned" list, or null when no plan matches.
	 */
	List<String> getPlannedNodes(List<String> nodeIds, String projectId, String achievementId, String stage, Double threshold) {
		List<Document> aggregate = new ArrayList<>();
		addApiVersion(aggregate, API_VERSION);

		aggregate.add(new Document("$match", eq("projectKey", projectId)));
		aggregate.add(new Document("$match", eq("artifact", achievementId)));
		if (stage != null)
			aggregate.add(new Document("$match", eq("job.stage", stage)));
		aggregate.add(new Document("$match", in("children.feat", nodeIds)));
		aggregate.add(new Document("$sort", new Document("job.expiryDate", -1)));
		unwind(aggregate, "children");
		Document projectNodes = new Document("$project", new Document("startTime", "$job.startTime").append("feat", "$children.feat"));
		aggregate.add(projectNodes);
		aggregate.add(new Document("$group", new Document("_id", null).append("planned", new Document("$addToSet", "$feat"))
				.append("stages", new Document("$addToSet", "$startTime"))));
		List<Document> docs = mdao.getCollection("plans").aggregate(aggregate).allowDiskUse(true).into(new ArrayList<>());
		Document res = docs.stream().findFirst().orElse(null);
		if (res != null) {
			List<String> planned = (List<String>) res.get("planned");
			return planned;
		}
		return null;
	}

	/**
	 * Returns the first ganttjobs document matched to node's id and the job match helper, or null
	 * when none matches.
	 */
	public Document getNodeDataForJob(String projectId, String achievementId, JsonNode node) {
		java.util.List<Document> aggregate = new ArrayList<>();

		addMatch(aggregate, "job", "_id", node);
		addMatchJob(aggregate, null, "job", "project", null);
		addMatchJob(aggregate, null, "job", "project", null);
		try (MongoCursor<Document> cursor = mdao.getCollection("ganttjobs").aggregate(aggregate).allowDiskUse(true).iterator()) {
			if (cursor.hasNext()) {
				Document nodeData = cursor.next();

				return nodeData;
			}
		}
		return null;
	}

	/**
	 * Maps each node id to its deception key, covering only nodes that have root.deceptionKey. In
	 * getProgressInit a missing entry shows as "Flow Id: null" in the tooltip.
	 */
	public Map<String, String> getDeceptionMap(String projectId, String achievementId) {
		java.util.List<Document> aggregate = new ArrayList<>();

		addVersionMatch(aggregate, "root", null);
		addMatch(aggregate, "root", "planKey", projectId);
		addMatch(aggregate, "root", "artifactKey", achievementId);
		aggregate.add(new Document("$match", exists("root.deceptionKey")));
		aggregate.add(new Document("$project", new Document("deceptionKey", "$root.deceptionKey").append("_id", "$root._id")));

		MongoCursor<Document> cursor = mdao.getCollection("nodes").aggregate(aggregate).allowDiskUse(true).iterator();
		Map<String, String> deceptionMap = new HashMap<>();
		while (cursor.hasNext()) {
			Document next = cursor.next();
			String deceptionKey = (String) next.get("deceptionKey");
			deceptionMap.put((String) next.get("_id"), deceptionKey);
		}
		return deceptionMap;
	}

	/**
	 * Returns the id of the first node not in assignedList. At least one such node must exist,
	 * because otherwise orElse(null) yields null and the .get call throws NullPointerException.
	 */
	public String getProcessEndNode(List<Document> nodes, List<String> assignedList) {
		return nodes.stream().filter(doc -> {
			return !assignedList.contains(doc.get("_id"));
		}).findFirst().orElse(null).get("_id").toString();
	}

	/**
	 * Reads embs matched by achievement, project and key set, unwinds them and joins each emb's
	 * version-3 planNode. It keeps joins for this project and achievement, then groups by node id
	 * into a set of emb keys, giving documents of the form {_id: node id, visibleEmbs: [...]}. The
	 * ids collected in usedIds are only printed.
	 */
	public List<Document> getVisibleEmbs(String projectId, String achievementId, Set<String> keys) {
		java.util.List<Document> aggregates = new ArrayList<>();
		addApiVersion(aggregates, API_VERSION);
		addMatch(aggregates, "emb", "artifactKey", achievementId);
		addMatch(aggregates, "emb", "planKey", projectId);
		addMatch(aggregates, "emb", "key", keys);
		unwind(aggregates, "emb");
		lookUpObjWithPipeline(aggregates, "nodes", "emb.planNode", "_id", "root", Document.parse("{\"$match\":{\"version\":3}}"));
		addMatch(aggregates, "root", "root.planKey", projectId);
		addMatch(aggregates, "root", "root.artifactKey", achievementId);

		unwind(aggregates, "root");
		Document project = new Document("$project", new Document("key", "$emb.key").append("node_id", "$root._id"));
		aggregates.add(project);
		Document group = new Document("$group",
				new Document("_id", "$node_id").append("visibleEmbs", new Document("$addToSet", "$key")));
		aggregates.add(group);
		MongoCursor<Document> cursor = mdao.getCollection("embs").aggregate(aggregates).allowDiskUse(true).iterator();
		List<Document> visibleEmbs = new ArrayList<>();
		List<String> usedIds = new ArrayList<>();
		while (cursor.hasNext()) {
			Document next = cursor.next();
			usedIds.add((String) next.get("_id"));
			visibleEmbs.add(next);
		}
		usedIds.forEach(s -> System.out.println("id: " + s));
		return visibleEmbs;
	}

	/**
	 * Adds project, artifact, optional version, plan key, label regex, stat-exists and planNode
	 * matches, then sorts by type and stats. Paging through skip and limit, along with the result
	 * map's shape, is left to mdao.getActualData.
	 */
	public Map<String, Document> getStructure(String projectId, String artifactKey, String version, String planKey, String labelKey, int skip, int limit,
			String stat, JsonNode planNode) {
		java.util.List<Document> aggregates = new ArrayList<>();
		addApiVersion(aggregates, API_VERSION);

		// filter by project
		addMatch(aggregates, projectId);

		// filter by artifact and version
		addMatch(aggregates, artifactKey);

		if (version != null)
			addMatch(aggregates, version);

		if (planKey != null)
			addMatch(aggregates, planKey);

		if (labelKey != null) {
			BsonRegularExpression regex = new BsonRegularExpression(".*" + Pattern.quote(labelKey) + ".*", "i");
			addMatch(aggregates, "attributes.labels.en", regex);
		}

		// filter by stat
		if (!Objects.equals(stat, null)) {
			addMatch(aggregates, stat, "$exists", true);
		}

		// filter by plannode
		if (!Objects.equals(planNode, null)) {
			addMatch(aggregates, "planNode", planNode);
		}

		addSort(aggregates, "type", "desc");

		sortStats(aggregates);
		return mdao.getActualData(aggregates, skip, limit);
	}

	/**
	 * Walks the nodes in memory. A node with more than two preds is marked nodeend when its
	 * lastRefTime is non-zero and at least timeInterval, and attime otherwise; for example, "120"
	 * against 100 gives nodeend. The last such node's preds form the end set. A node's level is
	 * its sole pred id, or empty unless it has exactly one pred. The method returns the first node
	 * id outside the end set, or null. Every node needs a preds list, and lastRefTime must be a
	 * numeric string.
	 */
	public String getEndNode(String projectId, String artifactKey, String planKey, Double timeInterval, List<Document> nodes) {
		List<Document> endNode = new ArrayList<>();
		List<String> endIds = new ArrayList<>();

		for (Document doc : nodes) {
			if (((List<Document>) doc.get("preds")).size() > 2) {
				endNode = (List<Document>) doc.get("preds");
				String lastRef = (String) doc.get("lastRefTime");
				double lastrefTime = lastRef == null ? 0 : Double.valueOf(lastRef);
				if (lastrefTime != 0 && lastrefTime != 0.0 && lastrefTime >= timeInterval) {
					doc.put("status", "nodeend");
				} else {
					doc.put("status", "attime");
				}
			}
			List<Document> level = (List<Document>) doc.get("preds");
			if (level.size() == 1) {
				for (Document lev : level) {
					doc.put("level", (String) lev.get("_id"));
				}
			} else {
				doc.put("level", "");
			}

		}
		for (Document doc : endNode) {
			endIds.add((String) doc.get("_id"));
		}

		for (Document doc : nodes) {
			if (!endIds.contains((String) doc.get("_id"))) {
				return (String) doc.get("_id");
			}
		}
		return null;
	}

	/**
	 * Maps each resource id to its leader for a project and achievement. A resource without a
	 * leader maps to null.
	 */
	public Map<String, String> getLeadersMap(String projectId, String achievementId) {
		List<Document> leaderList = new ArrayList<>();
		List<Document> aggregate = new ArrayList<>();
		addApiVersion(aggregate, API_VERSION);

		// filter by project
		addMatch(aggregate, projectId);

		// filter by achievement
		addMatch(aggregate, achievementId);
		MongoCursor<Document> cursor = mdao.getCollection("resources").aggregate(aggregate).allowDiskUse(true).iterator();
		while (cursor.hasNext()) {
			leaderList.add(cursor.next());
		}
		Map<String, String> map = new HashMap<String, String>();
		for (Document doc : leaderList) {
			map.put((String) doc.get("_id"), (String) doc.get("leader"));
		}
		return map;
	}
}
