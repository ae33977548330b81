import com.google.inject.AbstractModule;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.solrizo.blz.actors.ActivityActor;
import com.solrizo.blz.actors.CashingActor;
import com.solrizo.blz.actors.FactoryTrackingActors;
import com.solrizo.blz.actors.PlanMergeActor;
import com.solrizo.blz.actors.PlanEventsActor;
import com.solrizo.blz.actors.PlanUploadActor;
import com.solrizo.blz.actors.QcDataActor;
import com.solrizo.blz.actors.UserActor;
import com.solrizo.blz.actors.SharedError;
import com.solrizo.blz.actors.WFHelperActor;
import com.solrizo.blz.actors.WatcherActor;
import com.solrizo.blz.actors.WorkflowSupervisor;
import com.solrizo.blz.actors.dashboards.JobUpdateActor;
import com.solrizo.blz.actors.managers.FactoryManagerActor;
import com.solrizo.blz.actors.managers.JobManagerActor;
import com.solrizo.blz.actors.mediators.DashboardActors;
import com.solrizo.blz.actors.managers.TestManagerActor;
import com.solrizo.blz.actors.managers.TopicManagerActor;
import com.solrizo.blz.actors.mediators.WorksheetMediator;
import com.solrizo.blz.actors.mediators.JobMediatorFactory;
import com.solrizo.blz.actors.mediators.MediatorSupervisor;
import com.solrizo.blz.services.app.ApplicationInit;
import com.solrizo.blz.services.common.ApplicationTimer;
import com.solrizo.blz.services.common.PlanningActor;
import com.solrizo.blz.services.cpi.CPIChecklistSeed;
import com.solrizo.blz.stubs.rabbitmq.RabbitMQPublishActor;
import com.solrizo.blz.zexp.actors.CallMediatorActor;

import play.libs.akka.AkkaGuiceSupport;

/**
 * The application's bindings, which Play loads by this name: the services that start with the
 * application and the actors that the code injects by name.
 */
public class Module extends AbstractModule implements AkkaGuiceSupport {

    @Override
    protected void configure() {
        bind(ApplicationInit.class).asEagerSingleton();

        bindActor(WatcherActor.class, "watcherActor");
        bindActor(CashingActor.class, "stateCachingActor");
        bindActor(TopicManagerActor.class, "topicManagerActor");
        bindActor(TestManagerActor.class, "testManagerActor");
        bindActor(CallMediatorActor.class, "callMediatorActor");

        // plans: the receivers of PlanService's plan changes
        bindActor(PlanEventsActor.class, "planService");
        bindActor(PlanEventsActor.class, "jobMediator");
        bindActor(PlanEventsActor.class, "jobQueueService");
        bindActor(PlanEventsActor.class, "workflowMediator");

        // resources: the plan upload actor that the upload services hand plans to
        bindActor(PlanUploadActor.class, PlanUploadActor.NAME);

        // QC and CPI: the actor that attaches QC data to plan rows, the CPI checklist put in at start
        bindActor(QcDataActor.class, "qcDataActor");
        bind(CPIChecklistSeed.class).asEagerSingleton();

        // worksheets: the mediator that starts one WorksheetActor per document being edited
        bindActor(WorksheetMediator.class, "worksheetMediator");

        // activities: the actor that saves a plan's activity updates
        bindActor(ActivityActor.class, "activityActor");
        // the timers, and each configured factory's time manager and database actor
        bind(ApplicationTimer.class).asEagerSingleton();
        bind(FactoryTrackingActors.class).asEagerSingleton();
        // test endpoints: the actors they address under akka.path; RabbitMQ's is a stand-in (stubs/brokers)
        bindActor(RabbitMQPublishActor.class, RabbitMQPublishActor.NAME);
        bindActor(PlanMergeActor.class, PlanMergeActor.NAME);
        bindActor(WFHelperActor.class, WFHelperActor.NAME);
        bindActor(SharedError.class, SharedError.NAME);

        // workflow: the planning actor that adds plan items, the supervisor of each factory's job
        // manager and workflow coordinator and of the job publishers; the job actor that the
        // coordinator starts workflows with
        bindActor(PlanningActor.class, PlanningActor.ACTOR_NAME);
        bindActor(WorkflowSupervisor.class, WorkflowSupervisor.NAME);
        bindActor(PlanEventsActor.class, "jobactor");
        // session plans: the supervisor of the job and session-plan mediators that the timers and
        // the admin updates select, and the job mediator factory
        bindActor(MediatorSupervisor.class, MediatorSupervisor.NAME);
        bindActor(JobMediatorFactory.class, "jobMediatorFactory");

        // live dashboards: the live clients' users (made by their factory's user manager), the
        // actors their requests reach, and the job updates' keeper
        install(new FactoryModuleBuilder().build(UserActor.Factory.class));
        bindActor(JobManagerActor.class, "jobManagerActor");
        bindActor(FactoryManagerActor.class, "factoryManagerActor");
        bindActor(JobUpdateActor.class, "jobUpdateActor");
        bind(DashboardActors.class).asEagerSingleton();
    }
}
