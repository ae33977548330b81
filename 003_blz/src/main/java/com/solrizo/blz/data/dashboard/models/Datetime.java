/*
 * Start and complete Longs, both 0 until set; each Station embeds one of these.
 */
package com.solrizo.blz.data.dashboard.models;

public class Datetime {
    public Long start = 0l;
    public Long complete = 0l;

    public void setStart(Long start) {
        this.start = start;
    }

    public void setComplete(Long complete) {
        this.complete = complete;
    }
}
