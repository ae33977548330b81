/*
 * Checks plan dates against upstream and downstream plan rows from PlanDAO. Each method loads the
 * relevant rows once, walks the submitted groups and counts the groups that pass. It returns a map
 * whose isValid is true only when every group passed, plus upstreamPlanId, the hex id of the first
 * upstream row. Failure reasons are only logged, and only the last reason set is logged.
 */
package com.solrizo.blz.services.nirmaana;

import com.solrizo.blz.data.PlanDAO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.bson.Document;
import org.joda.time.Days;
import org.joda.time.LocalDate;

import play.Logger;

@Singleton
public class PlanValidationService {
    @Inject
    PlanDAO planDAO;

    public HashMap validateProductionPlan(String key,  ArrayList planGroups) {

        HashMap returnMap = new HashMap();
        // Upstream rows are addressed by position: each group's upstreamPlanRowId is an index into
        // this list, with -1 meaning none.
        List<Document> upstreamPlanRows = planDAO.getUpstreamPlanRows(key, "+1 Cutting");
        List<Document> upstreamRawFabricPlanRows = planDAO.getUpstreamPlanRows(key, "Raw Fabric");
        List<Document> planRows = planDAO.getPlanRows(key, "+1 Cutting");
        boolean isValid = false;
        int i = 0;
        String error = "";

        for(int j=0;j<planGroups.size();j++){

            HashMap planGroupObject = (HashMap) planGroups.get(j);
            // A group counts only when its production date passes and at least one item finds a
            // matching raw fabric row. isValid starts false for every group, so a group whose raw
            // fabric id is -1, or whose items have no raw fabric rows, never counts.
            isValid = false;
            boolean productionDateValid = true;
            List<Document> filteredPlanRows = new ArrayList();
            filteredPlanRows = planRows.stream()
                .filter(planRow -> planRow.getString("group").equals((String) planGroupObject.get("group")))
                .collect(Collectors.toList());


            // The casts assume the group map holds an Integer for both ids and a Date for
            // planDate; a missing id throws NullPointerException on unboxing.
            int upstreamPlanId = (int) planGroupObject.get("upstreamPlanRowId");
            Date productionDate = (Date) planGroupObject.get("planDate");
            Date upstreamPlanRowDate = null;

            if (upstreamPlanId == -1) {
                error = "Upstream Plan is not exist";
            } else {
                upstreamPlanRowDate = upstreamPlanRows.get(upstreamPlanId).getDate("planDate");
                // The production date must be strictly after the upstream row's date; an equal
                // date fails.
                if (productionDate.compareTo(upstreamPlanRowDate) > 0) {
                    returnMap.put("isValid", true);
                } else {
                    error = "Production Plan is before the Upstream Plan on Item Level";
                    productionDateValid = false;
                }
            }

            upstreamPlanId = (int) planGroupObject.get("upstreamRawFabricPlanId");

            if (upstreamPlanId == -1) {
                error = "Upstream Fabric Plan is not exist";
            } else {
                List<Document> upstreamRawFabricPlanRowsFilterItems = upstreamRawFabricPlanRows.stream()
                    .filter(planRow -> planRow.getString("group").equals((String) planGroupObject.get("group")))
                    .collect(Collectors.toList());

                // isValid ends as the result of the last item that had a raw fabric row. If an
                // item's cut date is on or before its raw fabric date, the walk stops with false.
                // For example, item A cut after its raw date plus item B with no raw row leaves
                // true, while A passing and B failing leaves false.
                for (int item = 0; item < filteredPlanRows.size(); item++) {
                    String itemNo = filteredPlanRows.get(item).getString("itemNo");
                    Date cutPlanDate = filteredPlanRows.get(item).getDate("planDate");
                    List<Document> filteredUpstreamRawFabricPlanRow = upstreamRawFabricPlanRowsFilterItems.stream()
                        .filter(planRow -> planRow.getString("group").equals((String) planGroupObject.get("group"))
                            && planRow.getString("itemNo").equals(itemNo)).collect(Collectors.toList());

                    if (filteredUpstreamRawFabricPlanRow.size() > 0) {
                        Date rawPlanDate = filteredUpstreamRawFabricPlanRow.get(0).getDate("planDate");
                        if (cutPlanDate.compareTo(rawPlanDate) > 0) {
                            isValid = cutPlanDate.after(rawPlanDate);
                        } else {
                            isValid = false;
                            error = "Cutting Plan is before the Upstream Fabric Plan on Item Level";
                            break;
                        }
                    }
                }
            }
            if (isValid && productionDateValid) {
                i++;
            }

        }

        if (!error.isEmpty()) Logger.error(error);

        // An empty group list gives 0 == 0 and so is valid.
        returnMap.put("isValid", i== planGroups.size());
        // With no upstream cutting rows, this throws IndexOutOfBoundsException.
        returnMap.put("upstreamPlanId", upstreamPlanRows.get(0).getObjectId("_id").toHexString());

        return returnMap;
    }

