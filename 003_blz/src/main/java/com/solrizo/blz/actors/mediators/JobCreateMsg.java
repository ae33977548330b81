package com.solrizo.blz.actors.mediators;

/**
 * A job was created; the job mediators handle it, the dashboard mediator only logs it.
 */
public class JobCreateMsg {
    public final String jobId;

    public JobCreateMsg(String jobId) {
        this.jobId = jobId;
    }
}
