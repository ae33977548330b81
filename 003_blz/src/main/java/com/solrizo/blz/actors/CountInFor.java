package com.solrizo.blz.actors;

/**
 * Asks the watcher how many watchers it holds for the document.
 */
public final class CountInFor {
    public final String documentId;

    public CountInFor(String documentId) {
        this.documentId = documentId;
    }
}
