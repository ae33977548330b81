package com.solrizo.blz.services.common;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

import org.bson.types.ObjectId;

/**
 * Helpers of the plan and workflow services.
 */
public final class Utils {

    private Utils() {
    }

    /** the index of the first element that passes the test, -1 when none does */
    public static <T> int findIndex(List<T> list, Predicate<? super T> test) {
        for (int i = 0; i < list.size(); i++) {
            if (test.test(list.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /** a new id with the prefix, e.g. "TSK" and a fresh ObjectId's hex text */
    public static String generateId(String prefix) {
        return prefix + new ObjectId().toHexString();
    }

    /**
     * The day a date text starts with (yyyy-MM-dd, so "2024-01-05T08:30:00.000Z" gives 5 January)
     * shifted by days, at midnight UTC; null when the text is null or holds no such day.
     */
    public static Date getDate(String date, int days) {
        if (date == null || date.length() < 10) {
            return null;
        }
        try {
            return Date.from(LocalDate.parse(date.substring(0, 10)).plusDays(days).atStartOfDay(ZoneOffset.UTC).toInstant());
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /** the epoch milliseconds of the day a date text starts with (as getDate), null when none */
    public static Long getTimeStampFromDate(String date) {
        Date day = getDate(date, 0);
        return day == null ? null : day.getTime();
    }
}
