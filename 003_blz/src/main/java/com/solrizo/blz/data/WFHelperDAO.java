/*
 * Builds MongoDB aggregation pipelines by hand from match, unwind and group stages, runs them, and
 * collects every result into a list. StatusJF reads the workflows collection and reports, for each
 * workflow status, the first completed task stage that has a given name. findResourceID lists
 * resource documents by tenant and name. printAggregatePipe logs a pipeline as relaxed-mode JSON.
 */
package com.solrizo.blz.data;

import static com.solrizo.blz.data.TenantDefinitions.DEPARTMENT_ID;
import static com.solrizo.blz.data.TenantDefinitions.FACTORY_ID;
import static com.solrizo.blz.data.TenantDefinitions.MODULE_ID;
import static com.solrizo.blz.data.TenantDefinitions.TENANT_ID;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

import com.mongodb.client.AggregateIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;

@Singleton
public class WFHelperDAO extends ExternalAPIDAO {

    @Inject
    public WFHelperDAO(Mongo mongo) {
        super(mongo);
    }

    /**
     * Five equality matches narrow whole workflow documents, $unwind turns each tasks element into
     * its own document, and only tasks with status 2 and the given stageName pass. Grouping on the
     * workflow's top-level status then collapses these. For example, three matching workflows, two
     * with status A and one with B, yield two result documents.
     */
    public List<Document> StatusJF(String tenantId, String factoryId, String moduleId, String departmentId, String resourceId, String stageName) {

        Document matchResourceId = new Document();
        final String resourceIdString = "resource_id";
        // resource_id is compared as the given string. A stored ObjectId of the same hex text
        // would not match.
        matchResourceId.append(resourceIdString, resourceId);
        Document matchResourceIdWrapper = new Document();
        matchResourceIdWrapper.append(AppConstants.MONGO_MATCH_OP, matchResourceId);

        Document matchTenantId = new Document();
        matchTenantId.append(TENANT_ID, tenantId);
        Document matchTenantIdWrapper = new Document();
        matchTenantIdWrapper.append(AppConstants.MONGO_MATCH_OP, matchTenantId);

        Document matchFactoryId = new Document();
        matchFactoryId.append(FACTORY_ID, factoryId);
        Document matchFactoryIdWrapper = new Document();
        matchFactoryIdWrapper.append(AppConstants.MONGO_MATCH_OP, matchFactoryId);

        Document matchStageName = new Document();
        final String tasksStageName = "tasks.stageName";

        matchStageName.append(tasksStageName, stageName);
        Document matchStageNameWrapper = new Document();
        matchStageNameWrapper.append(AppConstants.MONGO_MATCH_OP, matchStageName);

        Document matchModuleId = new Document();
        matchModuleId.append(MODULE_ID, moduleId);
        Document matchModuleIdWrapper = new Document();
        matchModuleIdWrapper.append(AppConstants.MONGO_MATCH_OP, matchModuleId);

        Document matchDepartmentId = new Document();
        matchDepartmentId.append(DEPARTMENT_ID, departmentId);
        Document matchDepartmentIdWrapper = new Document();
        matchDepartmentIdWrapper.append(AppConstants.MONGO_MATCH_OP, matchDepartmentId);

        final String tasks = "tasks";

        Document unwindTasks = new Document();
        final String unwindStr = AppConstants.MONGO_PREPEND_DOLLAR + tasks;
        unwindTasks.append(AppConstants.MONGO_UNWIND_OP, unwindStr);

        Document matchTaskCompletionStatus = new Document();
        final String statusKey = "tasks.status";
        // Only tasks whose status equals the number 2 survive. A status stored as a string would
        // not match.
        matchTaskCompletionStatus.append(statusKey, 2);
        Document matchTaskCompletionStatusWrapper = new Document();
        matchTaskCompletionStatusWrapper.append(AppConstants.MONGO_MATCH_OP, matchTaskCompletionStatus);

        Document groupId = new Document();
        final String workflowStatus = "$status";
        groupId.append(AppConstants.MONGO_ID, workflowStatus);

        Document groupAccumulatorRef = new Document();
        // $first takes the stage name of the first task in each group. After the stageName match,
        // that is always the requested stageName.
        groupAccumulatorRef.append("$first", AppConstants.MONGO_PREPEND_DOLLAR + "tasks.stageName");

        Document groupAccumulator = new Document();
        groupAccumulator.append("last_stage_completed", groupAccumulatorRef);

        // Group by workflow status, keeping the first completed stage name
        Document group = new Document();
        // putAll copies the id key and the accumulator into one map, so both sit at the top level
        // of the $group specification.
        group.putAll(groupId);
        group.putAll(groupAccumulator);

        Document groupWrapper = new Document();
        groupWrapper.append(AppConstants.MONGO_GROUP_OP, group);

        ArrayList<Document> aggregateList = new ArrayList();
        // Only the factory stage is logged here, not the whole pipeline.
        LOGGER.info("Aggregate: " + matchFactoryIdWrapper.toJson());
        // The equality matches come before $unwind, and the status and stage matches come after
        // it. Only after unwinding do tasks.status and tasks.stageName have to hold on the same
        // single task rather than on any two elements of the array.
        aggregateList.add(matchTenantIdWrapper);
        aggregateList.add(matchFactoryIdWrapper);
        aggregateList.add(matchModuleIdWrapper);
        aggregateList.add(matchDepartmentIdWrapper);
        aggregateList.add(matchResourceIdWrapper);
        aggregateList.add(unwindTasks);
        aggregateList.add(matchTaskCompletionStatusWrapper);
        aggregateList.add(matchStageNameWrapper);
        aggregateList.add(groupWrapper);

        MongoCollection<Document> collection;


        collection = mongoDatabase.getCollection(AppConstants.LUMINA_COLLECTION_WORKFLOWS);

        // The loop body always returns or rethrows, so it runs exactly once.
        do {
            try {
                List<Document> results = new ArrayList<>();
                AggregateIterable resp = collection.aggregate(aggregateList);
                try (MongoCursor<Document> cursor = resp.iterator()) {
                    while (cursor.hasNext()) {
                        Document entry = cursor.next();
                        results.add(entry);
                    }
                }
                // An empty result yields a new empty list rather than null.
                if (results.isEmpty()) {
                    return new ArrayList();
                } else {
                    return results;
                }
            } catch (Exception e) {
                // The exception is logged at info level and rethrown unchanged to the caller.
                LOGGER.info(e.toString());
                throw e;
            }
        } while (true);
    }

