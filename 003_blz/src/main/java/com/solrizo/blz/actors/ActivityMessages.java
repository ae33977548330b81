package com.solrizo.blz.actors;

import akka.actor.ActorRef;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.dto.ActivityUpdateStatus;
import play.libs.Json;

import java.time.Instant;
import java.util.Map;

/**
 * The messages of the job manager (JobManActor): the claims of workflow tasks and the creation of
 * process instances, each with its JSON data and the time it was made.
 */
public class ActivityMessages {

    /** the job manager's timer ran out */
    public static final class Wakeup {
    }

    /** start the lean process that the data's start event names */
    public static final class CreateProcessInstance {
        public final JsonNode data;
        public final Instant created;

        public CreateProcessInstance(JsonNode data, Instant created) {
            this.data = data;
            this.created = created;
        }
    }

    /** claim, complete or reassign the task of the data's action; the outcome goes to dbService */
    public static final class ClaimTask {
        public final JsonNode data;
        public final Instant created;
        @JsonIgnore
        public final ActorRef dbService;

        public ClaimTask(JsonNode data, Instant created, ActorRef dbService) {
            this.data = data;
            this.created = created;
            this.dbService = dbService;
        }

        /** the claim of a task by its id: its status, activity status, user and reason */
        public ClaimTask(String taskid, String status, String activityStatus, String user, String reason, Instant created, ActorRef dbService) {
            this(Json.newObject().put("taskid", taskid).put("status", status).put("activityStatus", activityStatus)
                    .put("user", user).put("reason", reason), created, dbService);
        }
    }

    /** complete or reassign each task of the data's "tasks" by its id */
    public static final class BatchPlanStatusUpdate {
        public final JsonNode data;
        public final Instant created;

        public BatchPlanStatusUpdate(JsonNode data, Instant created) {
            this.data = data;
            this.created = created;
        }
    }

    /** a task's update failed */
    public static final class TaskError {
        public final JsonNode data;

        public TaskError(JsonNode data) {
            this.data = data;
        }
    }

    /** the end of a task's handling: its status, whether it was handed on, its variables and data */
    public static final class EndEvent {
        public final ActivityUpdateStatus status;
        public final Boolean handedOn;
        public final Map<String, Object> variables;
        public final JsonNode data;
        public final Instant created;
        public final boolean retry;

        public EndEvent(ActivityUpdateStatus status, Boolean handedOn, Map<String, Object> variables, JsonNode data, Instant created, boolean retry) {
            this.status = status;
            this.handedOn = handedOn;
            this.variables = variables;
            this.data = data;
            this.created = created;
            this.retry = retry;
        }

        public EndEvent(ActivityUpdateStatus status, JsonNode data, Instant created, boolean retry) {
            this(status, null, null, data, created, retry);
        }
    }
}
