/*
 * Drives the admin routes end to end against the running application and its seeded Calendar and
 * JobFunctionConf documents. Covered are job-filter lookup with its refresh and its fallback,
 * working and not-working days, job function boundaries, actor printing, the version, task-list
 * updates and the admin page. Most calls go through AppConfigTest.getJson, which asserts a 200
 * reply and parses the body. Where isolation matters, a test uses a factory name built from
 * System.nanoTime or unique.
 */
package com.solrizo.blz.admin;

import static com.solrizo.blz.TestApp.actor;
import static com.solrizo.blz.TestApp.unique;
import static com.solrizo.blz.admin.AppConfigTest.getJson;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static play.test.Helpers.GET;
import static play.test.Helpers.OK;
import static play.test.Helpers.contentAsString;
import static play.test.Helpers.fakeRequest;
import static play.test.Helpers.route;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bson.Document;
import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.mongodb.client.MongoCollection;
import com.solrizo.blz.TestApp;
import com.solrizo.blz.actors.AddTestActor;
import com.solrizo.blz.actors.mediators.CreateChildActor;

import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.name.Names;

import akka.actor.ActorRef;
import akka.actor.ActorSystem;
import akka.actor.Inbox;
import akka.actor.Props;
import akka.actor.UnhandledMessage;
import play.mvc.Result;
import scala.concurrent.duration.Duration;

/**
 * The admin jobs through the real application: AdminController's routes over the seeded
 * Calendar and JobFunctionConf documents.
 */
public class AdminTest {

    /**
     * The collection that the filter and boundary routes read and write.
     */
    static MongoCollection<Document> jobFunctionConf() {
        return TestApp.db().getCollection("JobFunctionConf");
    }

    /**
     * A filter document for jobFunction isActive and version none; marker is the field read back
     * as /data/marker, which shows the document that was served.
     */
    static Document filterDoc(String factoryName, String marker) {
        return new Document("factoryName", factoryName).append("jobFunction", "isActive").append("version", "none")
                .append("marker", marker);
    }

    @Test
    public void refreshConfReadsChangedFiltersAgain() {
        // The nanoTime suffix gives a factory that no earlier lookup in this run has read.
        String factory = "refresh-" + System.nanoTime();
        jobFunctionConf().insertOne(filterDoc(factory, "before"));
        String filters = "admin/returnJobFilters?organisationId=" + factory + "&jobFunctionId=cutting";
        assertEquals("before", getJson(filters).at("/data/marker").asText());

        jobFunctionConf().updateOne(new Document("factoryName", factory),
                new Document("$set", new Document("marker", "after")));
        // Changed in the database, yet still "before": the route keeps serving what it read first
        // until the configuration is refreshed.
        assertEquals("before", getJson(filters).at("/data/marker").asText());

        // applyAll=true with this factory as applyName makes the next lookup read the changed
        // document.
        getJson("admin/refreshConf?applyAll=true&applyName=" + factory);
        assertEquals("after", getJson(filters).at("/data/marker").asText());
    }

    @Test
    public void jobFiltersFallBackFromTheFactoryToDefaultToNone() {
        jobFunctionConf().insertOne(filterDoc("filterFactory", "own"));
        assertEquals("own", getJson("admin/returnJobFilters?organisationId=filterFactory&jobFunctionId=cutting")
                .at("/data/marker").asText());

        // otherFactory has no filter document of its own, so the data comes from the default one,
        // whose date_weekdays holds six entries.
        JsonNode fallback = getJson("admin/returnJobFilters?organisationId=otherFactory&jobFunctionId=cutting").get("data");
        assertEquals(6, fallback.get("date_weekdays").size());

        // Removes the default document to reach the last fallback, where the data is empty.
        Document defaults = jobFunctionConf().findOneAndDelete(new Document("factoryName", "default").append("jobFunction", "isActive"));
        try {
            assertEquals(0, getJson("admin/returnJobFilters?organisationId=otherFactory&jobFunctionId=sewing").get("data").size());
        } finally {
            // Put back in finally, so that the default survives a failed assertion for the tests
            // that read it.
            jobFunctionConf().insertOne(defaults);
        }
    }

    @Test
    public void workingDaysSetAreReadBackAndRemoved() {
        // every second day from the 1st to the 5th of March in the factory's zone: the 1st, 3rd and 5th
        String days = "&organisationIds=mas-nirmaana&frequency=2&from=2024-03-01T00:00%2B05:30&to=2024-03-05T00:00%2B05:30";
        // From the 1st to the 5th in steps of 2 gives three days, each returned as epoch
        // milliseconds.
        JsonNode set = getJson("admin/setWorkingDays?calculationEntity=add" + days).get("data");
        assertEquals(3, set.size());
        // Midnight of the 1st at +05:30 is 18:30 UTC the day before, which is 1709231400000.
        assertEquals(1709231400000L, set.get(0).asLong());

        // Every day that was just set must be among the working days read back.
        Set<Long> read = workingDays();
        set.forEach(day -> assertTrue(read.contains(day.asLong())));

        // Removing over the same range and frequency takes out the same three days.
        getJson("admin/setWorkingDays?calculationEntity=remove" + days);
        Set<Long> afterRemoval = workingDays();
        set.forEach(day -> assertFalse(afterRemoval.contains(day.asLong())));
        // a frequency that never steps on is refused
        assertEquals(400, route(TestApp.app(), fakeRequest(GET, AppConfigTest.API + "admin/setWorkingDays?calculationEntity=add"
                + days.replace("frequency=2", "frequency=0"))).status());
    }

