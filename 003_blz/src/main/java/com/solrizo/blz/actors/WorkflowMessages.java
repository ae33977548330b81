/*
 * Holds the messages of the workflow coordinator and its workflows as nested immutable classes
 * whose final fields are set once in their constructors. They carry JSON and names only and do
 * nothing themselves. Keep new messages nested here: PlanEventsActor recognizes them by their
 * enclosing class WorkflowMessages and logs them, so a type moved out of this class would fall
 * through to unhandled there.
 */
package com.solrizo.blz.actors;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * The messages of the workflow coordinator (WorkflowCoordinator) and the workflows it starts.
 */
public class WorkflowMessages {

    /** a task completed, with its output */
    public static final class TriggerNextTask {
        /**
         * Held by reference, not copied, so a sender that changes the node after telling it
         * changes what the receiver reads.
         */
        public final JsonNode taskOutputJson;

        public TriggerNextTask(JsonNode taskOutputJson) {
            this.taskOutputJson = taskOutputJson;
        }
    }

    /** a workflow ended, with its last task's output */
    public static final class WorkflowTerminated {
        /**
         * Has the same shape as TriggerNextTask; the distinct type alone tells a receiver whether
         * the workflow goes on or has ended.
         */
        public final JsonNode taskOutputJson;

        public WorkflowTerminated(JsonNode taskOutputJson) {
            this.taskOutputJson = taskOutputJson;
        }
    }

    /** the other tasks that a completed task's output asks for */
    public static final class CreateOtherTasks {
        public final JsonNode taskOutputJson;

        public CreateOtherTasks(JsonNode taskOutputJson) {
            this.taskOutputJson = taskOutputJson;
        }
    }

    /** start the named workflow */
    public static final class StartWorkflow {
        /**
         * Tenant and factory are the same pair that forms the ":tenant:factory" suffix of the
         * per-factory actor names built by WorkflowSupervisor.
         */
        public final String workflowName;
        public final String tenant;
        public final String factory;

        public StartWorkflow(String workflowName, String tenant, String factory) {
            this.workflowName = workflowName;
            this.tenant = tenant;
            this.factory = factory;
        }
    }

    /** keep a plan execution's CDC workflow configuration */
    public static final class CreateCachedWorkflowConfig {
        /**
         * Nothing is checked on construction, so any of these fields may arrive null and receivers
         * must test them.
         */
        public final String executionIdString;
        public final String tenant;
        public final String factory;
        public final JsonNode cachedCdcPlanConfig;

        public CreateCachedWorkflowConfig(String executionIdString, String tenant, String factory, JsonNode cachedCdcPlanConfig) {
            this.executionIdString = executionIdString;
            this.tenant = tenant;
            this.factory = factory;
            this.cachedCdcPlanConfig = cachedCdcPlanConfig;
        }
    }

    /** create the activities of a plan execution from its CDC document */
    public static final class CreatePlanActivities {
        public final JsonNode planCdcDoc;
        public final JsonNode sessionData;
        public final String tenant;
        public final String factory;
        public final String adminUser;
        public final JsonNode planExecution;

        /**
         * Both leading arguments are JsonNode, so swapping planCdcDoc and sessionData still
         * compiles and goes unnoticed; keep the argument order.
         */
        public CreatePlanActivities(JsonNode planCdcDoc, JsonNode sessionData, String tenant, String factory, String adminUser, JsonNode planExecution) {
            this.planCdcDoc = planCdcDoc;
            this.sessionData = sessionData;
            this.tenant = tenant;
            this.factory = factory;
            this.adminUser = adminUser;
            this.planExecution = planExecution;
        }
    }

    /** create the activities of a plan execution from a cached workflow configuration */
    public static final class CreatePlanCachedActivities {
        public final JsonNode activities;
        public final JsonNode cachedWorkflowJson;
        public final JsonNode planCdcJson;
        public final JsonNode session;
        public final String tenant;
        public final String factory;
        public final String adminUser;
        public final JsonNode planExecution;

        /**
         * The first four arguments are all JsonNode and are taken by position (activities,
         * cachedWorkflowJson, planCdcJson, session), so a wrong order compiles silently.
         */
        public CreatePlanCachedActivities(JsonNode activities, JsonNode cachedWorkflowJson, JsonNode planCdcJson, JsonNode session,
                                          String tenant, String factory, String adminUser, JsonNode planExecution) {
            this.activities = activities;
            this.cachedWorkflowJson = cachedWorkflowJson;
            this.planCdcJson = planCdcJson;
            this.session = session;
            this.tenant = tenant;
            this.factory = factory;
            this.adminUser = adminUser;
            this.planExecution = planExecution;
        }
    }
}
