package com.solrizo.blz.services.nirmaana;

import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.models.PlanTaskProfile;

import java.util.HashMap;
import java.util.List;
import java.util.Optional;

/**
 * The plan change messages that PlanService sends, with no sender, to /user/planService,
 * /user/jobMediator and /user/jobQueueService. key, plan and resource name the plan rows as
 * PlanService does: the plan key, the plan and the factory.
 */
public class Events {

    /** Rows of a plan were replanned or dropped ("Replan", "Drop"): refresh the job queue. */
    final public static class UpdatePlansinJQS {
        final public JsonNode request;
        final public String key;
        final public String resource;
        final public String action;

        public UpdatePlansinJQS(final JsonNode request, final String key, final String resource, final String action) {
            this.request = request;
            this.key = key;
            this.resource = resource;
            this.action = action;
        }
    }

    /** A replan of the plan with this task profile was undone. */
    final public static class UndoPlanInJQS {
        final public PlanTaskProfile taskProfile;
        final public String key;
        final public String resource;

        public UndoPlanInJQS(final PlanTaskProfile taskProfile, final String key, final String resource) {
            this.taskProfile = taskProfile;
            this.key = key;
            this.resource = resource;
        }
    }

    /** A plan of the key changed in the given year. */
    final public static class UpdatePlanItem {
        final public String key;
        final public String plan;
        final public String year;

        public UpdatePlanItem(final String key, final Object plan, final String year) {
            this.key = key;
            this.plan = plan == null ? null : plan.toString();
            this.year = year;
        }
    }

    /** The rows of the original request were replaced: take them off the worksheet. */
    final public static class DeletePlan {
        final public JsonNode original;
        final public String key;
        final public String resource;

        public DeletePlan(final JsonNode original, final String key, final String resource) {
            this.original = original;
            this.key = key;
            this.resource = resource;
        }
    }

    /** Put the edited rows of the request on the worksheet. */
    final public static class UpdatePlanInWS {
        final public JsonNode request;
        final public String key;
        final public String resource;

        public UpdatePlanInWS(final JsonNode request, final String key, final String resource) {
            this.request = request;
            this.key = key;
            this.resource = resource;
        }
    }

    /** Quantity was added to the job of the key: recreate its job items. */
    final public static class CreateJobItemInJQS {
        final public String key;

        public CreateJobItemInJQS(final String key) {
            this.key = key;
        }
    }

    /** The plans of the key changed group: recreate them in the job queue. */
    final public static class CreatePlanInJQS {
        final public String key;
        final public List<String> plans;

        public CreatePlanInJQS(final String key, final List<String> plans) {
            this.key = key;
            this.plans = plans;
        }
    }

    /** One row of the worksheet whose document id is given changed. */
    final public static class UpdatePlanRowInWS {
        final public String worksheetDocId;
        final public JsonNode row;
        final public HashMap<String, String> meta;

        public UpdatePlanRowInWS(final String worksheetDocId, final JsonNode row, final HashMap<String, String> meta) {
            this.worksheetDocId = worksheetDocId;
            this.row = row;
            this.meta = meta;
        }
    }

    /** The rows of the request were pushed back ("planUpdate" or another way). */
    final public static class UpdatePlanInJQS {
        final public JsonNode request;
        final public String key;
        final public String resource;
        final public String way;

        public UpdatePlanInJQS(final JsonNode request, final String key, final String resource, final String way) {
            this.request = request;
            this.key = key;
            this.resource = resource;
            this.way = way;
        }
    }

    /** A plan row was made urgent, promised or held: the workflow event and the row it names. */
    final public static class PlanRowUrgent {
        final public JsonNode request;
        final public String key;
        final public String resource;
        final public String type;
        final public String user;
        final public Optional<String> remarks;
        final public String eventCode;
        final public String workspace;
        final public String createdBy;
        final public String planRowId;

        public PlanRowUrgent(final JsonNode request, final String key, final String resource, final String type,
                             final String user, final Optional<String> remarks, final String eventCode,
                             final String workspace, final String createdBy, final String planRowId) {
            this.request = request;
            this.key = key;
            this.resource = resource;
            this.type = type;
            this.user = user;
            this.remarks = remarks;
            this.eventCode = eventCode;
            this.workspace = workspace;
            this.createdBy = createdBy;
            this.planRowId = planRowId;
        }
    }

    /** Asks the job queue to take the next job. */
    final public static class AddJob {
    }

    /** The plan of the key was uploaded again in the given year. */
    final public static class PlanUpload {
        final public String key;
        final public String resource;
        final public String year;
        final public String workspace;

        public PlanUpload(final String key, final String resource, final String year, final String workspace) {
            this.key = key;
            this.resource = resource;
            this.year = year;
            this.workspace = workspace;
        }
    }
}
