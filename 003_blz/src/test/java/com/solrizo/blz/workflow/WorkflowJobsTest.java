/*
 * Runs each workflow job of the running application once and checks what it leaves in MongoDB or
 * in the Flowable engine. Tests reach the application in three ways, all through Workflow's
 * helpers: routed calls to the task paths, messages told to actors by path, and direct queries on
 * the engine. TestApp supplies the database, the unique ids and await. Actors work on their own,
 * so the effect of a told message is polled with await rather than read at once. Plans and process
 * instances are made with ids from unique, so queries by plan id or job card number find only what
 * that test made.
 */
package com.solrizo.blz.workflow;

import static com.solrizo.blz.TestApp.await;
import static com.solrizo.blz.TestApp.json;
import static com.solrizo.blz.TestApp.unique;
import static com.solrizo.blz.workflow.Workflow.claim;
import static com.solrizo.blz.workflow.Workflow.flowable;
import static com.solrizo.blz.workflow.Workflow.get;
import static com.solrizo.blz.workflow.Workflow.plan;
import static com.solrizo.blz.workflow.Workflow.post;
import static com.solrizo.blz.workflow.Workflow.start;
import static com.solrizo.blz.workflow.Workflow.taskOf;
import static com.solrizo.blz.workflow.Workflow.tasksOf;
import static com.solrizo.blz.workflow.Workflow.tell;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.solrizo.blz.TestApp;
import com.solrizo.blz.admin.Probes;
import com.solrizo.blz.actors.JobFunctionMessages;
import com.solrizo.blz.actors.WorkflowMessages;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.flowable.task.api.history.HistoricTaskInstance;
import org.flowable.engine.runtime.ProcessInstance;
import org.flowable.task.api.Task;
import org.junit.Test;

import play.libs.Json;

/**
 * One call of each workflow job through the real application, on plans,
 * process instances and tasks made here.
 */
public class WorkflowJobsTest {

    @Test
    public void anUploadedPlanStartsItsWorkflowInFlowable() throws InterruptedException {
        // The unique job card number lets the await below match only the plan this upload makes.
        String jobCardNo = unique("JC");
        ArrayList<Document> items = new ArrayList<>(List.of(new Document("jobCardNo", jobCardNo).append("operationNo", "cutting")));
        // The plan upload actor is told directly, with no route in between, so nothing can be read
        // until its work shows in the database.
        tell("/user/planUploadActor", new JobFunctionMessages.PlanUpload("production_plan", items, new ArrayList<>(), "U1", "mas-nirmaana", "nirmaana", Optional.empty()));
        // Polls until the plan is stored and flagged workflowStarted; the document alone is not
        // enough, because the flag is what marks a started workflow.
        Document plan = await(() -> TestApp.db().getCollection("plan").find(new Document("jobCardNo", jobCardNo).append("workflowStarted", true)).first());
        String planId = plan.getObjectId("_id").toHexString();
        // The plan's planId field holds the hex of its own _id.
        assertEquals(planId, plan.getString("planId"));
        // The workflow uses the plan id as its business key, which is how it is found here.
        ProcessInstance workflow = await(() -> flowable().getRuntimeService().createProcessInstanceQuery().processInstanceBusinessKey(planId).singleResult());
        assertEquals("nirmaanaPlan", workflow.getProcessDefinitionKey());
        Task task = taskOf(workflow);
        assertEquals("NirmaanaEvent", task.getCategory());
    }

    @Test
    public void theJobManagerStartsTheLeanProcessOfAStartEvent() throws Exception {
        String planid = unique("P");
        // A null task id and the start event added by start make this call start a lean process
        // instead of completing a task.
        assertTrue(start(claim("OFFER", null, planid, "sysoperator")).get("update_status").asBoolean());
        // Found by the planid variable, which is unique to this test, so singleResult matches one
        // instance.
        ProcessInstance offer = flowable().getRuntimeService().createProcessInstanceQuery().variableValueEquals("planid", planid).singleResult();
        assertEquals("nirmaanaOffer", offer.getProcessDefinitionKey());
        // The business key of a lean process is tenant, factory and action joined by dots.
        assertEquals("mas-nirmaana.nirmaana.OFFER", offer.getBusinessKey());
        // The task carries the claim's activityName as its name and the claim's user as its
        // assignee.
        assertEquals("sysoperator", flowable().getTaskService().createTaskQuery().processInstanceId(offer.getId()).taskName("Cutting lay").singleResult().getAssignee());
    }

    @Test
    public void claimsOfTheStartedLeanProcessesCompleteTheirTasksForTheUser() {
        // The same start-then-complete round is run for each of the three lean processes.
        for (String action : new String[] {"OFFER", "VALIDATE", "CANCEL"}) {
            start(claim(action, null, unique("P"), "sysoperator"));
            Task task = tasksOf("mas-nirmaana.nirmaana." + action).get(0);
            // The second claim names the task by id, which makes it a completion rather than a
            // start; its plan id is a fresh one.
            JsonNode answer = json(post("task/updateTask", claim(action, task.getId(), unique("P"), "sysoperator")));
            assertTrue(answer.get("update_status").asBoolean());
            // A completed task leaves the runtime, so its end time and assignee are read from
            // history.
            HistoricTaskInstance done = flowable().getHistoryService().createHistoricTaskInstanceQuery().taskId(task.getId()).singleResult();
            assertNotNull(done.getEndTime());
            assertEquals("sysoperator", done.getAssignee());
        }
    }

