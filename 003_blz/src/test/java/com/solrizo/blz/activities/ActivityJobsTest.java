/*
 * Drives the activity, task, event, QC and web-change routes through the started application, then
 * reads the Mongo collections they write, or the JSON they answer, to check the outcome. Each test
 * makes its own keys with TestApp.unique or a new ObjectId and filters on them, so earlier rows in
 * the same collections do not match. Work handed to actors finishes after the call returns, so
 * those tests poll with TestApp.await. Each assert that joins several fields into one string
 * checks all of them at once.
 */
package com.solrizo.blz.activities;

import static com.solrizo.blz.TestApp.await;
import static com.solrizo.blz.TestApp.json;
import static com.solrizo.blz.TestApp.unique;
import static com.solrizo.blz.activities.Activities.activity;
import static com.solrizo.blz.activities.Activities.find;
import static com.solrizo.blz.activities.Activities.get;
import static com.solrizo.blz.activities.Activities.getSignedIn;
import static com.solrizo.blz.activities.Activities.insert;
import static com.solrizo.blz.activities.Activities.newEmail;
import static com.solrizo.blz.activities.Activities.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import akka.actor.ActorSystem;

import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.TestApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.junit.Test;

/**
 * One test a job of the activities, task forms, QC data of the task path and web changes,
 * through the routes or the actors the program starts.
 */
public class ActivityJobsTest {

    /** the job function's current timeline of a new job whose operator's activity is open, then has this event */
    private static JsonNode timelineOfAnOpenActivityThen(String event) {
        String job = unique("J");
        String epf = unique("E");
        // Two rows of one operator on the job: the 09:00 row, In Progress, is the open activity,
        // and the 10:00 row carries the event with onFlag set.
        activity(job, epf, "09:00:00 AM", "{\"status\":\"In Progress\"}");
        activity(job, epf, "10:00:00 AM", "{\"event\":\"" + event + "\",\"onFlag\":\"true\"}");
        // The callers read the answer as an array of arrays: index 0 holds the events and index 1
        // the open activities.
        return json(get("activity/getActivityListForJobFunctionAndJobId?jobFunction=knitting&jobId=" + job + "&uom=pcs&currentTasksOnly=true"));
    }

    @Test
    public void theTimelineOfAJobFunctionShowsItsOperatorsOpenActivity() {
        JsonNode timeline = timelineOfAnOpenActivityThen("Job Completed");
        // The first open activity is the 09:00 row, still open after the later event.
        JsonNode open = timeline.get(1).get(0);
        // The icon is icon- plus the job function that Activities.activity sets, and s-t drops the
        // seconds, so 09:00:00 AM shows as 09:00 AM.
        assertEquals("In Progress icon-knitting 09:00 AM", open.get("status").asText() + " " + open.get("icon").asText() + " " + open.get("s-t").asText());
        // The label joins the activity name Knitting and the jsid JS1, both set by
        // Activities.activity.
        assertEquals("Knitting JS1", open.get("items").get(0).get("label").asText());
        // The later Job Completed event gives the open activity no end time.
        assertTrue(open.get("endTime").isNull());
    }

    @Test
    public void theTimelineOfTheSignedInUsersActivities() {
        // The new user's email is used as the epf, because the user's timeline is found by epf
        // rather than by a job id.
        String email = newEmail();
        String job = unique("J");
        activity(job, email, "09:00:00 AM", "{\"status\":\"In Progress\"}");
        activity(job, email, "10:00:00 AM", "{\"event\":\"Job Completed\",\"onFlag\":\"true\"}");
        // The query has no jobId; the JWT that getSignedIn sends picks the activities.
        JsonNode open = json(getSignedIn(email, "activity/getActivityListForUser?jobFunction=knitting&uom=pcs")).get(1).get(0);
        assertEquals(email + " " + job + " 09:00 AM", open.get("epf").asText() + " " + open.get("jobId").asText() + " " + open.get("s-t").asText());
    }

