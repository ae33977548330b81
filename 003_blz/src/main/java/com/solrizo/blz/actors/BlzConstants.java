package com.solrizo.blz.actors;

/**
 * Names of the workflow coordinator's settings and states.
 */
public final class BlzConstants {

    private BlzConstants() {
    }

    /** the setting of the actions that follow a completed task (approvalAction, autoCompleteTasks, taskConfig) */
    public static final String BLZ_OTHER_ACTIONS = "blz-other-actions";

    /** the state of a plan execution whose activities are all created */
    public static final String PLAN_EXEC_STATE_COMPLETE = "COMPLETE";
}
