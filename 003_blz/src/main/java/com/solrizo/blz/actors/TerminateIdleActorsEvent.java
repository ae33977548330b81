package com.solrizo.blz.actors;

/**
 * Asks a user manager to stop its user actors that have been idle.
 */
public final class TerminateIdleActorsEvent {
}
