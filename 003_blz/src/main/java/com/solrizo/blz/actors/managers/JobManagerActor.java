/*
 * Turns JSON job registrations into watched child actors and routes every other job request to a
 * machine actor named in the message. A RequestRegistration whose profile.planId is exactly
 * "Encoding" creates an EncodingActor, and any other planId creates a JobActor, named after the
 * request's path with spaces turned into underscores. The new child is sent the request with this
 * manager as sender. When a watched child stops, the resulting Terminated is reported to the
 * watcher actor as a RemoveTestActor, and on its own stop the manager sends the watcher its
 * reference.
 */
package com.solrizo.blz.actors.managers;

import akka.actor.ActorRef;
import akka.actor.Props;
import akka.actor.Terminated;
import akka.actor.UntypedActor;
import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.actors.RemoveTestActor;
import com.solrizo.blz.data.PlanDAO;
import com.solrizo.blz.data.workflow.WorkflowDAO;
import com.solrizo.blz.services.common.WorkflowService;
import com.solrizo.blz.services.fileupload.cdc.CdcService;
import com.solrizo.blz.services.nirmaana.ActivityService;
import com.solrizo.blz.services.nirmaana.PlanService;

import javax.inject.Inject;
import javax.inject.Named;

public class JobManagerActor extends UntypedActor {
    private PlanService planService;
    private PlanDAO planDAO;
    private WorkflowDAO workflowDAO;
    private WorkflowService workflowService;
    private CdcService cdcService;
    private ActivityService activityService;
    private ActorRef watcherActor;

    @Inject
    public JobManagerActor(@Named("watcherActor") ActorRef watcherActor,
                           PlanService planService,
                           ActivityService activityService,
                           PlanDAO planDAO,
                           WorkflowDAO workflowDAO,
                           WorkflowService workflowService,
                           CdcService cdcService) {
        this.planService = planService;
        this.activityService = activityService;
        this.watcherActor = watcherActor;
        this.planDAO = planDAO;
        this.workflowDAO = workflowDAO;
        this.workflowService = workflowService;
        this.cdcService = cdcService;
    }


    @Override
    public void postStop() {
        System.out.println("JobManagerActor is stopped:"+ self().path());
        watcherActor.tell(self(), self());
    }

    @Override
    public void onReceive(Object message) throws Throwable {
        if (message instanceof JsonNode){
            JsonNode object = (JsonNode) message;
            switch (object.get("actionType").textValue()){
                case "RequestRegistration":{
                    ActorRef ref = null;
                    // The comparison is case-sensitive, and profile.planId must be a JSON string,
                    // because textValue returns null for any other kind of node.
                    if(object.get("profile").get("planId").textValue().equals("Encoding")){
                        ref = context().actorOf(Props.create(EncodingActor.class, watcherActor, object, planService, activityService), object.get("path").textValue().replace(" ","_"));
                        // Watching the child is what routes its Terminated to the else branch
                        // below.
                        context().watch(ref);
                        // The request is sent with this manager, not the client, as sender.
                        ref.tell(object, self());
                    }else {
                        ref = context().actorOf(Props.create(JobActor.class, watcherActor,object, planDAO, workflowDAO, workflowService, cdcService),object.get("path").textValue().replace(" ","_"));
                        context().watch(ref);
                        ref.tell(object, self());
                    }
                    break;
                }
                default:{
                    // Non-registration requests go to the actor at path[0].userData.machine.path,
                    // again with this manager as sender.
                    context().actorSelection(object.get("path")
                            .get(0).get("userData")
                            .get("machine").get("path").textValue()).tell(object, self());
                    break;
                }
            }
        } else {
            System.out.println("JobManagerActor else:"+message);
            // Every non-JSON message is cast to Terminated, so only JsonNode and Terminated
            // messages are expected here; the RemoveTestActor carries the stopped child's name and
            // reference.
            watcherActor.tell(new RemoveTestActor(((Terminated) message).actor().path().name(), ((Terminated) message).actor()), self());
        }
    }
}
