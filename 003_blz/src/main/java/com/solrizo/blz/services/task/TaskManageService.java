/*
 * Queries the "blz-flow" Flowable engine for active tasks created on one calendar day and either
 * reports them as JSON or deletes their process instances. Each public method looks the engine up
 * per call, so it must already be registered in ProcessEngines; the day window comes from
 * getTaskByCreatedDate.
 */
package com.solrizo.blz.services.task;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Singleton;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.flowable.engine.ProcessEngine;
import org.flowable.engine.ProcessEngines;
import org.flowable.engine.RuntimeService;
import org.flowable.task.api.Task;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import play.libs.Json;

@Singleton
public class TaskManageService {
    @Inject
	public TaskManageService() {}
    

    /**
     * Finds the day's active tasks and ends their process instances; an empty result deletes
     * nothing.
     */
    public void expireTask(Date date,String taskDate,String taskIdentity,String taskStatus){
        ProcessEngine processEngine=ProcessEngines.getProcessEngine("blz-flow");
        RuntimeService runtimeService = processEngine.getRuntimeService();
        org.flowable.engine.TaskService taskService=processEngine.getTaskService();
        
        List<Task>taskList= getTaskByCreatedDate(date,taskService);
        if(taskList!=null && taskList.size()>0){
            deleteProcessInstance(taskList,runtimeService);
        }
    }

    public JsonNode getTasks(Date date,String taskDate,String taskIdentity,String taskStatus){
        ProcessEngine processEngine=ProcessEngines.getProcessEngine("blz-flow");
        org.flowable.engine.TaskService taskService=processEngine.getTaskService();
        ObjectNode result = Json.newObject();
        List<Task>taskList= getTaskByCreatedDate(date,taskService);
        // count is the list size; tasks holds the list's toString text rather than a JSON array.
        result.put("count",taskList.size());
        result.put("tasks", taskList.toString());
        return result;        
    }
    private void getTaskByPlanId(String identity,org.flowable.engine.TaskService service){
        Task task = service.createTaskQuery().taskId("10008").singleResult();
    }
    /**
     * Builds the window from local midnight of date to the next midnight: the Date is cut to its
     * yyyy-MM-dd day in the default time zone, then parsed back with T00:00:00, so a Date at 15:30
     * gives 00:00 that day to 00:00 the next day.
     */
    private List<Task> getTaskByCreatedDate(Date date,org.flowable.engine.TaskService service){

        DateTimeFormatter formatter = ISODateTimeFormat.dateTimeParser();
        DateTime today = formatter.parseDateTime(DateFormatUtils.format(date, "yyyy-MM-dd")+"T00:00:00");
        DateTime tomorrow = today.plusDays(1);
        // Only active tasks match, so suspended ones are left out.
        return service.createTaskQuery().taskCreatedAfter(today.toDate()).taskCreatedBefore(tomorrow.toDate()).active().list();
    }
    void deleteProcessInstance(List<Task> taskList,RuntimeService runtimeService){
        // Tasks sharing a process instance delete it once.
        for(String processInstanceId:taskList.stream().map(Task::getProcessInstanceId).distinct().collect(Collectors.toList())){
            // This text is stored as each instance's delete reason.
            runtimeService.deleteProcessInstance(processInstanceId,"Leave not approved in a week");
        }
    } 

}