    @Test
    public void anActivityIsInsertedUpdatedAndDeletedFromTheLog() {
        String job = unique("J");
        // On INSERT the route joins startDate and startTime into one startDate, "05/03/2024" and
        // "09:30:00 AM" giving "05/03/2024 09:30:00 AM", and the stored row gets activityName
        // login although the request has none.
        JsonNode inserted = json(post("task/saveActivity", "{\"curdoc\":{\"jobId\":\"" + job + "\",\"jobFunction\":\"knitting\",\"epf\":\"E7\",\"jsid\":\"JS1\"},"
                + "\"operation\":\"INSERT\",\"startDate\":\"05/03/2024\",\"startTime\":\"09:30:00 AM\"}"));
        assertEquals("MODIFIED ID: 1", inserted.get("status").asText() + " " + inserted.get("msg").asText());
        Document stored = find("activity", new Document("jobId", job));
        assertEquals("login 05/03/2024 09:30:00 AM E7", stored.getString("activityName") + " " + stored.getString("startDate") + " " + stored.getString("epf"));
        // The UPDATE and DELETE calls address the stored row by its _id as a hex string.
        String id = stored.getObjectId("_id").toHexString();
        assertEquals("MODIFIED", json(post("task/saveActivity", "{\"curdoc\":{\"_id\":\"" + id + "\",\"status\":\"Completed\"},\"operation\":\"UPDATE\"}"))
                .get("status").asText());
        assertEquals("Completed", find("activity", new Document("jobId", job)).getString("status"));
        // DELETE keeps the row and marks its activityAction as DELETE, so the find below still
        // returns it.
        assertEquals("MODIFIED", json(post("task/saveActivity", "{\"curdoc\":{\"_id\":\"" + id + "\"},\"operation\":\"DELETE\",\"currentActivity\":{}}"))
                .get("status").asText());
        assertEquals("DELETE", find("activity", new Document("jobId", job)).getString("activityAction"));
    }

    @Test
    public void aMachineEventIsKeptAndSetOnItsPlanRow() {
        // The plan row's _id and machineRowId hold the same hex, and the event names that hex, so
        // it reaches this row.
        ObjectId row = new ObjectId();
        String plan = unique("P");
        String gateway = unique("G");
        insert("plan", "{\"_id\":{\"$oid\":\"" + row.toHexString() + "\"},\"machineRowId\":\"" + row.toHexString() + "\",\"planId\":\"" + plan
                + "\",\"operatorEvents\":[]}");
        insert("nodes", "{\"nodeType\":\"lineUnit\",\"nodeId\":\"" + gateway + "\",\"parent\":{\"level\":1,\"nodeType\":\"line\",\"nodeId\":\"7\","
                + "\"parent\":{\"level\":0}},\"children\":[{\"nodeId\":\"2\"}]}");
        String event = "{\"machineRowId\":\"" + row.toHexString() + "\",\"eventName\":\"operatorEvents\",\"gatewayId\":\"" + gateway
                + "\",\"deviceId\":\"LU_" + gateway + "\",\"event\":\"START\"}";
        assertEquals("[\"Successfully updated\"]", json(post("activity/saveEvent", event)).toString());
        // The event is stored under the _id planId, "_", machineRowId, with its body under the
        // field named by eventName, here operatorEvents.
        Document saved = find("event", new Document("_id", plan + "_" + row.toHexString()));
        assertEquals("START", ((Document) saved.get("operatorEvents")).getString("event"));
        Document planRow = find("plan", new Document("_id", row));
        // The plan row gains the gatewayId and has the event added to its operatorEvents array.
        assertEquals(gateway, planRow.getString("gatewayId"));
        assertEquals("START", planRow.getList("operatorEvents", Document.class).get(0).getString("event"));
    }

    @Test
    public void anOperatorsEventsOfAnActivityAreKept() {
        String epf = unique("E");
        // Two events of one activity, posted one after the other.
        for (String title : new String[] {"Needle break", "Thread break"}) {
            assertEquals("[\"Successfully updated\"]", json(post("activity/saveEvent", "{\"event\":{\"title\":\"" + title + "\",\"duration\":5},"
                    + "\"activity\":{\"factory\":1,\"epf\":\"" + epf + "\",\"jsid\":\"JS1\",\"jobId\":\"J1\",\"startDate\":\"05/03/2024 09:30:00 AM\"}}")).toString());
        }
        // The stored events are found by EPFNo, which holds the activity's epf, and are compared
        // in the order find returns them.
        List<Document> kept = TestApp.db().getCollection("event").find(new Document("EPFNo", epf)).into(new ArrayList<>());
        assertEquals(List.of("Needle break", "Thread break"), kept.stream().map(event -> event.getString("event")).collect(Collectors.toList()));
        // Time takes the time part of the activity's startDate, 09:30:00 AM out of "05/03/2024
        // 09:30:00 AM".
        assertEquals("09:30:00 AM 10", kept.get(0).getString("Time") + " " + kept.get(0).get("CoPerson"));
    }

