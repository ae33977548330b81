package com.solrizo.blz.actors;

import akka.actor.ActorInitializationException;
import akka.actor.ActorRef;
import akka.actor.OneForOneStrategy;
import akka.actor.Props;
import akka.actor.SupervisorStrategy;
import akka.actor.UntypedActor;
import com.solrizo.blz.data.PlanDAO;
import com.solrizo.blz.services.app.ApplicationInit;
import com.solrizo.blz.data.workflow.WorkflowDAO;
import com.solrizo.blz.services.common.WorkflowService;
import com.solrizo.blz.services.fileupload.cdc.CdcService;
import com.solrizo.blz.services.nirmaana.ActivityService;
import com.solrizo.blz.services.nirmaana.PlanFilterService;
import com.solrizo.blz.services.nirmaana.PlanService;

import javax.inject.Inject;
import javax.inject.Named;

import scala.concurrent.duration.Duration;

/**
 * The supervisor (/user/supervisor) of the workflow's actors: for each factory of the configuration
 * (tenantToFactoryTimingsConfig: tenant, then factory) its job manager
 * (jobManActor:&lt;tenant&gt;:&lt;factory&gt;, on the factory's Flowable engine) and its workflow
 * coordinator (workflowCoordinator:&lt;tenant&gt;:&lt;factory&gt;); for each job function of the
 * setting tenant-factory its JobPublisherActor (jobPublisher&lt;jobFunction&gt;). It starts after the
 * application (ApplicationInit), whose Flowable engine they use.
 */
public class WorkflowSupervisor extends UntypedActor {

    public static final String NAME = "supervisor";

    @Inject
    public WorkflowSupervisor(@Named("watcherActor") ActorRef watcher, PlanService planService, PlanFilterService planFilterService,
                              ActivityService activityService, PlanDAO planDAO, WorkflowDAO workflowDAO, WorkflowService workflowService,
                              CdcService cdcService, ApplicationInit started) {
        TenantFactoryConfig.forEachFactory((tenant, factory) -> {
            String suffix = ":" + tenant + ":" + factory;
            context().actorOf(Props.create(JobManActor.class, watcher, activityService, workflowDAO, tenant, factory,
                    TenantFactoryConfig.getConfig("database").getString(factory), planService), ActorEventMessages.ACTOR_TYPE_JOB_MAN_ACTOR + suffix);
            context().actorOf(Props.create(WorkflowCoordinator.class, watcher, planService, activityService, planDAO, workflowDAO,
                    workflowService, cdcService, tenant, factory), ActorEventMessages.ACTOR_TYPE_WORKFLOW_COORDINATOR_ACTOR + suffix);
        });
        for (String jobFunction : TenantFactoryConfig.getConfig("job-functions").root().keySet()) {
            context().actorOf(Props.create(JobPublisherActor.class, watcher, jobFunction, planService, planFilterService, false),
                    "jobPublisher" + jobFunction);
        }
    }

    /**
     * A message that fails an actor fails alone: the actor goes on with the next, rather than
     * restarting. An actor that fails to start is stopped, as Akka does by default: resumed, it would
     * be created again without end.
     */
    public static final SupervisorStrategy RESUME_AFTER_FAILED_MESSAGE = new OneForOneStrategy(-1, Duration.Inf(),
            failure -> failure instanceof ActorInitializationException ? SupervisorStrategy.stop() : SupervisorStrategy.resume());

    /**
     * A message that fails one of its actors (a claim the job manager cannot read) fails alone: the
     * actor goes on with the next, rather than restarting, whose postStop would tell it a claim again.
     */
    @Override
    public SupervisorStrategy supervisorStrategy() {
        return RESUME_AFTER_FAILED_MESSAGE;
    }

    @Override
    public void onReceive(Object message) {
        unhandled(message);
    }
}
