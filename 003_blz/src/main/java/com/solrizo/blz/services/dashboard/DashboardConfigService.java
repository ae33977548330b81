/*
 * Reads and stores per-user dashboard settings, keyed by period and config type, through
 * DashboardConfigDAO. On read, the stored Mongo document has its dotted keys expanded one level
 * into nested maps before it is converted to JSON; writes pass straight through.
 */
package com.solrizo.blz.services.dashboard;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.solrizo.blz.data.dashboard.DashboardConfigDAO;
import org.bson.Document;
import play.libs.Json;

import javax.inject.Inject;
import javax.inject.Singleton;
import java.util.HashMap;
import java.util.Map;

@Singleton
public class DashboardConfigService {

    private DashboardConfigDAO dashboardConfigDAO;

    @Inject
    public DashboardConfigService(DashboardConfigDAO dashboardConfigDAO) {
        this.dashboardConfigDAO = dashboardConfigDAO;
    }

    public JsonNode getDashboardConfig(String period, String configType, String userId) {


        Document stored = dashboardConfigDAO.getDashboardConfig(period, configType, userId);

        // This empty JSON object is what is returned when nothing is stored or when the conversion
        // throws.
        JsonNode node = new ObjectNode(JsonNodeFactory.instance);
        if (stored != null) {
            try {
                // Document implements Map<String, Object>, so it is read through that view.
                Map<String, Object> flatJsonMap = stored;
                Map<String, Object> jsonMap = new HashMap<>();
                // expand keys of the form "a.b" into one level of nested maps
                flatJsonMap.keySet().forEach((k) -> {
                    // Only keys with exactly one dot are nested: "chart.color" becomes {"chart":
                    // {"color": ...}}, while "a.b.c" splits into three parts and stays flat.
                    String[] keySplit = k.split("\\.");
                    if (keySplit.length == 2) {
                        // Assumes any earlier entry under this prefix is a map; if a plain key
                        // with the same name came first, the cast fails, the catch prints it, and
                        // the empty node is returned.
                        if (jsonMap.containsKey(keySplit[0])) {
                            ((Map<String, Object>) jsonMap.get(keySplit[0])).put(keySplit[1], flatJsonMap.get(k));
                        } else {
                            Map<String, Object> subMap = new HashMap<>();
                            subMap.put(keySplit[1], flatJsonMap.get(k));
                            jsonMap.put(keySplit[0], subMap);
                        }
                    } else {
                        // A plain key equal to a prefix replaces any sub-map built for it so far.
                        jsonMap.put(k, flatJsonMap.get(k));
                    }
                });

                node = Json.toJson(jsonMap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return node;
    }

    public void insertDashboardConfig(String period, String configType, String userId, JsonNode config){
        dashboardConfigDAO.insertDashboardConfig(period, configType, userId, config);
    }
}
