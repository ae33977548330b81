package com.solrizo.blz.workflow;

import static com.solrizo.blz.TestApp.json;
import static com.solrizo.blz.TestApp.unique;
import static play.test.Helpers.GET;
import static play.test.Helpers.POST;
import static play.test.Helpers.fakeRequest;
import static play.test.Helpers.route;

import akka.actor.ActorSystem;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.solrizo.blz.TestApp;

import java.util.List;
import java.util.Map;

import org.flowable.engine.ProcessEngine;
import org.flowable.engine.ProcessEngines;
import org.flowable.engine.runtime.ProcessInstance;
import org.flowable.task.api.Task;

import play.libs.Json;
import play.mvc.Result;

/**
 * What the workflow tests share: the routes, the application's actors and its Flowable engine.
 */
final class Workflow {

    static final String API = "/blz/flow_services/api/v1/";

    private Workflow() {
    }

    static Result get(String actionAndQuery) {
        return route(TestApp.app(), fakeRequest(GET, API + actionAndQuery));
    }

    static Result post(String action, JsonNode json) {
        return route(TestApp.app(), fakeRequest(POST, API + action).bodyJson(json));
    }

    /** the engine that the application built at start */
    static ProcessEngine flowable() {
        TestApp.app();
        return ProcessEngines.getProcessEngine("blz-flow");
    }

    static void tell(String path, Object message) {
        TestApp.app().injector().instanceOf(ActorSystem.class).actorSelection(path).tell(message, akka.actor.ActorRef.noSender());
    }

    /** the job manager of the configured factory */
    static final String JOB_MANAGER = "/user/supervisor/jobManActor:mas-nirmaana:nirmaana";

    /**
     * A task's claim as the job manager reads it: the action on the task of the plan by the user
     * of the cutting workgroup, with the fields that it hands Flowable.
     */
    static ObjectNode claim(String action, String taskid, String planid, String user) {
        ObjectNode claim = Json.newObject().put("tenant", "mas-nirmaana").put("factory", "nirmaana").put("module", "cutting")
                .put("action", action).put("taskid", taskid).put("user", user).put("usergroup", "cutting").put("status", "In-activity")
                .put("actionStatus", "Offered").put("plan_order", "1").put("plan_transaction_id", unique("TX")).put("planid", planid)
                .put("activity", "cutting_lay").put("prevModuleName", "stores").put("isCheckList", "FALSE").put("revert_module", "NO_REVERT")
                .put("revert_activity", "NO_REVERT").put("plan_target_date", "1767225600000").put("activityName", "Cutting lay")
                .put("activityStatus", "pending").put("exec_date", "2026-01-01");
        claim.set("currentVars", Json.newObject().put("activity", "cutting_lay").put("planid", planid));
        return claim;
    }

    /** starts, through the task path, the lean process of the claim's action as the workgroup's start event: the job manager's answer */
    static JsonNode start(ObjectNode claim) {
        ObjectNode data = claim.deepCopy().put("group_name", "WORKGROUP").put("startEvent", claim.get("action").asText());
        data.put("currentVars", claim.get("currentVars").toString());
        return json(post("task/updateTask", data));
    }

    /** the plan's workflow, started here for the module */
    static ProcessInstance plan(String planid, String module) {
        return flowable().getRuntimeService().startProcessInstanceByKey("nirmaanaPlan", planid, Map.of("planid", planid, "module", module));
    }

    /** the open tasks of the category NirmaanaEvent under the business key */
    static List<Task> tasksOf(String businessKey) {
        return flowable().getTaskService().createTaskQuery().taskCategory("NirmaanaEvent").processInstanceBusinessKey(businessKey).list();
    }

    /** the one task of the process instance */
    static Task taskOf(ProcessInstance workflow) {
        return flowable().getTaskService().createTaskQuery().processInstanceId(workflow.getId()).singleResult();
    }
}
