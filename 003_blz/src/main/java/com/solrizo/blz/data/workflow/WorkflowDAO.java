/*
 * Writes workflow status and error log entries as new documents, one insert per call with no
 * deduplication. Also reads the single stored configuration named blz-other-actions.
 */
package com.solrizo.blz.data.workflow;

import com.solrizo.blz.data.ExternalAPIDAO;
import com.solrizo.blz.data.Mongo;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.bson.Document;

@Singleton
public class WorkflowDAO extends ExternalAPIDAO {

    @Inject
    public WorkflowDAO(Mongo mongo) {
        super(mongo);
    }

    public void saveWorkflowStatus(Document item) {
        com.mongodb.client.MongoCollection<Document> workflowCollection = getCollection("workflow_status");
        // WorksheetDAO's event log methods write and read this same workflow_status collection,
        // sorted by timestamp.
        workflowCollection.insertOne(item);
    }

    public void writeErrorLog(Document item) {
        com.mongodb.client.MongoCollection<Document> workflowCollection = getCollection("error_log");
        workflowCollection.insertOne(item);
    }

    /** the stored configuration of the actions that follow a completed task (workflow_config, name blz-other-actions) */
    public Document getTaskWorkflowOtherActionConfig() {
        // first() gives null when no configuration document has that name.
        return getCollection("workflow_config").find(new Document("name", "blz-other-actions")).first();
    }
}
