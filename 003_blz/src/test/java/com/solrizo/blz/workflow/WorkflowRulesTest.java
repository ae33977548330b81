/*
 * Checks the rules of the task path by starting plan workflows or lean processes through Workflow,
 * posting claims to task/updateTask or task/updateTaskAll, and reading the outcome from Flowable's
 * runtime and history. Two tests check the workflow actors themselves instead: one tests the
 * supervisor's decider directly, and one tells the job manager a bare claim and then checks that
 * the next start is still answered.
 */
package com.solrizo.blz.workflow;

import static com.solrizo.blz.TestApp.json;
import static com.solrizo.blz.TestApp.unique;
import static com.solrizo.blz.workflow.Workflow.claim;
import static com.solrizo.blz.workflow.Workflow.flowable;
import static com.solrizo.blz.workflow.Workflow.plan;
import static com.solrizo.blz.workflow.Workflow.post;
import static com.solrizo.blz.workflow.Workflow.start;
import static com.solrizo.blz.workflow.Workflow.taskOf;
import static com.solrizo.blz.workflow.Workflow.tell;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.solrizo.blz.actors.ActivityMessages;
import com.solrizo.blz.actors.WorkflowSupervisor;
import com.solrizo.blz.admin.Probes;

import java.time.Instant;
import java.util.List;

import org.flowable.engine.runtime.ProcessInstance;
import org.flowable.task.api.Task;
import org.junit.Test;

import akka.actor.ActorInitializationException$;
import akka.actor.SupervisorStrategy;
import play.libs.Json;

/**
 * The rules of the task path in Flowable: a batch completes its tasks by id up to the first that
 * fails, a reassigned task is completed without an assignee, a cancel with its checklist ends the
 * plan's workflow, and a claim of an action with no task changes nothing.
 */
public class WorkflowRulesTest {

    /**
     * Tenant and factory are given once for the whole batch; the claims go under "tasks" in the
     * order given, and that order decides which of them are completed.
     */
    private static ObjectNode batch(ObjectNode... claims) {
        ObjectNode batch = Json.newObject().put("tenant", "mas-nirmaana").put("factory", "nirmaana");
        batch.putArray("tasks").addAll(java.util.List.of(claims));
        return batch;
    }

    @Test
    public void aMessageThatFailsAnActorResumesItButAStartThatFailsStopsIt() {
        // resumed, an actor whose start failed is created again without end
        assertEquals(SupervisorStrategy.resume(), WorkflowSupervisor.RESUME_AFTER_FAILED_MESSAGE.decider().apply(new IllegalStateException("claim")));
        // The initialization failure is built through the Scala companion's apply with no actor.
        assertEquals(SupervisorStrategy.stop(), WorkflowSupervisor.RESUME_AFTER_FAILED_MESSAGE.decider()
                .apply(ActorInitializationException$.MODULE$.apply(null, "start", new NoSuchMethodError("match"))));
    }

    @Test
    public void aBatchCompletesItsTasksUpToTheFirstThatFails() {
        // Only the middle claim names a task that does not exist, so the claims before it and
        // after it show where completion stops.
        ProcessInstance first = plan(unique("P"), "cutting"), third = plan(unique("P"), "cutting");
        String firstTask = taskOf(first).getId(), thirdTask = taskOf(third).getId();
        ObjectNode answer = (ObjectNode) json(post("task/updateTaskAll", batch(claim("COMPLETE", firstTask, "P1", "u1"),
                claim("COMPLETE", "no-such-task", "P2", "u1"), claim("COMPLETE", thirdTask, "P3", "u1"))));
        assertFalse(answer.get("update_status").asBoolean());
        // The first task was completed by u1 and, with it, the plan's process instance ended.
        assertEquals("u1", flowable().getHistoryService().createHistoricTaskInstanceQuery().taskId(firstTask).singleResult().getAssignee());
        assertNull(flowable().getRuntimeService().createProcessInstanceQuery().processInstanceId(first.getId()).singleResult());
        // The third task stays open, because the batch stopped at the failing second claim.
        assertNotNull(taskOf(third));
    }

    @Test
    public void aReassignedTaskIsCompletedWithoutAnAssignee() {
        ProcessInstance workflow = plan(unique("P"), "cutting");
        String task = taskOf(workflow).getId();
        // The task is claimed by u1 first, so the later claim by u2 marked Reassigned has an
        // assignee to replace.
        flowable().getTaskService().claim(task, "u1");
        // The claim's status is set to Reassigned before it is sent.
        assertTrue(json(post("task/updateTaskAll", batch(claim("COMPLETE", task, "P1", "u2").put("status", "Reassigned")))).get("update_status").asBoolean());
        assertNull(flowable().getHistoryService().createHistoricTaskInstanceQuery().taskId(task).singleResult().getAssignee());
    }

    @Test
    public void aCancelWithItsChecklistEndsThePlansWorkflow() throws Exception {
        String planid = unique("P");
        ProcessInstance workflow = plan(planid, "cutting");
        start(claim("CANCEL", null, planid, "sysoperator"));
        Task cancel = Workflow.tasksOf("mas-nirmaana.nirmaana.CANCEL").get(0);
        // isCheckList set to TRUE is what makes the cancel end the plan's workflow as well.
        assertTrue(json(post("task/updateTask", claim("CANCEL", cancel.getId(), planid, "sysoperator").put("isCheckList", "TRUE"))).get("update_status").asBoolean());
        assertNull(flowable().getRuntimeService().createProcessInstanceQuery().processInstanceId(workflow.getId()).singleResult());
        // The instance is gone from history too, not just from the runtime.
        assertNull(flowable().getHistoryService().createHistoricProcessInstanceQuery().processInstanceId(workflow.getId()).singleResult());
    }

    @Test
    public void aClaimThatFailsTheJobManagerIsNotToldItAgainAndTheNextIsAnswered() {
        List<String> logged = Probes.capture("application");
        // A claim that holds only an action is told straight to the job manager; the next start
        // must still be answered true, and no "Stopping Actor" line may be logged.
        tell(Workflow.JOB_MANAGER, new ActivityMessages.ClaimTask(Json.newObject().put("action", "OFFER"), Instant.now(), null));
        assertTrue(start(claim("OFFER", null, unique("P"), "sysoperator")).get("update_status").asBoolean());
        assertTrue(logged.stream().noneMatch(message -> message.contains("Stopping Actor")));
    }

    @Test
    public void aClaimOfAnActionWithoutTasksChangesNothing() {
        ProcessInstance workflow = plan(unique("P"), "cutting");
        String task = taskOf(workflow).getId();
        // The claim names a real task id, yet the action has no tasks, so the call answers false
        // and the task keeps no assignee.
        assertFalse(json(post("task/updateTask", claim("WORKGROUP_OFFER", task, "P1", "u1"))).get("update_status").asBoolean());
        assertNull(taskOf(workflow).getAssignee());
    }
}
