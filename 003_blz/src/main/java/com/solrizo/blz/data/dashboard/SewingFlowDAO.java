/*
 * Declares a DashBoardDAO subclass whose injected constructor and every method throw
 * java.lang.Error before touching any argument, database handle or calendar service. Error is
 * unchecked and is not a subclass of Exception, so the throws need no throws clause and pass
 * through any catch block that catches only Exception. Construction comes first in any use, and
 * this constructor always throws. A dependency-injection container asked for this class therefore
 * gets the Error instead of an instance, and no method below is reached through a fully built
 * object.
 */
package com.solrizo.blz.data.dashboard;

import play.Logger;
import play.Logger.ALogger;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.solrizo.blz.data.Mongo;
import com.solrizo.blz.data.dashboard.models.TaskProfile;
import com.solrizo.blz.services.nirmaana.CalendarService;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.bson.Document;

/**
 * Code typed against DashBoardDAO can be handed this class, but only after construction, and the
 * constructor here always throws, so that hand-off never completes.
 */
public class SewingFlowDAO extends DashBoardDAO {
	ALogger logger;

	/**
	 * The container supplies Mongo and CalendarService here, but neither is stored or forwarded,
	 * and the superclass receives two nulls. Java requires the super(...) call to be the first
	 * statement, so whatever DashBoardDAO's constructor does with those nulls happens before the
	 * Error leaves this constructor.
	 */
	@Inject
	public SewingFlowDAO(Mongo mongo, CalendarService calendarService) {
		super(mongo, calendarService);
		logger = Logger.of(SewingFlowDAO.class);
	}

	/**
	 * Overrides the DashBoardDAO method, so a caller holding a DashBoardDAO reference to this type
	 * reaches this Error through dynamic dispatch. Nothing is deleted and the call never returns
	 * normally.
	 */
	@Override
	public void deleteData() {
		throw new Error("Unresolved compilation problems: \n"
				+ "\tMongoCollection cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tMongoDatabase cannot be resolved to a type\n"
				+ "\tBasicDBObject cannot be resolved to a type\n"
				+ "\tBasicDBObject cannot be resolved to a type\n");
	}

	/**
	 * Takes maps and Documents but reads none of them. The Error is thrown for any arguments,
	 * nulls included, so no Document is ever returned, not even null.
	 */
	public Document getNewRow(String companyId, Double planDay, Map<String, String> beds, Map<String, Double> totals, Document updateRow, Map<String, Document> emblishmentInfoMap, Document record) {
		throw new Error("Unresolved compilation problems: \n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n");
	}

	/**
	 * Declared void, so a result could only reach the caller through the passed maps or the
	 * currentRow Document. None of them is read or changed before the Error is thrown.
	 */
	public void getCurrentUpdate(String companyId, Double planDay, Map<String, String> beds, Map<String, Double> totals, Document currentRow, Map<String, Document> emblishmentInfoMap) {
		throw new Error("Unresolved compilation problems: \n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n");
	}

	/**
	 * Unlike getNewRow and getCurrentUpdate, which take planDay as a Double, this method takes
	 * planDay as a String and the numeric id as a Double. The body throws before using either, so
	 * no format check or conversion happens.
	 */
	public Document getEventUpdate(String companyId, String planDay, String season, Double id, String bed) {
		throw new Error("Unresolved compilation problems: \n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tMongoCollection cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tMongoDatabase cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n");
	}

	/**
	 * Neither the JsonNode filters nor the TaskProfile is inspected, and the front flag has no
	 * effect. The throw comes first, so a null profile or an empty filter node gives the same
	 * Error as real input.
	 */
	public List<Document> getNotInPlanData(String season, String planDay, JsonNode filters, String col,
			TaskProfile profile, boolean front) {
		throw new Error(
				"Unresolved compilation problems: \n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tJsonNode cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tJsonNode cannot be resolved to a type\n"
				+ "\tJsonNode cannot be resolved to a type\n"
				+ "\tArrayNode cannot be resolved to a type\n"
				+ "\tArrayNode cannot be resolved to a type\n"
				+ "\tJson cannot be resolved\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved\n"
				+ "\tDocument cannot be resolved\n"
				+ "\tDocument cannot be resolved\n"
				+ "\tDocument cannot be resolved\n"
				+ "\tObjectId cannot be resolved to a type\n"
				+ "\tThe method toDocumentForQueries() from the type TaskProfile refers to the missing type Document\n"
				+ "\tDocument cannot be resolved\n");
	}


