/*
 * Keeps the input file, reference date, tenant and factory for reading a production plan into a
 * PlanReader.PlanReaderResult, and supplies a static helper that shifts a date by whole days.
 * Unlike the other readers in this package, it does not declare that it implements PlanReader,
 * though read uses that interface's result type.
 */
package com.solrizo.blz.services.plan.planReaders;

import com.solrizo.blz.data.PlanDefinitions;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.bson.Document;

import play.Logger;

public class SampleProductionPlanReader  {

	Date today;
	File file;
	String tenantId;
	String factoryId;
	/**
	 * Each instance owns its own formatter objects, created at construction: a date-only pattern,
	 * a time-only pattern, a combined date-time pattern, and a pattern with day name, month name,
	 * numeric zone offset and the year at the end.
	 */
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
	DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	SimpleDateFormat format = new SimpleDateFormat("E MMM dd HH:mm:ss Z yyyy");

	/**
	 * Assigns the arguments unchanged with no null checks, and the File and Date references stay
	 * shared with the caller.
	 */
	public SampleProductionPlanReader(File file, Date today, String tenantId, String factoryId) {
		this.today = today;
		this.file = file;
		this.tenantId = tenantId;
		this.factoryId = factoryId;
	}

	/**
	 * The plan's columns: the header, the section of the plan row it goes to ("" for the row
	 * itself) and its key there.
	 */
	private static final String[][] COLUMNS = {
			{PlanDefinitions.PRODUCTION_PLAN_PLAN_ADDED_DATE, "", PlanDefinitions.SYSTEM_PLAN_PLAN_ADDED_DATE},
			{PlanDefinitions.PRODUCTION_PLAN_BUSINESS_DIVISION, "", PlanDefinitions.SYSTEM_PLAN_BUSINESS_DIVISION},
			{PlanDefinitions.PRODUCTION_PLAN_CUSTOMER_CATEGORY, "", PlanDefinitions.SYSTEM_PLAN_CUSTOMER_CATEGORY},
			{PlanDefinitions.PRODUCTION_PLAN_MERCH_NAME, "", PlanDefinitions.SYSTEM_PLAN_MERCH_NAME},
			{PlanDefinitions.PRODUCTION_PLAN_GARMENT_TECH, "", PlanDefinitions.SYSTEM_PLAN_GARMENT_TECH},
			{PlanDefinitions.PRODUCTION_PLAN_GROUP, "", PlanDefinitions.SYSTEM_PLAN_GROUP},
			{PlanDefinitions.PRODUCTION_PLAN_ROW_NAME, "", PlanDefinitions.SYSTEM_PLAN_ROW_NAME},
			{PlanDefinitions.PRODUCTION_PLAN_NUMBER_OF_SMOS, "", PlanDefinitions.SYSTEM_PLAN_NUMBER_OF_SMOS},
			{PlanDefinitions.PRODUCTION_PLAN_BASE_STYLE, "", PlanDefinitions.SYSTEM_PLAN_BASE_STYLE},
			{PlanDefinitions.PRODUCTION_PLAN_ITEM_DESCRIPTION, "", PlanDefinitions.SYSTEM_PLAN_ITEM_DESCRIPTION},
			{PlanDefinitions.PRODUCTION_PLAN_QTY, "", PlanDefinitions.SYSTEM_PLAN_QTY},
			{PlanDefinitions.PRODUCTION_PLAN_SMV, "", PlanDefinitions.SYSTEM_PLAN_SMV},
			{PlanDefinitions.PRODUCTION_PLAN_STANDARD_HOURS, "", PlanDefinitions.SYSTEM_PLAN_STANDARD_HOURS},
			{PlanDefinitions.PRODUCTION_PLAN_EFFICENCY, "", PlanDefinitions.SYSTEM_PLAN_EFFICENCY},
			{PlanDefinitions.PRODUCTION_PLAN_EMBELLISHMENT_ROUTING, "", PlanDefinitions.SYSTEM_PLAN_EMBELLISHMENT_ROUTING},
			{PlanDefinitions.PRODUCTION_PLAN_EMBELLISHMENT_PLANT, "", PlanDefinitions.SYSTEM_PLAN_EMBELLISHMENT_PLANT},
			{PlanDefinitions.PRODUCTION_PLAN_KIT_RECIEVED, "", PlanDefinitions.SYSTEM_PLAN_KIT_RECIEVED},
			{PlanDefinitions.PRODUCTION_PLAN_OUT_SOURCED_SENDING_DATE, "", PlanDefinitions.SYSTEM_PLAN_OUTSOURCED_SENDING_DATE},
			{PlanDefinitions.PRODUCTION_PLAN_RM_IH_DATE, "", PlanDefinitions.SYSTEM_PLAN_RM_IH_DATE},
			{PlanDefinitions.PRODUCTION_PLAN_MARKER_REQUEST, "", PlanDefinitions.SYSTEM_PLAN_MARKER_REQUEST},
			{PlanDefinitions.PRODUCTION_PLAN_RE_CUT_TYPE, "", PlanDefinitions.SYSTEM_PLAN_RE_CUT_TYPE},
			{PlanDefinitions.PRODUCTION_PLAN_WORKING_DAYS, "", PlanDefinitions.SYSTEM_PLAN_WORKING_DAYS},
			{PlanDefinitions.PRODUCTION_PLAN_WORKING_DAYS_WITH_QC_FINISH, "", PlanDefinitions.SYSTEM_PLAN_WORKING_DAYS_WITH_QC_FINISH},
			{PlanDefinitions.PRODUCTION_PLAN_COMMENTS, "", PlanDefinitions.SYSTEM_PLAN_COMMENTS},
			{PlanDefinitions.PRODUCTION_PLAN_HT, PlanDefinitions.SYSTEM_PLAN_EMBELLISHMENT_INFO, PlanDefinitions.SYSTEM_PLAN_HT},
			{PlanDefinitions.PRODUCTION_PLAN_EMB, PlanDefinitions.SYSTEM_PLAN_EMBELLISHMENT_INFO, PlanDefinitions.SYSTEM_PLAN_EMB},
			{PlanDefinitions.PRODUCTION_PLAN_LC, PlanDefinitions.SYSTEM_PLAN_EMBELLISHMENT_INFO, PlanDefinitions.SYSTEM_PLAN_LC},
			{PlanDefinitions.PRODUCTION_PLAN_B, PlanDefinitions.SYSTEM_PLAN_EMBELLISHMENT_INFO, PlanDefinitions.SYSTEM_PLAN_B},
			{PlanDefinitions.PRODUCTION_PLAN_PP, PlanDefinitions.SYSTEM_PLAN_EMBELLISHMENT_INFO, PlanDefinitions.SYSTEM_PLAN_PP},
			{PlanDefinitions.PRODUCTION_PLAN_P, PlanDefinitions.SYSTEM_PLAN_EMBELLISHMENT_INFO, PlanDefinitions.SYSTEM_PLAN_P},
			{PlanDefinitions.PRODUCTION_PLAN_S, PlanDefinitions.SYSTEM_PLAN_EMBELLISHMENT_INFO, PlanDefinitions.SYSTEM_PLAN_S},
			{PlanDefinitions.PRODUCTION_PLAN_W, PlanDefinitions.SYSTEM_PLAN_EMBELLISHMENT_INFO, PlanDefinitions.SYSTEM_PLAN_W},
			{PlanDefinitions.PRODUCTION_PLAN_D, PlanDefinitions.SYSTEM_PLAN_EMBELLISHMENT_INFO, PlanDefinitions.SYSTEM_PLAN_D},
			{PlanDefinitions.PRODUCTION_PLAN_SCD, PlanDefinitions.SYSTEM_PLAN_PLAN_DATES, PlanDefinitions.SYSTEM_PLAN_SCD},
			{PlanDefinitions.PRODUCTION_PLAN_SSD, PlanDefinitions.SYSTEM_PLAN_PLAN_DATES, PlanDefinitions.SYSTEM_PLAN_SSD},
			{PlanDefinitions.PRODUCTION_PLAN_PED, PlanDefinitions.SYSTEM_PLAN_PLAN_DATES, PlanDefinitions.SYSTEM_PLAN_PED},
			{PlanDefinitions.PRODUCTION_PLAN_SED, PlanDefinitions.SYSTEM_PLAN_PLAN_DATES, PlanDefinitions.SYSTEM_PLAN_SED},
			{PlanDefinitions.PRODUCTION_PLAN_PLAN_HANDOVER_DATE_HEADER, PlanDefinitions.SYSTEM_PLAN_PLAN_DATES, PlanDefinitions.SYSTEM_PLAN_PANEL_HANOVER_DATE},
			{PlanDefinitions.PRODUCTION_PLAN_SSDT, PlanDefinitions.SYSTEM_PLAN_PLAN_TIMES, PlanDefinitions.SYSTEM_PLAN_SSDT},
			{PlanDefinitions.PRODUCTION_PLAN_PEDT, PlanDefinitions.SYSTEM_PLAN_PLAN_TIMES, PlanDefinitions.SYSTEM_PLAN_PEDT},
			{PlanDefinitions.PRODUCTION_PLAN_SEDT, PlanDefinitions.SYSTEM_PLAN_PLAN_TIMES, PlanDefinitions.SYSTEM_PLAN_SEDT},
			{PlanDefinitions.PRODUCTION_PLAN_PACKAGE_READY, PlanDefinitions.SYSTEM_PLAN_COMMITED_DATES, PlanDefinitions.SYSTEM_PLAN_PACKAGE_READY},
			{PlanDefinitions.PRODUCTION_PLAN_DELIVERY_DATE, PlanDefinitions.SYSTEM_PLAN_COMMITED_DATES, PlanDefinitions.SYSTEM_PLAN_DELIVERY_DATE},
			{PlanDefinitions.PRODUCTION_PLAN_RE_CUT_DATE, PlanDefinitions.SYSTEM_PLAN_COMMITED_DATES, PlanDefinitions.SYSTEM_PLAN_RE_CUT_DATE}};