    /**
     * Gathers the data array into a set, so the order in which the days come back does not matter.
     */
    static Set<Long> workingDays() {
        Set<Long> days = new HashSet<>();
        getJson("admin/returnWorkingDays?organisation=mas-nirmaana&frequency=nirmaana").get("data").forEach(d -> days.add(d.asLong()));
        return days;
    }

    @Test
    public void notWorkingDaysAreTheSeededOnes() {
        JsonNode days = getJson("admin/returnNotWorkingDays?organisation=mas-nirmaana&frequency=nirmaana").get("data");
        // The first not-working day is the first one in the seeded data.
        assertEquals(1706121000000L, days.get(0).asLong());
    }

    @Test
    public void jobFunctionBoundariesAreSetOnTheStartAndEndFunctions() {
        // Sets cutting as start and sewing as end for mas-nirmaana; the reply's data is expected
        // to be 1.
        JsonNode saved = getJson("admin/saveJobFunctionBoundaries?calculationEntity=jobfunction&organisationIds=mas-nirmaana"
                + "&entityType=none&from=cutting&to=sewing");
        assertEquals(1, saved.get("data").asInt());
        // Both the start and the end job function must carry the same pair of boundaries.
        for (String jobFunction : new String[] {"cutting", "sewing"}) {
            Document conf = jobFunctionConf().find(new Document("factoryName", "mas-nirmaana").append("jobFunction", jobFunction)).first();
            assertEquals("cutting", conf.getString("startFunction"));
            assertEquals("sewing", conf.getString("endFunction"));
        }
    }

    @Test
    public void printActorsWritesTheWatchedActorsToTheLog() throws Exception {
        // Capturing starts before printActors runs, since capture only records what is logged
        // after this call.
        List<String> log = Probes.capture("com.solrizo.blz.actors.WatcherActor");
        ActorSystem system = TestApp.app().injector().instanceOf(ActorSystem.class);
        ActorRef watched = system.actorOf(Props.create(Probes.Recorder.class), "watched");
        // The watcher is the ActorRef bound in Guice under the name watcherActor.
        ActorRef watcher = TestApp.app().injector().instanceOf(Injector.class)
                .getInstance(Key.get(ActorRef.class, Names.named("watcherActor")));
        // Registers the recording actor under the topic plans/#, which the printed list must then
        // show by its path.
        watcher.tell(new AddTestActor("plans/#", watched), ActorRef.noSender());

        getJson("admin/printActors?actorPath=/user");
        // logged checks every 100 ms for up to five seconds, since the watcher writes after the
        // route has replied.
        assertTrue(Probes.logged(log, " topic:plans/# actor list:[" + watched.path() + "]"));
        assertTrue(Probes.logged(log, " Total actor count :"));
    }

    @Test
    public void versionIsTheConfiguredOne() {
        assertEquals("1.0-SNAPSHOT", getJson("admin/displayVersion").get("data").asText());
    }

    @Test
    public void taskListUpdatesGoToTheJobMediatorsThatTheTimersSelect() throws Exception {
        ActorSystem system = TestApp.app().injector().instanceOf(ActorSystem.class);
        // Messages that no actor handles are published on the event stream, and this inbox gets
        // them.
        Inbox unhandled = Inbox.create(system);
        system.eventStream().subscribe(unhandled.getRef(), UnhandledMessage.class);
        String job = unique("admin");
        // Has the Supervisor create the child named JobMediator plus the job id.
        system.actorSelection("/user/Supervisor").tell(new CreateChildActor(null, null, job, job), ActorRef.noSender());
        // The mediator must exist at this path before sendTaskListUpdates runs.
        actor("/user/Supervisor/JobMediator" + job);
        getJson("admin/sendTaskListUpdates");
        UnhandledMessage update;
        // Skips unhandled messages meant for other actors; each receive waits up to five seconds
        // and throws on a timeout, which fails the test.
        do {
            update = (UnhandledMessage) unhandled.receive(Duration.create(5, "s"));
        } while (!update.getRecipient().path().name().equals("JobMediator" + job));
        assertEquals("update", update.getMessage());
    }

    @Test
    public void adminPageShowsTheVersion() {
        // Routed directly, not through getJson, since the reply is an HTML page and not JSON.
        Result page = route(TestApp.app(), fakeRequest(GET, AppConfigTest.API + "admin/adminView"));
        assertEquals(OK, page.status());
        assertEquals("text/html", page.contentType().get());
        assertTrue(contentAsString(page).contains("Version 1.0-SNAPSHOT"));
    }
}
