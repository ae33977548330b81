/*
 * Turns a Duration into short text such as "1d 2h 3m 4s", or into a decimal number of hours. The
 * general formatter picks the largest nonzero unit. It builds the day form itself and hands
 * shorter spans to the hours, minutes and seconds helpers, each falling through to the next
 * smaller one. The string formatters split the absolute whole seconds, return "-" for a negative
 * duration and return null for a null one; the decimal-hours method returns zero for either.
 */
package com.solrizo.blz.client.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Duration;

public class DateTimeUtil {
    private static final   Integer ONE_MINUTE_IN_SECONDS = 60;
    private static final   Integer ONE_HOUR_IN_MINUTES = 60;
    private static final   Integer ONE_HOUR_IN_SECONDS = ONE_HOUR_IN_MINUTES * ONE_MINUTE_IN_SECONDS;

    private static final   Integer ONE_DAY_IN_HOURS = 24;


    /**
     * Uses a 24-hour day, so 90061 seconds gives "1d 1h 1m 1s".
     */
    public static String formatDuration(Duration duration) {
        return formatDuration(duration, ONE_DAY_IN_HOURS);
    }

    // Negative durations are shown as "-" only.
    public static String formatDuration(Duration duration, Integer hoursPerDay) {
        // hoursPerDay sets the length of a day, so with 8, ten hours gives "1d 2h 0m 0s". It must
        // be non-null and nonzero, since zero makes the first division throw.
        if (duration != null) {

            // Nanoseconds are dropped, and the sign is checked later on the original duration, so
            // the split below works on the magnitude only.
            long duration_s = duration.getSeconds();
            duration_s = Math.abs(duration_s);
            long days = (duration_s / (hoursPerDay * ONE_HOUR_IN_SECONDS));
            long hours = ((duration_s % (hoursPerDay * ONE_HOUR_IN_SECONDS)) / ONE_HOUR_IN_SECONDS);
            long minutes = ((duration_s % ONE_HOUR_IN_SECONDS) / ONE_MINUTE_IN_SECONDS);
            long seconds = (duration_s % ONE_MINUTE_IN_SECONDS);

            if (days > 0) {
                return duration.getSeconds() < 0 ? "-" : String.format("%dd %dh %dm %ds", days, hours, minutes, seconds);
            }
            // With no full day the span is under hoursPerDay hours, so the helper's unwrapped hour
            // count agrees with hours here.
            if (hours > 0) {

                return formatDurationInHours(duration);
            }

            if (minutes > 0) {
                return formatDurationInMinutes(duration);
            }

            return formatDurationInSeconds(duration);
        }
        return null;
    }

    /**
     * Only reached with under a minute in total, so the remainder is the whole count, and zero
     * gives "0s".
     */
    private static String formatDurationInSeconds(Duration duration) {
        if (duration != null) {

            long duration_s = duration.getSeconds();
            duration_s = Math.abs(duration_s);
            long seconds = (duration_s % ONE_MINUTE_IN_SECONDS);

                return duration.getSeconds() < 0 ? "-" : String.format("%ds", seconds);
        }
        return null;
    }
    private static String formatDurationInMinutes(Duration duration) {
        if (duration != null) {

            long duration_s = duration.getSeconds();
            duration_s = Math.abs(duration_s);
            long minutes = ((duration_s % ONE_HOUR_IN_SECONDS) / ONE_MINUTE_IN_SECONDS);
            long seconds = (duration_s % ONE_MINUTE_IN_SECONDS);
            // Falls through to null when the minute part is zero; both callers check minutes > 0
            // before calling.
            if(minutes > 0) {

                return duration.getSeconds() < 0 ? "-" : String.format("%dm %ds", minutes, seconds);
            }
        }
        return null;
    }
    /**
     * Hours are not wrapped into days, so 90000 seconds gives "25h 0m 0s".
     */
    public static String formatDurationInHours(Duration duration){
        if (duration != null) {
            long duration_s = duration.getSeconds();
            duration_s = Math.abs(duration_s);
            long hours = (duration_s / ONE_HOUR_IN_SECONDS);
            long minutes = ((duration_s % ONE_HOUR_IN_SECONDS) / ONE_MINUTE_IN_SECONDS);
            long seconds = (duration_s % ONE_MINUTE_IN_SECONDS);
            if (hours > 0) {
                return duration.getSeconds() < 0 ? "-" : String.format("%dh %dm %ds", hours, minutes, seconds);
            }
            if (minutes > 0) {

                return formatDurationInMinutes(duration);
            }

            return formatDurationInSeconds(duration);
        }
        return null;

    }
    // Negative durations count as zero hours.
    public static   BigDecimal durationInHours(Duration duration){
        // Whole hours plus minutes as a two-place fraction, with seconds dropped. 80 minutes gives
        // 1 + 0.33 = 1.33, while exactly two hours stays at scale 0 as 2.
        BigDecimal decimalHours = new BigDecimal(0);
        if(duration != null) {
            long duration_s = duration.getSeconds();
            duration_s = Math.abs(duration_s);
            long hours = (duration_s / ONE_HOUR_IN_SECONDS);
            long minutes = ((duration_s % ONE_HOUR_IN_SECONDS) / ONE_MINUTE_IN_SECONDS);
            if (hours > 0) {
                decimalHours = (duration.getSeconds() < 0 ? decimalHours : new BigDecimal(hours));

            }

            if (minutes > 0) {

                // new BigDecimal(double) keeps the binary value of 20/60, and the rounding then
                // cuts it to 0.33.
                BigDecimal fractionOfHour = roundUp(new BigDecimal((double) minutes / ONE_HOUR_IN_MINUTES), 2);
                decimalHours = (duration.getSeconds() < 0 ? decimalHours : decimalHours.add(fractionOfHour));


            }
        }
        return decimalHours;

    }

    /**
     * Rounds to the nearest value at the given scale, with halves going away from zero, so 0.125
     * at two places becomes 0.13.
     */
    public static BigDecimal roundUp(BigDecimal bd, int places) {
        if (places < 0) throw new IllegalArgumentException();


        // BigDecimal is immutable, so setScale returns a new value and the caller's argument is
        // unchanged.
        bd = bd.setScale(places, RoundingMode.HALF_UP);

        return bd;
    }


}
