/*
 * Holds the spreadsheet header names and workflow station ids used when reading a plan file for
 * one tenant and factory, plus static helpers for that reading. The static block fills a lookup
 * from short start-point codes to station ids when the class loads, so the map is ready before any
 * instance exists. getDate shifts a date by whole days, and mergeTable joins two equally long
 * lists of row maps column-wise by position. Instances only keep the file, reference date, tenant
 * and factory given to the constructor.
 */
package com.solrizo.blz.services.plan.planReaders;
import com.solrizo.blz.data.PlanDefinitions;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.bson.Document;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import play.Logger;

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
		        
	
	
		 
	
		     Calendar calendar = Calendar.getInstance();
	
		     calendar.setTime(today); 
	
		     // Calendar.add carries over into month and year, so adding 1 to the last day of a
		     // month yields the first day of the next, and -1 from the first day of a year yields
		     // the last day of the previous one.
		     calendar.add(Calendar.DATE, days);
	
		return calendar.getTime();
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

	/**
	 * Reads the list (the first sheet: a header row, then a row for each job) into plan rows. The
	 * STYLE, Season, S.type and SCD columns must be there, else the file is refused with an error
	 * for each one missing. A row's SCD is its panel handover date when that is a valid date; a row
	 * whose SCD is no valid date, or is before the day read for, is dropped.
	 */
	@Override
	public PlanReaderResult read(Date date) throws ParseException, IOException {
		ArrayList<Document> validRows = new ArrayList<>();
		ArrayList<Document> dropRows = new ArrayList<>();
		ArrayList<Map<String, String>> rows = readRows(file);
		Logger.info("SCD and package ready list " + file.getName() + ": " + rows.size() + " rows");
		ArrayList errors = missingHeaders(rows, file, PlanDefinitions.PRODUCTION_PLAN_SCD);
		if (!errors.isEmpty()) {
			return new PlanReaderResult(false, validRows, dropRows, errors, new ArrayList<>());
		}
		String day = ((DateFormat) dateFormat.clone()).format(date);
		for (Map<String, String> row : rows) {
			Document planDates = new Document(PlanDefinitions.SYSTEM_PLAN_SCD, row.get(PlanDefinitions.PRODUCTION_PLAN_SCD))
					.append(PlanDefinitions.SYSTEM_PLAN_PANEL_HANOVER_DATE, row.getOrDefault(PLAN_HANDOVER_DATE_HEADER, ""))
					.append(PlanDefinitions.SYSTEM_PLAN_PACKAGE_READY, row.getOrDefault(PlanDefinitions.PRODUCTION_PLAN_PACKAGE_READY, ""));
			replacePanelHandoverAsSCD(planDates);
			Document plan = planRow(row).append(PlanDefinitions.SYSTEM_PLAN_PLAN_DATES, planDates)
					.append(PlanDefinitions.SYSTEM_PLAN_OUTSOURCED_SENDING_DATE, row.getOrDefault(OUT_SOURCED_SENDING_DATE_HEADER, ""))
					.append(PlanDefinitions.SYSTEM_PLAN_UPLOAD_DATE, day);
			if (isValidSCDDate(planDates) && getDateStringFromPlanDates(planDates, PlanDefinitions.SYSTEM_PLAN_SCD).compareTo(day) >= 0) {
				validRows.add(plan);
			} else {
				dropRows.add(plan);
			}
		}
		return new PlanReaderResult(true, validRows, dropRows, errors, new ArrayList<>());
	}

	/**
	 * A plan row of a job of the list: its task profile (style, season and sample type), the job it
	 * plans (jobCardNo, the "STYLE::S.type" of the row) and, as the operation it starts at, the
	 * workflow station of its starting point (opf, cpi or cpd; none for another).
	 */
	static Document planRow(Map<String, String> row) {
		String station = clientExcelWFStartPointToWFMapping.get(row.getOrDefault(WORKFLOW_STARTING_POINT_HEADER, "").toLowerCase());
		return new Document(PlanDefinitions.SYSTEM_PLAN_TASK_PROFILE, new Document(PlanDefinitions.SYSTEM_PLAN_STYLE, row.get(PlanDefinitions.PRODUCTION_PLAN_STYLE))
				.append(PlanDefinitions.SYSTEM_PLAN_SEASON, row.get(PlanDefinitions.PRODUCTION_PLAN_SEASON))
				.append(PlanDefinitions.SYSTEM_PLAN_SAMPLE_TYPE, row.get(PlanDefinitions.PRODUCTION_PLAN_SAMPLE_TYPE)))
				.append("jobCardNo", row.get(PlanDefinitions.PRODUCTION_PLAN_STYLE) + "::" + row.get(PlanDefinitions.PRODUCTION_PLAN_SAMPLE_TYPE))
				.append("operationNo", station)
				.append(PlanDefinitions.SYSTEM_PLAN_WORK_FLOW_STARTING_POINT, station);
	}

	/**
	 * An error for each of the STYLE, Season and S.type columns, and of the other columns given,
	 * that the rows read from the file do not have (all of them when there is no row).
	 */
	static ArrayList missingHeaders(ArrayList<Map<String, String>> rows, File file, String... others) {
		ArrayList<String> headers = new ArrayList<>(Arrays.asList(PlanDefinitions.PRODUCTION_PLAN_STYLE, PlanDefinitions.PRODUCTION_PLAN_SEASON,
				PlanDefinitions.PRODUCTION_PLAN_SAMPLE_TYPE));
		headers.addAll(Arrays.asList(others));
		return missingHeaders(rows, header -> new Document("details", "Missing key: " + header + " in attached file: " + file.getName()),
				headers.toArray(new String[0]));
	}

	/** the rows of the workbook's first sheet (see the other readRows); rows with no STYLE are left out */
	static ArrayList<Map<String, String>> readRows(File file) throws IOException {
		return readRows(file, PlanDefinitions.PRODUCTION_PLAN_STYLE);
	}

	/**
	 * An error, made by the reader, for each of the headers that the rows read from its file do not
	 * have (all of them when there is no row).
	 */
	static ArrayList<Document> missingHeaders(ArrayList<Map<String, String>> rows, Function<String, Document> error, String... headers) {
		ArrayList<Document> errors = new ArrayList<>();
		for (String header : headers) {
			if (rows.isEmpty() || !rows.get(0).containsKey(header)) {
				errors.add(error.apply(header));
			}
		}
		return errors;
	}

	/**
	 * The plan row with the value of each of the columns ({header, section, key}) that the row
	 * has, under its key in its section of the plan row ("" for the plan row itself).
	 */
	static Document withColumns(Document plan, Map<String, String> row, String[][] columns) {
		for (String[] column : columns) {
			if (row.containsKey(column[0]) && column[1].isEmpty()) {
				plan.append(column[2], row.get(column[0]));
			} else if (row.containsKey(column[0])) {
				plan.append(column[1], plan.get(column[1], new Document()).append(column[2], row.get(column[0])));
			}
		}
		return plan;
	}

	/**
	 * The rows of the workbook's first sheet under its header row, each header to the value shown
	 * (dates as yyyy-MM-dd, "" for an empty cell); rows with no value under the key header are
	 * left out.
	 */
	static ArrayList<Map<String, String>> readRows(File file, String keyHeader) throws IOException {
		ArrayList<Map<String, String>> rows = new ArrayList<>();
		DataFormatter formatter = new DataFormatter();
		try (InputStream in = new FileInputStream(file); Workbook workbook = WorkbookFactory.create(in)) {
			Sheet sheet = workbook.getSheetAt(0);
			Row header = sheet.getRow(sheet.getFirstRowNum());
			for (int r = sheet.getFirstRowNum() + 1; header != null && r <= sheet.getLastRowNum(); r++) {
				Map<String, String> row = new LinkedHashMap<>();
				for (int c = 0; c < header.getLastCellNum(); c++) {
					Cell cell = sheet.getRow(r) == null ? null : sheet.getRow(r).getCell(c);
					row.put(formatter.formatCellValue(header.getCell(c)).trim(), cell != null && cell.getCellType() == Cell.CELL_TYPE_NUMERIC
							&& DateUtil.isCellDateFormatted(cell) ? ((DateFormat) dateFormat.clone()).format(cell.getDateCellValue()) : formatter.formatCellValue(cell).trim());
				}
				if (!row.getOrDefault(keyHeader, "").isEmpty()) {
					rows.add(row);
				}
			}
		} catch (InvalidFormatException e) {
			throw new IOException(e);
		}
		return rows;
	}

	/** whether the text is a date, yyyy-MM-dd */
	public static boolean isValidDate(String dateString) {
		try {
			LocalDate.parse(dateString);
			return true;
		} catch (DateTimeParseException | NullPointerException e) {
			Logger.debug("Not a date: " + dateString);
			return false;
		}
	}

	/** the date under the key of the plan dates; a missing or invalid one throws */
	public static Date getDateFromPlanDates(Document planDates, String key) throws RuntimeException {
		try {
			return ((DateFormat) dateFormat.clone()).parse(getDateStringFromPlanDates(planDates, key));
		} catch (ParseException e) {
			throw new RuntimeException("No date " + key + " in " + planDates.toJson(), e);
		}
	}

	public static boolean isValidSCDDate(Document planDates) {
		return isValidDate(getDateStringFromPlanDates(planDates, PlanDefinitions.SYSTEM_PLAN_SCD));
	}

	public static boolean isValidPanelHandoverDate(Document planDates) {
		return isValidDate(getDateStringFromPlanDates(planDates, PlanDefinitions.SYSTEM_PLAN_PANEL_HANOVER_DATE));
	}

	/** the text under the key of the plan dates, "" when there is none */
	public static String getDateStringFromPlanDates(Document planDates, String key) {
		Object date = planDates.get(key);
		return date == null ? "" : date.toString().trim();
	}

	/** a valid panel handover date stands as the SCD */
	public static void replacePanelHandoverAsSCD(Document planDates) {
		if (isValidPanelHandoverDate(planDates)) {
			planDates.put(PlanDefinitions.SYSTEM_PLAN_SCD, getDateStringFromPlanDates(planDates, PlanDefinitions.SYSTEM_PLAN_PANEL_HANOVER_DATE));
		}
	}

}
