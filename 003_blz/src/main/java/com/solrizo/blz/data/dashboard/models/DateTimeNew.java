/*
 * Start and end Longs, both 0 until set; setComplete writes the end field.
 */
package com.solrizo.blz.data.dashboard.models;

public class DateTimeNew {
    public Long start = 0l;
    public Long end = 0l;

    public void setStart(Long start) {
        this.start = start;
    }

    public void setComplete(Long complete) {
        this.end = complete;
    }
}
