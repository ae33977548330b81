package com.solrizo.blz.actors.mediators;

/**
 * Constants of the mediators.
 */
public class Constants {

    /** Joins a user name and a document id into the key of a worksheet worker. */
    public static final String STR_SEPARATOR = "¥";
}