	/**
	 * The delays list passed in is left exactly as it was, because the Error is thrown before any
	 * element could be added. The same holds for the totals map and currentRow.
	 */
	public void getDelayDta(String companyId, String planDay, Map<String, String> beds, List<String> extraFilters, Map<String, Double> totals,
			Document planData, Document currentRow, List<Document> delays) {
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
				+ "\tDocument cannot be resolved\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n");
	}

	/**
	 * The boolean result never reaches the caller. Neither true nor false is produced for any map
	 * or day, including a null day or an empty map.
	 */
	public boolean isHOCompleted(Map<String, Document> advancePlan, Double day) {
		throw new Error("Unresolved compilation problem: \n" + "\tDocument cannot be resolved to a type\n");
	}

	/**
	 * firstColIndex is a primitive int, so callers cannot pass null for it. The body throws before
	 * any index or the advances list is used.
	 */
	public void getAdvanceData(String season, String planDay, Map<String, String> beds, List<String> extraFilters, Map<String, Double> totals, Document planData,
			Document currentRow, List<Document> advances, String col, int firstColIndex) {
		throw new Error("Unresolved compilation problem: \n" + "\tDocument cannot be resolved to a type\n");
	}

	/**
	 * Shares the isAdvanced name with SimpleDashboardDAO's method but has a different parameter
	 * list and sits in an unrelated class, so the two are separate methods. This one throws for
	 * any currentIndex, a negative one included.
	 */
	public boolean isAdvanced(Document currentProgress, Map<String, Document> advancePlan, int currentIndex, String advancedCol, Double planDay) {
		throw new Error("Unresolved compilation problem: \n" + "\tDocument cannot be resolved to a type\n");
	}

	/**
	 * Declared to return List<Document>, but the Error means callers never receive a list, empty
	 * or otherwise, whatever node is passed.
	 */
	public List<Document> getFlowUpdatesTest(String season, String planDay, JsonNode node, String col) {
		throw new Error("Unresolved compilation problem: \n" + "\tJsonNode cannot be resolved to a type\n");

	}

	/**
	 * Takes bed as a single String, while other methods here take a Map of beds. The ArrayNode
	 * condition is not read before the throw.
	 */
	public List<Document> getPlanItems(String season, String planDay, String col, String bed, ArrayNode condition) {
		throw new Error("Unresolved compilation problem: \n" + "\tArrayNode cannot be resolved to a type\n");
	}

	/**
	 * The two id strings are not checked for null or emptiness; the Error is thrown first, so no
	 * list of names is produced.
	 */
	public List<String> getCutBankJobFunctions(String companyId, String companyExtId) {
		throw new Error("Unresolved compilation problems: \n" + "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved\n" + "\tDocument cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved\n" + "\tDocument cannot be resolved to a type\n"
				+ "\tMongoCollection cannot be resolved to a type\n" + "\tDocument cannot be resolved to a type\n"
				+ "\tMongoDatabase cannot be resolved to a type\n" + "\tAggregateIterable cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n" + "\tMongoCursor cannot be resolved to a type\n"
				+ "\tDocument cannot be resolved to a type\n");
	}

	/**
	 * This four-parameter form throws for any season, column list or bed list, empty lists
	 * included, so the caller never receives a Map, not even an empty one.
	 */
	public Map<String, Document> getStatusMap(String companyId, String season, List<String> advancedCols,
			List<String> beds) {
		throw new Error("Unresolved compilation problem: \n" + "\tDocument cannot be resolved to a type\n");
	}
}
