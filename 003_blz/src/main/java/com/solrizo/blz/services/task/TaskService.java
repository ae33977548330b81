/*
 * Serves the open task list from TaskDAO as JSON, first driving one holidayRequest instance
 * through the "blz-flow" engine. The Flowable task and runtime services are read in field
 * initializers, so the engine must be registered, as ActivityFlow.start does, before this
 * singleton is built, or construction fails.
 */
package com.solrizo.blz.services.task;

import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.solrizo.blz.data.task.TaskDAO;
import org.flowable.engine.ProcessEngines;
import org.flowable.engine.RuntimeService;
import org.flowable.task.api.Task;
import play.libs.Json;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class TaskService {

    private TaskDAO taskDAO;
    private org.flowable.engine.TaskService flowTaskService = ProcessEngines.getProcessEngine("blz-flow").getTaskService();
    private RuntimeService flowRuntimeService = ProcessEngines.getProcessEngine("blz-flow").getRuntimeService();

    @Inject
    public TaskService(TaskDAO taskDAO) {
        this.taskDAO = taskDAO;
    }

    /**
     * Return list of open tasks objects
     */
    public JsonNode getTaskList(String taskType) {
        // Every call starts and completes a new holidayRequest instance before the list is read.
        runWorkflow();
        ObjectNode result = Json.newObject();
        // The counts are the number of tasks returned.
        JsonNode openTasks = Json.toJson(taskDAO.getTaskList(taskType));
        result.put("count", openTasks.size());
        result.put("totalCount", openTasks.size());
        result.putPOJO("openTasks", openTasks);
        return result;
    }

    /**
     * Starts a holidayRequest instance with fixed variables, then claims and completes the
     * managers' task and afterwards the HR task, passing holidayApproved and managerMotivation
     * with the HR completion.
     */
    private void runWorkflow() {

        RuntimeService runtimeService = ProcessEngines.getProcessEngine("blz-flow").getRuntimeService();

        java.util.Map<String, Object> variables = new java.util.HashMap<String, Object>();
        variables.put("employeeName", "Alex");
        variables.put("numberOfDays", new Integer(4));
        variables.put("vacationMotivation", "I'm really tired!");        
        
        runtimeService.startProcessInstanceByKey("holidayRequest", variables);

        // singleResult allows at most one match, so this relies on exactly one open task for the
        // managers group.
        Task task = flowTaskService.createTaskQuery().taskCandidateGroup("managers").singleResult();
        flowTaskService.getVariables(task.getId());

        flowTaskService.claim(task.getId(), "alex");
        flowTaskService.complete(task.getId());

        task = flowTaskService.createTaskQuery().taskCandidateGroup("HR").singleResult();

        flowTaskService.claim(task.getId(), "jordan");
        Map<String, Object> hrvariables = new java.util.HashMap<String, Object>();
        hrvariables.put("holidayApproved", true);
        hrvariables.put("managerMotivation", "We have a tight deadline!");
        flowTaskService.complete(task.getId(), hrvariables);

    }

}
