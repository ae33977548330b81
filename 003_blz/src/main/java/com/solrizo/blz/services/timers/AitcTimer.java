package com.solrizo.blz.services.timers;

import com.solrizo.blz.services.nirmaana.PlanFilterService;

import akka.actor.ActorSystem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import play.inject.ApplicationLifecycle;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AitcTimer {

    private static Logger logger = LoggerFactory.getLogger(AitcTimer.class);

    /** the tenant and factory whose plans this timer reloads */
    private static final String TENANT = "aitc", FACTORY = "aitc";

    private PlanFilterService planFilterService;
    private ActorSystem actorSystem;
    private ApplicationLifecycle lifecycle;
    /** set while a reload is due; an upload that has just changed the plans clears it */
    public final AtomicBoolean timer = new AtomicBoolean();

    @Inject
    public AitcTimer(PlanFilterService planFilterService, ActorSystem actorSystem, ApplicationLifecycle lifecycle) {

        logger.debug("Creating AitcTimer");
        this.planFilterService = planFilterService;
        this.actorSystem = actorSystem;
        this.lifecycle = lifecycle;
        // Runs the reload inside the constructor, so it happens once when the injector creates
        // this singleton, before any caller can use it.
        run();
        logger.debug("ActorSystem: " + actorSystem);
    }

    public void run() {
        logger.info("Start reloading Aitc ..");
        executeTask();
        logger.info("Reloading Aitc is completed! ");

    }

    /** the factory's job functions moved along their plans' lists for the day, with its plan filters read again */
    public void executeTask() {
        planFilterService.refreshFilters(TENANT, FACTORY);
        planFilterService.changeDelayUpcomingReadyJobs(null, TENANT, FACTORY);
    }

    public void sendUpdateToJobMediator(String jobId, String status) {
    }
}
