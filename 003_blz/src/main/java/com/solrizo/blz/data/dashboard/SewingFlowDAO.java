/*
 * The sewing flow of the dashboards, over two collections:
 * - sewing_flow, one record a count: type (SEWING: pieces sewn; QC: pieces checked), companyId,
 *   season, planDay (the plan's day number), bed (the line), style, colour, item (the plan item),
 *   qty, defects (the defective pieces among those checked) and time.
 * - sewing_schedule, the plan items: id, companyId, season, planDay, bed, style, colour, qty, and
 *   the window they are planned in (start, end), with the day each column (function) is planned
 *   for under plan.
 * SewingFlowActor's tick reads the outputs of a time window (from inclusive, to exclusive); the
 * plan-day table's rows (a cell a bed) are read by company, season and plan day.
 */
package com.solrizo.blz.data.dashboard;

import play.Logger;
import play.Logger.ALogger;
import play.libs.Json;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.solrizo.blz.data.Mongo;
import com.solrizo.blz.data.dashboard.models.TaskProfile;
import com.solrizo.blz.services.nirmaana.CalendarService;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import org.bson.Document;

/**
 * Code typed against DashBoardDAO can be handed this class.
 */
public class SewingFlowDAO extends DashBoardDAO {
	ALogger logger;

	static final String FLOW = "sewing_flow", SCHEDULE = "sewing_schedule", SEWING = "SEWING", QC = "QC";

	@Inject
	public SewingFlowDAO(Mongo mongo, CalendarService calendarService) {
		super(mongo, calendarService);
		logger = Logger.of(SewingFlowDAO.class);
	}

	// ---- the outputs of a time window (SewingFlowActor's tick)

	/** the output that the plan items planned in the window give to it: each item's qty in the share of its window that falls in it */
	public JsonNode getPlannedOutputBySchedule(Instant from, Instant to) {
		double planned = 0;
		int items = 0;
		for (Document item : getCollection(SCHEDULE).find(new Document("start", new Document("$lt", Date.from(to))).append("end", new Document("$gt", Date.from(from))))) {
			Instant start = item.getDate("start").toInstant(), end = item.getDate("end").toInstant();
			Instant overlapStart = start.isAfter(from) ? start : from, overlapEnd = end.isBefore(to) ? end : to;
			planned += number(item.get("qty")) * Duration.between(overlapStart, overlapEnd).toMillis() / Math.max(1, Duration.between(start, end).toMillis());
			items++;
		}
		return window(from, to).put("planned", round(planned)).put("items", items);
	}

	/** the pieces sewn in the window */
	public JsonNode getSewingOutput(Instant from, Instant to) {
		return window(from, to).put("output", total(records(SEWING, from, to), "qty"));
	}

	/** the pieces that passed QC in the window (checked less defective), with those checked and the defects */
	public JsonNode getQCOutput(Instant from, Instant to) {
		List<Document> checks = records(QC, from, to);
		double checked = total(checks, "qty"), defects = total(checks, "defects");
		return window(from, to).put("output", checked - defects).put("checked", checked).put("defects", defects);
	}

	/** the defect rate of the window: the defective pieces in percent of those checked (0 when none was) */
	public JsonNode getQCDefectRate(Instant from, Instant to) {
		List<Document> checks = records(QC, from, to);
		double checked = total(checks, "qty"), defects = total(checks, "defects");
		return window(from, to).put("checked", checked).put("defects", defects).put("defectRate", checked == 0 ? 0 : round(defects * 100 / checked));
	}

	/** the pieces sewn an hour in the window */
	public JsonNode getSewingOutputRate(Instant from, Instant to) {
		return rate(from, to, getSewingOutput(from, to).get("output").asDouble());
	}

	/** the pieces passed by QC an hour in the window */
	public JsonNode getQCOutputRate(Instant from, Instant to) {
		return rate(from, to, getQCOutput(from, to).get("output").asDouble());
	}

	/** the pieces sewn in the window by style, most first */
	public JsonNode getSewingOutputByStyle(Instant from, Instant to) {
		return outputBy(records(SEWING, from, to), "style");
	}

	/** the pieces sewn in the window by colour, most first */
	public JsonNode getSewingOutputByColor(Instant from, Instant to) {
		return outputBy(records(SEWING, from, to), "colour");
	}

	/** the pieces passed by QC in the window by style, most first */
	public JsonNode getQCOutputByStyle(Instant from, Instant to) {
		return outputBy(records(QC, from, to), "style");
	}

	/** the pieces passed by QC in the window by colour, most first */
	public JsonNode getQCOutputByColor(Instant from, Instant to) {
		return outputBy(records(QC, from, to), "colour");
	}

	private List<Document> records(String type, Instant from, Instant to) {
		return getCollection(FLOW).find(new Document("type", type).append("time", new Document("$gte", Date.from(from)).append("$lt", Date.from(to))))
				.into(new ArrayList<>());
	}

