package com.solrizo.blz.services.timers;

import com.solrizo.blz.services.nirmaana.PlanFilterService;

import akka.actor.ActorSystem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import play.inject.ApplicationLifecycle;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class NirmaanaTimer {

    private static Logger logger = LoggerFactory.getLogger(NirmaanaTimer.class);

    /** the tenant and factory whose plans this timer reloads */
    private static final String TENANT = "mas-nirmaana", FACTORY = "nirmaana";

    private PlanFilterService planFilterService;
    private ActorSystem actorSystem;
    private ApplicationLifecycle lifecycle;

    @Inject
    public NirmaanaTimer(PlanFilterService planFilterService, ActorSystem actorSystem, ApplicationLifecycle lifecycle) {

        logger.debug("Creating NirmaanaTimer");
        this.planFilterService = planFilterService;
        this.actorSystem = actorSystem;
        this.lifecycle = lifecycle;
        // Reload runs during construction, once per injector-created singleton, and blocks
        // creation until executeTask returns.
        run();
        logger.debug("ActorSystem: " + actorSystem);
    }

    public void run() {
        logger.info("Start reloading Nirmaana ..");
        executeTask();
        logger.info("Reloading Nirmaana is completed! ");

    }

    /** the factory's job functions moved along their plans' lists for the day, with its plan filters read again */
    public void executeTask() {
        planFilterService.refreshFilters(TENANT, FACTORY);
        planFilterService.changeDelayUpcomingReadyJobs(null, TENANT, FACTORY);
    }

    /** reloads now, as the timer does */
    public void trigger() {
        run();
    }

    public void sendUpdateToJobMediator(String jobId, String status) {
    }

    public void sendUpdateToSessionPlanMediator(String sessionPlanId, String status) {
    }
}
