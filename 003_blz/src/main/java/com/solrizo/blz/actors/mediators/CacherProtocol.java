package com.solrizo.blz.actors.mediators;

import com.solrizo.blz.actors.protocols.WorkSheetRep;

import java.util.Map;

/**
 * The caching actor's answer to a mediator's ActorAwake: the state it saved at the mediator's
 * ActorDead.
 */
public class CacherProtocol {

    public static final class CachedState {
        final Map<String, WorkSheetRep> variableState;

        public CachedState(Map<String, WorkSheetRep> variableState) {
            this.variableState = variableState;
        }

        public Map<String, WorkSheetRep> getVariableState() {
            return variableState;
        }
    }
}
