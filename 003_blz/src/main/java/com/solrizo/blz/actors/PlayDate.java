package com.solrizo.blz.actors;

import java.time.format.DateTimeFormatter;

/**
 * The formats in which the actors write dates and times.
 */
public final class PlayDate {

    private PlayDate() {
    }

    /** a time of day, e.g. 08:30 (the form uploadTime is read back from) */
    public static final DateTimeFormatter timeFormat = DateTimeFormatter.ofPattern("HH:mm");
}
