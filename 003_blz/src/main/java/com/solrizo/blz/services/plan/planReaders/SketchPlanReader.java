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

		Date yesterday = calendar.getTime();

		return yesterday;

	}

	@Override
	public PlanReaderResult read(Date date) throws IOException, ParseException {
		throw new Error("Unresolved compilation problems: \n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tThe method getKeyMissingError(String, String) from the type SketchPlanReader refers to the missing type Document\n\tThe method getKeyMissingError(String, String) from the type SketchPlanReader refers to the missing type Document\n\tThe method getKeyMissingError(String, String) from the type SketchPlanReader refers to the missing type Document\n\tThe method getKeyMissingError(String, String) from the type SketchPlanReader refers to the missing type Document\n\tThe method getKeyMissingError(String, String) from the type SketchPlanReader refers to the missing type Document\n\tThe method getKeyMissingError(String, String) from the type SketchPlanReader refers to the missing type Document\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n");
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

	private Document getKeyMissingError(String sheetName, String key) {
		throw new Error("Unresolved compilation problems: \n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n");
	}

	private String getJcId(String cdcNumber, String sketchNumber, String patternNumber) {
		throw new Error("Unresolved compilation problems: \n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n");
	}


	private ArrayList<Document> getFlowControls (String jcId) {
		throw new Error("Unresolved compilation problems: \n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n");
	}
	

}
