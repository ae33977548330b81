/*
 * Provides a Guice singleton that reads and inserts dashboard configuration Documents keyed by
 * collection, config type and config name; in the bodies shown the read returns null and the
 * insert does nothing.
 */
package com.solrizo.blz.data.dashboard;

import play.Logger.ALogger;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.inject.Singleton;
import com.solrizo.blz.data.ExternalAPIDAO;
import com.solrizo.blz.data.Mongo;

import javax.inject.Inject;

import org.bson.Document;

@Singleton
public class DashboardConfigDAO extends ExternalAPIDAO {

    ALogger logger;

    @Inject
    public DashboardConfigDAO(Mongo mongo) {
        super(null);
    }

    public Document getDashboardConfig(String collwwName, String configType, String configName) { return null; }

    public void insertDashboardConfig(String collName, String configType, String configName, JsonNode json) { }

}
