/*
 * Declares a second DashBoardDAO subclass: the injected constructor hands Mongo and CalendarService
 * to the superclass (OperationAppService injects it), and each method throws Error on entry.
 * Most methods take the same companyId and companyExtId pair, and several take a Double plan day
 * with maps keyed by String. No body reads its arguments, so no query runs, no map or list is
 * filled and nothing is returned. Error is unchecked and escapes catch blocks written for
 * Exception, so callers see it unless they catch Error or Throwable.
 */
package com.solrizo.blz.data.dashboard;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.solrizo.blz.data.Mongo;
import com.solrizo.blz.data.dashboard.models.TaskProfile;
import com.solrizo.blz.services.nirmaana.CalendarService;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import org.bson.Document;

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

	// The dashboard documents of OperationAppService.getAllDashboardData, which no route reaches,
	// are not written: these refuse.
	public JsonNode getAllDashboardData(String docId, String businessSite, JsonNode filter) {
		throw new UnsupportedOperationException();
	}

	public List<Document> getDashboardData(String docId, String businessSite, JsonNode filter) {
		throw new UnsupportedOperationException();
	}

	/**
	 * visibleEmbs arrives as a list of Strings, and the method is declared to return Documents. It
	 * throws before converting or filtering anything, so an empty list and null give the same
	 * Error.
	 */
	public List<Document> getVisibleEmbs(String companyId, String companyExtId, List<String> visibleEmbs) {
		throw new Error("Unresolved compilation problems: \n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tMongoCollection cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tMongoDatabase cannot be resolved to a type\n"
				+ "\tAggregateIterable cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n");
	}

	/**
	 * Declared void, so its effect could only come through the ArrayNode sort or the Document cond
	 * passed in. Neither is touched before the throw, and lastUpdated and limit are taken as they
	 * are, with no range check.
	 */
	public void formulateFilter(String companyId, String companyExtId, long lastUpdated, int limit, ArrayNode sort,
			Document cond) {
		throw new Error("Unresolved compilation problems: \n"
				+ "\tArrayNode cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n");
		
	}
	/**
	 * Takes both inputs as Documents rather than JSON nodes. The Error is thrown before either is
	 * read, so no list comes back, empty or not.
	 */
	public List<Document> collectPlanItems(Document filters, Document table_) {
		throw new Error("Unresolved compilation problems: \n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tMongoCollection cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tMongoDatabase cannot be resolved to a type\n"
				+ "\tAggregateIterable cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n");
	}
	/**
	 * The Error's message here carries only its header line, unlike the longer messages elsewhere.
	 * No date string is built, and timeInMillis, offsetHours, offsetMinutes and beforeUTCNoon have
	 * no effect.
	 */
	public String getClientDate(String companyId, String companyExtId, long timeInMillis, int offsetHours, int offsetMinutes,
			boolean beforeUTCNoon) {
		throw new Error("Unresolved compilation problem: \n"
				);
	}
	
	/**
	 * Six-parameter counterpart of SewingFlowDAO.getStatusMap. Neither class extends the other, so
	 * the two do not override each other. This one throws for any function, source or action list,
	 * so no Map entry is produced, even for empty lists.
	 */
	public Map<String, Document> getStatusMap(String companyId, String companyExtId, List<String> functionList, List<String> sources, String table_, List<String> actions) {
		throw new Error("Unresolved compilation problems: \n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tMongoCollection cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tMongoDatabase cannot be resolved to a type\n"
				+ "\tAggregateIterable cannot be resolved to a type\n");
	}

	/**
	 * embPlan is a boxed Double, so a call with null compiles and is accepted. The body throws
	 * before unboxing or reading it, and no Set is built.
	 */
	public Set<String> getEmbVisibleFunctions(String companyId, String companyExtId, String table_, Double embPlan,
			Document embObjId) {
		throw new Error("Unresolved compilation problem: \n"
				+ "\tDocument cannot be resolved to a type\n");
	}
	
	/**
	 * Declared to return a single Document. It throws for every table_ value, null and empty
	 * included.
	 */
	public Document getMasterData(String companyId, String companyExtId, String table_) {
		throw new Error("Unresolved compilation problem: \n"
				+ "\tDocument cannot be resolved to a type\n");
	}
	/**
	 * functionIndex is an int position, and the method throws before any bounds check. An
	 * out-of-range index therefore gives the same Error as a valid one.
	 */
	public boolean isAdvanced(Document embProgress, Map<String, Document> embFunctionProgress, int functionIndex,
			String companyId, String companyExtId, String table_, String function, Double embPlanDay) {
		throw new Error("Unresolved compilation problem: \n"
				+ "\tDocument cannot be resolved to a type\n");
	}

	/**
	 * The boolean result is never produced. Neither a match nor a non-match is reported for any
	 * map, an empty one included.
	 */
	public boolean isMatchedFilters(Map<String, Document> embFunctionProgress, String companyId, String companyExtId,
			Double embPlanDay) {
		throw new Error("Unresolved compilation problem: \n"
				+ "\tDocument cannot be resolved to a type\n");
	}

	/**
	 * Takes the whole table as a JsonNode. The throw happens before the node is read, so a missing
	 * or malformed table yields the same Error.
	 */
	public List<Document> getUpdate(String companyId, String companyExtId, JsonNode table) {
		throw new Error("Unresolved compilation problem: \n"
				+ "\tJsonNode cannot be resolved to a type\n");
	}
	
	/**
	 * Has no access modifier, so only code in com.solrizo.blz.data.dashboard can call it. It is
	 * separate from SewingFlowDAO.getNewRow, and none of its fourteen parameters is read before
	 * the throw.
	 */
	Document getNewRow(String companyId, String companyExtId, String table_, Double embPlan,
			Map<String, String> emb, Map<String, Double> functionTotals, Document embObjId, Document embRow,
			Map<String, Map<String, Document>> sources, List<Document> rows, Document master, Document row,
			TaskProfile functionTasks, Document embPlanInfo) {
		throw new Error("Unresolved compilation problem: \n"
				+ "\tDocument cannot be resolved to a type\n");
	}
	
	/**
	 * Takes only companyId, with no companyExtId, unlike most methods here. It throws before any
	 * map is built.
	 */
	public Map<String, List<String>> getActionToFunctionMap(String companyId) {
		throw new Error("Unresolved compilation problem: \n"
				+ "\tDocument cannot be resolved to a type\n");
	}

	/**
	 * Declared void, with rows, functionTotals and sources passed in as containers. None of them
	 * gains or loses entries, because the Error is thrown on entry.
	 */
	public void getCurrentUpdate(Map<String, String> emb, Map<String, Double> functionTotals, Document embObjId,
			Map<String, Map<String, Document>> sources, List<Document> rows, Document embRow, Document master,
			Set<String> functionList, Double embPlan) {
		throw new Error("Unresolved compilation problems: \n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n");
	}
	/**
	 * Declared to return a list of names, but the Error comes before embId is read, so callers get
	 * no list for any id.
	 */
	public List<String> getJobFunctions(
			String companyId, 
			String companyExtId,
			JsonNode embId){
		throw new Error("Unresolved compilation problem: \n"
				+ "\tJsonNode cannot be resolved to a type\n");
	}

	/**
	 * Returns a List here, while SewingFlowDAO.getEventUpdate returns a single Document. Both
	 * throw on entry, so neither result is ever filled.
	 */
	public List<Document> getEventUpdate(String companyId, String companyExtId, String table, Double embPlan,
			String function, JsonNode embId) {
		throw new Error("Unresolved compilation problems: \n"
				+ "\tJsonNode cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tThe method getStatusMap(String, String, List<String>, List<String>, String, List<String>) from the type SimpleDashboardDAO refers to the missing type Document\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n");
	}
	/**
	 * Overrides the DashBoardDAO method, so calls through a DashBoardDAO reference reach this
	 * Error. No entry is made for any id in embIds, and an empty list gives the same result.
	 */
	@Override
	public Map<String, List<Document>> getCommentMap(String companyId, 
			String companyExtId, List<String> embIds) {
		throw new Error("Unresolved compilation problem: \n"
				+ "\tDocument cannot be resolved to a type\n");
	}
	
}
