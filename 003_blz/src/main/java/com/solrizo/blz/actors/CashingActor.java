package com.solrizo.blz.actors;

import static com.solrizo.blz.actors.ActorEventMessages.*;

import akka.actor.ActorRef;
import akka.actor.UntypedActor;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import play.Logger;

public class CashingActor extends UntypedActor {

    private ActorRef watcherActor;

    /**
     * Never assigned here, so the reply sent to every sender is null.
     */
    private Map<String, Object> stateCache;

    @Inject
    public CashingActor(@Named("watcherActor") ActorRef watcherActor) {
        this.watcherActor = watcherActor;
        watcherActor.tell(new ActorCreation(self().path().name(), ACTOR_TYPE_STATE_CACHING_ACTOR), self());
    }

    @Override
    public void postStop() {
        watcherActor.tell(new ActorTermination(self().path().name(), ACTOR_TYPE_STATE_CACHING_ACTOR), self());
    }

    @Override
    public void onReceive(Object message) throws Throwable {

        // Every message gets the cache back whatever its type, before the message is logged.
        getSender().tell(stateCache, getSelf());

        Logger.info("ActorEvent {} : {}", sender().toString(), message.toString());

    }

}
