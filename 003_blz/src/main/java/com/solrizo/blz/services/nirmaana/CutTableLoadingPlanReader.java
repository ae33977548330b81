/*
 * Stores a file, a PlanDAO, an ActorSystem and tenant and factory ids given to the constructor,
 * but its methods do nothing with them. read always returns null, and updateCutOrderForPlan and
 * sendPlanItemAddEvent have empty bodies.
 */
package com.solrizo.blz.services.nirmaana;

import com.solrizo.blz.data.PlanDAO;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import akka.actor.ActorSystem;
import org.bson.Document;
import org.json.simple.JSONArray;

public class CutTableLoadingPlanReader {

    private PlanDAO planDAO;
    private ActorSystem actorSystem;
    private File file;
    private String tenantId;
    private String factoryId;

    static final String COL_HEADER_INDEX = "Index";
    static final String COL_HEADER_STYLE = "Style #";
    static final String COL_HEADER_SAMPLE_TYPE = "Sample type";
    static final String COL_HEADER_SEASON = "Season";

    static final String ROW_HEADER_DATE = "Date";

    SimpleDateFormat dateWithTimeFormat ;
    DateFormat dateFormat;



    public CutTableLoadingPlanReader(File file, PlanDAO dao, ActorSystem system, String tenantId, String factoryId) {
        this.file = file;
        this.planDAO=dao;
        this.actorSystem=system;
        this.tenantId = tenantId;
        this.factoryId = factoryId;

    }


    /**
     * Callers receive null, not an empty map, so they must check before using the result.
     */
    public HashMap read() throws IOException {
        return null;
    }

    public void updateCutOrderForPlan(JSONArray jsonArray) {

    }

    void sendPlanItemAddEvent(Document planEntity, String tenantId, String factoryId){
    }

}
