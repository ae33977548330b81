package com.solrizo.blz.zexp.actors;

import play.Logger;
import play.Logger.ALogger;

import akka.actor.UntypedActor;

import javax.inject.Inject;

public class ServiceActor extends UntypedActor {
    ALogger log = Logger.of(ServiceActor.class);

    BlockerDAO blockerDAO;

    @Inject
    public ServiceActor(BlockerDAO blockerDAO) {
        this.blockerDAO = blockerDAO;
    }

    /**
     * No cleanup on stop.
     */
    @Override
    public void postStop() {
    }

    @Override
    public void onReceive(Object message) {
    }
}
