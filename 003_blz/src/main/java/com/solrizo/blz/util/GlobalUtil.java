/*
 * Builds a map that describes the current time, for callers that need a date object.
 */
package com.solrizo.blz.util;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import play.mvc.Result;

public class GlobalUtil {
	
	public Map<String, Object> getDateObject(){
		Map<String, Object> dateMap = new HashMap<>();
		
		long epochDate = System.currentTimeMillis();
		long epochCurrentDateInMins = epochDate / 60000;
		
		ZonedDateTime utc = ZonedDateTime.now(ZoneOffset.UTC);
		
		Date.from(utc.toInstant());
		
		long epochGMT = utc.toEpochSecond();
		long epochGMTinMins = epochGMT / 60;
		
		long zoneOffsettest = epochGMTinMins - epochCurrentDateInMins;
		
		// "date" holds the current epoch milliseconds from the system clock, as a Long.
		dateMap.put("date", epochDate);
		// "offset" is always the Integer 0, whatever the computed values above are, so readers of
		// the map see no zone shift.
		dateMap.put("offset", 0);

		return dateMap;
		
	}
	
    static public Result handleResult(JsonNode jsonNode){

        return null;
    }


}
