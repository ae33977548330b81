package com.solrizo.blz.zexp.actors;

import play.Logger;
import play.Logger.ALogger;

import akka.actor.ActorRef;
import akka.actor.Cancellable;
import akka.actor.UntypedActor;

import java.util.Optional;

import javax.inject.Inject;

public class CallMediatorActor extends UntypedActor {

    ALogger log = Logger.of(CallMediatorActor.class);
    ActorRef serviceActor;
    Optional<Cancellable> tickEvent;
    int floodCount;
    long t1;

    BlockerDAO blockerDAO;

    @Inject
    public CallMediatorActor(BlockerDAO blockerDAO) {
        this.blockerDAO = blockerDAO;
    }

    @Override
    public void postStop() {
        // tickEvent stays null until assigned, so both the null check and the presence check are
        // needed before cancelling.
        if (null != tickEvent) {
            if (tickEvent.isPresent()) {
                tickEvent.get().cancel();
            }
        }
    }

    @Override
    public void onReceive(Object message) {
    }

    protected Cancellable scheduleTick() {
        return null;
    }

}
