package com.solrizo.blz.actors.dashboards;

import com.solrizo.blz.data.dashboard.models.TaskProfile;

/**
 * Asks the task progress actor for a task's progress, and then its changes, for the sender.
 */
public final class TaskProgressWatch {
    private final TaskProfile profile;

    public TaskProgressWatch(TaskProfile profile) {
        this.profile = profile;
    }

    public TaskProfile getProfile() {
        return profile;
    }
}
