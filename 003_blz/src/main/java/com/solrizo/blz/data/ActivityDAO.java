package com.solrizo.blz.data;

import static com.mongodb.client.model.Filters.and;
import static com.mongodb.client.model.Filters.in;

import com.google.inject.Singleton;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.result.UpdateResult;
import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.models.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.json.simple.JSONObject;

/**
 * Guice's Singleton scope means the injector hands out one shared instance, so any instance field
 * here is seen by every caller.
 */
@Singleton
public class ActivityDAO extends ExternalAPIDAO {

    /**
     * Typed to the Activity model rather than to raw Document, so reads through this handle map
     * straight to Activity objects.
     */
    private MongoCollection<Activity> activityCollection;
    /**
     * Static, so one set is shared by every instance and by any other object that sets it, not
     * just by this singleton.
     */
    private static Set<String> ignoreActivitiesForStatus;

    /**
     * Injected with the shared Mongo handle, which is passed up to ExternalAPIDAO before anything
     * else runs.
     */
    @Inject
    public ActivityDAO(final Mongo mongo) {
        super(mongo);
        activityCollection = db.getCollection(BlzWorkFlowDB.CORE_DB_COLLECTION_ACTIVITY, Activity.class);
    }

    /**
     * Takes the activity as a json-simple JSONObject, not as a Jackson JsonNode like the status
     * and session plan methods below.
     */
    public void InsertActivityDetails(JSONObject activityModel) {
        throw new Error("Unresolved compilation problems: \n\tMongoCollection cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tMongoDatabase cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved\n\tDocument cannot be resolved\n\tDocument cannot be resolved\n\tDocument cannot be resolved\n");
    }

    /**
     * Returns the driver's UpdateResult, so callers can read the matched and modified counts
     * themselves.
     */
    public UpdateResult UpdateActivityDetails(JSONObject activityModel) {
        throw new Error("Unresolved compilation problems: \n\tUpdateResult cannot be resolved to a type\n\tMongoCollection cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tMongoDatabase cannot be resolved to a type\n\tUpdateResult cannot be resolved to a type\n\tDocument cannot be resolved\n\tDocument cannot be resolved\n");
    }

    public void DeleteActivityDetails(JSONObject activityModel) {
        throw new Error("Unresolved compilation problems: \n\tMongoCollection cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tMongoDatabase cannot be resolved to a type\n\tDocument cannot be resolved\n");
    }

    /**
     * Overload that takes a Jackson request node; the String overload below takes the job id and
     * job function directly.
     */
    public String getActivityStatusForJobId(final JsonNode request) {
        throw new Error("Unresolved compilation problems: \n\tJsonNode cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n");
    }

    public String getActivityStatusForJobId(final String jobId, final String jobFunction) {
        throw new Error("Unresolved compilation problems: \n\tMongoCollection cannot be resolved to a type\n\tMongoDatabase cannot be resolved to a type\n\tBson cannot be resolved to a type\n\tThe method eq(String, String) is undefined for the type ActivityDAO\n\tThe method eq(String, String) is undefined for the type ActivityDAO\n\tThe method nin(String, Set<String>) is undefined for the type ActivityDAO\n\tAggregateIterable cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n");
    }

    /**
     * The limit and end date arrive as strings, so any number or date handling happens inside the
     * method.
     */
    public List<Document> getActivityListForJobFunctionAndJobId(final String jobId, final String jobFunction, final String limit, String end_date) {
        throw new Error("Unresolved compilation problems: \n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tBson cannot be resolved to a type\n\tThe method eq(String, String) is undefined for the type ActivityDAO\n\tThe method eq(String, String) is undefined for the type ActivityDAO\n\tThe method eq(String, String) is undefined for the type ActivityDAO\n\tThe method eq(String, String) is undefined for the type ActivityDAO\n\tMongoCollection cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tMongoDatabase cannot be resolved to a type\n\tMongoCursor cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tLogger cannot be resolved\n");
    }

    /**
     * Returns a raw HashMap, so its key and value types are not checked by the compiler at the
     * call site.
     */
    public HashMap getJobsToBeStoppedFromSessionPlan(final JsonNode payload) {
        throw new Error("Unresolved compilation problems: \n\tJsonNode cannot be resolved to a type\n\tArrayNode cannot be resolved to a type\n\tArrayNode cannot be resolved to a type\n\tLogger cannot be resolved\n\tLogger cannot be resolved\n\tLogger cannot be resolved\n\tLogger cannot be resolved\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved\n");
    }

    /**
     * Same raw HashMap return type as the stop variant above, built from the same kind of session
     * plan payload.
     */
    public HashMap getJobsToBePausedFromSessionPlan(final JsonNode payload) {
        throw new Error("Unresolved compilation problem: \n\tJsonNode cannot be resolved to a type\n");
    }

    public void printAggregatePipe(List<Document> aggregateQuery, String collectionName) {
        throw new Error("Unresolved compilation problem: \n\tDocument cannot be resolved to a type\n");
    }

    /**
     * The result is keyed by job id, and each key holds that job's list of Activity members.
     */
    public Map<String, List<Activity.ActivityMember>> getJobIdToMembers(List<String> jobIds, String activityName, String activityMock) {
        // every job of the list, with the members of its activities: of the named action (or its
        // mock name) when one is given
        Map<String, List<Activity.ActivityMember>> jobIdToMembers = new HashMap<>();
        jobIds.forEach(jobId -> jobIdToMembers.put(jobId, new ArrayList<>()));
        Bson filter = activityName == null ? in("jobId", jobIds) : and(in("jobId", jobIds), in("action", activityName, activityMock));
        for (Activity activity : activityCollection.find(filter)) {
            if (activity.getMembers() != null) {
                jobIdToMembers.get(activity.getJobId()).addAll(activity.getMembers());
            }
        }
        return jobIdToMembers;
    }

    public List<Document> getActivityOrders(String jobId, String activity) {
        throw new Error("Unresolved compilation problem: \n\tDocument cannot be resolved to a type\n");
    }
}
