/*
 * Answers an organisation's UI configuration for a locale and font size, read through AppConfDAO
 * and passed to the inherited converter that strips _id.
 */
package com.solrizo.blz.services.app;

import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.data.AppConfDAO;
import com.solrizo.blz.services.ExternalAPIService;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AppService extends ExternalAPIService {

    private AppConfDAO appConfDAO;

    @Inject
    public  AppService(AppConfDAO appConfDAO){
        this.appConfDAO= appConfDAO;
    }
    public JsonNode getAppUiConfig(String organisation, String locale, String fontSize){
       return this.convertDBObjectToUserObject(this.appConfDAO.getAppUiConfig(organisation, locale, fontSize));
    }


}
