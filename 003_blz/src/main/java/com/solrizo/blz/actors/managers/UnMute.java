package com.solrizo.blz.actors.managers;

/**
 * Told to a user manager, which passes it to its children: the users push to their clients again.
 */
public final class UnMute {
}
