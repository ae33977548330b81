/*
 * Reads and writes MongoDB's activity collection, where each document records an action on a job
 * for a job function. Writes arrive as JSON objects, are parsed into BSON documents and go through
 * the untyped view from activities(), while getJobIdToMembers reads the same collection through
 * activityCollection, a typed view that maps documents to Activity. The list queries leave out
 * activities whose activityAction is DELETE, and the status query keeps only the newest matching
 * activity. The two session-plan methods only reshape a JSON payload into documents and touch no
 * collection.
 */
package com.solrizo.blz.data;

import static com.mongodb.client.model.Filters.and;
import static com.mongodb.client.model.Filters.eq;
import static com.mongodb.client.model.Filters.in;
import static com.mongodb.client.model.Filters.ne;
import static com.mongodb.client.model.Filters.nin;

import com.google.inject.Singleton;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.model.Aggregates;
import com.mongodb.client.model.Sorts;
import com.mongodb.client.result.UpdateResult;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.solrizo.blz.dto.ActivityDTO;
import com.solrizo.blz.models.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.bson.BsonObjectId;
import org.bson.Document;
import org.bson.conversions.Bson;
import org.bson.types.ObjectId;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.json.simple.JSONObject;

@Singleton
public class ActivityDAO extends ExternalAPIDAO {

    /**
     * Typed view of the activity collection that decodes each document into an Activity; only
     * getJobIdToMembers reads through it.
     */
    private MongoCollection<Activity> activityCollection;
    /**
     * Actions in this set are left out by nin when a job's status is chosen; being static, one set
     * is shared by every instance.
     */
    private static Set<String> ignoreActivitiesForStatus = new HashSet<>();

    @Inject
    public ActivityDAO(final Mongo mongo) {
        super(mongo);
        activityCollection = db.getCollection(BlzWorkFlowDB.CORE_DB_COLLECTION_ACTIVITY, Activity.class);
    }

    public UpdateResult InsertActivityDetails(JSONObject activityModel) {
        // a new activity of the log: one document written
        Document activity = Document.parse(activityModel.toJSONString());
        activities().insertOne(activity);
        // insertOne puts a generated ObjectId under _id when the document has none, so it can be
        // read back here; the result is built by hand as one match and one change carrying that
        // id, and getObjectId throws ClassCastException if the JSON supplied an _id of another
        // type.
        return UpdateResult.acknowledged(1, 1L, new BsonObjectId(activity.getObjectId("_id")));
    }

    public UpdateResult UpdateActivityDetails(JSONObject activityModel) {
        // the request's curdoc is the activity as it is now
        Document activity = new Document((Document) Document.parse(activityModel.toJSONString()).get("curdoc"));
        // _id is taken out because $set may not change the immutable _id; its value, a
        // 24-hex-digit string or an ObjectId parsed from {"$oid": ...}, becomes the filter, and
        // any other value makes new ObjectId throw.
        Object id = activity.remove("_id");
        return activities().updateOne(eq("_id", new ObjectId(id.toString())), new Document("$set", activity));
    }

    public UpdateResult DeleteActivityDetails(JSONObject activityModel) {
        // the log keeps a deleted activity, marked with the deletion (activityAction DELETE, its date and time)
        Document request = Document.parse(activityModel.toJSONString());
        Object id = ((Document) request.get("curdoc")).get("_id");
        // Only the fields of currentActivity are set on the matched document; the other stored
        // fields stay as they were.
        return activities().updateOne(eq("_id", new ObjectId(id.toString())), new Document("$set", request.get("currentActivity")));
    }

    public String getActivityStatusForJobId(final JsonNode request) {
        // path and asText turn a missing jobId or jobFunction into an empty string, not null, so
        // the query then matches only activities stored with empty values.
        return getActivityStatusForJobId(request.path("jobId").asText(), request.path("jobFunction").asText());
    }

    public String getActivityStatusForJobId(final String jobId, final String jobFunction) {
        // the action of the job function's latest activity that tells a status
        Bson filter = and(eq("jobId", jobId), eq("jobFunction", jobFunction), nin("action", ignoreActivitiesForStatus));
        // Sorting on datetime, not on _id as the list queries do, and limiting to one leaves the
        // newest match; first returns null when nothing matches, and that null is returned.
        Document latest = activities().aggregate(Arrays.asList(Aggregates.match(filter), Aggregates.sort(Sorts.descending("datetime")),
                Aggregates.limit(1))).first();
        return latest == null ? null : latest.getString("action");
    }

    public ArrayList<Document> getActivityListForJobFunctionAndJobId(final String jobId, final String jobFunction, final String limit, String end_date) {
        // the job function's activities of the log that are not deleted, latest first: as many as a
        // numeric limit says, those started by the end of an end date (dd/MM/yyyy); their start and
        // end as date-times
        return activityList(and(eq("jobId", jobId), eq("jobFunction", jobFunction)), limit, end_date);
    }

    /** the same of an operator's (epf) activities of the job function */
    public ArrayList<Document> getActivityListForUser(String epf, String jobFunction) {
        return activityList(and(eq("epf", epf), eq("jobFunction", jobFunction)), null, null);
    }

