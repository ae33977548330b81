/*
 * Checks how DateTimeUtil.formatDuration writes a Duration: as days, hours, minutes and seconds,
 * with a day's length in hours that can be given, a dash for negative days, and null for null.
 */
package com.solrizo.blz.client.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.time.Duration;

import org.junit.Test;

public class DateTimeUtilTest {

    @Test
    public void formatDurationCountsDaysOfTheGivenHours() {
        // With 8-hour days, 30000 s is 8 h 20 m, so one day and 20 minutes; with the default, 25 h
        // 5 s is one 24-hour day, 1 hour and 5 seconds.
        assertEquals("1d 0h 20m 0s", DateTimeUtil.formatDuration(Duration.ofSeconds(30000), 8));
        assertEquals("1d 1h 0m 5s", DateTimeUtil.formatDuration(Duration.ofHours(25).plusSeconds(5)));
    }

    @Test
    public void underADayTheLargestUnitLeads() {
        // 26400 s is 7 h 20 m, under one 8-hour day, so no day part is written.
        assertEquals("7h 20m 0s", DateTimeUtil.formatDuration(Duration.ofSeconds(26400), 8));
        assertEquals("5m 3s", DateTimeUtil.formatDuration(Duration.ofSeconds(303)));
        assertEquals("0s", DateTimeUtil.formatDuration(Duration.ZERO));
    }

    @Test
    public void aNegativeDurationOfDaysIsADashAndNoneIsNull() {
        assertEquals("-", DateTimeUtil.formatDuration(Duration.ofDays(-2)));
        assertNull(DateTimeUtil.formatDuration(null));
    }
}
