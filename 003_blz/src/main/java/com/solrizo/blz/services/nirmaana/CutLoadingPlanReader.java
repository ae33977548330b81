/*
 * Parses a cut loading plan workbook through CutLoadingPlanSheetReader and wraps the parsed rows
 * or its errors in a status map. It can also turn parsed plan data into documents and store them
 * through PlanDAO. The reader, the sheet reader and both result maps are instance fields, so their
 * state carries over between calls on the same object.
 */
package com.solrizo.blz.services.nirmaana;

import com.solrizo.blz.data.PlanDAO;
import com.solrizo.blz.services.plan.PlanUploadService;
import com.solrizo.blz.services.timers.AitcTimer;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.bson.Document;
import org.json.simple.JSONObject;

import play.Logger;

public class CutLoadingPlanReader {
    private PlanDAO planDAO;
    private PlanFilterService planFilterService;
    private AitcTimer aitcTimer;
    /**
     * Its errorList is read right after finalOutput, and both stay with this reader for its whole
     * life.
     */
    CutLoadingPlanSheetReader readsheets = new CutLoadingPlanSheetReader();
    /**
     * The map handed back to callers, reused by every read call.
     */
    HashMap FinalMap = new HashMap();
    /**
     * Scratch map pairing the parsed data with the error list before the status is chosen.
     */
    HashMap finalmap = new HashMap();
    SimpleDateFormat format1 = new SimpleDateFormat("E MMM dd HH:mm:ss Z yyyy");
    SimpleDateFormat format2 = new SimpleDateFormat("yyyy/MM/dd");
    SimpleDateFormat format3 = new SimpleDateFormat("yyyy-MM-dd");
    
    DateFormat dateFormat1 = new SimpleDateFormat("HH:mm:ss");
    DateFormat dateFormat2 = new SimpleDateFormat("MM/dd/yyyy");
    DateFormat dateFormat3 = new SimpleDateFormat("yyyy-MM-dd");
    public CutLoadingPlanReader(PlanDAO planDAO,
                                PlanFilterService planFilterService,
                                AitcTimer aitcTimer) {
        this.planDAO = planDAO;
        this.planFilterService = planFilterService;
        this.aitcTimer = aitcTimer;
    }

    /**
     * Java evaluates the "data" entry first, so finalOutput has already run and filled errorList
     * before it is read. Status is "success" with the parsed data when that list is empty, and
     * "error" with the list otherwise. Because the same map object is returned each time, a caller
     * holding an earlier result will see it change on the next read.
     */
    public HashMap read(File excelFile)
            throws IOException {

            finalmap.put("data",readsheets.finalOutput(excelFile));
            finalmap.put("result",readsheets.errorList);
            if(((ArrayList)finalmap.get("result")).isEmpty()){
                FinalMap.put("status","success");
                FinalMap.put("result",finalmap.get("data"));

            }else {
                FinalMap.put("status","error");
                FinalMap.put("result",finalmap.get("result"));
            }
            return FinalMap;
    }

    /**
     * Converts the whole plan first and then hands every document to insertTableData in one call,
     * so nothing is inserted if the conversion throws.
     */
    public void savePlan(HashMap mapValue,Object result,String companyCode,String factoryCode) {
        ArrayList<Document> documents = this.convertTablePlanToSystemPlan(mapValue, result, companyCode, factoryCode);

        this.planDAO.insertTableData(documents);
    }

    /**
     * The plan rows of the read plan (result, the read's data: its date, plan quantity and each
     * team's dockets), one a docket of each of the four teams.
     */
    public ArrayList<Document> convertTablePlanToSystemPlan(HashMap mapValue, Object result, String companyCode, String factoryCode) {
        HashMap sheet = (HashMap) result;
        ArrayList<Document> planRows = new ArrayList<>();
        for (String team : new String[] {"team 01", "team 02", "team 03", "team 04"}) {
            for (Object docket : (ArrayList) sheet.getOrDefault(team, new ArrayList())) {
                JSONObject row = new JSONObject((Map) docket);
                row.put("team", team);
                planRows.add(createPlanRow(sheet, row, companyCode, factoryCode));
            }
        }
        return planRows;
    }

    /**
     * The plan row of a docket (jsonObject) of the plan (mapValue) of the company's factory: a row
     * of the cut loading plan dated on the plan's date (yyyy/MM/dd; none when it is no date), with
     * the plan's quantity, the docket's team and number, and the docket's columns as read.
     */
    private Document createPlanRow(HashMap mapValue, JSONObject jsonObject,String companyCode,String factoryCode) {
        Date planDate = null;
        try {
            planDate = format2.parse(String.valueOf(mapValue.get("date")));
        } catch (ParseException e) {
            Logger.warn("Cut loading plan without a date: " + mapValue.get("date"));
        }
        Logger.debug("Cut loading plan docket " + jsonObject.get("Docket No") + " of " + jsonObject.get("team"));
        return new Document("planType", PlanUploadService.CUT_LOADING_PLAN).append("tenantId", companyCode).append("factoryId", factoryCode)
                .append("planDate", planDate).append("planQty", mapValue.get("planqty")).append("team", jsonObject.get("team"))
                .append("docketNo", jsonObject.get("Docket No")).append("cutPlanRow", new Document(jsonObject));
    }
}
