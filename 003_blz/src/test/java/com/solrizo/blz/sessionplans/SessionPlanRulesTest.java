/*
 * Checks the rules behind the session-plan and schedule work. A department template in
 * sessionPlanTask (a document with no moduleId or date) stands in for any day without a dated
 * plan, with its progress fields cleared. A schedule in courseScheduleTask is filtered to one
 * month and year, and an update replaces its days. An insert without the template list is refused.
 * A subscriber to a mediator is told the template under a topic built from tenant, factory,
 * department and module. A MediatorSupervisor started on its own starts the mediators of the
 * stored session plans.
 */
package com.solrizo.blz.sessionplans;

import static com.solrizo.blz.TestApp.actor;
import static com.solrizo.blz.TestApp.unique;
import static com.solrizo.blz.sessionplans.SessionPlans.collection;
import static com.solrizo.blz.sessionplans.SessionPlans.get;
import static com.solrizo.blz.sessionplans.SessionPlans.header;
import static com.solrizo.blz.sessionplans.SessionPlans.post;
import static com.solrizo.blz.sessionplans.SessionPlans.session;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.actors.SessionPlanMessages;
import com.solrizo.blz.actors.mediators.CreateChildActor;
import com.solrizo.blz.actors.mediators.MediatorSupervisor;
import com.solrizo.blz.services.common.SessionPlanService;
import com.solrizo.blz.services.nirmaana.PlanFilterService;
import com.solrizo.blz.services.nirmaana.PlanService;
import com.solrizo.blz.TestApp;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.junit.Test;

import akka.actor.ActorRef;
import akka.actor.Inbox;
import akka.actor.Props;
import play.libs.Json;
import scala.concurrent.duration.Duration;

/**
 * The rules the session-plan and schedule jobs rest on: a day's plan from its template, a month's
 * schedule details, a schedule updated, a subscriber told the template of a day without a plan.
 */
public class SessionPlanRulesTest {

    @Test
    public void aDayWithNoPlanGetsOneFromItsDepartmentsTemplateWithNoProgress() {
        String tenant = unique("tenant"), module = unique("module");
        // The department's template carries two sessions, each with every progress field filled by
        // SessionPlans.session.
        collection("sessionPlanTask").insertOne(new Document("tenantId", tenant).append("factoryId", "F1").append("departmentId", "sewing")
                .append("template", List.of(session("morning"), session("afternoon"))));
        // A dated plan exists only for the day before, so a plan of another date must not be
        // answered for the day asked.
        collection("sessionPlanTask").insertOne(new Document("tenantId", tenant).append("factoryId", "F1").append("departmentId", "sewing")
                .append("moduleId", module).append("date", "2024-03-06").append("sessionPlan", List.of(session("yesterday"))));

        JsonNode plan = get("sessionPlan/getSessionPlan?id=" + tenant + "&schId=" + module + "&department=sewing&date=2024-03-07");
        // Two sessions means the template was used; the plan of the day before would give one.
        assertEquals(2, plan.size());
        assertEquals("morning", plan.at("/0/session").asText());
        for (JsonNode session : plan) {
            // Each of these fields is filled in the template, so a null here means it was cleared.
            // The field must also be present as JSON null: if it were missing, get would return
            // null and the check would end in a NullPointerException.
            for (String progress : new String[] {"morningStartTime", "lunchStartTime", "afterNoonStartTime", "status", "endTime"}) {
                assertTrue(progress, session.get(progress).isNull());
            }
        }
    }

    @Test
    public void aMonthsScheduleDetailsAreThoseOfItsDays() {
        String module = unique("module");
        // Only two of the five days are in March 2024: 2024-02-29 and 2024-04-01 sit just either
        // side of the month, and 2023-03-15 has the right month but the wrong year.
        collection("courseScheduleTask").insertOne(new Document("moduleName", module).append("resourceId", "R1").append("data", List.of(
                new Document("date", "2024-02-29"), new Document("date", "2024-03-01"), new Document("date", "2024-03-31"),
                new Document("date", "2023-03-15"), new Document("date", "2024-04-01"))));

        // templateId is matched against the schedule's resourceId, R1; month 3 and year 2024 pick
        // the days.
        JsonNode details = get("sessionPlan/getSchedulDetails?schdId=" + module + "&templateId=R1&month=3&year=2024");
        List<String> days = new ArrayList<>();
        details.forEach(detail -> days.add(detail.get("date").asText()));
        // The days come back in stored order.
        assertEquals(List.of("2024-03-01", "2024-03-31"), days);
    }

