/*
 * Looks up an application view configuration for a job function, app name and view name through
 * AppConfDAO and returns it as a json-simple JSONObject.
 */
package com.solrizo.blz.services.nirmaana;

import com.solrizo.blz.data.AppConfDAO;

import javax.inject.Inject;

import org.json.simple.JSONObject;

public class AppConfService {

    private AppConfDAO appConfDAO;
    @Inject
    public AppConfService(AppConfDAO appConfDAO) {
        this.appConfDAO = appConfDAO;
    }

    public JSONObject findAppViewByFunction(String jobFunction, String appName, String viewName){

        // JSONObject is a HashMap, so this copies the DAO's map into a new object.
        JSONObject appView = new JSONObject(appConfDAO.getAppViewByFunction(jobFunction, appName, viewName));

        return appView;

    }

}