    /**
     * Filters the resource collection with two $match stages, one for tenant and one for exact
     * resource name, which act like a single combined match. Each matching document is returned
     * whole.
     */
    public List<Document> findResourceID(String tenantId, String resourceName) {

        Document matchResourceName = new Document();
        matchResourceName.append(AppConstants.BLZ_RESOURCE_NAME, resourceName);
        Document matchResourceNameWrapper = new Document();
        matchResourceNameWrapper.append(AppConstants.MONGO_MATCH_OP, matchResourceName);

        Document matchTenantId = new Document();
        matchTenantId.append(TENANT_ID, tenantId);

        Document matchTenantIdWrapper = new Document();
        matchTenantIdWrapper.append(AppConstants.MONGO_MATCH_OP, matchTenantId);

        ArrayList<Document> aggregateList = new ArrayList();

        aggregateList.add(matchTenantIdWrapper);
        aggregateList.add(matchResourceNameWrapper);

        MongoCollection<Document> collection;

        collection = mongoDatabase.getCollection(AppConstants.LUMINA_COLLECTION_RESOURCE);

        do {
            try {
                List<Document> results = new ArrayList<>();
                AggregateIterable resp = collection.aggregate(aggregateList);
                // The pipeline is logged after aggregate is called. The query is sent only when
                // iterator opens the cursor.
                printAggregatePipe(aggregateList, "findResourceID");
                try (MongoCursor<Document> cursor = resp.iterator()) {
                    while (cursor.hasNext()) {
                        Document entry = cursor.next();
                        results.add(entry);
                    }
                }
                if (results.isEmpty()) {
                    return new ArrayList();
                } else {
                    return results;
                }
            } catch (Exception e) {
                LOGGER.info(e.toString());
                throw e;
            }
        } while (true);
    }

    public void printAggregatePipe(List<Document> aggregateList, String methodName) {
        // Each stage is followed by a comma, including the last one, so two stages log as
        // [{...},{...},]. An empty list logs as [].
        String aggregateListAsJson = "[";
        for (Document element : aggregateList) {
            // Relaxed mode prints numbers and dates in plain form instead of extended-JSON type
            // wrappers.
            aggregateListAsJson += element.toJson(JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).build());
            aggregateListAsJson += ",";
        }
        aggregateListAsJson += "]";

        LOGGER.info(methodName + " pipeline: " + aggregateListAsJson);
    }
}
