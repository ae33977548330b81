/*
 * Exposes one endpoint that fetches a dashboard configuration from DashboardConfigService, chosen
 * by type, id and name, and returns that JSON unchanged.
 */
package com.solrizo.blz.controllers;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.inject.Inject;
import com.solrizo.blz.services.dashboard.DashboardConfigService;
import play.Logger;
import play.Logger.ALogger;
import play.mvc.Controller;
import play.mvc.Result;

import javax.inject.Singleton;

/**
 * The Controller for Configurable dashboard
 */
@Singleton
public class DashboardConfigController extends Controller{

    ALogger logger = Logger.of(DashboardConfigController.class);

    DashboardConfigService dashboardConfigService;

    @Inject
    public DashboardConfigController(DashboardConfigService configService){
        this.dashboardConfigService = configService;
    }

    public Result getDashboardConfig(String type, String id, String name){
        // The message is logged at warn level, so it is written on every request whenever warn
        // logging is on.
        if(logger.isWarnEnabled())
            logger.warn("Getting dashboard config file");
        JsonNode node = dashboardConfigService.getDashboardConfig(type, id, name);
        // The node from the service is sent as it is, with no envelope and no null check.
        return ok(node);
    }

}
