package com.solrizo.blz.zexp.actors;

import play.Logger;
import play.Logger.ALogger;

import akka.actor.ActorRef;
import akka.actor.Cancellable;
import akka.actor.Props;
import akka.actor.UntypedActor;

import java.util.Optional;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import scala.concurrent.duration.Duration;

/**
 * Hands each numbered call it is sent to its service actor (a child on the priority mailbox, so a
 * PoisonPill waits for the calls before it), counts the calls under way and, while there are any,
 * logs their number each second; when the last one is done it logs how long the flood took.
 */
public class CallMediatorActor extends UntypedActor {

    static final String TICK = "tick";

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
        if (TICK.equals(message)) {
            log.info("{} calls under way", floodCount);
        } else if (message instanceof String && getSender().equals(serviceActor)) {
            // a call done
            if (--floodCount == 0) {
                tickEvent.get().cancel();
                log.info("Calls done in {} ms", System.currentTimeMillis() - t1);
            }
        } else if (message instanceof String) {
            if (serviceActor == null) {
                serviceActor = getContext().actorOf(Props.create(ServiceActor.class, blockerDAO).withMailbox("my-prio-mailbox"), "serviceActor");
            }
            if (floodCount++ == 0) {
                t1 = System.currentTimeMillis();
                tickEvent = Optional.of(scheduleTick());
            }
            serviceActor.tell(message, getSelf());
        } else {
            unhandled(message);
        }
    }

    protected Cancellable scheduleTick() {
        return getContext().system().scheduler().schedule(Duration.create(1, TimeUnit.SECONDS), Duration.create(1, TimeUnit.SECONDS),
                getSelf(), TICK, getContext().dispatcher(), getSelf());
    }

}
