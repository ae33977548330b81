/*
 * Mutable record whose job function is fixed by the constructor; station name, score and visible
 * start null and are each set later through their own setters.
 */
package com.solrizo.blz.data.dashboard.models;

public class BasicStation {
    public String job_function;
    public String station_name;
    public Double score;
    /**
     * Starts at 0.0, unlike the other Doubles.
     */
    public Double value = 0.0;
    public Double visible;

    public BasicStation(String job_function) {
        this.job_function = job_function;
    }

    public void setStationName(String stationName) {
        this.station_name = stationName;
    }

    public void setScore(Double score) {
        this.score = score;
    }

    public void setValue(Double value) {
        this.value = value;
    }

    public void setVisible(Double visible) {
        this.visible = visible;
    }
}