    private ArrayList<Document> activityList(Bson filter, String limit, String end_date) {
        // Descending _id puts the newest inserts first, because an ObjectId begins with its
        // creation time.
        FindIterable<Document> found = activities().find(and(filter, ne("activityAction", "DELETE"))).sort(Sorts.descending("_id"));
        int max = 0;
        // A missing or non-numeric limit leaves max at 0, which means no cap; digits beyond int
        // range make parseInt throw NumberFormatException.
        if (limit != null && limit.matches("\\d+")) {
            max = Integer.parseInt(limit);
        }
        DateTime end = null;
        if (end_date != null && end_date.matches("\\d{2}/\\d{2}/\\d{4}")) {
            // One day is added so the whole end day counts: an end day D gives the midnight that
            // starts D+1 in the default time zone, so a start at 23:59 on D is still kept. A date
            // in the right shape that does not exist, such as day 31 of month 02, makes Joda
            // throw.
            end = DateTimeFormat.forPattern("dd/MM/yyyy").parseDateTime(end_date).plusDays(1);
        }
        // The server limit is used only when there is no end date, because the date filter runs
        // here in Java and a server cap would also count rejected records; limit(0) tells MongoDB
        // not to cap.
        if (end == null) {
            found = found.limit(max);
        }
        ArrayList<Document> records = new ArrayList<>();
        try (MongoCursor<Document> cursor = found.iterator()) {
            // With an end date the cap is applied here and counts only kept records: limit 5 stops
            // after the fifth activity that starts before end.
            while (cursor.hasNext() && (max == 0 || records.size() < max)) {
                Document record = cursor.next();
                for (String field : new String[] {"startDate", "endDate"}) {
                    if (record.get(field) instanceof String) {
                        // In the returned document, string start and end values are replaced by
                        // Joda DateTime values parsed with ActivityDTO.LOG_DATE_TIME; a string
                        // that does not fit throws and ends the listing.
                        record.put(field, ActivityDTO.LOG_DATE_TIME.parseDateTime(record.getString(field)));
                    }
                }
                // A startDate that is missing or is neither a string nor a DateTime is kept
                // whatever the end date.
                if (end == null || !(record.get("startDate") instanceof DateTime) || record.get("startDate", DateTime.class).isBefore(end)) {
                    records.add(record);
                }
            }
        }
        LOGGER.debug("{} activities of {}", records.size(), filter);
        return records;
    }

    public HashMap getJobsToBeStoppedFromSessionPlan(final JsonNode payload) {
        // the jobs of each session of the plan (each array of the payload), as documents
        HashMap<String, ArrayList<Document>> jobsBySession = new HashMap<>();
        // Each top-level field is one session; only array values become entries keyed by session
        // name, and the HashMap keeps no order.
        payload.fields().forEachRemaining(session -> {
            if (session.getValue().isArray()) {
                ArrayNode jobs = (ArrayNode) session.getValue();
                ArrayList<Document> documents = new ArrayList<>();
                // Every element must be a JSON object, because Document.parse throws on other
                // JSON.
                jobs.forEach(job -> documents.add(Document.parse(job.toString())));
                jobsBySession.put(session.getKey(), documents);
                LOGGER.debug("session {}: {} jobs", session.getKey(), documents.size());
            } else {
                LOGGER.debug("session {} holds no jobs", session.getKey());
            }
        });
        return jobsBySession;
    }

    public HashMap getJobsToBePausedFromSessionPlan(final JsonNode payload) {
        return getJobsToBeStoppedFromSessionPlan(payload);
    }

    public void printAggregatePipe(List<Document> aggregateQuery, String collectionName) {
        LOGGER.debug("db.{}.aggregate([{}])", collectionName,
                aggregateQuery.stream().map(Document::toJson).collect(Collectors.joining(",")));
    }

    public Map<String, List<Activity.ActivityMember>> getJobIdToMembers(List<String> jobIds, String activityName, String activityMock) {
        // every job of the list, with the members of its activities: of the named action (or its
        // mock name) when one is given
        Map<String, List<Activity.ActivityMember>> jobIdToMembers = new HashMap<>();
        // Seeding every id with an empty list keeps jobs with no matching activity in the result
        // and ensures the get below finds a list; duplicate ids collapse into one key.
        jobIds.forEach(jobId -> jobIdToMembers.put(jobId, new ArrayList<>()));
        // When activityMock is null the in list holds null, and in MongoDB that also matches
        // activities with no action field.
        Bson filter = activityName == null ? in("jobId", jobIds) : and(in("jobId", jobIds), in("action", activityName, activityMock));
        for (Activity activity : activityCollection.find(filter)) {
            if (activity.getMembers() != null) {
                jobIdToMembers.get(activity.getJobId()).addAll(activity.getMembers());
            }
        }
        return jobIdToMembers;
    }

    /**
     * Activities without activityOrder come first, because MongoDB ranks missing values lowest in
     * an ascending sort.
     */
    public List<Document> getActivityOrders(String jobId, String activity) {
        // the job's activities of the action, in their order
        return activities().find(and(eq("jobId", jobId), eq("action", activity))).sort(Sorts.ascending("activityOrder"))
                .into(new ArrayList<>());
    }

    private MongoCollection<Document> activities() {
        // Untyped Document view of the same collection as activityCollection, fetched again on
        // each call.
        return db.getCollection(BlzWorkFlowDB.CORE_DB_COLLECTION_ACTIVITY);
    }
}
