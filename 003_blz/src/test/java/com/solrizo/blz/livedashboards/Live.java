package com.solrizo.blz.livedashboards;

import static com.solrizo.blz.TestApp.json;
import static com.solrizo.blz.TestApp.system;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import akka.actor.ActorRef;
import akka.actor.Props;
import akka.actor.UntypedActor;
import akka.cluster.pubsub.DistributedPubSubMediator;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.TextNode;

import org.bson.Document;

import play.libs.Json;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * The live dashboards' clients in the tests: actors that keep, as JSON, what they are sent, and ask
 * or watch the program's dashboard mediator; the events the tests publish.
 */
final class Live {

    static final String MEDIATOR = "/user/dashboardMediator";

    private Live() {
    }

    /** publishes the event on "content", as EventService does */
    static void publish(Document event) {
        system().actorSelection("/user/dashBoardMediatorProxy").tell(new DistributedPubSubMediator.Publish("content", event), ActorRef.noSender());
    }

    /** a new client that watches the mediator (createWatcher), after 300 ms for the mediator to take it on */
    static Client watcher() throws InterruptedException {
        Client watcher = new Client();
        watcher.tell(MEDIATOR, "{'messageType':'createWatcher'}");
        Thread.sleep(300);
        return watcher;
    }

    public static class Inbox extends UntypedActor {
        private final BlockingQueue<JsonNode> received;

        public Inbox(BlockingQueue<JsonNode> received) {
            this.received = received;
        }

        @Override
        public void onReceive(Object message) {
            if (message instanceof JsonNode) {
                received.add((JsonNode) message);
            } else if (message instanceof Document) {
                received.add(Json.parse(((Document) message).toJson()));
            } else if (message instanceof String) {
                received.add(TextNode.valueOf((String) message));
            } else {
                received.add(Json.toJson(message));
            }
        }
    }

    /** a client: an actor of its own, what it was sent */
    static final class Client {
        final BlockingQueue<JsonNode> received = new LinkedBlockingQueue<>();
        final ActorRef ref = system().actorOf(Props.create(Inbox.class, received));

        /** tells the actor at the path the JSON (single quotes), from this client */
        void tell(String path, String message) {
            system().actorSelection(path).tell(Json.parse(json(message)), ref);
        }

        /** asks the mediator for the dashboard of the request (single quotes) */
        void ask(String request) {
            tell(MEDIATOR, "{'messageType':'dashboard','msg':" + request + "}");
        }

        /** what came and was not wanted yet */
        private final List<JsonNode> passed = new ArrayList<>();

        /** the first message that is wanted, within 10 seconds */
        JsonNode next(Predicate<JsonNode> wanted) throws InterruptedException {
            for (JsonNode message : passed) {
                if (wanted.test(message)) {
                    passed.remove(message);
                    return message;
                }
            }
            long end = System.currentTimeMillis() + 10_000;
            for (JsonNode message = poll(end); message != null; message = poll(end)) {
                if (wanted.test(message)) {
                    return message;
                }
                passed.add(message);
            }
            fail("nothing wanted came");
            return null;
        }

        /** asserts that nothing wanted came, or comes within a second */
        void nothing(Predicate<JsonNode> wanted) throws InterruptedException {
            long end = System.currentTimeMillis() + 1_000;
            for (JsonNode message = poll(end); message != null; message = poll(end)) {
                passed.add(message);
            }
            passed.forEach(message -> assertNull(wanted.test(message) ? message : null));
        }

        private JsonNode poll(long end) throws InterruptedException {
            return received.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
        }
    }
}
