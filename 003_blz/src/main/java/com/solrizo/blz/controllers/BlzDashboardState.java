package com.solrizo.blz.controllers;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * A dashboard's change of state that DashboardStateController tells user/dashboardMediator: the
 * dashboard's id, the state (Creation, Updation or Deletion) and, for a creation, its content.
 */
public class BlzDashboardState {

    public static final int Creation = 1;
    public static final int Updation = 2;
    public static final int Deletion = 3;

    public final String id;
    public final int state;
    public final JsonNode content;

    public BlzDashboardState(String id, int state, JsonNode content) {
        this.id = id;
        this.state = state;
        this.content = content;
    }

    public BlzDashboardState(String id, int state) {
        this(id, state, null);
    }
}
