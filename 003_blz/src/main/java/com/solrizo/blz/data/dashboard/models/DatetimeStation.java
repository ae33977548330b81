/*
 * Flat mutable record of one job function, fixed by the constructor, with display and station
 * names, score, value, visible and one Long datetime, each set through its own setter.
 */
package com.solrizo.blz.data.dashboard.models;

public class DatetimeStation {
	public String display_name;
	public String job_function;
	public String station_name;
	public Double score;
	/**
	 * Value and datetime start at zero; every other field stays null until its setter runs.
	 */
	public Double value = 0.0;
	public Double visible;
	public Long datetime = 0l;

	public DatetimeStation(String job_function) {
		this.job_function = job_function;
	}

	public void setDisplayName(String displayName) {
		this.display_name = displayName;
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

	public void setDatetime(Long datetime) {
		this.datetime = datetime;
	}
}