	/**
	 * Reads the production plan (the first sheet: a header row, then a row for each job) into plan
	 * rows, each column to its key in its section. The STYLE, Season, S.type and Planned Qty
	 * columns must be there, else the file is refused with an error for each one missing. A row
	 * with no planned quantity (empty, not a number, or 0) is dropped; the others keep it as
	 * orderQty.
	 */
	public PlanReader.PlanReaderResult read(Date date) throws IOException, ParseException  {
		ArrayList<Document> validRows = new ArrayList<>();
		ArrayList<Document> dropRows = new ArrayList<>();
		ArrayList<Map<String, String>> rows = SCDAndPackageReadyListReader.readRows(file);
		Logger.info("Production plan " + file.getName() + ": " + rows.size() + " rows");
		ArrayList errors = SCDAndPackageReadyListReader.missingHeaders(rows, file, PlanDefinitions.PRODUCTION_PLAN_QTY);
		if (!errors.isEmpty()) {
			return new PlanReader.PlanReaderResult(false, validRows, dropRows, errors, new ArrayList<>());
		}
		for (Map<String, String> row : rows) {
			Document plan = SCDAndPackageReadyListReader.withColumns(SCDAndPackageReadyListReader.planRow(row)
					.append(PlanDefinitions.SYSTEM_PLAN_UPLOAD_DATE, dateFormat.format(date)), row, COLUMNS);
			double quantity;
			try {
				quantity = Double.parseDouble(row.get(PlanDefinitions.PRODUCTION_PLAN_QTY));
			} catch (NumberFormatException e) {
				quantity = 0;
			}
			if (quantity > 0) {
				validRows.add(plan.append("orderQty", quantity));
			} else {
				dropRows.add(plan);
			}
		}
		return new PlanReader.PlanReaderResult(true, validRows, dropRows, errors, new ArrayList<>());
	}

	/**
	 * Builds a Calendar in the default time zone set to today, adds days to the day field with
	 * carry into month and year, and returns the resulting Date. For example, -1 gives the
	 * previous day at the same clock time, and the today argument itself is left unchanged.
	 */
	public static Date getDate(Date today, int days) throws ParseException {

		Calendar calendar = Calendar.getInstance();

		calendar.setTime(today);

		calendar.add(Calendar.DATE, days);

		return calendar.getTime();

	}
}
