package com.solrizo.blz.actors;

/**
 * Tells a user manager that a job of a plan is past its delay time: the plan, the job type, the
 * job as JSON and the event name (JOB_DELAY).
 */
public final class JobsDelayEvent {
    public final String planId;
    public final String jobType;
    public final String job;
    public final String event;

    public JobsDelayEvent(String planId, String jobType, String job, String event) {
        this.planId = planId;
        this.jobType = jobType;
        this.job = job;
        this.event = event;
    }
}
