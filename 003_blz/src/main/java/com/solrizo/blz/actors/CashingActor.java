/*
 * Caches state in memory so actors can hand it over before stopping and read it back later.
 * Stopping actors send ActorDead and waking ones send ActorAwake, both keyed by name. Documents
 * are stored whole with State, read with RequestState and patched field by field with CacheState.
 * Only onReceive touches the one shared HashMap, so Akka's one-message-at-a-time handling keeps it
 * consistent.
 */
package com.solrizo.blz.actors;

import static com.solrizo.blz.actors.ActorEventMessages.*;

import akka.actor.ActorRef;
import akka.actor.UntypedActor;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.solrizo.blz.actors.mediators.CacherProtocol;
import com.solrizo.blz.actors.protocols.MessageProtocol;
import com.solrizo.blz.actors.protocols.WorkSheetRep;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import play.Logger;

public class CashingActor extends UntypedActor {

    private ActorRef watcherActor;

    /**
     * The saved states: a document's ObjectNode under its id, a mediator's variables under its name.
     */
    private Map<String, Object> stateCache = new HashMap<>();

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

        if (message instanceof MessageProtocol.ActorAwake) {
            Object saved = stateCache.get(((MessageProtocol.ActorAwake) message).name);
            // An unknown name gets an empty map rather than null, so a waking actor always
            // receives some map; the stored value is cast without a check.
            getSender().tell(new CacherProtocol.CachedState(saved == null ? new HashMap<>() : (Map<String, WorkSheetRep>) saved), getSelf());
        } else if (message instanceof MessageProtocol.ActorDead) {
            MessageProtocol.ActorDead dead = (MessageProtocol.ActorDead) message;
            // Only the first element of variableState is kept, and it replaces any earlier entry
            // under the same name.
            stateCache.put(dead.name, dead.variableState.get(0));
        } else if (message instanceof CacheProtocol.RequestState) {
            String documentId = ((CacheProtocol.RequestState) message).documentId;
            // Replies with a null state when nothing is cached for the id.
            getSender().tell(new CacheProtocol.State(documentId, (ObjectNode) stateCache.get(documentId)), getSelf());
        } else if (message instanceof CacheProtocol.State) {
            CacheProtocol.State state = (CacheProtocol.State) message;
            stateCache.put(state.documentId, state.getState());
        } else if (message instanceof CacheProtocol.CacheState) {
            CacheProtocol.CacheState entry = (CacheProtocol.CacheState) message;
            ((ObjectNode) stateCache.get(entry.documentId)).set(entry.key, entry.value);
        }

        // Every message is logged after handling, including ones no branch matched.
        Logger.info("ActorEvent {} : {}", sender().toString(), message.toString());

    }

}
