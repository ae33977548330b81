/*
 * A mailbox that orders messages by priority, so that a PoisonPill waits until the messages
 * already queued are handled.
 */
package com.solrizo.blz.zexp.actors;

import akka.actor.ActorSystem;
import akka.actor.PoisonPill;
import akka.dispatch.PriorityGenerator;
import akka.dispatch.UnboundedStablePriorityMailbox;

import com.typesafe.config.Config;

public class MyPrioMailbox extends UnboundedStablePriorityMailbox {

    public MyPrioMailbox(ActorSystem.Settings settings, Config config) {
        super(new PriorityGenerator() {
            @Override
            public int gen(Object message) {
                // PoisonPill is handled after all other messages
                if (message == PoisonPill.getInstance()) {
                    // Lower values are taken first; the stable mailbox keeps messages of equal
                    // priority in arrival order.
                    return 1;
                }
                return 0;
            }
        });
    }
}
