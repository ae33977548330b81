package com.solrizo.blz.services.nirmaana;

import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.data.PlanDAO;
import com.solrizo.blz.data.WFHelperDAO;

import java.util.List;
import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.bson.Document;

/**
 * The workflow helper's plan and workflow look-ups: a plan's status, the stage a workflow of a
 * resource last completed, and resources by name.
 */
@Singleton
public class WFHeplperService {

    private final PlanDAO planDAO;
    private final WFHelperDAO wfHelperDAO;

    @Inject
    public WFHeplperService(PlanDAO planDAO, WFHelperDAO wfHelperDAO) {
        this.planDAO = planDAO;
        this.wfHelperDAO = wfHelperDAO;
    }

    /**
     * Gives every row of the plan the status.
     */
    public void changePlanStatus(String planId, String status) {
        planDAO.updatePlanItems(new Document("plan", planId), new Document("$set", new Document("status", status)));
    }

    /**
     * Per workflow status, the named stage (stageName) that the workflows of a resource
     * (tenantId, factoryId, moduleId, departmentId, resourceId) completed.
     */
    public Optional<List<Document>> getJobCardStatusForFGID(JsonNode request) {
        return Optional.of(wfHelperDAO.StatusJF(request.path("tenantId").asText(), request.path("factoryId").asText(),
                request.path("moduleId").asText(), request.path("departmentId").asText(), request.path("resourceId").asText(),
                request.path("stageName").asText()));
    }

    /**
     * The tenant's resources (tenantId) of the name (resourceName).
     */
    public Optional<List<Document>> findResourceID(JsonNode request) {
        return Optional.of(wfHelperDAO.findResourceID(request.path("tenantId").asText(), request.path("resourceName").asText()));
    }
}
