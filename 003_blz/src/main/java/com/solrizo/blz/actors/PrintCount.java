package com.solrizo.blz.actors;

/**
 * Asks the watcher to log its actor counts.
 */
public final class PrintCount {
}
