package com.solrizo.blz.actors;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * What a WorksheetActor and the caching actor (stateCachingActor) say about a document's saved
 * state.
 */
public class CacheProtocol {

    /** Asks for the state saved under the document id; the answer is a State. */
    public static final class RequestState {
        public final String documentId;

        public RequestState(String documentId) {
            this.documentId = documentId;
        }
    }

    /** The whole state of a document; null when none is saved. */
    public static final class State {
        public final String documentId;
        final ObjectNode state;

        public State(String documentId, ObjectNode state) {
            this.documentId = documentId;
            this.state = state;
        }

        public Object getState() {
            return state;
        }
    }

    /** One entry (key) of a document's state. */
    public static final class CacheState {
        public final String documentId;
        public final String key;
        public final JsonNode value;

        public CacheState(String documentId, String key, JsonNode value) {
            this.documentId = documentId;
            this.key = key;
            this.value = value;
        }
    }

    /** The state did not come in time. */
    public static final class CacheTimeout {
    }
}
