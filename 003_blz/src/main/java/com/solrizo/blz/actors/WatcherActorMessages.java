package com.solrizo.blz.actors;

/**
 * What the watched actors tell the watcher actor.
 */
public interface WatcherActorMessages {

    /** a QC data actor has stopped */
    class QcDataStopped {
    }

    /** the session plan actor of the tenant, factory, department and module has stopped */
    class SessionPlanStopped {
        public final String tenant;
        public final String factory;
        public final String department;
        public final String module;

        public SessionPlanStopped(String tenant, String factory, String department, String module) {
            this.tenant = tenant;
            this.factory = factory;
            this.department = department;
            this.module = module;
        }
    }
}