    @Test
    public void aPlanUploadIsKeptAmongTheEvents() {
        String plan = unique("PLAN");
        // The answer names the event plan_upload; the stored event keeps planDate, tenant and
        // factory as they were sent.
        JsonNode sent = json(post("activity/sendPlanUploadEvent", "{\"planName\":\"" + plan + "\",\"planDate\":\"2024-03-05\",\"tenant\":\"T1\",\"factory\":\"F1\"}"));
        assertEquals("plan_upload", sent.get("eventName").asText());
        Document kept = find("event", new Document("planName", plan));
        assertEquals("2024-03-05 T1 F1", kept.getString("planDate") + " " + kept.getString("tenant") + " " + kept.getString("factory"));
    }

    @Test
    public void theJobsToStopOrPauseAreThoseOfTheSessionsEachOnce() {
        // J2 is in both sessions yet appears once in each answer, so 3 listed jobs give 2 jobs to
        // stop and 2 to pause.
        String sessions = "{\"morning\":[{\"jobId\":\"J1\"},{\"jobId\":\"J2\"}],\"evening\":[{\"jobId\":\"J2\"}],\"date\":\"2024-03-05\"}";
        JsonNode stopped = json(post("activity/getJOBsToBeStopped", sessions));
        assertEquals(2, stopped.size());
        assertTrue(stopped.toString().contains("\"J1\"") && stopped.toString().contains("\"J2\""));
        assertEquals(2, json(post("activity/getJOBsToBePaused", sessions)).size());
    }

    @Test
    public void theSewingTimesAndOperatorsOfAPlanComeFromItsJobEvents() {
        String plan = unique("P");
        String member = "{\"name\":\"Nimali\",\"epfno\":\"E9\",\"group\":\"L1\"}";
        // Three events share the plan id as jobId: sewing START at 1000, sewing COMPLETE at 5000
        // and cutting COMPLETE at 9000.
        insert("event", "{\"jobId\":\"" + plan + "\",\"jobFunction\":\"sewing\",\"action\":\"START\",\"datetime\":1000,\"members\":[" + member + "]}");
        insert("event", "{\"jobId\":\"" + plan + "\",\"jobFunction\":\"sewing\",\"action\":\"COMPLETE\",\"datetime\":5000,\"members\":[" + member + "]}");
        insert("event", "{\"jobId\":\"" + plan + "\",\"jobFunction\":\"cutting\",\"action\":\"COMPLETE\",\"datetime\":9000}");
        // Only sewing events count, so the times are 1000 and 5000 and the cutting event's 9000 is
        // left out.
        assertEquals("{\"sewingStartTime\":1000,\"sewingEndTime\":5000}", json(post("activity/getSewingActualTimes", "{\"planId\":\"" + plan + "\"}")).toString());
        // The member is in both sewing events but appears once, with epfno renamed to epf.
        assertEquals("[{\"name\":\"Nimali\",\"epf\":\"E9\",\"group\":\"L1\"}]", json(post("activity/getSewingOperators", "{\"planId\":\"" + plan + "\"}")).toString());
    }

    @Test
    public void aTasksFormIsKeptOnItsPlanAndReadBack() {
        String plan = unique("P");
        // The plan document is found by its plan field, which the call names as workOrderId.
        insert("plan", "{\"plan\":\"" + plan + "\"}");
        assertEquals(1, json(post("task/updateTaskActionDetails", "{\"workOrderId\":\"" + plan + "\",\"operationNo\":\"OP10\",\"data\":{\"checked\":true}}"))
                .get("updated").asInt());
        // The form data is read back exactly as stored under the operation OP10.
        assertEquals("{\"checked\":true}", json(get("task/getTaskActionDetails?workOrderId=" + plan + "&operationNo=OP10")).toString());
    }

