package com.solrizo.blz.actors.managers;

import akka.actor.ActorRef;
import akka.actor.UntypedActor;

import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.actors.AddTestActor;
import com.solrizo.blz.data.PlanDAO;
import com.solrizo.blz.data.workflow.WorkflowDAO;
import com.solrizo.blz.services.common.WorkflowService;
import com.solrizo.blz.services.fileupload.cdc.CdcService;

import org.bson.Document;

/**
 * A registered job (a RequestRegistration of its plan), a child of the job manager named by its
 * path: registered with the watcher; each status routed to it afterwards is kept in the workflow
 * status log with the job's plan and path.
 */
public class JobActor extends UntypedActor {

    private final ActorRef watcherActor;
    private final JsonNode registration;
    private final PlanDAO planDAO;
    private final WorkflowDAO workflowDAO;
    private final WorkflowService workflowService;
    private final CdcService cdcService;

    public JobActor(ActorRef watcherActor, JsonNode registration, PlanDAO planDAO, WorkflowDAO workflowDAO, WorkflowService workflowService,
                    CdcService cdcService) {
        this.watcherActor = watcherActor;
        this.registration = registration;
        this.planDAO = planDAO;
        this.workflowDAO = workflowDAO;
        this.workflowService = workflowService;
        this.cdcService = cdcService;
    }

    @Override
    public void preStart() {
        watcherActor.tell(new AddTestActor(registration.get("path").textValue(), self()), self());
    }

    @Override
    public void onReceive(Object message) {
        if (message instanceof JsonNode && message != registration) {
            workflowDAO.saveWorkflowStatus(Document.parse(message.toString())
                    .append("planId", registration.get("profile").get("planId").textValue())
                    .append("jobPath", registration.get("path").textValue()));
        } else if (message != registration) {
            unhandled(message);
        }
    }
}
