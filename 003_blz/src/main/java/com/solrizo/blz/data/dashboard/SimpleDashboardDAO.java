/*
 * The simple (embellishment) dashboard's data: a table whose rows are embs (embellishment jobs)
 * and whose columns are the functions they go through. Most methods take the company as the
 * companyId and companyExtId pair, and several a Double plan day.
 * - dashboard_conf: a table's configuration for a company (companyId, companyExtId, table): its
 *   functions in order, its sources, and actions (each action to the functions it serves).
 * - the table's collection: a row an emb: _id, companyId, companyExtId, embPlan (its plan day),
 *   style, lastUpdated (epoch milliseconds) and progress, by function: status, planDay, source,
 *   action and qty.
 * - embs: the embs a company may see (companyId, companyExtId, key); comments: the comments on
 *   embs (companyId, companyExtId, embId, text, time).
 * - dashboard: the operation app's dashboards (_id, businessSite, kpis and collection, the
 *   collection of their rows).
 */
package com.solrizo.blz.data.dashboard;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.solrizo.blz.data.BlzWorkFlowDB;
import com.solrizo.blz.data.Mongo;
import com.solrizo.blz.data.dashboard.models.TaskProfile;
import com.solrizo.blz.services.nirmaana.CalendarService;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import org.bson.Document;

import play.libs.Json;

/**
 * Can stand in wherever a DashBoardDAO is expected.
 */
public class SimpleDashboardDAO extends DashBoardDAO {

	/**
	 * The injection container calls this with Mongo and CalendarService.
	 */
	@Inject
	public SimpleDashboardDAO(Mongo mongo, CalendarService calendarService) {
		super(mongo, calendarService);
	}

	/** the operation app's dashboard docId of the business site (its kpis), as JSON; null when there is none */
	public JsonNode getAllDashboardData(String docId, String businessSite, JsonNode filter) {
		Document dashboard = getCollection(BlzWorkFlowDB.CORE_DB_COLLECTION_DASHBOARD).find(new Document("_id", docId).append("businessSite", businessSite)).first();
		return dashboard == null ? null : Json.parse(dashboard.toJson());
	}

	/** the rows of the dashboard docId (its collection's documents of the business site) that have the filter's fields */
	public List<Document> getDashboardData(String docId, String businessSite, JsonNode filter) {
		Document dashboard = getCollection(BlzWorkFlowDB.CORE_DB_COLLECTION_DASHBOARD).find(new Document("_id", docId)).first();
		if (dashboard == null)
			return new ArrayList<>();
		Document match = filter == null || !filter.isObject() ? new Document() : Document.parse(filter.toString());
		return getCollection(dashboard.getString("collection")).find(match.append("businessSite", businessSite)).into(new ArrayList<>());
	}

	private Document company(String companyId, String companyExtId) {
		return new Document("companyId", companyId).append("companyExtId", companyExtId);
	}

	/** the company's embs among the visible ones (by key) */
	public List<Document> getVisibleEmbs(String companyId, String companyExtId, List<String> visibleEmbs) {
		return getCollection("embs").find(company(companyId, companyExtId).append("key", new Document("$in", visibleEmbs))).into(new ArrayList<>());
	}

	/**
	 * Fills cond with the query of the company's rows that changed after lastUpdated (any, for 0):
	 * match, sort (sort's {field, order} entries; the latest change first when it has none) and
	 * limit (none for 0), which collectPlanItems runs.
	 */
	public void formulateFilter(String companyId, String companyExtId, long lastUpdated, int limit, ArrayNode sort,
			Document cond) {
		Document match = company(companyId, companyExtId);
		if (lastUpdated > 0)
			match.append("lastUpdated", new Document("$gt", lastUpdated));
		Document order = new Document();
		if (sort != null)
			sort.forEach(field -> order.append(field.path("field").asText(), field.path("order").asInt(1)));
		cond.append("match", match).append("sort", order.isEmpty() ? new Document("lastUpdated", -1) : order).append("limit", limit);
	}
	/** the rows of the table (its name) that the query of formulateFilter selects */
	public List<Document> collectPlanItems(Document filters, Document table_) {
		return getCollection(table_.getString("name")).find(filters.get("match", new Document())).sort(filters.get("sort", new Document()))
				.limit(filters.get("limit", 0)).into(new ArrayList<>());
	}
	/**
	 * The client's date (yyyy-MM-dd) at the time, at its offset from UTC; beforeUTCNoon: a time
	 * before noon UTC counts for the day before.
	 */
	public String getClientDate(String companyId, String companyExtId, long timeInMillis, int offsetHours, int offsetMinutes,
			boolean beforeUTCNoon) {
		Instant time = Instant.ofEpochMilli(timeInMillis);
		ZonedDateTime client = time.atZone(ZoneOffset.ofHoursMinutes(offsetHours, offsetMinutes));
		if (beforeUTCNoon && time.atZone(ZoneOffset.UTC).getHour() < 12)
			client = client.minusDays(1);
		return client.toLocalDate().toString();
	}
	
