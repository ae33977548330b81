package com.solrizo.blz.actors.mediators;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * A job's update at a stage of its flow, for the factory's dashboard mediator, which hands it to the
 * job's JobDashboardMediatorActor.
 */
public class JobUpdateMsg {

    /** the stage of the flow: its code (the job function) and its place in the flow */
    public static class Stage {
        public final String code;
        public final int sequence;

        public Stage(String code, int sequence) {
            this.code = code;
            this.sequence = sequence;
        }
    }

    /** the job, by its id, and what changed */
    public static class Job {
        public final String id;
        public final JsonNode update;

        public Job(String id, JsonNode update) {
            this.id = id;
            this.update = update;
        }
    }

    public final Stage stage;
    public final Job job;

    public JobUpdateMsg(Stage stage, Job job) {
        this.stage = stage;
        this.job = job;
    }
}