    @Test
    public void anApprovalStartsTheActionsThatFollowItsTaskAsAPlanExecution() throws InterruptedException {
        // The activity is changed to release_check before the start, so that activity is what the
        // approval task carries.
        ObjectNode approval = claim("APPROVED", null, unique("P"), "sysoperator").put("activity", "release_check");
        start(approval);
        Document release = new Document("planSequence", "release-plan").append("tenant", "mas-nirmaana").append("state", "NEW");
        // plan_cdc may already hold matching documents, so the count taken now is the baseline the
        // await compares against.
        long before = TestApp.db().getCollection("plan_cdc").countDocuments(release);
        approval.put("taskid", tasksOf("mas-nirmaana.nirmaana.APPROVED").get(0).getId());
        assertTrue(json(post("task/updateTask", approval)).get("update_status").asBoolean());
        // The supplier answers null until the count has risen, so the assertion fails if no new
        // release-plan execution appears within await's time.
        assertNotNull(await(() -> TestApp.db().getCollection("plan_cdc").countDocuments(release) > before ? true : null));
    }

    @Test
    public void theDaysTasksAreListedAndExpired() {
        String planid = unique("P");
        LocalDate day = LocalDate.of(2020, 1, 6);
        // The engine clock is set to 09:00 on that day in the system zone, so the instances
        // started below are dated that day.
        flowable().getProcessEngineConfiguration().getClock().setCurrentTime(Date.from(day.atStartOfDay(ZoneId.systemDefault()).plusHours(9).toInstant()));
        ProcessInstance workflow, offer;
        try {
            workflow = plan(planid, "cutting");
            start(claim("OFFER", null, planid, "sysoperator"));
            offer = flowable().getRuntimeService().createProcessInstanceQuery().variableValueEquals("planid", planid).processDefinitionKey("nirmaanaOffer").singleResult();
        } finally {
            // Resetting in finally returns the engine to real time even if a start throws, so
            // later tests are not left on the fixed date.
            flowable().getProcessEngineConfiguration().getClock().reset();
        }
        // The listing comes back as one string, so the check only asks whether it contains the
        // task's id.
        String listed = json(get("task/tasks?date=" + day)).get("tasks").asText();
        assertTrue(listed.contains(taskOf(workflow).getId()));
        assertEquals(200, post("task/expireTask", Json.newObject().put("date", day.toString())).status());
        // Expiring the day ends both the plan workflow and the lean process started on it.
        assertEquals(0, flowable().getRuntimeService().createProcessInstanceQuery().processInstanceIds(new HashSet<>(List.of(workflow.getId(), offer.getId()))).count());
        assertEquals(0, json(get("task/tasks?date=" + day)).get("count").asInt());
    }

    @Test
    public void theWorkflowCoordinatorCreatesAPlanExecutionsActivitiesAndCompletesIt() throws InterruptedException {
        // One id serves as both the plan's _id and the execution's executionIdString, which is how
        // the coordinator links the two documents.
        String execution = new ObjectId().toHexString();
        // The 42 in connectorProperties.opencdc is the value later expected as the plan's
        // totalRecordsRead.
        Document cdc = new Document("tenant", "mas-nirmaana").append("factory", "nirmaana").append("executionIdString", execution)
                .append("connectorId", "C1").append("connectorType", "jdbc").append("sparkPlanId", "S1")
                .append("connectorProperties", new Document("opencdc", new Document("totalRecordsRead", 42)));
        TestApp.db().getCollection("plan_cdc").insertOne(cdc);
        TestApp.db().getCollection("plan").insertOne(new Document("_id", new ObjectId(execution)).append("connectorId", "C1")
                .append("connectorType", "jdbc").append("sparkPlanId", "S1"));
        tell("/user/supervisor/workflowCoordinator:mas-nirmaana:nirmaana", new WorkflowMessages.CreatePlanActivities(
                Json.parse("{\"executionIdString\":\"" + execution + "\",\"activities\":[\"extract\",\"load\"]}"), Json.newObject(),
                "mas-nirmaana", "nirmaana", "admin", Json.newObject()));
        // Polls until the coordinator has marked the plan COMPLETE.
        Document plan = await(() -> TestApp.db().getCollection("plan").find(new Document("_id", new ObjectId(execution)).append("state", "COMPLETE")).first());
        assertEquals(42, plan.getInteger("totalRecordsRead").intValue());
        assertEquals("COMPLETE", TestApp.db().getCollection("plan_cdc").find(new Document("executionIdString", execution)).first().getString("state"));
        // One activity document per name given is expected, in the order the names were sent.
        assertEquals(List.of("extract", "load"), TestApp.db().getCollection("activity").find(new Document("planId", execution))
                .map(activity -> activity.getString("activityName")).into(new ArrayList<>()));
    }

    @Test
    public void theJobPublisherLogsTheDaysTasksOfItsJobFunction() throws InterruptedException {
        // Capture starts before the plan exists, so a tick logged right after the start is not
        // missed.
        List<String> logged = Probes.capture("com.solrizo.blz.actors.TenantFactoryConfig");
        plan(unique("P"), "cutting");
        // The pattern asks for a positive count of the day's tasks with no leading zero, for
        // example "mas-nirmaana.nirmaana Tick: 3 tasks of the day".
        assertNotNull(await(() -> logged.stream().filter(line -> line.matches("mas-nirmaana\\.nirmaana Tick: [1-9]\\d* tasks of the day.*")).findAny().orElse(null)));
    }
}
