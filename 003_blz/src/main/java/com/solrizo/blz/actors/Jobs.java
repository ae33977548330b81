package com.solrizo.blz.actors;

import org.bson.Document;

/**
 * The jobs the actors hand on.
 */
public final class Jobs {

    private Jobs() {
    }

    /**
     * The job card of a plan record, as the model sheet gives it.
     */
    public static final class JobCard {
        public final Document card;

        public JobCard(Document card) {
            this.card = card;
        }
    }
}
