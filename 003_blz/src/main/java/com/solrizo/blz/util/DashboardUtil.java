package com.solrizo.blz.util;

import com.fasterxml.jackson.databind.JsonNode;

public class DashboardUtil {
	/**
	 * Get time of the day for the given date
	 */
	public static long getTimeOfTheDay(final JsonNode dateObject, final int hours, final int min) {
		
		// Always returns 0 whatever date, hours or minutes are passed.
		return 0;
		
	}// end

	/**
	 * Get Date
	 */
	public static String getDateString(final JsonNode dateObject) {
		
		return null;
		
	}// end

	/**
	 * Get Date Epoch In GMT
	 */
	public static long getGMTEpouch(final JsonNode dateObject) {
		
		// Always returns 0, so callers cannot tell epoch zero from no result.
		return 0;
		
	}// end

}// end
