/*
 * Stores job updates on the dashboards: each JobUpdateMsg becomes a BSON document that combines
 * the update's own fields with the job's id and its stage code and sequence, and is handed to the
 * injected DAO. Any other message is passed to unhandled. Start and stop are logged, and children
 * are supervised by a shared static strategy.
 */
package com.solrizo.blz.actors.dashboards;

import static akka.actor.SupervisorStrategy.escalate;
import static akka.actor.SupervisorStrategy.resume;
import static akka.actor.SupervisorStrategy.stop;

import play.Logger;
import play.Logger.ALogger;

import com.solrizo.blz.actors.mediators.JobUpdateMsg;
import com.solrizo.blz.data.dashboard.DashBoardDAO;

import org.bson.Document;

import akka.actor.OneForOneStrategy;
import akka.actor.SupervisorStrategy;
import akka.actor.SupervisorStrategy.Directive;
import akka.actor.UntypedActor;
import akka.japi.Function;
import scala.concurrent.duration.Duration;

import java.util.List;

import javax.inject.Inject;

public class JobUpdateActor extends UntypedActor {
	ALogger logger=Logger.of("console");

	private DashBoardDAO dashBoardDAO;
	private List<String> specialEvents;
	/**
	 * IllegalArgumentException stops a child before the general Exception check can resume it, and
	 * non-Exception Throwables escalate.
	 */
	private static SupervisorStrategy strategy=new OneForOneStrategy
			(3,Duration.create("1 minute"),
					new Function<Throwable,Directive>() {
						@Override
						public Directive apply(Throwable t) {
							if (t instanceof ArithmeticException) {
								return resume();
							} else if (t instanceof NullPointerException) {
								return resume();
							} else if (t instanceof IllegalArgumentException) {
								return stop();
							} else if (t instanceof Exception) {
								return resume();
							} else {
								return escalate();
							}
						}
					});

	@Inject
	public JobUpdateActor(DashBoardDAO dao) {
		this.dashBoardDAO = dao;
	}
	/**
	 * A job's update on the dashboards (from its JobDashboardMediatorActor) is kept as the job's
	 * dashboard job update: the update's fields, with the job's id, stage and place in the flow.
	 */
	@Override
	public void onReceive(Object message) throws Throwable {
		if (message instanceof JobUpdateMsg) {
			JobUpdateMsg update = (JobUpdateMsg) message;
			// Document.append puts each key, so an "_id", "stage" or "sequence" already in the
			// update is overwritten; for example, update {"status":"done"} for job "j1" at stage
			// "S2" with sequence 3 yields {"status":"done","_id":"j1","stage":"S2","sequence":3}.
			dashBoardDAO.createDBJobUpdate(Document.parse(update.job.update.toString()).append("_id", update.job.id)
					.append("stage", update.stage.code).append("sequence", update.stage.sequence));
		} else {
			// Akka publishes unhandled messages to the event stream as UnhandledMessage.
			unhandled(message);
		}
	}

	
	@Override
	public void preStart() {
		logger.info("Job update actor started {}", self());
	}
	
	@Override
	public void postStop() {
		logger.info("Job update actor stopped {}", self());
	}
	
	
	@Override
	public SupervisorStrategy supervisorStrategy() {
		return JobUpdateActor.strategy;
	}

}