	/**
	 * For each row of the company's table: the progress of the functions of the list (all, for
	 * none) whose source and action are among those given (any, for none), by emb id.
	 */
	public Map<String, Document> getStatusMap(String companyId, String companyExtId, List<String> functionList, List<String> sources, String table_, List<String> actions) {
		Map<String, Document> statuses = new LinkedHashMap<>();
		for (Document row : getCollection(table_).find(company(companyId, companyExtId))) {
			Document status = new Document();
			row.get("progress", new Document()).forEach((function, progress) -> {
				Document functionProgress = (Document) progress;
				if ((functionList == null || functionList.contains(function)) && (sources == null || sources.contains(functionProgress.get("source")))
						&& (actions == null || actions.contains(functionProgress.get("action"))))
					status.append(function, functionProgress);
			});
			statuses.put(String.valueOf(row.get("_id")), status);
		}
		return statuses;
	}

	/** the functions of the emb's row (embObjId: {_id}) that are planned by the plan day (all for none) */
	public Set<String> getEmbVisibleFunctions(String companyId, String companyExtId, String table_, Double embPlan,
			Document embObjId) {
		Set<String> visible = new LinkedHashSet<>();
		Document row = getCollection(table_).find(company(companyId, companyExtId).append("_id", embObjId.get("_id"))).first();
		if (row != null)
			row.get("progress", new Document()).forEach((function, progress) -> {
				Object planDay = ((Document) progress).get("planDay");
				if (embPlan == null || !(planDay instanceof Number) || ((Number) planDay).doubleValue() <= embPlan)
					visible.add(function);
			});
		return visible;
	}
	
	/** the table's configuration for the company (functions, sources, actions); null when there is none */
	public Document getMasterData(String companyId, String companyExtId, String table_) {
		return getCollection(BlzWorkFlowDB.CORE_DB_COLLECTION_DASHBOARD_CONF).find(company(companyId, companyExtId).append("table", table_)).first();
	}
	/**
	 * Whether the emb is ahead of its plan in the function (the functionIndex-th of the table's
	 * functions): its progress there is COMPLETED while it is planned for a day after embPlanDay.
	 */
	public boolean isAdvanced(Document embProgress, Map<String, Document> embFunctionProgress, int functionIndex,
			String companyId, String companyExtId, String table_, String function, Double embPlanDay) {
		Document master = getMasterData(companyId, companyExtId, table_);
		List<String> functions = master == null ? new ArrayList<>() : master.get("functions", new ArrayList<String>());
		Document progress = embFunctionProgress.containsKey(function) ? embFunctionProgress.get(function) : embProgress;
		return functionIndex >= 0 && functionIndex < functions.size() && functions.get(functionIndex).equals(function) && progress != null
				&& "COMPLETED".equals(progress.get("status")) && SewingFlowDAO.number(progress.get("planDay")) > embPlanDay;
	}

	/** whether the emb has a function on the plan day: one planned for it, or one under way (STARTED) */
	public boolean isMatchedFilters(Map<String, Document> embFunctionProgress, String companyId, String companyExtId,
			Double embPlanDay) {
		return embFunctionProgress.values().stream().anyMatch(progress -> "STARTED".equals(progress.get("status"))
				|| (progress.get("planDay") instanceof Number && ((Number) progress.get("planDay")).doubleValue() == embPlanDay));
	}

	/** the rows of the company's table (table: {name, filters: objects of fields, limit}), the latest change first */
	public List<Document> getUpdate(String companyId, String companyExtId, JsonNode table) {
		Document match = company(companyId, companyExtId);
		table.path("filters").forEach(filter -> match.putAll(Document.parse(filter.toString())));
		match.putAll(company(companyId, companyExtId));
		return getCollection(table.path("name").asText()).find(match).sort(new Document("lastUpdated", -1)).limit(table.path("limit").asInt(0))
				.into(new ArrayList<>());
	}
	
