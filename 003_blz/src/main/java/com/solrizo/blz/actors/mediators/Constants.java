package com.solrizo.blz.actors.mediators;

/**
 * Constants of the mediators.
 */
public class Constants {

    /** Joins a user name and a document id into the key of a worksheet worker. */
    public static final String STR_SEPARATOR = "¥";

    /**
     * tells a job, plan or session-plan mediator that it was created (FactoryManagerActor sends it to
     * the session-plan mediator it starts); they need do nothing on it
     */
    public static final String EVENT_CREATE = "Init";
}
