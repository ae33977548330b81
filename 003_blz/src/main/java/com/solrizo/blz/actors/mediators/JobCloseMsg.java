package com.solrizo.blz.actors.mediators;

/**
 * A job was closed: its JobDashboardMediatorActor tells the watchers and stops.
 */
public class JobCloseMsg {
    public final String jobId;

    public JobCloseMsg(String jobId) {
        this.jobId = jobId;
    }
}
