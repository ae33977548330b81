package com.solrizo.blz.actors;

import static com.solrizo.blz.actors.ActorEventMessages.*;

import akka.actor.ActorRef;
import akka.actor.ActorSelection;
import akka.actor.UntypedActor;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.solrizo.blz.services.nirmaana.ActivityService;
import com.solrizo.blz.dto.ActivityUpdateStatus;

import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Named;

import play.Logger;
import play.libs.Json;

public class ActivityActor extends UntypedActor {

        private ActorRef watcherActor;

        private ActivityService activityService;

        @Inject
        public ActivityActor(@Named("watcherActor") ActorRef watcherActor, ActivityService activityService) {
            Logger.info("Actor created {}", self().path().name());
            this.watcherActor = watcherActor;
            this.activityService = activityService;
            // Pairs with the ActorTermination sent in postStop, and both are keyed by this actor's
            // path name.
            watcherActor.tell(new ActorCreation(self().path().name(), ACTOR_TYPE_ACTIVITY_ACTOR), self());
        }

        @Override
        public void postStop() {
            watcherActor.tell(new ActorTermination(self().path().name(), ACTOR_TYPE_ACTIVITY_ACTOR), self());
        }

        @Override
        public void onReceive(Object message) throws Exception {

            if (message instanceof JsonNode) {

                JsonNode activityUpdateMessage = (JsonNode) message;

                ActivityUpdateStatus updateStatus = activityService.updateActivity(activityUpdateMessage);

                Optional<JsonNode> eventMessageJson = Optional.ofNullable(activityUpdateMessage.get("event-data"));

                JsonNode erroredEvent = null;
                // A negative index means no event failed. Otherwise the index picks the failed
                // entry: for example, lastErroredEvent 2 with a five-element event-data array
                // yields its third element. A missing or non-array event-data, or an index past
                // the end, leaves erroredEvent null.
                if (updateStatus.getLastErroredEvent() > -1) {
                    erroredEvent = eventMessageJson.map(jn -> {
                        if (jn.isArray())
                            return jn.get(updateStatus.getLastErroredEvent());
                        else
                            return null;
                    }).orElseGet( () -> { return null; } );
                }

                ObjectNode responseMsg = Json.newObject();

                responseMsg.put("tenant", updateStatus.getTenant());
                responseMsg.put("factory", updateStatus.getFactory());

                responseMsg.put("plan", updateStatus.getPlan());

                responseMsg.put("updateStatus", updateStatus.getUpdateStatus());
                responseMsg.put("updateStatusMessage", updateStatus.getUpdateStatusMessage());

                responseMsg.put("lastSucessfulEvent", updateStatus.getLastSucessfulEvent());
                responseMsg.put("lastErroredEvent", updateStatus.getLastErroredEvent());
                responseMsg.putPOJO("erroredEventData", erroredEvent);

                // The selection is resolved from the absolute path on each message rather than
                // from a held reference.
                ActorSelection taskManagerActor = context().system().actorSelection(ActorSupport.getActorAbsolutePath("jobManagerActor"));
                taskManagerActor.tell(responseMsg, self());

            }
        }
}