    @Test
    public void anEmbellishmentTaskDoneIsCompletedOnItsPlanRecord() {
        ObjectId record = new ObjectId();
        insert("embelshmentplanrecord", "{\"_id\":{\"$oid\":\"" + record.toHexString() + "\"},\"upcomingFuncs\":[{\"key\":\"print\"},{\"key\":\"wash\"}]}");
        // The state completed moves the function print from upcomingFuncs to completedFuncs, and
        // wash stays upcoming.
        JsonNode result = json(post("task/updateTaskEMB", "{\"jcId\":\"" + record.toHexString() + "\",\"func\":\"print\",\"state\":\"completed\",\"user\":\"U1\"}"));
        assertEquals(1, result.get("modified").asInt());
        Document updated = find("embelshmentplanrecord", new Document("_id", record));
        assertEquals("[Document{{key=wash}}] [Document{{key=print}}]", updated.get("upcomingFuncs") + " " + updated.get("completedFuncs"));
        // The execution's completed value ends with & and the user, here &U1.
        assertTrue(((Document) updated.get("execution")).getString("completed").endsWith("&U1"));
    }

    @Test
    public void theNirmaanaTimerMovesTheDelayedJobFunctionsOfItsFactory() {
        String plan = new ObjectId().toHexString();
        String function = unique("F");
        insert("plan", "{\"plan\":\"" + plan + "\",\"delayFunctions\":[]}");
        // The first configuration ties the function to this plan through workstation_id, with
        // delayFlag 4 and delaySuccessor sewing.
        insert("JobFunctionConf", "{\"site_id\":\"mas-nirmaana\",\"business_site\":\"nirmaana\",\"jobfunction_id\":\"" + function + "\",\"active\":true,"
                + "\"delayFlag\":{\"$numberLong\":\"4\"},\"delaySuccessor\":\"sewing\",\"workstation_id\":\"" + plan + "\"}");
        // The second configuration lists cutting as the work station at position 4, the same
        // number as the first one's delayFlag.
        insert("JobFunctionConf", "{\"site_id\":\"mas-nirmaana\",\"business_site\":\"none\",\"active\":true,"
                + "\"positions\":[{\"position\":{\"$numberLong\":\"4\"},\"work_stations\":[\"cutting\"]}]}");
        assertEquals(200, post("wFHelper/nirmaanaTimer", "{}").status());
        // After the timer runs, the plan's delayFunctions, empty at first, hold only cutting, the
        // station at position 4.
        assertEquals(Arrays.asList("cutting"), find("plan", new Document("plan", plan)).getList("delayFunctions", String.class));
    }

    @Test
    public void anActivityUpdateThroughTheActivityActorIsSaved() throws InterruptedException {
        String job = unique("J");
        String activity = "{\"curdoc\":{\"jobId\":\"" + job + "\",\"jobFunction\":\"knitting\",\"epf\":\"E8\"},\"operation\":\"INSERT\","
                + "\"startDate\":\"05/03/2024\",\"startTime\":\"11:00:00 AM\"}";
        // saveActivities answers how many activities it accepted (1 here) before the activity
        // actor has saved them, so the check below waits up to 10 seconds.
        assertEquals(1, json(post("task/saveActivities", "{\"tenant\":\"T1\",\"factory\":\"F1\",\"plan\":\"P1\",\"event-data\":[" + activity + "]}"))
                .get("accepted").asInt());
        assertNotNull(await(() -> find("activity", new Document("jobId", job).append("epf", "E8"))));
    }

    @Test
    public void aDoneJobIsLoggedAndCompletedOnItsPlanRowByTheDatabaseActor() throws InterruptedException {
        ObjectId row = new ObjectId();
        insert("plan", "{\"_id\":{\"$oid\":\"" + row.toHexString() + "\"},\"upcommingFunctions\":[\"cutting\"],\"jobFunctionHierarchy\":[\"cutting\"]}");
        Map<String, Object> record = new HashMap<>();
        record.put("type", "job_done");
        record.put("_id", row.toHexString());
        record.put("jobFunction", "cutting");
        // The partition goes in as the text "3" and is found below as the number 3 in partitionId.
        record.put("partition", "3");
        ActorSystem system = TestApp.app().injector().instanceOf(ActorSystem.class);
        // The record is sent to the database actor at its path with no sender, so no reply is
        // expected and the results are polled from the database.
        system.actorSelection("/user/databaseActor:mas-nirmaana:nirmaana").tell(Map.of("record", record), null);
        Document logged = await(() -> find("activity", new Document("planId", row.toHexString()).append("partitionId", 3)));
        assertEquals("cutting", logged.getString("jobFunction"));
        // Once the job is done, cutting is listed in completedJobFunctions and removed from
        // upcommingFunctions, which then holds nothing.
        assertNotNull(await(() -> find("plan", new Document("_id", row).append("completedJobFunctions", "cutting"))));
        assertEquals(0, find("plan", new Document("_id", row)).getList("upcommingFunctions", String.class).size());
    }

