/*
 * Provides a Guice singleton that reads and inserts dashboard configuration Documents keyed by
 * collection, config type and config name.
 */
package com.solrizo.blz.data.dashboard;

import play.Logger.ALogger;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.inject.Singleton;
import com.solrizo.blz.data.ExternalAPIDAO;
import com.solrizo.blz.data.Mongo;

import javax.inject.Inject;

import org.bson.Document;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Projections;

import static com.mongodb.client.model.Filters.and;
import static com.mongodb.client.model.Filters.eq;

@Singleton
public class DashboardConfigDAO extends ExternalAPIDAO {

    ALogger logger;

    @Inject
    public DashboardConfigDAO(Mongo mongo) {
        super(mongo);
    }

    /**
     * Returns the stored configuration without its _id, or null when none is stored.
     */
    public Document getDashboardConfig(String collectionName, String configType, String configName) {
        MongoCollection<Document> col = db.getCollection(collectionName);
        return col.find(and(eq("configType", configType), eq("configName", configName)))
                .projection(Projections.excludeId()).first();
    }

    public void insertDashboardConfig(String collName, String configType, String configName, JsonNode json) {
        Document config = Document.parse(json.toString());
        config.append("configType", configType).append("configName", configName);
        db.getCollection(collName).insertOne(config);
    }

}
