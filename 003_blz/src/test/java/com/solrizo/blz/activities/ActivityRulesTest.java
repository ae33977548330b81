/*
 * Checks the activity rules through the running application: each test seeds plan, Calendar, Conf
 * or job_update documents under ids made with unique, then posts to the saveEvent or webChange
 * route or tells the time manager actor directly. It then checks the reply, the documents left in
 * the database and the messages an actor receives. The time test reads its result from a queue
 * filled by a Probes.Receiver actor, and the web-change test reads the new plan row back through
 * await.
 */
package com.solrizo.blz.activities;

import static com.solrizo.blz.TestApp.await;
import static com.solrizo.blz.TestApp.json;
import static com.solrizo.blz.TestApp.unique;
import static com.solrizo.blz.activities.Activities.find;
import static com.solrizo.blz.activities.Activities.insert;
import static com.solrizo.blz.activities.Activities.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import akka.actor.ActorRef;
import akka.actor.ActorSystem;
import akka.actor.Props;

import com.solrizo.blz.TestApp;
import com.solrizo.blz.actors.JobFunctionMessages;
import com.solrizo.blz.actors.JobsDelayEvent;
import com.solrizo.blz.actors.TimeManActor;
import com.solrizo.blz.admin.Probes;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.junit.Test;

import play.mvc.Result;

/**
 * The rules the activity jobs rest on: a machine event without its plan row's machine or its
 * gateway is refused, the time manager tells a job past its planned time as delayed, a web change
 * of the development samples on the dev-test environment numbers the sample by day, month, year.
 */
public class ActivityRulesTest {

    @Test
    public void aMachineEventWithoutItsMachineRowOrGatewayIsRefusedAndNotKept() {
        // The plan row's _id is this ObjectId, and the event route is given its hex form as
        // machineRowId.
        ObjectId row = new ObjectId();
        String plan = unique("P");
        // A row matching the machineRowId sent below, with an empty operatorEvents list for the
        // event named operatorEvents.
        insert("plan", "{\"_id\":{\"$oid\":\"" + row.toHexString() + "\"},\"planId\":\"" + plan + "\",\"operatorEvents\":[]}");
        // No machineRowId at all: the reply body is a JSON array holding only the one error text.
        assertEquals("[\"Machine Row Id is empty\"]", json(post("activity/saveEvent", "{\"eventName\":\"operatorEvents\",\"gatewayId\":\"G1\"}")).toString());
        // The row id is given here but gatewayId is left out, and a deviceId alone does not pass
        // the check.
        Result noGateway = post("activity/saveEvent", "{\"machineRowId\":\"" + row.toHexString() + "\",\"eventName\":\"operatorEvents\",\"deviceId\":\"LU_1\"}");
        assertEquals(400, noGateway.status());
        assertEquals("[\"Gateway Id is empty\"]", json(noGateway).toString());
        // A kept event would carry the _id planId_rowHex, so finding none shows that the refused
        // post wrote nothing.
        assertNull(find("event", new Document("_id", plan + "_" + row.toHexString())));
    }

