/*
 * Drives the user WebSocket end to end against a real server on a free local port. Each test
 * connects as a user of a fresh tenant and factory and waits for its userReady greeting. It then
 * sends action messages and checks what comes back on the socket, what lands in Mongo, or what
 * actors told directly pass on. serve must run before any Socket is built, because the socket URI
 * uses the port it sets. Unique tenant, factory and job names keep the tests from seeing each
 * other's messages.
 */
package com.solrizo.blz.livedashboards;

import static com.solrizo.blz.TestApp.insert;
import static com.solrizo.blz.TestApp.json;
import static com.solrizo.blz.TestApp.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static play.test.Helpers.GET;
import static play.test.Helpers.fakeRequest;
import static play.test.Helpers.route;

import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.TestApp;
import com.solrizo.blz.actors.JobsDelayEvent;
import com.solrizo.blz.actors.mediators.CreateChildActor;

import org.bson.Document;
import org.junit.BeforeClass;
import org.junit.Test;

import akka.actor.ActorRef;

import play.core.server.NettyServer;
import play.core.server.ServerConfig;
import play.libs.Json;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import scala.Option;
import akka.actor.ActorSelection;
import akka.actor.Props;
import com.solrizo.blz.actors.managers.UserManagerActor;
import com.solrizo.blz.admin.Probes;

/**
 * The live clients' plumbing through the started server's WebSocket: a user of a factory is
 * made and told it is ready, its requests reach the factory's dashboard mediator and the job
 * manager, and what the time manager tells the factory's user manager reaches it; a user subscribed to
 * its module's session plan is told it, and again on admin/sendSessionPlanUpdates.
 */
public class LiveClientJobsTest {

    /**
     * The port the server listens on. It is static, so it is shared by every test class in the
     * run, and zero means no server has been started yet.
     */
    private static int port;

    /** serves the tests' application once, for every test class that opens a socket */
    @BeforeClass
    public static synchronized void serve() throws Exception {
        // A second class that calls serve finds the port set and returns, so only one server is
        // started. The method is synchronized so two classes can't both see zero.
        if (port != 0) {
            return;
        }
        // Binding port 0 lets the system pick a free port. The try block closes the socket before
        // the server binds that port itself.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // serves the tests' application till the tests end (stopping a server stops its application)
        NettyServer.fromApplication(TestApp.app().getWrappedApplication(), ServerConfig.apply(LiveClientJobsTest.class.getClassLoader(),
                ServerConfig.apply$default$2(), Option.apply(port), Option.empty(), "127.0.0.1", ServerConfig.apply$default$6(), System.getProperties()));
    }

    /** a user's WebSocket: what it was sent */
    public static final class Socket implements WebSocket.Listener {
        /**
         * Filled from the HTTP client's listener thread and drained by next on the test thread;
         * the blocking queue is the hand-off between the two.
         */
        final BlockingQueue<JsonNode> received = new LinkedBlockingQueue<>();
        final WebSocket webSocket;
        /**
         * Holds the fragments of a message that arrives in several onText calls.
         */
        private final StringBuilder text = new StringBuilder();

        /**
         * The id is unique per socket and the userName is always ana. get fails the constructor if
         * the handshake fails or takes more than 10 seconds.
         */
        public Socket(String tenant, String factory) throws Exception {
            webSocket = HttpClient.newHttpClient().newWebSocketBuilder().buildAsync(URI.create("ws://127.0.0.1:" + port
                    + "/blz/flow_services/api/v1/userSocket/connect?id=" + unique("U") + "&userName=ana&tenant=" + tenant + "&factory=" + factory), this)
                    .get(10, TimeUnit.SECONDS);
        }

        @Override
        public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
            // Only when last is true is the buffer parsed and cleared, so fragments "{\"a\":" and
            // "1}" give one node {"a":1}.
            text.append(data);
            if (last) {
                received.add(Json.parse(text.toString()));
                text.setLength(0);
            }
            // Asks for one more message; the listener is given no further messages without this
            // call.
            webSocket.request(1);
            // Returning null marks the data as done with at once, which is enough since it was
            // copied into text.
            return null;
        }

