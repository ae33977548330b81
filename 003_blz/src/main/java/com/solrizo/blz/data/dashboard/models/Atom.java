/*
 * Holds a description, score, action and group type, each stored unchecked by the constructor and
 * possibly null.
 */
package com.solrizo.blz.data.dashboard.models;

public class Atom {
	public String description;
	public Double score;
	public String action;
	public String group_type;
	
	public Atom(String atomDescription, Double atomScore, String atomAction, String atomGroupType) {
		description = atomDescription;
		score = atomScore;
		action = atomAction;
		group_type = atomGroupType;
	}
}
