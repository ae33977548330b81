package com.solrizo.blz.actors.mediators;

import akka.actor.ActorRef;
import akka.actor.UntypedActor;

import com.solrizo.blz.data.dashboard.DashBoardDAO;

import play.Logger;

/**
 * One job on a factory's dashboards, a child of its dashboard mediator: each update of the job goes
 * to the job update actor, which keeps it, and back to the mediator as a JobUpdateMsgDirect for all
 * the watchers; the job's close goes to the watchers too, and ends this actor.
 */
public class JobDashboardMediatorActor extends UntypedActor {

    Logger.ALogger logger = Logger.of(JobDashboardMediatorActor.class);

    private final ActorRef watcherActor;
    private final ActorRef jobUpdateActor;
    private String stage;
    private int sequence;
    private final JobUpdateMsg.Job job;
    private final String tenant;
    private final String factory;
    private final DashBoardDAO dashBoardDAO;

    public JobDashboardMediatorActor(ActorRef watcherActor, ActorRef jobUpdateActor, String stage, int sequence, JobUpdateMsg.Job job,
                                     String tenant, String factory, DashBoardDAO dashBoardDAO) {
        this.watcherActor = watcherActor;
        this.jobUpdateActor = jobUpdateActor;
        this.stage = stage;
        this.sequence = sequence;
        this.job = job;
        this.tenant = tenant;
        this.factory = factory;
        this.dashBoardDAO = dashBoardDAO;
    }

    @Override
    public void onReceive(Object message) {
        if (message instanceof JobUpdateMsg) {
            JobUpdateMsg update = (JobUpdateMsg) message;
            stage = update.stage.code;
            sequence = update.stage.sequence;
            jobUpdateActor.tell(update, self());
            getContext().parent().tell(new JobUpdateMsgDirect("jobUpdate", job.id, stage, sequence, update.job.update), self());
        } else if (message instanceof JobCloseMsg) {
            logger.info("job {} of {} {} closed at {}", job.id, tenant, factory, stage);
            getContext().parent().tell(new JobUpdateMsgDirect("jobClosed", job.id, stage, sequence, null), self());
            getContext().stop(self());
        } else {
            unhandled(message);
        }
    }
}
