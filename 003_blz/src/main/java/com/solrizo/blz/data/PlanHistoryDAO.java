package com.solrizo.blz.data;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.simple.JSONObject;

@Singleton
public class PlanHistoryDAO extends ExternalAPIDAO {

    /**
     * The Mongo handle is supplied by injection and passed to ExternalAPIDAO.
     */
    @Inject
    public PlanHistoryDAO(Mongo mongo) {
        super(mongo);
    }

    public void insertPlanRowHistory(JSONObject rowObj) {
        throw new Error("Unresolved compilation problems: \n\tMongoCollection cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tMongoDatabase cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved\n");
    }
}
