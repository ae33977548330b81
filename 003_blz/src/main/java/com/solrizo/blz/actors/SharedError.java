package com.solrizo.blz.actors;

import akka.actor.UntypedActor;

import javax.inject.Inject;

import play.Logger;
import play.cache.CacheApi;

/**
 * Prints the application cache: for each key sent to it, logs the entry kept under that key.
 */
public class SharedError extends UntypedActor {

    public static final String NAME = "SharedError";

    private final CacheApi cache;

    @Inject
    public SharedError(CacheApi cache) {
        this.cache = cache;
    }

    @Override
    public void onReceive(Object message) throws Throwable {
        if (message instanceof String) {
            Object entry = cache.get((String) message);
            Logger.info("{}: cache {} = {}", NAME, message, entry);
        } else {
            unhandled(message);
        }
    }
}