    @Test
    public void anUpdatedScheduleIsReadBack() {
        String module = unique("module");
        post("sessionPlan/insertNewTemplate", Json.newObject().set("template", Json.newArray().add(Json.newObject().put("moduleName", module)
                .put("resourceId", "R1").set("data", Json.newArray().add(Json.newObject().put("date", "2024-05-02").put("shift", "day"))))).toString());

        // The update's answer data is 1. Reading the month back then shows only 2024-05-03 with
        // shift night, so the stored 2024-05-02 entry was replaced, not kept alongside.
        assertEquals(1, post("sessionPlan/updateSchedule", Json.newObject().put("moduleName", module).put("resourceId", "R1")
                .set("data", Json.newArray().add(Json.newObject().put("date", "2024-05-03").put("shift", "night"))).toString()).asInt());
        JsonNode details = get("sessionPlan/getSchedulDetails?schdId=" + module + "&templateId=R1&month=5&year=2024");
        assertEquals(1, details.size());
        assertEquals("2024-05-03", details.at("/0/date").asText());
        assertEquals("night", details.at("/0/shift").asText());
    }

    @Test(expected = IllegalStateException.class)
    public void aTemplateWithoutItsScheduleListIsNotAnsweredAsStored() {
        // A non-200 answer would end in the AssertionError from SessionPlans.data, which is not an
        // IllegalStateException, so this test passes only when the call itself throws
        // IllegalStateException.
        post("sessionPlan/insertNewTemplate", Json.newObject().put("moduleName", unique("module")).toString());
    }

    @Test
    public void aSubscriberOnADayWithoutAPlanIsToldTheDepartmentsTemplateWithoutItsStatus() throws Exception {
        String tenant = unique("tenant"), plan = unique("sessionplan");
        collection("sessionPlanTask").insertOne(new Document("tenantId", tenant).append("factoryId", "F1").append("departmentId", "sewing")
                .append("template", List.of(session("morning"))));
        // The header has no filter keys, so the mediator is started without filter children.
        collection("sessionPlanTask").insertOne(new Document("uuid", plan).append("filePlanHeaderDTO", header(unique("fileplan"), unique("job"))));
        TestApp.system().actorSelection("/user/Supervisor").tell(new CreateChildActor(plan, unique("session"), null, null), ActorRef.noSender());
        ActorRef mediator = actor("/user/Supervisor/SesssionPlmJobMediator" + plan);

        // An Inbox gives the test an actor address that the mediator can reply to.
        Inbox subscriber = Inbox.create(TestApp.system());
        subscriber.send(mediator, new SessionPlanMessages.Subscribe(tenant, "F1", "sewing", "M1", "sessionPlan"));
        // receive waits up to five seconds and throws TimeoutException if nothing arrives, which
        // fails the test.
        SessionPlanMessages.SessionPlan told = (SessionPlanMessages.SessionPlan) subscriber.receive(Duration.create(5, TimeUnit.SECONDS));
        // The topic joins tenant, factory, department and module with slashes, for example tenant
        // "T" gives "T/F1/sewing/M1".
        assertEquals(tenant + "/F1/sewing/M1", told.topic);
        assertEquals("morning", told.sessionPlan.at("/0/session").asText());
        // at() returns a missing node, whose isNull is false, when the field is absent, so status
        // must be present and null.
        assertTrue(told.sessionPlan.at("/0/status").isNull());
    }

    @Test
    public void aSupervisorStartsTheMediatorOfEachKeptSessionPlan() throws Exception {
        // The supervisor gets a unique name so it does not clash with the application's own
        // /user/Supervisor.
        String plan = unique("sessionplan"), supervisor = unique("Supervisor");
        collection("sessionPlanTask").insertOne(new Document("uuid", plan).append("filePlanHeaderDTO", header(unique("fileplan"), unique("job"), "cutFilter")));

        // The supervisor is built with no sender reference and three services taken from the
        // running application's injector.
        ActorRef started = TestApp.system().actorOf(Props.create(MediatorSupervisor.class, ActorRef.noSender(),
                TestApp.app().injector().instanceOf(SessionPlanService.class), TestApp.app().injector().instanceOf(PlanService.class),
                TestApp.app().injector().instanceOf(PlanFilterService.class)), supervisor);
        // The lookup reaches down to the cutFilter child, so it checks both that the mediator for
        // the seeded plan was started and that the mediator made its filter child.
        actor("/user/" + supervisor + "/SesssionPlmJobMediator" + plan + "/cutFilter");
        // Stopping the supervisor also stops its mediators, so they do not stay in the shared
        // actor system.
        TestApp.system().stop(started);
    }
}
