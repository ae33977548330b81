package com.solrizo.blz.workflow;

import static com.solrizo.blz.workflow.Workflow.await;
import static com.solrizo.blz.workflow.Workflow.flowable;
import static com.solrizo.blz.workflow.Workflow.tell;
import static com.solrizo.blz.workflow.Workflow.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.solrizo.blz.TestApp;
import com.solrizo.blz.actors.JobFunctionMessages;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.bson.Document;
import org.flowable.engine.runtime.ProcessInstance;
import org.flowable.task.api.Task;
import org.junit.Test;

/**
 * One call of each workflow job (E8, E11, E15-E16, E20-E21) through the real application, on plans,
 * process instances and tasks made here.
 */
public class WorkflowJobsTest {

    @Test
    public void anUploadedPlanStartsItsWorkflowInFlowable() throws InterruptedException {
        String jobCardNo = unique("JC");
        ArrayList<Document> items = new ArrayList<>(List.of(new Document("jobCardNo", jobCardNo).append("operationNo", "cutting")));
        tell("/user/planUploadActor", new JobFunctionMessages.PlanUpload("production_plan", items, new ArrayList<>(), "U1", "mas-nirmaana", "nirmaana", Optional.empty()));
        Document plan = await(() -> TestApp.db().getCollection("plan").find(new Document("jobCardNo", jobCardNo).append("workflowStarted", true)).first());
        String planId = plan.getObjectId("_id").toHexString();
        assertEquals(planId, plan.getString("planId"));
        ProcessInstance workflow = await(() -> flowable().getRuntimeService().createProcessInstanceQuery().processInstanceBusinessKey(planId).singleResult());
        assertEquals("nirmaanaPlan", workflow.getProcessDefinitionKey());
        Task task = flowable().getTaskService().createTaskQuery().processInstanceId(workflow.getId()).singleResult();
        assertEquals("NirmaanaEvent", task.getCategory());
    }
}
