/*
 * Checks the session-plan and schedule routes, and the actors that run session-plan and job work.
 * Each test first writes its own documents into the sessionPlanTask, courseScheduleTask or plan
 * collections, keyed by values from unique. The routes are called through SessionPlans.get and
 * post, which fail on any status but 200 and return only the answer's data. The actors are started
 * by telling a CreateChildActor to the Supervisor or jobMediatorFactory actors under /user, and
 * each test then looks up the child paths it expects those actors to have made.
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

import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.TestApp;
import com.solrizo.blz.actors.mediators.CreateChildActor;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.bson.Document;
import org.junit.Test;

import akka.actor.ActorRef;
import play.libs.Json;

/**
 * The session-plan and schedule jobs and the job mediators, through the routes and the
 * actors that the application starts.
 */
public class SessionPlanJobsTest {

    @Test
    public void theStoredPlanOfTheDayIsAnswered() {
        String tenant = unique("tenant"), module = unique("module");
        // The stored plan holds one SessionPlans.session, whose morningStartTime is 08:00, so
        // reading 08:00 back shows the stored plan was answered as it is kept.
        collection("sessionPlanTask").insertOne(new Document("tenantId", tenant).append("factoryId", "F1").append("departmentId", "sewing")
                .append("moduleId", module).append("date", "2024-03-07").append("sessionPlan", List.of(session("morning"))));

        // tenant goes in id, module in schId; the date must match the stored date string exactly.
        JsonNode plan = get("sessionPlan/getSessionPlan?id=" + tenant + "&schId=" + module + "&department=sewing&date=2024-03-07");
        assertEquals(1, plan.size());
        assertEquals("08:00", plan.at("/0/morningStartTime").asText());
    }

    @Test
    public void anAddedScheduleTemplateIsFoundByItsModule() {
        String module = unique("module");
        // The body nests one module (moduleName, tenantId, factoryId) whose own template array
        // holds a single named template.
        post("sessionPlan/insertNewTemplate", Json.newObject().set("template", Json.newArray().add(Json.newObject().put("moduleName", module)
                .put("tenantId", "T1").put("factoryId", "F1").set("template", Json.newArray().add(Json.newObject().put("templateName", "Day shift"))))).toString());

        // The route name is spelled as the routes have it; the search uses the same three keys the
        // module was inserted with.
        JsonNode template = post("sessionPlan/searchSessionPlanTempate",
                Json.newObject().put("moduleName", module).put("tenantId", "T1").put("factoryId", "F1").toString());
        assertEquals(1, template.size());
        assertEquals("Day shift", template.at("/0/templateName").asText());
    }

    @Test
    public void templateNamesAreThoseThatBeginWithTheGivenOne() {
        String module = unique("module");
        // Of the three names, "Day shift" and "Day off" begin with "Day" and "Night shift" does
        // not.
        collection("courseScheduleTask").insertOne(new Document("moduleName", module).append("template", List.of(
                new Document("templateName", "Day shift"), new Document("templateName", "Night shift"), new Document("templateName", "Day off"))));

        // The answer is a plain array of the matching names, in stored order, so "Night shift" is
        // dropped and "Day shift" comes before "Day off".
        assertEquals(Json.toJson(List.of("Day shift", "Day off")), get("sessionPlan/getScheduleTemplateNames?scheduleId=" + module + "&templateName=Day"));
    }

    @Test
    public void aSessionPlanMediatorKeepsItsFiltersAsPendingTasksAndStartsTheirPlanMediators() throws Exception {
        String plan = unique("sessionplan"), session = unique("session"), job = unique("job");
        // The header has one detail whose query carries two filters, keyed cutFilter and
        // sewFilter.
        collection("sessionPlanTask").insertOne(new Document("uuid", plan).append("filePlanHeaderDTO", header(unique("fileplan"), job, "cutFilter", "sewFilter")));

        TestApp.system().actorSelection("/user/Supervisor").tell(new CreateChildActor(plan, session, null, null), ActorRef.noSender());
        // The mediator's name is "SesssionPlmJobMediator" followed by the plan's uuid, and it gets
        // one child per filter key; the sewFilter child is kept to start a plan mediator below.
        ActorRef planMediatorFactory = actor("/user/Supervisor/SesssionPlmJobMediator" + plan + "/sewFilter");
        List<Document> tasks = collection("sessionPlanTask").find(new Document("sessionPlanUUID", plan)).into(new ArrayList<>());
        // Comparing as a set shows which keys have a task, not how many tasks each key has.
        assertEquals(Set.of("cutFilter", "sewFilter"), tasks.stream().map(task -> task.getString("key")).collect(Collectors.toSet()));
        for (Document task : tasks) {
            assertEquals("Pending", task.getString("status"));
            assertEquals(session, task.getString("sessionUUID"));
            // filePlanUUID is expected to hold the session plan's uuid, not the uuid of the file
            // plan header.
            assertEquals(plan, task.getString("filePlanUUID"));
        }

        // The second argument is the name of the child to make, as the path on the next line
        // shows.
        planMediatorFactory.tell(new CreateChildActor(null, "planMediator", job, plan), ActorRef.noSender());
        actor("/user/Supervisor/SesssionPlmJobMediator" + plan + "/sewFilter/planMediator");
    }

    @Test
    public void aJobMediatorGivesTheJobsRowsItsFilePlansFilters() throws Exception {
        String plan = unique("plan"), job = unique("job");
        // The header below uses this planId as its uuid and this jobId as its jobUUID, which ties
        // the filters to this plan row.
        collection("plan").insertOne(new Document("planId", plan).append("jobId", job));
        collection("sessionPlanTask").insertOne(new Document("uuid", unique("sessionplan")).append("filePlanHeaderDTO", header(plan, job, "f1cutFilter")));

        // The factory's child is named after the plan, and it has one child per filter key.
        TestApp.system().actorSelection("/user/jobMediatorFactory").tell(new CreateChildActor(job, plan, null, null), ActorRef.noSender());
        actor("/user/jobMediatorFactory/" + plan + "/f1cutFilter");
        // The plan row is expected to receive the filter keys as planFilters, here the single key
        // f1cutFilter.
        assertEquals(List.of("f1cutFilter"), collection("plan").find(new Document("planId", plan)).first().get("planFilters"));
    }
}
