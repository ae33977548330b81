/*
 * Routes JSON test requests to the task actor whose path the message names, with this manager as
 * sender. A RequestRegistration reads userData.task.path from the top level of the message, and
 * every other actionType reads path[0].userData.task.path. Non-JSON messages are treated as
 * Terminated and forwarded to the path of the actor that stopped. On stop the manager sends the
 * watcher actor its own reference.
 */
package com.solrizo.blz.actors.managers;

import akka.actor.ActorRef;
import akka.actor.Terminated;
import akka.actor.UntypedActor;
import com.fasterxml.jackson.databind.JsonNode;

import javax.inject.Inject;
import javax.inject.Named;

public class TestManagerActor extends UntypedActor {
    private ActorRef watcherActor;
    private ActorRef topicActor;

    @Inject
    public TestManagerActor(@Named("watcherActor") ActorRef watcherActor) {
        this.watcherActor = watcherActor;
    }


    @Override
    public void postStop() {
        System.out.println("TestManagerActor is stopped:"+ self().path());
        watcherActor.tell(self(), self());
    }

    @Override
    public void onReceive(Object message) throws Throwable {

        if (message instanceof JsonNode){
            JsonNode object = (JsonNode) message;
            // actionType must be present and textual; otherwise textValue or switch on null
            // throws.
            switch (object.get("actionType").textValue()){
                case "RequestRegistration":{
                    context().actorSelection(object.get("userData")
                            .get("task").get("path").textValue()).tell(object, self());
                    break;
                }
                default:{
                    context().actorSelection(object.get("path")
                            .get(0).get("userData")
                            .get("task").get("path").textValue()).tell(object, self());
                    break;
                }
            }
        } else {
            System.out.println("JobUpdateActor else:");
            // Every non-JSON message is cast to Terminated; the selection by the stopped actor's
            // path reaches whatever actor now holds that path, or dead letters if none does.
            getContext().actorSelection(((Terminated) message).actor().path().toString()).tell(message, self());
        }
    }
}
