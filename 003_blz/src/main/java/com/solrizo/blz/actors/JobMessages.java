/*
 * Carries one message type, StartJob, which holds a plan execution's process start as public final
 * fields that are set once in its constructor and never changed.
 */
package com.solrizo.blz.actors;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * The messages of the job actor (akka://application/user/jobactor).
 */
public class JobMessages {

    /** start the process of a trigger for a plan execution, with its session and parameters */
    public static final class StartJob {
        public final String executionIdString;
        public final String tenant;
        public final String factory;
        public final String processType;
        public final String processId;
        public final JsonNode session;
        public final JsonNode initParams;
        public final boolean processStart;
        public final String taskId;
        public final String processName;
        public final String branchName;

        /**
         * Each argument is stored exactly as given, with no checks, so a null session or null
         * initParams reaches the receiver unchanged. The eleven parameters follow the order of the
         * fields, and many neighbouring ones are Strings, so a swapped pair still compiles.
         */
        public StartJob(String executionIdString, String tenant, String factory, String processType, String processId, JsonNode session,
                        JsonNode initParams, boolean processStart, String taskId, String processName, String branchName) {
            this.executionIdString = executionIdString;
            this.tenant = tenant;
            this.factory = factory;
            this.processType = processType;
            this.processId = processId;
            this.session = session;
            this.initParams = initParams;
            this.processStart = processStart;
            this.taskId = taskId;
            this.processName = processName;
            this.branchName = branchName;
        }
    }
}