    @Test
    public void theTimeManagerTellsAJobPastItsPlannedTimeAsDelayedAndEndsIt() throws InterruptedException {
        String tenant = unique("T");
        String factory = unique("F");
        ActorSystem system = TestApp.app().injector().instanceOf(ActorSystem.class);
        BlockingQueue<Object> received = new ArrayBlockingQueue<>(10);
        // stands in for the user manager of the factory: hands on the delays it is told
        ActorRef userManager = system.actorOf(Props.create(Probes.Receiver.class, received), "userManagerForTimeMan:" + tenant + ":" + factory);
        insert("Calendar", "{\"factory\":\"" + factory + "\",\"jobTypes\":[{\"jobType\":\"cutting\"}]}");
        // Conf puts the tenant in factory and the factory in version, and points both planned_date
        // and planned_time at the job's plannedStart field.
        insert("Conf", "{\"group\":\"blz\",\"factory\":\"" + tenant + "\",\"version\":\"" + factory + "\",\"manualFunctionName\":\"cutting\","
                + "\"planned_date\":\"plannedStart\",\"planned_time\":\"plannedStart\"}");
        // Start of the current hour, which is not after now, so the job planned then counts as
        // past its time.
        Date thisHour = Date.from(LocalDateTime.now().truncatedTo(ChronoUnit.HOURS).atZone(ZoneId.systemDefault()).toInstant());
        String plan = unique("P");
        Document job = new Document("_id", plan + "_cutting").append("job_type", "cutting").append("tenant", tenant).append("factory", factory)
                .append("status", "START").append("plannedStart", thisHour);
        TestApp.db().getCollection("job_update").insertOne(job);
        // A copy of the job under another plan id, planned an hour ahead; the first delay polled
        // must name the earlier plan, not this one.
        Document later = new Document(job).append("_id", unique("P") + "_cutting").append("plannedStart", new Date(System.currentTimeMillis() + 3_600_000));
        TestApp.db().getCollection("job_update").insertOne(later);
        system.actorSelection("/user/" + TimeManActor.NAME).tell(new JobFunctionMessages.PlanUpdateMessage(tenant, factory, true), null);
        // Waits up to ten seconds; if nothing arrives, poll returns null and assertNotNull fails.
        JobsDelayEvent delay = (JobsDelayEvent) received.poll(10, TimeUnit.SECONDS);
        assertNotNull(delay);
        assertEquals(plan + " cutting JOB_DELAY", delay.planId + " " + delay.jobType + " " + delay.event);
        // Stops the named actor, which frees its name in the actor system.
        system.stop(userManager);
    }

    @Test
    public void aDevelopmentSampleOnTheDevTestEnvironmentIsNumberedByDayMonthYear() throws InterruptedException {
        ObjectId machine = new ObjectId();
        // The machine's plan row, with a jsId of 1234, keyed by the same ObjectId the planRow
        // names as machine.
        insert("plan", "{\"_id\":{\"$oid\":\"" + machine.toHexString() + "\"},\"jsId\":\"1234\"}");
        String programmer = unique("E");
        // The Programmer of the planRow and the epf of the webChange are the same generated id,
        // which is also the key of the web_changes document checked at the end.
        String change = "{\"action\":\"AddToDevSamplePlan\",\"planRow\":{\"jobFunction\":\"knitting\",\"machine\":\"" + machine.toHexString()
                + "\",\"Programmer\":\"" + programmer + "\",\"jsId\":\"" + unique("JS") + "\",\"CFerStartTime\":\"10:00:00\"},"
                + "\"webChange\":{\"manDays\":1,\"loadChange\":false,\"epf\":\"" + programmer + "\"}}";
        assertEquals("{\"status\":\"dev added\"}", json(post("task/webChange", change)).toString());
        String today = new SimpleDateFormat("ddMMyyyy").format(new Date());
        // The expected jsId takes from ddMMyyyy the 2nd character, the 4th and 5th, and the 7th
        // onward; for a formatted "12345678" that gives "2", "45" and "78", so "D24578234".
        String devJob = "D" + today.substring(1, 2) + today.substring(3, 5) + today.substring(6) + "234";
        // The new row must carry type DEV, the computed jsId and the same machine hex.
        Document dev = await(() -> find("plan", new Document("jsId", devJob).append("type", "DEV").append("machine", machine.toHexString())));
        assertEquals("Dev Sample", dev.getString("workflow_status"));
        // The _id is the programmer plus "_" plus today's ISO local date, as LocalDate.toString
        // gives it (yyyy-MM-dd).
        Document webChanges = find("web_changes", new Document("_id", programmer + "_" + LocalDate.now(ZoneId.systemDefault())));
        // Both change records must be there, in this order, read by their name fields.
        assertEquals("[Programmer change, Web change]", webChanges.getList("webChanges", Document.class).stream()
                .map(webChange -> webChange.getString("name")).collect(java.util.stream.Collectors.toList()).toString());
    }
}
