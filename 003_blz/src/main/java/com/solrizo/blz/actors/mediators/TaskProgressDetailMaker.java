package com.solrizo.blz.actors.mediators;

import akka.actor.ActorRef;
import akka.actor.Props;
import akka.actor.UntypedActorContext;

import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.actors.dashboards.TaskProgressActor;
import com.solrizo.blz.actors.dashboards.TaskProgressWatch;
import com.solrizo.blz.data.dashboard.TaskProgressDAO;
import com.solrizo.blz.data.dashboard.models.TaskProfile;

/**
 * A task's detail (subject taskProgressDetail): a TaskProgressActor of its own watches the task of
 * the request's profile (factory_type, factory_id, task_filter) for the client: its update now, its
 * changes as they come.
 */
public class TaskProgressDetailMaker {

    public static void getDetails(UntypedActorContext context, ActorRef mediator, JsonNode msg, String tenant, String factory, TaskProgressDAO taskProgressDAO) {
        TaskProfile profile = TaskProfile.newProfile(Makers.request(msg));
        context.actorOf(Props.create(TaskProgressActor.class, () -> new TaskProgressActor(taskProgressDAO)))
                .tell(new TaskProgressWatch(profile), context.sender());
    }
}
