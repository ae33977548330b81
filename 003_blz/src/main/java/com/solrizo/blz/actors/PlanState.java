package com.solrizo.blz.actors;

/**
 * The states of a customer's plan (a schedule): scheduled, then uploaded once its plan came.
 */
public enum PlanState {
    SCHEDULED("scheduled"),
    UPLOADED("uploaded");

    private final String value;

    PlanState(String value) {
        this.value = value;
    }

    /** the state as the plans store it */
    public String value() {
        return value;
    }
}