	/**
	 * Has no access modifier, so only code in com.solrizo.blz.data.dashboard can call it.
	 * A new row of the emb (embObjId) of the plan day from row (or embRow when no row is given):
	 * the emb's fields, its plan info and, through getCurrentUpdate, the progress that the
	 * sources hold for the table's functions (master), or for those of the function tasks'
	 * functions when the profile names them; added to rows and returned.
	 */
	Document getNewRow(String companyId, String companyExtId, String table_, Double embPlan,
			Map<String, String> emb, Map<String, Double> functionTotals, Document embObjId, Document embRow,
			Map<String, Map<String, Document>> sources, List<Document> rows, Document master, Document row,
			TaskProfile functionTasks, Document embPlanInfo) {
		Document newRow = new Document(row != null ? row : embRow).append("_id", embObjId.get("_id")).append("companyId", companyId)
				.append("companyExtId", companyExtId).append("table", table_);
		newRow.putAll(emb);
		if (embPlanInfo != null)
			newRow.append("planInfo", embPlanInfo);
		Object tasks = functionTasks == null || functionTasks.getTaskProfile() == null ? null : functionTasks.get("functions");
		Set<String> functionList = new LinkedHashSet<>(tasks instanceof List ? (List<String>) tasks : master.get("functions", new ArrayList<String>()));
		getCurrentUpdate(emb, functionTotals, embObjId, sources, rows, newRow, master, functionList, embPlan);
		return newRow;
	}
	
	/** each action of the company's tables with the functions it serves */
	public Map<String, List<String>> getActionToFunctionMap(String companyId) {
		Map<String, List<String>> actionToFunctions = new LinkedHashMap<>();
		for (Document conf : getCollection(BlzWorkFlowDB.CORE_DB_COLLECTION_DASHBOARD_CONF).find(new Document("companyId", companyId)))
			conf.get("actions", new Document()).forEach((action, functions) -> {
				List<String> served = actionToFunctions.computeIfAbsent(action, key -> new ArrayList<>());
				((List<String>) functions).stream().filter(function -> !served.contains(function)).forEach(served::add);
			});
		return actionToFunctions;
	}

	/**
	 * Brings the emb's row up to date: the progress of each function of the list from the first
	 * source (in the table's order, master's sources) that holds one for the emb (under
	 * "<emb id>:<function>"), its qty added
	 * to the function's total; the row gets the plan day and is added to rows.
	 */
	public void getCurrentUpdate(Map<String, String> emb, Map<String, Double> functionTotals, Document embObjId,
			Map<String, Map<String, Document>> sources, List<Document> rows, Document embRow, Document master,
			Set<String> functionList, Double embPlan) {
		String embId = String.valueOf(embObjId.get("_id"));
		List<String> order = master == null ? new ArrayList<>(sources.keySet()) : master.get("sources", new ArrayList<>(sources.keySet()));
		Document progress = embRow.get("progress", new Document());
		for (String function : functionList) {
			for (String source : order) {
				Map<String, Document> bySource = sources.get(source);
				Document found = bySource == null ? null : bySource.get(embId + ":" + function);
				if (found != null) {
					progress.put(function, new Document(found).append("source", source));
					functionTotals.merge(function, SewingFlowDAO.number(found.get("qty")), Double::sum);
					break;
				}
			}
		}
		rows.add(embRow.append("progress", progress).append("embPlan", embPlan));
	}
	/** the functions of the emb's (embId: {_id}) row, in the table's order */
	public List<String> getJobFunctions(
			String companyId, 
			String companyExtId,
			JsonNode embId){
		List<String> functions = new ArrayList<>();
		for (Document conf : getCollection(BlzWorkFlowDB.CORE_DB_COLLECTION_DASHBOARD_CONF).find(company(companyId, companyExtId))) {
			Document row = getCollection(conf.getString("table")).find(new Document("_id", bsonValue(embId.get("_id")))).first();
			if (row != null)
				conf.get("functions", new ArrayList<String>()).stream().filter(row.get("progress", new Document())::containsKey).forEach(functions::add);
		}
		return functions;
	}

	/** the row of the emb (embId: {_id}) in the company's table, with only the function's progress, when it is planned by the plan day */
	public List<Document> getEventUpdate(String companyId, String companyExtId, String table, Double embPlan,
			String function, JsonNode embId) {
		List<Document> updates = new ArrayList<>();
		Document row = getCollection(table).find(company(companyId, companyExtId).append("_id", bsonValue(embId.get("_id")))).first();
		Document progress = row == null ? null : (Document) row.get("progress", new Document()).get(function);
		if (progress != null && (embPlan == null || SewingFlowDAO.number(progress.get("planDay")) <= embPlan))
			updates.add(row.append("progress", new Document(function, progress)));
		return updates;
	}
	/**
	 * Overrides the DashBoardDAO method, so calls through a DashBoardDAO reference reach this one.
	 * The company's comments on each of the embs, the latest first, by emb id.
	 */
	@Override
	public Map<String, List<Document>> getCommentMap(String companyId, 
			String companyExtId, List<String> embIds) {
		Map<String, List<Document>> comments = new LinkedHashMap<>();
		for (Document comment : getCollection("comments").find(company(companyId, companyExtId).append("embId", new Document("$in", embIds)))
				.sort(new Document("time", -1)))
			comments.computeIfAbsent(comment.getString("embId"), id -> new ArrayList<>()).add(comment);
		return comments;
	}
	
}
