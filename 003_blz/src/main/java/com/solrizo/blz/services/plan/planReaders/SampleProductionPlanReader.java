/*
 * Keeps the input file, reference date, tenant and factory for reading a production plan into a
 * PlanReader.PlanReaderResult, and supplies a static helper that shifts a date by whole days.
 * Unlike the other readers in this package, it does not declare that it implements PlanReader,
 * though read uses that interface's result type.
 */
package com.solrizo.blz.services.plan.planReaders;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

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

	public PlanReader.PlanReaderResult read(Date date) throws IOException, ParseException  {
		throw new Error("Unresolved compilation problems: \n\tDocument cannot be resolved to a type\n\tLogger cannot be resolved\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tLogger cannot be resolved\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tLogger cannot be resolved\n\tLogger cannot be resolved\n\tLogger cannot be resolved\n\tLogger cannot be resolved\n\tLogger cannot be resolved\n\tLogger cannot be resolved\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n");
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

		Date yesterday = calendar.getTime();

		return yesterday;

	}
}
