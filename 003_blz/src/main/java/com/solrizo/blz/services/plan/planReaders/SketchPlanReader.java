/*
 * Holds the column header names of a sketch plan sheet and the context needed to read it: the
 * file, reference date, tenant, factory and a JobCardDAO supplied by the caller. getDate shifts a
 * date by whole days, and filterByKeyAndValue selects the rows of a parsed sheet whose given
 * column matches a value. The header constants are instance fields, so they can only be reached
 * through an instance of this class.
 */
package com.solrizo.blz.services.plan.planReaders;
import org.bson.Document;

import com.solrizo.blz.data.JobCardDAO;
import com.solrizo.blz.data.PlanDefinitions;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SketchPlanReader implements PlanReader {

	/**
	 * Header texts are kept verbatim, including spacing and case, such as the space after the
	 * slash in Sales/ Merch Name.
	 */
	private final String EX_PLAN_ADDED_DATE = "Plan added date";
	private final String EX_SAMPLE_TYPE = "Sample Type";
	private final String EX_TYPE = "Type";
	private final String EX_SALES_OR_MERCH_NAME = "Sales/ Merch Name";
	private final String EX_CUSTOMER = "Customer";
	private final String EX_CDC_NUM = "CDC Number";
	private final String EX_SKETCH_NUM = "Sketch Number";
	private final String EX_SKETCHER_NAME = "Sketcher Name";
	private final String EX_PATTERN_NUM = "Pattern Number";
	private final String EX_DESCRIPTION = "Description";
	private final String EX_HANDED_OVER_DATE = "Handed over date";
	private final String EX_SKETCH_DELIVERY_DATE = "Planned Sketch Delivery date";
	private final String EX_WEEK = "Week";

	/** the plan's columns: the header, the section of the plan row it goes to ("" for the row itself) and its key there */
	private final String[][] columns = {{EX_PLAN_ADDED_DATE, "", PlanDefinitions.SYSTEM_PLAN_PLAN_ADDED_DATE},
			{EX_SAMPLE_TYPE, "", PlanDefinitions.SYSTEM_PLAN_SAMPLE_TYPE}, {EX_TYPE, "", PlanDefinitions.SYSTEM_PLAN_TYPE},
			{EX_SALES_OR_MERCH_NAME, "", PlanDefinitions.SYSTEM_PLAN_MERCH_NAME}, {EX_CUSTOMER, "", PlanDefinitions.SYSTEM_PLAN_CUSTOMER},
			{EX_CDC_NUM, "", PlanDefinitions.SYSTEM_PLAN_CDC_NUM}, {EX_SKETCH_NUM, "", PlanDefinitions.SYSTEM_PLAN_SKETCH_NUM},
			{EX_SKETCHER_NAME, "", PlanDefinitions.SYSTEM_PLAN_SKETCHER_NAME}, {EX_PATTERN_NUM, "", PlanDefinitions.SYSTEM_PLAN_PATTERON_NUM},
			{EX_DESCRIPTION, "", PlanDefinitions.SYSTEM_PLAN_ITEM_DESCRIPTION}, {EX_WEEK, "", PlanDefinitions.SYSTEM_PLAN_WEEK},
			{EX_HANDED_OVER_DATE, PlanDefinitions.SYSTEM_PLAN_PLAN_DATES, PlanDefinitions.SYSTEM_PLAN_SKETCH_HANDED_OVER_DATE},
			{EX_SKETCH_DELIVERY_DATE, PlanDefinitions.SYSTEM_PLAN_PLAN_DATES, PlanDefinitions.SYSTEM_PLAN_SKETCH_DEL_DATE}};

	Date today;
	File file;
	String tenantId;
	String factoryId;
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
	DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	SimpleDateFormat format = new SimpleDateFormat("E MMM dd HH:mm:ss Z yyyy");
	/**
	 * Set only by the constructor; nothing in this class replaces it afterwards.
	 */
	private JobCardDAO jobCardDAO;

	/**
	 * Stores the references as given, including the JobCardDAO, without null checks.
	 */
	public SketchPlanReader(File file, Date today, String tenantId, 
			String factoryId,JobCardDAO jobCardDao) {
		this.today = today;
		this.file = file;
		this.tenantId = tenantId;
		this.factoryId = factoryId;
		this.jobCardDAO = jobCardDao;
	}

	/**
	 * Uses the same day shift as the other readers: Calendar.add on the date field with carry into
	 * month and year, so 3 moves three calendar days ahead at the same time of day.
	 */
	public static Date getDate(Date today, int days) throws ParseException {

		Calendar calendar = Calendar.getInstance();

		calendar.setTime(today);

		calendar.add(Calendar.DATE, days);

		return calendar.getTime();

	}

	/**
	 * Reads the sketch plan (the first sheet: a header row, then a row for each sketch) into plan
	 * rows of the sketches (operationNo) of their CDCs (jobCardNo, the CDC number, whose job card the
	 * plan upload gives them). The CDC Number, Sketch Number and
	 * Planned Sketch Delivery date columns must be there, else the file is refused with an error for
	 * each one missing. A row whose CDC has no job card (no CDC uploaded) is dropped with a warning;
	 * the others take the flow controls of the CDC's job card.
	 */
	@Override
	public PlanReaderResult read(Date date) throws IOException, ParseException {
		ArrayList<Document> validRows = new ArrayList<>();
		ArrayList<Document> dropRows = new ArrayList<>();
		ArrayList warnings = new ArrayList<>();
		ArrayList<Map<String, String>> rows = SCDAndPackageReadyListReader.readRows(file, EX_SKETCH_NUM);
		ArrayList errors = SCDAndPackageReadyListReader.missingHeaders(rows, key -> getKeyMissingError(file.getName(), key),
				EX_CDC_NUM, EX_SKETCH_NUM, EX_SKETCH_DELIVERY_DATE);
		if (!errors.isEmpty()) {
			return new PlanReaderResult(false, validRows, dropRows, errors, warnings);
		}
		for (Map<String, String> row : rows) {
			Document plan = SCDAndPackageReadyListReader.withColumns(new Document("jobCardNo", row.get(EX_CDC_NUM)).append("operationNo", row.get(EX_SKETCH_NUM))
					.append("planType", "sketch_plan")
					.append(PlanDefinitions.SYSTEM_PLAN_UPLOAD_DATE, dateFormat.format(date)), row, columns);
			String jcId = getJcId(row.get(EX_CDC_NUM), row.get(EX_SKETCH_NUM), row.get(EX_PATTERN_NUM));
			if (jcId.isEmpty()) {
				warnings.add(new Document("details", "No CDC " + row.get(EX_CDC_NUM) + " for sketch " + row.get(EX_SKETCH_NUM)));
				dropRows.add(plan);
			} else {
				validRows.add(plan.append(PlanDefinitions.SYSTEM_PLAN_FLOW_CONTROLS, getFlowControls(jcId)));
			}
		}
		return new PlanReaderResult(true, validRows, dropRows, errors, warnings);
	}


	/**
	 * Returns a new list holding, in input order, the same row maps (not copies) whose value under
	 * key, turned into text by toString, equals value ignoring case. For example, value "sample"
	 * keeps rows holding "Sample" or "SAMPLE". An empty input gives an empty list.
	 */
	public ArrayList filterByKeyAndValue(ArrayList inputArrayList, String key, String value) {
		ArrayList outputArrayList = new ArrayList<>();


		Iterator iterator = inputArrayList.iterator();
		while (iterator.hasNext()) {
			// Each element must be a HashMap, or the cast throws ClassCastException.
			HashMap rowHashMap = (HashMap) iterator.next();
			// A row with no entry for key, or a null entry, throws NullPointerException here. A
			// null value argument matches nothing, since equalsIgnoreCase returns false for null.
			if (rowHashMap.get(key).toString().equalsIgnoreCase(value)) {
				outputArrayList.add(rowHashMap);
			}

		}

		return outputArrayList;
	}

	/** the error of a column missing from the sheet (file) */
	private Document getKeyMissingError(String fileName, String key) {
		return new Document("details", "Missing key: " + key + " in attached file: " + fileName);
	}

	/** the id of the job card of the CDC (the one the CDC upload made), "" when there is none */
	private String getJcId(String cdcNumber, String sketchNumber, String patternNumber) {
		Document jobCard = jobCardDAO.getLatestJobcardByQuery(new Document("data.jobCardNo", cdcNumber));
		return jobCard == null ? "" : jobCard.getObjectId("_id").toHexString();
	}


	/** the flow controls of the job card, none when it has none */
	private ArrayList<Document> getFlowControls (String jcId) {
		Document jobCard = jobCardDAO.getJobCardById(jcId);
		return new ArrayList<>(jobCard == null ? new ArrayList<>() : jobCard.getList(PlanDefinitions.SYSTEM_PLAN_FLOW_CONTROLS, Document.class, new ArrayList<>()));
	}
	

}
