/*
 * Holds a query type, an ordered list of sub-query strings and a string parameter map, with
 * sub-queries inserted or removed by position.
 */
package com.solrizo.blz.services.dashboard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BasicQuery {
    public String type;
    public List<String> subQueryList;
    public Map<String, String> paramList;
    public BasicQuery(String type) {
        this.type = type;
        this.subQueryList = new ArrayList<>();
        this.paramList = new HashMap<>();
    }

    public void addQuery(String query, int queryIndex){
        // Null and empty strings are skipped; otherwise List.add shifts later entries and throws
        // when the index exceeds the size.
        if(query != null && !query.equals("")){
            this.subQueryList.add(queryIndex, query);
        }
    }

    public void removeQuery(int queryIndex){
        if(queryIndex < this.subQueryList.size()){
            this.subQueryList.remove(queryIndex);
        }
    }

    public void addParam(String key, int value){

    }
}
