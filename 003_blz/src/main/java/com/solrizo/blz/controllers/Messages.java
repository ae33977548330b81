package com.solrizo.blz.controllers;

/**
 * The kinds of message that the test endpoints put under "myMessage" in what they send to the
 * actors they address by path.
 */
public enum Messages {
    /** debug information to publish on the message broker */
    RabbitMQ_OUT_DEBUG_INFO_NOTIFICATION,
    /** a job's (plan's) state changed */
    NOTIFY_JOB_STATE_CHANGE
}
