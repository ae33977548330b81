/*
 * Logger names shared as constants; interface fields are implicitly static and final.
 */
package com.solrizo.blz.util;

public interface LoggerNames {
	public static final String TRACE_LOGGER = "trace_logger";
	public static final String DASHBOARD_LOGGER = "dashboard_logger";
}
