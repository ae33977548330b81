/*
 * Adds a display name and its own Datetime to BasicStation; setStart and setComplete write into
 * that embedded object.
 */
package com.solrizo.blz.data.dashboard.models;

public class Station extends BasicStation {
	public String display_name;
	/**
	 * These hide BasicStation's same-named fields; the overriding setters write only these, so
	 * reads through a BasicStation reference see the superclass fields.
	 */
	public String station_name;
	public Double score;
	public Double value = 0.0;
	public Double visible;

	public Datetime datetime = new Datetime();

	public Station(String job_function) {
		super(job_function);
	}

	public void setDisplayName(String displayName) {
		this.display_name = displayName;
	}

	@Override
	public void setStationName(String stationName) {
		this.station_name = stationName;
	}

	@Override
	public void setScore(Double score) {
		this.score = score;
	}

	@Override
	public void setValue(Double value) {
		this.value = value;
	}

	@Override
	public void setVisible(Double visible) {
		this.visible = visible;
	}

	public void setStart(Long time) {
		this.datetime.start = time;
	}

	public void setComplete(Long time) {
		this.datetime.complete = time;
	}
}
