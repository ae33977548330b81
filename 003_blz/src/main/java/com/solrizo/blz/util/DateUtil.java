/*
 * Static helpers for moving between epoch milliseconds, ZonedDateTime and Date.
 */
package com.solrizo.blz.util;

import java.time.ZonedDateTime;
import java.util.Date;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("checkstyle:FinalClass")
public class DateUtil {

    /**
     * One millisecond is 1,000,000 nanoseconds.
     */
    private static final int NANOS_IN_MILLIS = 1000000;
    private static Logger logger = LoggerFactory.getLogger(DateUtil.class);
    /**
     * A private constructor keeps this all-static class from being instantiated.
     */
    private DateUtil() {
        //not called
    }

    @NonNull
    public static Date getDate(final long epochMillis, final int nanos) {
		return null;
		
    }

    public static long toEpochMillis(final ZonedDateTime time) {
		return 0;
		
    }

    public static ZonedDateTime fromEpochMillisUTC(final long epochMillis) {
		return null;
		
    }

}