	private static ObjectNode window(Instant from, Instant to) {
		return Json.newObject().put("from", from.toString()).put("to", to.toString());
	}

	private static JsonNode rate(Instant from, Instant to, double output) {
		double hours = Duration.between(from, to).toMillis() / 3600000d;
		return window(from, to).put("output", output).put("hours", round(hours)).put("rate", hours == 0 ? 0 : round(output / hours));
	}

	/** the output (QC: checked less defective) of the records by the field's value, most first */
	private static JsonNode outputBy(List<Document> records, String field) {
		Map<Object, Double> outputs = new LinkedHashMap<>();
		for (Document record : records)
			outputs.merge(record.get(field), number(record.get("qty")) - number(record.get("defects")), Double::sum);
		ArrayNode byField = Json.newArray();
		outputs.entrySet().stream().sorted((a, b) -> Double.compare(b.getValue(), a.getValue()))
				.forEach(output -> byField.addObject().put(field, String.valueOf(output.getKey())).put("output", output.getValue()));
		return byField;
	}

	private static double total(List<Document> records, String field) {
		return records.stream().mapToDouble(record -> number(record.get(field))).sum();
	}

	static double number(Object value) {
		return value instanceof Number ? ((Number) value).doubleValue() : 0;
	}

	private static double round(double value) {
		return Math.round(value * 100) / 100d;
	}

	// ---- the plan-day table: a row of the company's day, a cell a bed (beds: id to name)

	/** Overrides the DashBoardDAO method: deletes every record of the sewing flow. */
	@Override
	public void deleteData() {
		getCollection(FLOW).deleteMany(new Document());
	}

	/** the day's row brought up to date (getCurrentUpdate) on a copy of updateRow, with the record that caused it as lastUpdate */
	public Document getNewRow(String companyId, Double planDay, Map<String, String> beds, Map<String, Double> totals, Document updateRow, Map<String, Document> emblishmentInfoMap, Document record) {
		Document row = new Document(updateRow);
		getCurrentUpdate(companyId, planDay, beds, totals, row, emblishmentInfoMap);
		return row.append("lastUpdate", record);
	}

	/**
	 * Fills the row and the totals with the pieces each bed sewed on the company's plan day (the
	 * row under the bed's name, the totals under its id), and, under "<name>_emb", the
	 * embellishment information of the styles that the bed sewed, when the map has theirs.
	 */
	public void getCurrentUpdate(String companyId, Double planDay, Map<String, String> beds, Map<String, Double> totals, Document currentRow, Map<String, Document> emblishmentInfoMap) {
		for (Map.Entry<String, String> bed : beds.entrySet()) {
			List<Document> sewn = getCollection(FLOW).find(new Document("type", SEWING).append("companyId", companyId).append("planDay", planDay)
					.append("bed", bed.getKey())).into(new ArrayList<>());
			double output = total(sewn, "qty");
			totals.put(bed.getKey(), output);
			currentRow.put(bed.getValue(), output);
			List<Document> embellishments = new ArrayList<>();
			sewn.stream().map(record -> record.get("style")).distinct().filter(emblishmentInfoMap::containsKey).forEach(style -> embellishments.add(emblishmentInfoMap.get(style)));
			if (!embellishments.isEmpty())
				currentRow.put(bed.getValue() + "_emb", embellishments);
		}
	}

	/** the plan item id of the company's season on the plan day (its number as text) and bed, with its output (the pieces sewn on it) and balance; null when there is none */
	public Document getEventUpdate(String companyId, String planDay, String season, Double id, String bed) {
		Document item = getCollection(SCHEDULE).find(new Document("companyId", companyId).append("season", season).append("planDay", Double.valueOf(planDay))
				.append("bed", bed).append("id", id)).first();
		if (item == null)
			return null;
		double output = total(getCollection(FLOW).find(new Document("type", SEWING).append("companyId", companyId).append("item", id)).into(new ArrayList<>()), "qty");
		return item.append("output", output).append("balance", number(item.get("qty")) - output);
	}

	/**
	 * The records of the collection col of the season's plan day (its number as text) that have
	 * the filters' fields (an array of objects) and the profile's factory (when given), whose
	 * style has no plan item on that day; the latest first when front, else the earliest first.
	 */
	public List<Document> getNotInPlanData(String season, String planDay, JsonNode filters, String col,
			TaskProfile profile, boolean front) {
		Document day = new Document("season", season).append("planDay", Double.valueOf(planDay));
		Set<Object> planned = new HashSet<>();
		getCollection(SCHEDULE).find(day).forEach((java.util.function.Consumer<Document>) item -> planned.add(item.get("style")));
		Document match = new Document(day);
		if (filters != null)
			filters.forEach(filter -> match.putAll(Document.parse(filter.toString())));
		if (profile != null)
			match.putAll(profile.toDocumentForQueries());
		List<Document> notInPlan = new ArrayList<>();
		for (Document record : getCollection(col).find(match).sort(new Document("time", front ? -1 : 1)))
			if (!planned.contains(record.get("style")))
				notInPlan.add(record);
		return notInPlan;
	}

