/*
 * Reads configuration documents from the appconf collection, and keeps one live-status document
 * for each vendor, job and job card in job_update. The factory query decodes into AppConf through
 * a typed view. The view and UI lookups read raw documents and pass the first match, or null when
 * none matches, to prepareResult from the parent.
 */
package com.solrizo.blz.data;

import com.solrizo.blz.models.AppConf;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.bson.Document;
import com.fasterxml.jackson.databind.JsonNode;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.FindOneAndUpdateOptions;
import com.mongodb.client.model.ReturnDocument;

import static com.mongodb.client.model.Filters.and;
import static com.mongodb.client.model.Filters.eq;

@Singleton
public class AppConfDAO extends ExternalAPIDAO {

    private MongoCollection<AppConf> collection;

    @Inject
    public AppConfDAO(Mongo mongo) {
        super(mongo);
        collection = db.getCollection(BlzWorkFlowDB.CORE_DB_COLLECTION_APP_CONF, AppConf.class);
    }

    public List<AppConf> getAllForFactory(String factoryId, String jobFunction) {
        return collection.find(and(eq("factoryId", factoryId), eq("jobFunction", jobFunction))).into(new ArrayList<>());
    }

    /**
     * Looked up by the job function, app name and view name triple.
     */
    public Document getAppViewByFunction(final String jobFunction, final String appName, final String viewName) {
        // the view documents carry the names AppConfService gives them: job function, app and view
        MongoCollection<Document> col = db.getCollection(BlzWorkFlowDB.CORE_DB_COLLECTION_APP_CONF);
        // Fields must match exactly; no sort is given, so with several matches first returns
        // whichever document the server yields first.
        Document appView = col.find(new Document("jobFunction", jobFunction).append("appName", appName).append("viewName", viewName)).first();
        return prepareResult(appView);
    }

    public Document getAppUiConfig(final String organisation, final String locale, final String fontSize) {
        // the UI config documents are keyed by organisation, locale and font size (AppController)
        MongoCollection<Document> col = db.getCollection(BlzWorkFlowDB.CORE_DB_COLLECTION_APP_CONF);
        // fontSize is compared as a string, so a stored numeric value would not match.
        Document uiConfig = col.find(and(eq("organisation", organisation), eq("locale", locale), eq("fontSize", fontSize))).first();
        return prepareResult(uiConfig);
    }

    public Document updateLiveStatus(final String vendorId,
                                     final String jobId,
                                     final String jobCardId,
                                     final JsonNode activityData) {
        Document liveStatus = Document.parse(activityData.toString());
        MongoCollection<Document> col = db.getCollection(BlzWorkFlowDB.CORE_DB_COLLECTION_JOB_UPDATE);
        // With upsert and ReturnDocument.AFTER, a missing document is created with the three
        // equality fields copied into it, and the state after the $set is returned; activityData
        // must be a JSON object.
        return col.findOneAndUpdate(and(eq("vendorId", vendorId), eq("jobId", jobId), eq("jobCardId", jobCardId)),
                new Document("$set", liveStatus),
                new FindOneAndUpdateOptions().upsert(true).returnDocument(ReturnDocument.AFTER));
    }
}