    @Test
    public void theQCRoundOfAPlanGoesUpByOne() {
        String plan = unique("P");
        // A plan with no rounds yet starts at round 1, incrementQCRound answers 2, and the read
        // that follows still gives 2, so the increment is stored.
        assertEquals(1, json(get("task/getNextQCRound?id=" + plan)).get("nextQCRound").asInt());
        assertEquals(2, json(get("task/incrementQCRound?qcDetailsid=" + plan)).get("nextQCRound").asInt());
        assertEquals(2, json(get("task/getNextQCRound?id=" + plan)).get("nextQCRound").asInt());
    }

    @Test
    public void theQCAppsGarmentAndAPlansQCReportDataAreKept() {
        String sample = unique("S");
        post("task/saveQCAppNewData", "{\"samplecode\":\"" + sample + "\",\"qcroundid\":1,\"modulename\":\"M1\",\"setId\":\"1\",\"status\":\"PASS\",\"startDate\":\"18/12/2026 09:00:00 AM\"}");
        Document kept = find("qcapp_data", new Document("samplecode", sample).append("status", "PASS"));
        // The route adds a createdAt date, while startDate stays the text it was sent as.
        assertNotNull(kept.getDate("createdAt"));
        assertEquals("18/12/2026 09:00:00 AM", kept.getString("startDate"));
        String plan = unique("P");
        post("task/saveQCReportData", "{\"tenant\":\"T1\",\"factory\":\"F1\",\"planId\":\"" + plan + "\",\"defects\":2}");
        // The report data is stored as sent; defects reads back as the integer 2.
        assertEquals(2, find("qc_report_data", new Document("planId", plan)).getInteger("defects").intValue());
    }

    @Test
    public void aWebChangeWithALoadChangeAddsTheProgrammersUpcomingLoadChanges() {
        String epf = unique("E");
        String tomorrow = java.time.LocalDate.now().plusDays(1).toString();
        // The stored day is tomorrow, under the _id epf_date, with one Load change of 1 man day
        // and one Web change of 3.
        insert("web_changes", "{\"_id\":\"" + epf + "_" + tomorrow + "\",\"epf\":\"" + epf + "\",\"planDate\":\"" + tomorrow + "\","
                + "\"webChanges\":[{\"type\":\"prog\",\"name\":\"Load change\",\"manDays\":1},{\"type\":\"prog\",\"name\":\"Web change\",\"manDays\":3}]}");
        // The request carries 2 man days with loadChange set for the same epf.
        JsonNode changes = json(post("task/getWebChanges", "{\"webChange\":{\"manDays\":2,\"loadChange\":true,\"epf\":\"" + epf + "\"}}"));
        assertEquals("[Web change, Load change, Load change]", changes.findValuesAsText("name").toString());
        // findValuesAsText collects every name and manDays in document order, so the expected
        // lists check both the entries and their order; the stored Web change's 3 man days do not
        // appear in the answer.
        assertEquals("[2, 0, 1]", changes.findValuesAsText("manDays").toString());
    }

    @Test
    public void theTimelineOfAnOperatorOnABreakdownShowsItsOpenActivity() {
        JsonNode timeline = timelineOfAnOpenActivityThen("Breakdown");
        // The Breakdown event is the first entry of the events array.
        assertEquals("Breakdown", timeline.get(0).get(0).get("event").asText());
        JsonNode open = timeline.get(1).get(0);
        // The 09:00 activity stays open after the Breakdown, shown just as it is after Job
        // Completed.
        assertEquals("In Progress icon-knitting 09:00 AM", open.get("status").asText() + " " + open.get("icon").asText() + " " + open.get("s-t").asText());
    }
}
