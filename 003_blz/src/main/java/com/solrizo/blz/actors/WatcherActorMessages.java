package com.solrizo.blz.actors;

/**
 * What the watched actors tell the watcher actor.
 */
public interface WatcherActorMessages {

    /** a QC data actor has stopped */
    class QcDataStopped {
    }
}
