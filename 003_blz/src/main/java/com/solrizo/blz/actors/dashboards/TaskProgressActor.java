/*
 * Streams task progress for a dashboard watch. On a TaskProgressWatch the actor first sends the
 * sender the task's stored document as JSON. It then blocks on the DAO's MongoDB change stream and
 * forwards each changed full document whose key the watch's filter selects. Because the loop runs
 * inside onReceive, the actor handles no other message while it watches, and sender() stays the
 * same watcher throughout. If the cursor ever ends, it throws so the failure goes to the parent's
 * supervision; any other message is sent straight back to its sender.
 */
package com.solrizo.blz.actors.dashboards;

import akka.actor.ActorRef;
import akka.actor.OneForOneStrategy;
import akka.actor.SupervisorStrategy;
import akka.actor.Terminated;
import akka.actor.UntypedActor;
import akka.japi.Function;
import com.fasterxml.jackson.databind.JsonNode;
import com.mongodb.client.ChangeStreamIterable;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.model.changestream.ChangeStreamDocument;
import com.solrizo.blz.data.dashboard.TaskProgressDAO;
import com.solrizo.blz.data.dashboard.models.TaskProfile;

import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import org.bson.Document;
import play.Logger;
import play.libs.Json;
import scala.concurrent.duration.Duration;

import static akka.actor.SupervisorStrategy.*;

public class TaskProgressActor extends UntypedActor {

    Logger.ALogger logger = Logger.of(getClass());

    private TaskProgressDAO taskProgressDAO;
    private List<ActorRef> watchers;
    private String topic;
    /**
     * Created lazily on the first addToWatchersMap call; keys are the String hashCode of type,
     * dbName and id joined in that order, so a second put for the same three values replaces the
     * earlier watcher.
     */
    private HashMap<Integer, ActorRef> watchersMap;

    @Inject
    public TaskProgressActor(TaskProgressDAO dao){
        taskProgressDAO = dao;
    }


    @Override
    public void onReceive(Object message) throws Throwable {

        if (message instanceof TaskProgressWatch) {

            TaskProfile profile = ((TaskProgressWatch) message).getProfile();

            // The lookup uses the profile's factory type, factory id and the task filter's id;
            // when it finds nothing, no initial state is sent and the watch still starts.
            final Document taskDocument = taskProgressDAO.getUpdate(profile.getFactoryType(), profile.getFactoryId(), profile.getTaskFilter().id);
            if(taskDocument!=null){
                logger.debug("Sending : "+ taskDocument.toJson() +" to "+ sender().path());
                sender().tell(taskDocument.toJson(), self());
            }

            // The stringify and parse round trip turns whatever getFilterQuery returns into a
            // JsonNode tree, whose text is then parsed into the BSON filter used by isTaskOf.
            final JsonNode query  = Json.parse(Json.stringify(profile.getTaskFilter().getFilterQuery()));
            logger.debug("listening to "+ query +" to MongoChangeStream.");

            final Document filter = Document.parse(query.toString());
            final ChangeStreamIterable<Document> taskStream = taskProgressDAO.getTaskStream();

            /**
             * Continuous ChangeStream watch.
             */
            try (final MongoCursor<ChangeStreamDocument<Document>> cursor = taskStream.iterator()) {

                // hasNext on a change stream cursor blocks until the next change arrives, so this
                // loop normally never ends and holds the actor's thread.
                while (cursor.hasNext()) {

                    final ChangeStreamDocument<Document> next = cursor.next();
                    logger.debug("Received: "+next +" in "+ this+" in "+ this.self().path());


                    // only the changes of the tasks that the watch's filter selects
                    if(sender().path().equals(getWatcher(profile).path())
                            && taskProgressDAO.isTaskOf(next.getDocumentKey().get("_id"), filter))
                        getWatcher(profile).tell(next.getFullDocument().toJson(), self());
                }
            }

            logger.debug("Sending: "+ message+" to "+ context().children() +" in "+ context().self().path());

            // Reached only after the stream cursor is exhausted or closed; throwing here makes the
            // parent's supervisor decide what happens to this actor.
            throw new Exception("ChangeStream Cursor def. shouldn't exit.");

        } else if (message instanceof Terminated) {
            // Terminated notices are handled the same way as any other message: returned to
            // whoever sent them.
            sender().tell(message, self());
        } else
            sender().tell(message, self());

    }

    /**
     * The key concatenates type, dbName and id without a separator, so for example "ab"+"c"+"1"
     * and "a"+"bc"+"1" produce the same key.
     */
    void addToWatchersMap(String type , String id, String dbName, ActorRef watcher){
        if(watchersMap == null)
            watchersMap = new HashMap<>();
        watchersMap.put((type + dbName + id).hashCode(), watcher);
    }

    /**
     * Returns the sender of the message currently being handled; the profile argument is not read.
     */
    private ActorRef getWatcher(TaskProfile profile) {

        return sender();
    }

    /**
     * Sends the message to each child other than this actor, with this actor as sender.
     */
    private void tellAll(Object message){
        getContext().getChildren().forEach(watcher -> {
            if(watcher != self())
                watcher.tell(message, self());
        });
    }

    @Override
    public SupervisorStrategy supervisorStrategy() { //  implementation the supervision strategy that you are going to follow for its child actors.
        return strategy;
    }

    /**
     * The decider tests from most specific to least: IllegalArgumentException must come before the
     * generic Exception branch, otherwise it would resume the child instead of stopping it.
     * ArithmeticException, NullPointerException and other Exceptions resume the failing child with
     * its state kept, and Errors or other non-Exception throwables are escalated.
     */
    private static SupervisorStrategy strategy = new OneForOneStrategy(10, Duration.create("1 minute"), new Function<Throwable, SupervisorStrategy.Directive>() {
        @Override
        public SupervisorStrategy.Directive apply(Throwable t) {
            if (t instanceof ArithmeticException) {
                return resume();
            } else if (t instanceof NullPointerException) {
                return resume();
            } else if (t instanceof IllegalArgumentException) {
                return stop();
            } else if (t instanceof Exception) {
                return resume();
            } else {
                return escalate();
            }
        }
    });
}
