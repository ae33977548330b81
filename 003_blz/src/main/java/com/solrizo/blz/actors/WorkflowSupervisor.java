package com.solrizo.blz.actors;

import akka.actor.ActorRef;
import akka.actor.Props;
import akka.actor.UntypedActor;
import com.solrizo.blz.services.nirmaana.PlanFilterService;
import com.solrizo.blz.services.nirmaana.PlanService;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * The supervisor (/user/supervisor) of the workflow's actors of the setting tenant-factory: a
 * JobPublisherActor (jobPublisher&lt;jobFunction&gt;) for each job function.
 */
public class WorkflowSupervisor extends UntypedActor {

    public static final String NAME = "supervisor";

    @Inject
    public WorkflowSupervisor(@Named("watcherActor") ActorRef watcher, PlanService planService, PlanFilterService planFilterService) {
        for (String jobFunction : TenantFactoryConfig.getConfig("job-functions").root().keySet()) {
            context().actorOf(Props.create(JobPublisherActor.class, watcher, jobFunction, planService, planFilterService, false),
                    "jobPublisher" + jobFunction);
        }
    }

    @Override
    public void onReceive(Object message) {
        unhandled(message);
    }
}
