/*
 * Reloads the plans of the noyon_lk tenant and factory through PlanFilterService. The reload runs
 * once when the injector builds this singleton, and again on each call to run or executeTask. Each
 * reload first refreshes the plan filters and then moves the upcoming and ready jobs.
 */
package com.solrizo.blz.services.timers;

import com.solrizo.blz.services.nirmaana.PlanFilterService;

import akka.actor.ActorSystem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import play.inject.ApplicationLifecycle;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class NoyonTimer {

    private static Logger logger = LoggerFactory.getLogger(NoyonTimer.class);

    /** the tenant and factory whose plans this timer reloads */
    private static final String TENANT = "noyon_lk", FACTORY = "noyon_lk";

    private PlanFilterService planFilterService;
    private ActorSystem actorSystem;
    private ApplicationLifecycle lifecycle;

    @Inject
    public NoyonTimer(PlanFilterService planFilterService, ActorSystem actorSystem, ApplicationLifecycle lifecycle) {

        logger.debug("Creating Noyon Timer");
        this.planFilterService = planFilterService;
        this.actorSystem = actorSystem;
        this.lifecycle = lifecycle;
        // The reload runs inside the constructor, so the first injection of this timer waits for
        // it, and an exception from PlanFilterService stops the timer from being built.
        run();
        // This log line is written only after the first reload has returned.
        logger.debug("ActorSystem: " + actorSystem);
    }

    public void run() {
        logger.info("Start reloading Noyon ..");
        executeTask();
        logger.info("Reloading Noyon is completed! ");

    }

    /** the factory's job functions moved along their plans' lists for the day, with its plan filters read again */
    public void executeTask() {
        // Filters are read again before jobs are moved; both calls name the same tenant and
        // factory, and the first argument of the move is passed as null.
        planFilterService.refreshFilters(TENANT, FACTORY);
        planFilterService.changeDelayUpcomingReadyJobs(null, TENANT, FACTORY);
    }

    public void sendUpdateToJobMediator(String jobId, String status) {
    }
}
