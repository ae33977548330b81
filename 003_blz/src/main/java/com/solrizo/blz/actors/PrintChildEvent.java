package com.solrizo.blz.actors;

/**
 * Asks a user manager to log its children, under the given label.
 */
public final class PrintChildEvent {
    public final String label;

    public PrintChildEvent(String label) {
        this.label = label;
    }
}
