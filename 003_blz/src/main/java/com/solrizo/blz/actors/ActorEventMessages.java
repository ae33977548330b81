/*
 * Collects the actor type names and the message classes that actors in this package send one
 * another. Actors tell the watcher an ActorCreation on construction and an ActorTermination on
 * stop, each carrying the actor's path name and one of the type constants here. The type strings
 * also appear as names in actor paths, as in ActorSupport's use of the factory manager constant.
 * The message classes are plain holders with public fields and no behaviour.
 */
package com.solrizo.blz.actors;

import akka.actor.ActorRef;

import java.util.HashSet;

public class ActorEventMessages {

    /**
     * This value is also the parent path segment in ActorSupport.getActorUrlForFactoryTenant, so
     * changing it changes every tenant-and-factory actor path built there.
     */
    public static final String ACTOR_TYPE_FACTORY_MANAGER_ACTOR = "factoryManagerActor";

    public static final String ACTOR_TYPE_USER_ACTOR = "userActor";
    public static final String ACTOR_TYPE_USER_MANAGER_ACTOR = "userManagerActor";

    public static final String ACTOR_TYPE_JOB_MEDIATOR_FACTORY = "jobMediatorFactory";
    public static final String ACTOR_TYPE_JOB_MEDIATOR_ACTOR = "jobMediatorActor";

    public static final String ACTOR_TYPE_JOB_PUBLISHER_ACTOR = "jobPublisherActor";

    public static final String ACTOR_TYPE_JOB_MANAGER_ACTOR = "jobManagerActor";

    public static final String ACTOR_TYPE_WORKFLOW_COORDINATOR_ACTOR = "workflowCoordinator";

    public static final String ACTOR_TYPE_JOB_MAN_ACTOR = "jobManActor";

    public static final String ACTOR_TYPE_TEST_MANAGER_ACTOR = "testManagerActor";
    public static final String ACTOR_TYPE_TEST_ACTOR = "testActor";

    public static final String ACTOR_TYPE_ACTIVITY_ACTOR = "activityActor";

    public static final String ACTOR_TYPE_TOPIC_MANAGER_ACTOR = "topicManagerActor";
    public static final String ACTOR_TYPE_TOPIC_ACTOR = "topicActor";

    public static final String ACTOR_TYPE_DATABASE_MANAGER_ACTOR = "databaseManagerActor";
    public static final String ACTOR_TYPE_DATABASE_ACTOR = "databaseActor";

    public static final String ACTOR_TYPE_CUTTING_DATA_ACTOR = "cuttingDataActor";

    public static final String ACTOR_TYPE_SEWING_DATA_ACTOR = "sewingDataActor";

    public static final String ACTOR_TYPE_QC_DATA_ACTOR = "qcDataActor";

    public static final String ACTOR_TYPE_PLAN_MEDIATOR_FACTORY = "planMediatorFactory";

    public static final String ACTOR_TYPE_PLAN_MEDIATOR_ACTOR = "planMediatorActor";

    public static final String ACTOR_TYPE_SESSION_PLAN_MEDIATOR_ACTOR = "sessionPlanMediatorActor";

    public static final String ACTOR_TYPE_SESSION_PLAN_ACTOR = "sessionPlanActor";

    public static final String ACTOR_TYPE_WORKSHEET_MEDIATOR_ACTOR = "worksheetMediatorActor";

    public static final String ACTOR_TYPE_WORKSHEET_ACTOR = "worksheetActor";

    public static final String ACTOR_TYPE_STATE_CACHING_ACTOR = "stateCachingActor";

    public static final String ACTOR_TYPE_PLAN_UPLOAD_ACTOR = "planUploadActor";

    public static final String ACTOR_TYPE_DASHBOARD_ACTOR = "dashboardMediator";

    public static final String ACTOR_TYPE_Time_MAN_ACTOR = "timeManActor";

    /**
     * The only message here that carries a type without a name, and its field is public and
     * mutable.
     */
    public static final class PrintActors {
        public String type;

        public PrintActors(String type) {
            this.type = type;
        }
    }

    public static final class PrintChildren {
    }

    public static final class TerminateIdleActors {
    }

    /**
     * Each actor shown here sends this from its constructor with its path name and a type
     * constant; both fields are final, so a sent instance cannot change in flight.
     */
    public static final class ActorCreation {

        public final String actorName;
        public final String actorType;

        public ActorCreation(String name, String type) {
            actorName = name;
            actorType = type;
        }

    }

    public static final class ActorTermination {

        public final String actorName;
        public final String actorType;

        public ActorTermination(String name, String type) {
            actorName = name;
            actorType = type;
        }

    }

    /**
     * Only the class type tells CreateChild apart from CreateFactory, since both hold the same
     * tenant and factory pair.
     */
    public static class CreateChild {

        public String tenant;
        public String factory;

        public CreateChild (String t, String f) {
            tenant = t;
            factory = f;
        }

    }

    public static class CreateFactory {

        public String tenant;
        public String factory;

        public CreateFactory (String t, String f) {
            tenant = t;
            factory = f;
        }

    }

    public static class StartFactoryManager {

    }

    /**
     * Keeps the given watchers set itself rather than a copy, so later changes to that set by the
     * sender show up in the message.
     */
    public static final class ActorDeadLetter {

        public String actorName;
        public String actorType;
        public HashSet<ActorRef> watchers;

        public ActorDeadLetter(String name, String type, HashSet<ActorRef> watchers) {
            actorName = name;
            actorType = type;
            this.watchers = watchers;
        }

    }


}