        public void send(String message) {
            // Sends the converted JSON as one final text frame. join waits for the send, so
            // messages leave in call order.
            webSocket.sendText(json(message), true).join();
        }

        /**
         * Unlike Live.Client.next, unwanted messages are dropped for good, and the 10 seconds
         * restart with each message, so steady unwanted traffic can stretch the wait.
         */
        public JsonNode next(Predicate<JsonNode> wanted) throws InterruptedException {
            for (JsonNode message = received.poll(10, TimeUnit.SECONDS); message != null; message = received.poll(10, TimeUnit.SECONDS)) {
                if (wanted.test(message)) {
                    return message;
                }
            }
            fail("nothing wanted came");
            return null;
        }
    }

    @Test
    public void aUsersRequestsReachTheFactorysMediatorAndTheJobManager() throws Exception {
        String tenant = unique("T"), factory = unique("F"), job = unique("J");
        Socket ana = new Socket(tenant, factory), ben = new Socket(tenant, factory);
        // Both users join the same tenant and factory; ana's greeting must name both.
        JsonNode ready = ana.next(message -> "userReady".equals(message.path("messageType").asText()));
        assertEquals(tenant + " " + factory, ready.get("tenant").asText() + " " + ready.get("factory").asText());
        ben.next(message -> "userReady".equals(message.path("messageType").asText()));

        // Both sockets become watchers of the factory's dashboard, so a broadcast from ana reaches
        // ben too.
        String dashboard = "{'actionType':'WatchDashboard','profile':{'factoryName':'" + factory + "','factoryId':'1'},";
        ana.send(dashboard + "'messageType':'createWatcher'}");
        ben.send(dashboard + "'messageType':'createWatcher'}");
        // Inserted before the request, so the summary counts this job's 5 bundles.
        insert("cutting_data", "{'job_id':'" + job + "','number_of_bundles':5,'max_pieces':50}");
        ana.send(dashboard + "'messageType':'dashboard','msg':{'subject':'cutTableSummary','jobIds':['" + job + "']}}");
        assertEquals(5, ana.next(message -> "cutTableSummary".equals(message.path("subject").asText())).get("data").get(0).get("bundles").asInt());
        // A pause before the broadcast, like the 300 ms that Live.watcher waits for the mediator
        // to take on a watcher.
        Thread.sleep(300);
        ana.send(dashboard + "'messageType':'rtlData','line':'" + job + "'}");
        // The sender ana gets the rtlData back like ben does.
        for (Socket watcher : new Socket[] { ana, ben }) {
            watcher.next(message -> job.equals(message.path("line").asText()));
        }

        String registered = unique("job");
        ana.send("{'actionType':'RequestRegistration','profile':{'planId':'" + job + "'},'path':'" + registered + "'}");
        // Gives the registration time to land before the mediator request names the registered job
        // path.
        Thread.sleep(300);
        // the factory's actors made, the request handed on by the factory's actor (its line) to the job's
        ana.send("{'actionType':'RequestMediator','profile':{'factoryName':'" + factory + "','factoryId':'1'},'status':'STARTED','path':[{'userData':"
                + "{'line':{'path':'/user/factoryManagerActor/" + factory + "_1'},'machine':{'path':'/user/jobManagerActor/" + registered + "'}}}]}");
        Document status = null;
        // Polls up to 50 times, 100 ms apart (about 5 seconds), for the status the job's actor
        // writes. If no document comes, status stays null and the next line throws.
        for (int i = 0; i < 50 && status == null; i++, Thread.sleep(100)) {
            status = TestApp.db().getCollection("workflow_status").find(new Document("jobPath", registered)).first();
        }
        assertEquals(job + " STARTED", status.getString("planId") + " " + status.getString("status"));

        // The user manager named by tenant and factory is told a delay event directly; ben must
        // get it with the job as planId.
        TestApp.system().actorSelection("/user/userManagerForTimeMan:" + tenant + ":" + factory).tell(new JobsDelayEvent(job, "cutting", "{}", "JOB_DELAY"), null);
        assertEquals("JOB_DELAY", ben.next(message -> job.equals(message.path("planId").asText())).get("event").asText());
        // Normal closure ends both users' sessions on the server.
        ana.webSocket.sendClose(WebSocket.NORMAL_CLOSURE, "").join();
        ben.webSocket.sendClose(WebSocket.NORMAL_CLOSURE, "").join();
    }

    @Test
    public void aUserSubscribedToItsModulesSessionPlanIsToldItAndItsUpdates() throws Exception {
        // The topic is the path that pushes for department sewing and module M1 of this tenant and
        // factory carry.
        String tenant = unique("T"), factory = unique("F"), plan = unique("sessionplan"), topic = tenant + "/" + factory + "/sewing/M1";
        insert("sessionPlanTask", "{'tenantId':'" + tenant + "','factoryId':'" + factory + "','departmentId':'sewing','template':[{'session':'morning'}]}",
                "{'uuid':'" + plan + "','filePlanHeaderDTO':{'uuid':'" + plan + "','filePlanDetails':[]}}");
        // The Supervisor makes the plan's child actor; the path sent below names it by the plan
        // id.
        TestApp.system().actorSelection("/user/Supervisor").tell(new CreateChildActor(plan, "day", null, null), ActorRef.noSender());
        Socket ana = new Socket(tenant, factory);
        ana.next(message -> "userReady".equals(message.path("messageType").asText()));

        ana.send("{'actionType':'SessionPlanMediator','path':'/user/Supervisor/SesssionPlmJobMediator" + plan + "','topic':'sessionPlan',"
                + "'profile':{'departmentId':'sewing','moduleId':'M1'}}");
        assertEquals("morning", ana.next(message -> topic.equals(message.path("topic").asText())).at("/sessionPlan/0/session").asText());
        // Changes the template after the first push, so the admin route's resend must carry noon
        // rather than morning.
        TestApp.db().getCollection("sessionPlanTask").updateOne(new Document("tenantId", tenant), Document.parse(json("{'$set':{'template':[{'session':'noon'}]}}")));
        route(TestApp.app(), fakeRequest(GET, "/blz/flow_services/api/v1/admin/sendSessionPlanUpdates"));
        assertEquals("noon", ana.next(message -> topic.equals(message.path("topic").asText())).at("/sessionPlan/0/session").asText());
        ana.webSocket.sendClose(WebSocket.NORMAL_CLOSURE, "").join();
    }

    @Test
    public void aSecondConnectionOfAUserLeavesTheFactorysUsersServed() throws Exception {
        String tenant = unique("T"), factory = unique("F"), job = unique("J");
        Socket ana = new Socket(tenant, factory);
        String id = ana.next(message -> "userReady".equals(message.path("messageType").asText())).get("id").asText();
        // A second receiver for the same user id, standing for another tab. Its queue is never
        // read; the test only checks that ana's socket is still served.
        ActorRef tab = TestApp.system().actorOf(Props.create(Probes.Receiver.class, new LinkedBlockingQueue<Object>()));
        ActorSelection userManager = TestApp.system().actorSelection("/user/userManagerForTimeMan:" + tenant + ":" + factory);
        userManager.tell(new UserManagerActor.Create(id, tab, "ana", tenant, factory, "", "", "", ""), ActorRef.noSender());
        userManager.tell(new JobsDelayEvent(job, "cutting", "{}", "JOB_DELAY"), null);
        assertEquals("JOB_DELAY", ana.next(message -> job.equals(message.path("planId").asText())).get("event").asText());
        ana.webSocket.sendClose(WebSocket.NORMAL_CLOSURE, "").join();
    }
}
