/*
 * An actor that handles each string call by blocking on the shared store, then replies with the
 * same string; it handles one message at a time.
 */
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

    @Override
    public void postStop() {
    }

    /** a numbered call: fetched from the blocking store, then answered with its number */
    @Override
    public void onReceive(Object message) {
        if (message instanceof String) {
            blockerDAO.takesTime((String) message);
            // The echoed reply goes back to the sender, which counts it as a finished call.
            getSender().tell(message, getSelf());
        } else {
            // Non-string messages go to unhandled.
            unhandled(message);
        }
    }
}
