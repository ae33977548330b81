package com.solrizo.blz.actors.managers;

/**
 * Told to a user manager, which passes it to its children: the users stop pushing to their clients.
 */
public final class Mute {
}