    /**
     * Each element of plans is itself a list of maps, and only its first map is read.
     */
    public HashMap validateSCDPlan(String key, ArrayList plans) {

        HashMap returnMap = new HashMap();
        // The resource is taken from the first plan group
        String resource = plans.isEmpty() ? "" :
                (String) ((HashMap) ((List<Object>) plans.get(0)).get(0)).get("resourceKey");
        List<Document> upstreamProductionPlanRows =
                planDAO.getUpstreamPlanRows(key, "+1 Weaving Production");
        List<Document> downstreamPlanRows = planDAO.getDSPlanRows(key, resource);
        List<Document> planRows = planDAO.getSCDPlanRows(key, resource);
        boolean isValid = false;
        int i = 0;
        String error = "";

        for(int j=0;j<plans.size();j++){
            List<Date> weavingRequiredPlanDatesList = new ArrayList<>();
            List<Date> cpdEmbPlanDatesList = new ArrayList<>();
            List<Object> rows = (List<Object>) plans.get(j);
            HashMap planGroupObject = (HashMap<String, String>)rows.get(0);
            List<Document> filteredPlanRows = new ArrayList();

            filteredPlanRows = planRows.stream()
                    .filter(planRow -> planRow.getString("group").equals((String) planGroupObject.get("group")))
                    .collect(Collectors.toList());

            // For Loom and Jacquard, each dyeing date is checked against a weaving list that holds
            // the group's weaving-required date once per filtered SCD row. A group with a single
            // SCD row therefore fails whenever it has a dyeing row. Other resources check their
            // own rows' dates against all upstream weaving production dates.
            if ("Loom".equals(resource) || "Jacquard".equals(resource)) {

                int upstreamPlanId = (int) planGroupObject.get("weavingRequiredPlanRowId");

                if (upstreamPlanId == -1) {
                    error = "Production Plan is not exist";
                } else {
                    if ((int) planGroupObject.get("weavingRequiredPlanRowId") > -1) {
                        HashMap weavingRequiredPlanObj = (HashMap) planGroupObject.get("weavingRequiredPlanRow");
                        filteredPlanRows.forEach(planRow -> {
                            weavingRequiredPlanDatesList.add((Date) weavingRequiredPlanObj.get("planDate"));
                        });
                    }


                }

                // mainGroup is used unless it is the string undefined. A null mainGroup is used as
                // is and then matches no dyeing row.
                String group = !"undefined".equals(planGroupObject.get("mainGroup"))
                        ? (String) planGroupObject.get("mainGroup") : (String) planGroupObject.get("group");
                List<Document> downstreamDyeingPlanRow = downstreamPlanRows.stream()
                        .filter(planRow -> planRow.getString("group").equals(group)
                                && planRow.getString("resourceKey").equals("Dyeing"))
                        .collect(Collectors.toList());

                downstreamDyeingPlanRow.forEach(dyeingPlanRow -> {
                    cpdEmbPlanDatesList.add(dyeingPlanRow.getDate("planDate"));
                });

                isValid = validateSheddingPlan(cpdEmbPlanDatesList, weavingRequiredPlanDatesList);
            } else {
                upstreamProductionPlanRows.forEach(upstreamProductionPlanRow -> {
                    weavingRequiredPlanDatesList.add(upstreamProductionPlanRow.getDate("planDate"));
                });
                filteredPlanRows.forEach(planRow -> {
                    cpdEmbPlanDatesList.add(planRow.getDate("planDate"));
                });

                isValid = validateSheddingPlan(cpdEmbPlanDatesList, weavingRequiredPlanDatesList);

            }

            if(isValid){
                i++;
            }
        }

        if (!error.isEmpty()) Logger.error(error);

        //returning plan level validation
        returnMap.put("isValid", i == plans.size());
        // Gives an empty string when there are no upstream weaving rows.
        returnMap.put("upstreamPlanId",
                upstreamProductionPlanRows.size() > 0? upstreamProductionPlanRows.get(0).getObjectId("_id").toHexString() : "");

        return returnMap;
    }

    /**
     * Returns true when the first list is empty. Otherwise every date must be no later, by whole
     * days in the default zone, than the first weaving date, and the weaving list must hold more
     * than one date. For example, a date two days before the first weaving date passes (2 >= 0)
     * and one day after fails (-1). A single weaving date fails any non-empty first list.
     */
    private boolean validateSheddingPlan (List<Date> cpdEmbPlanDatesList, List<Date> weavingRequiredPlanDatesList) {
        boolean isValid = true;
        for (Date planDate : cpdEmbPlanDatesList) {
            if (!isValid) {
                break;
            } else {
                if (!(weavingRequiredPlanDatesList.size() > 1 &&
                        Days.daysBetween(new LocalDate(planDate), new LocalDate(weavingRequiredPlanDatesList.get(0))).getDays() >=0)) {
                    isValid = false;
                    break;
                }
            }
        }
        return isValid;
    }
}