	/**
	 * Adds to delays each bed (not among extraFilters) that sewed less on the plan day than
	 * planData plans for it (by bed id): bed, name, planned, actual and delay, which the row also
	 * gets under "<name>_delay".
	 */
	public void getDelayDta(String companyId, String planDay, Map<String, String> beds, List<String> extraFilters, Map<String, Double> totals,
			Document planData, Document currentRow, List<Document> delays) {
		compareWithPlan(beds, 0, extraFilters, totals, planData, currentRow, delays, "_delay", -1);
	}

	/** whether the hand-over (the column HO) is completed by the day: its completedDay is not after it */
	public boolean isHOCompleted(Map<String, Document> advancePlan, Double day) {
		Document handOver = advancePlan.get("HO");
		return handOver != null && handOver.get("completedDay") != null && number(handOver.get("completedDay")) <= day;
	}

	/**
	 * Adds to advances each bed, from the firstColIndex-th on and not among extraFilters, that
	 * sewed more on the plan day than planData plans for it: bed, name, planned, actual and
	 * advance, which the row also gets under "<name>_<col>".
	 */
	public void getAdvanceData(String season, String planDay, Map<String, String> beds, List<String> extraFilters, Map<String, Double> totals, Document planData,
			Document currentRow, List<Document> advances, String col, int firstColIndex) {
		compareWithPlan(beds, firstColIndex, extraFilters, totals, planData, currentRow, advances, "_" + col, 1);
	}

	/** sign 1: the beds ahead of their plan (advance), -1: behind it (delay) */
	private void compareWithPlan(Map<String, String> beds, int first, List<String> extraFilters, Map<String, Double> totals, Document planData,
			Document currentRow, List<Document> found, String suffix, int sign) {
		List<String> ids = new ArrayList<>(beds.keySet());
		for (String bed : ids.subList(Math.min(Math.max(first, 0), ids.size()), ids.size())) {
			if (extraFilters != null && extraFilters.contains(bed))
				continue;
			double planned = number(planData.get(bed)), actual = totals.getOrDefault(bed, 0d), difference = sign * (actual - planned);
			if (difference > 0) {
				found.add(new Document("bed", bed).append("name", beds.get(bed)).append("planned", planned).append("actual", actual)
						.append(sign > 0 ? "advance" : "delay", difference));
				currentRow.put(beds.get(bed) + suffix, difference);
			}
		}
	}

	/**
	 * Whether the progress is ahead of the plan in the column advancedCol: the column, from the
	 * currentIndex-th of the plan's columns on, is planned for a day after planDay and the
	 * progress already holds it.
	 */
	public boolean isAdvanced(Document currentProgress, Map<String, Document> advancePlan, int currentIndex, String advancedCol, Double planDay) {
		List<String> columns = new ArrayList<>(advancePlan.keySet());
		Document plan = advancePlan.get(advancedCol);
		return plan != null && columns.indexOf(advancedCol) >= currentIndex && number(plan.get("planDay")) > planDay && currentProgress.get(advancedCol) != null;
	}

	/** the records of the collection col of the season's plan day (its number as text) that have the node's fields */
	public List<Document> getFlowUpdatesTest(String season, String planDay, JsonNode node, String col) {
		Document match = node == null ? new Document() : Document.parse(node.toString());
		return getCollection(col).find(match.append("season", season).append("planDay", Double.valueOf(planDay))).into(new ArrayList<>());
	}

	/** the items of the collection col of the season's plan day (its number as text) on the bed that have each condition's fields (an array of objects) */
	public List<Document> getPlanItems(String season, String planDay, String col, String bed, ArrayNode condition) {
		Document match = new Document("season", season).append("planDay", Double.valueOf(planDay)).append("bed", bed);
		if (condition != null)
			condition.forEach(fields -> match.putAll(Document.parse(fields.toString())));
		return getCollection(col).find(match).into(new ArrayList<>());
	}

	/** for each bed, the plan days of the advancedCols (plan.<col>) of its latest plan item of the company's season */
	public Map<String, Document> getStatusMap(String companyId, String season, List<String> advancedCols,
			List<String> beds) {
		Map<String, Document> statuses = new LinkedHashMap<>();
		for (String bed : beds) {
			Document item = getCollection(SCHEDULE).find(new Document("companyId", companyId).append("season", season).append("bed", bed))
					.sort(new Document("planDay", -1)).first();
			Document status = new Document();
			Document plan = item == null ? new Document() : item.get("plan", new Document());
			advancedCols.forEach(col -> status.append(col, plan.get(col)));
			statuses.put(bed, status);
		}
		return statuses;
	}
}
