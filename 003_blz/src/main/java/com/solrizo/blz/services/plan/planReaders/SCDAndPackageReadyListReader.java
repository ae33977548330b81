/*
 * Holds the spreadsheet header names and workflow station ids used when reading a plan file for
 * one tenant and factory, plus static helpers for that reading. The static block fills a lookup
 * from short start-point codes to station ids when the class loads, so the map is ready before any
 * instance exists. getDate shifts a date by whole days, and mergeTable joins two equally long
 * lists of row maps column-wise by position. Instances only keep the file, reference date, tenant
 * and factory given to the constructor.
 */
package com.solrizo.blz.services.plan.planReaders;
import org.bson.Document;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SCDAndPackageReadyListReader implements PlanReader {

	File file ;
	Date today ; 
	String tenantId ;
	String factoryId ;
	
	private static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd") ;
	DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss") ;
	private static SimpleDateFormat dateWithTimeFormat = new SimpleDateFormat("E MMM dd HH:mm:ss Z yyyy");
	
	public static final String OUT_SOURCED_SENDING_DATE_HEADER = "Outsourced Sending date" ;
	private static final String WORKFLOW_STARTING_POINT_HEADER = "Workflow Starting Point" ;
	private static final String PLAN_HANDOVER_DATE_HEADER = "Panel Handover Date" ;
	
	/**
	 * Public and mutable, so any caller can add or replace entries. Keys are case-sensitive, so
	 * only the exact lower-case codes opf, cpi and cpd resolve, and get returns null for anything
	 * else.
	 */
	public static Map<String,String> clientExcelWFStartPointToWFMapping = new HashMap<String,String>();
	
	
	public static  final String WF_STATION_CPI_INSPECTION = "cpi_inspection";
	public static  final String WF_STATION_CPI_DISTRIBUTION = "cpi_distribution";
	public static  final String WF_STATION_SEWING_OPERATOR  = "sewing_operator";
	public static  final String WF_STATION_STORES_JC_PREP  = "stores_jc_prep";
	public static  final String WF_STATION_STORES_FABRIC_ISSUE  = "stores_fabric_issue";
	public static  final String WF_STATION_CUTTING_LAY  = "cutting_lay";
	public static  final String WF_STATION_CUTTING_CUT  = "cutting_cut";
	public static  final String WF_STATION_STORES_SEWING_TRIMS_ISSUE = "stores_sewing_trims_issue";
	public static  final String WF_STATION_CUTBANK_PACKAGE_READY = "cutbank_packageready";
	public static final String WF_STATION_CUT_KIT_DELIVERY = "cut_kit_delivery";
	
	
	static {
		// Runs once at class load, and each put ties a start-point code to one of the station
		// constants above; a repeated code would overwrite the earlier entry.
		clientExcelWFStartPointToWFMapping.put("opf", WF_STATION_SEWING_OPERATOR);
		clientExcelWFStartPointToWFMapping.put("cpi", WF_STATION_CPI_INSPECTION);
		clientExcelWFStartPointToWFMapping.put("cpd", WF_STATION_CPI_DISTRIBUTION);
	}
	
	/**
	 * Only stores the four references; nothing is validated or copied, so a null argument is kept
	 * as is.
	 */
	public SCDAndPackageReadyListReader(File file, Date today ,String tenantId , String factoryId   ) {
		this.file = file;
		this.today = today;
		this.tenantId = tenantId ;
		this.factoryId = factoryId ;
		
	}
	
	/**
	 * Returns a new Date moved by days calendar days from today, using a Calendar in the default
	 * time zone and locale. Negative days go back, zero returns an equal instant, and the time of
	 * day is kept.
	 */
	public static Date getDate(Date today , int days) throws ParseException
	{
		        
	
		    new SimpleDateFormat("yyyy/MM/dd");
	
		 
	
		     Calendar calendar = Calendar.getInstance();
	
		     calendar.setTime(today); 
	
		     // Calendar.add carries over into month and year, so adding 1 to the last day of a
		     // month yields the first day of the next, and -1 from the first day of a year yields
		     // the last day of the previous one.
		     calendar.add(Calendar.DATE, days);
	
		     Date yesterday = calendar.getTime();
	
		return yesterday ;
	}
	
	
	/**
	 * Joins two row lists by index; each element must be a HashMap, and row i of array2 is copied
	 * into row i of array1. Rows of array1 are changed in place and reused in the result, and on a
	 * shared key array2's value wins, so {a=1, b=2} with {b=3, c=4} gives {a=1, b=3, c=4}. Two
	 * empty lists give an empty result.
	 */
	public static ArrayList mergeTable(ArrayList array1,ArrayList array2 )
	{
		ArrayList resultArray = new ArrayList<>() ;
		// Lists of different lengths cannot be paired row by row, so the merge is refused with a
		// RuntimeException before any row is touched.
		if(array1.size() == array2.size())
		{
			for (int i = 0; i < array1.size(); i++) {
				HashMap innerHashMap1 = (HashMap)array1.get(i) ;
				HashMap innerHashMap2 = (HashMap)array2.get(i) ;
				innerHashMap1.putAll(innerHashMap2) ;
				resultArray.add(innerHashMap1) ;
				
			}
			return resultArray ;
		}
		else
		{
			throw new RuntimeException("table merging error") ;
		}
	}

	@Override
	public PlanReaderResult read(Date date) throws ParseException, IOException {
		throw new Error("Unresolved compilation problems: \n\tLogger cannot be resolved\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tLogger cannot be resolved\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tLogger cannot be resolved\n\tLogger cannot be resolved\n\tLogger cannot be resolved\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n");
	}

	public static boolean isValidDate(String dateString) {
		throw new Error("Unresolved compilation problem: \n\tLogger cannot be resolved\n");
	}

	public static Date getDateFromPlanDates(Document planDates, String key) throws RuntimeException {
		throw new Error("Unresolved compilation problem: \n\tDocument cannot be resolved to a type\n");
	}

	public static boolean isValidSCDDate(Document planDates) {
		throw new Error("Unresolved compilation problem: \n\tDocument cannot be resolved to a type\n");
	}

	public static boolean isValidPanelHandoverDate(Document planDates) {
		throw new Error("Unresolved compilation problem: \n\tDocument cannot be resolved to a type\n");
	}

	public static String getDateStringFromPlanDates(Document planDates, String key) {
		throw new Error("Unresolved compilation problems: \n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n");
	}

	public static void replacePanelHandoverAsSCD(Document planDates) {
		throw new Error("Unresolved compilation problems: \n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n");
	}

}
