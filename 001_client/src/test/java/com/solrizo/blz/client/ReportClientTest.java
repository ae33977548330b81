/*
 * Runs the report client against the service application, started in this JVM on a free port, with
 * plans, job events, QC operations and activities written straight into the stores that the
 * service reads. startTheService sets the static fields that every test shares, so the server and
 * the WS client exist before any test runs and are closed after the last one. The plan and event
 * helpers seed the "plan" and "event" collections. get and failureOf block on the client's
 * CompletionStages. Most tests check the client's results against worked times. The QC test
 * instead compares them with the answer that the service itself routes.
 */
package com.solrizo.blz.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import akka.stream.Materializer;
import com.mongodb.client.MongoDatabase;
import com.solrizo.blz.client.impl.ReportClientImpl;
import com.solrizo.blz.data.Mongo;
import com.solrizo.blz.dtos.reports.FabricUnavailabilityReportDTOs;
import com.solrizo.blz.dtos.reports.JobPerformanceReport;
import com.solrizo.blz.dtos.reports.JobPerformanceReportRequestByTime;
import com.solrizo.blz.dtos.reports.OtdReport;
import com.solrizo.blz.dtos.reports.QCReportDTOs;
import com.solrizo.blz.models.qc_app.QCOperation;
import com.sun.net.httpserver.HttpServer;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ExecutionException;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import play.Application;
import play.db.jpa.JPAApi;
import play.inject.guice.GuiceApplicationBuilder;
import play.libs.Json;
import play.libs.ws.ahc.AhcWSClientConfigFactory;
import play.libs.ws.ahc.StandaloneAhcWSClient;
import play.test.Helpers;
import play.test.TestServer;

/**
 * The report client against the service (003_blz) started here on a free port, on plans and job
 * events made here (in 2031, apart from the service's own tests). The QC reports on QC
 * operations and issues of two teams made here; the CPI report gets its call in the QC area.
 */
public class ReportClientTest {

    private static Application app;
    private static TestServer server;
    /**
     * Closed in stopTheService; it carries every HTTP call that the clients in this class make.
     */
    private static StandaloneAhcWSClient ws;
    private static ReportClient client;
    /**
     * The database that the application itself is bound to, so that a document inserted here is
     * visible to the service's queries.
     */
    private static MongoDatabase db;

    @BeforeClass
    public static void startTheService() throws Exception {
        // One port serves both the test server and the client's base URL, so the two always agree.
        int port = freePort();
        app = new GuiceApplicationBuilder().build();
        server = Helpers.testServer(port, app);
        server.start();
        // Taken from the application's own Mongo binding rather than opened separately, so seeding
        // writes reach the same database.
        db = app.injector().instanceOf(Mongo.class).db;
        // Built from the loaded configuration and the application's Materializer, so the client's
        // streams run on the application's actor system.
        ws = StandaloneAhcWSClient.create(AhcWSClientConfigFactory.forConfig(ConfigFactory.load(), ReportClientTest.class.getClassLoader()),
                app.injector().instanceOf(Materializer.class));
        client = new ReportClientImpl(ws, urlConfig(port));
    }

    @AfterClass
    public static void stopTheService() throws Exception {
        // The WS client is closed before the server stops.
        ws.close();
        server.stop();
    }

    @Test
    public void workflowWiseOtdDataGivesThePlannedAndActualTimesOfTheWorkflowsAsked() throws Exception {
        String plan = plan("2031-03-04T02:30:00Z", "2031-03-05T03:30:00Z");
        // A second plan with the same times is never asked for; the later check that exactly one
        // workflow item comes back shows that the report is limited to the ids passed in.
        plan("2031-03-04T02:30:00Z", "2031-03-05T03:30:00Z");
        event(plan, "cutting", "START", "2031-03-04T03:00:00Z");
        event(plan, "cutting", "COMPLETE", "2031-03-04T10:00:00Z");
        // Start and end are the same local time, and that time falls between the START and
        // COMPLETE events once they are shifted by five and a half hours.
        OtdReport report = get(client.workflowWiseOtdData(Collections.singletonList(plan),
                LocalDateTime.parse("2031-03-04T10:00"), LocalDateTime.parse("2031-03-04T10:00"), "mas-nirmaana", "nirmaana"));
        assertEquals(1, report.getWorkflowItems().size());
        OtdReport.OtdWorkflowItem item = report.getWorkflowItems().get(0);
        assertEquals(plan, item.getWorkflowId());
        OtdReport.JobItem cutting = item.getJobItems().stream().filter(j -> j.getJobId().equals("cutting")).findFirst().get();
        // The cut instant 02:30Z is expected as 08:00, and COMPLETE at 10:00Z as 15:30: the report
        // gives local times five and a half hours after the stored UTC instants.
        assertEquals(LocalDateTime.parse("2031-03-04T08:00"), cutting.getPlannedTimes().getStartTime());
        assertEquals(LocalDateTime.parse("2031-03-04T15:30"), cutting.getActualTimes().getEndTime());
        // One member, because event() attaches exactly one member to each stored event.
        assertEquals(1, cutting.getMembers());
    }

    @Test
    public void workflowWiseJobPerformanceTimesTheTasksOfTheWindow() throws Exception {
        String plan = plan("2031-04-07T02:30:00Z", "2031-04-08T03:30:00Z");
        event(plan, "sewing", "START", "2031-04-08T04:00:00Z");
        // START at 04:00Z and COMPLETE at 06:00Z are two hours apart, which is the 7200 seconds
        // checked below.
        event(plan, "sewing", "COMPLETE", "2031-04-08T06:00:00Z");
        // The 00:00 to 23:00 window holds both events once they are shifted to local time (09:30
        // and 11:30).
        JobPerformanceReport report = get(client.workflowWiseJobPerformance(JobPerformanceReportRequestByTime.builder()
                .startTime(LocalDateTime.parse("2031-04-08T00:00")).endTime(LocalDateTime.parse("2031-04-08T23:00"))
                .jobFunctionNames(Collections.singletonList("Sewing")).tenant("mas-nirmaana").factory("nirmaana").build()));
        // Other tests' plans share the database, so the workflow is picked out by this plan's id
        // instead of by position.
        JobPerformanceReport.Task sewing = report.getWorkflows().stream().filter(w -> w.getId().equals(plan)).findFirst().get().getTasks().get(0);
        // The report names the function "Sewing", as in the request, although the stored event
        // says "sewing".
        assertEquals("Sewing", sewing.getJobFunctionName());
        assertEquals(7200, sewing.getActualDuration().getSeconds());
    }

    @Test
    public void getFabricUnavailabilityReportListsTheReportedSamples() throws Exception {
        String plan = plan("2031-05-05T02:30:00Z", "2031-05-06T03:30:00Z");
        // event() does not store FABRIC_UNAVAILABLE events, so this adds the reason, replaces the
        // default member list with the merchant under the same "members" key, and then inserts the
        // document itself.
        db.getCollection("event").insertOne(event(plan, "cutting", "FABRIC_UNAVAILABLE", "2031-05-02T05:00:00Z")
                .append("reason", "late fabric").append("members", Collections.singletonList(new Document("epfNo", "M1").append("name", "Merchant One"))));
        FabricUnavailabilityReportDTOs.FabricUnavailabilityReport report = get(client.getFabricUnavailabilityReport(
                new FabricUnavailabilityReportDTOs.FabricUnavailabilityReportRequest(LocalDateTime.parse("2031-05-02T00:00"),
                        LocalDateTime.parse("2031-05-02T23:00"), "mas-nirmaana", "nirmaana")));
        FabricUnavailabilityReportDTOs.FabricUnavailabilityInfo info = report.getFabricAvailabilitiesInfo().stream()
                .filter(i -> i.getId().equals(plan)).findFirst().get();
        // The merchant's name comes from the replaced members list, not from the default member
        // that event() sets.
        assertEquals("Merchant One", info.getMerchantName());
        // 05:00Z is expected as 10:30 local, the same five-and-a-half-hour shift.
        assertEquals(LocalDateTime.parse("2031-05-02T10:30"), info.getEventTime());
    }

    @Test
    public void theQCReportsGiveEachTeamsFiguresAsTheServiceAnswersThem() throws Exception {
        // A fresh factory id per run means that the report counts only the two teams seeded below,
        // whatever earlier runs left behind.
        String factory = "F-" + new ObjectId(), api = "/blz/flow_services/api/v1/";
        JPAApi jpa = app.injector().instanceOf(JPAApi.class);
        Date day = Date.from(Instant.parse("2031-07-01T00:00:00Z"));
        for (String team : new String[] {"T1", "T2"}) {
            // A nanoTime stamp gives each team's loop its own job id.
            String job = String.valueOf(System.nanoTime());
            // The QC operation is persisted inside a JPA transaction, so it is committed before
            // the routes below read it.
            jpa.withTransaction(() -> jpa.em().persist(QCOperation.builder()
                    .jobId(job).function("QC").team(team).tenant("mas").factory(factory).status("RUNNING").tag("RED").startingQuantity(3)
                    .completedQuantity(1).tagRangeEnd(0).qcRound(0).createdAt(LocalDateTime.parse("2031-07-01T09:00")).build()));
            // The job's plan names QC as a function still to do and carries its sewing start date
            // and sample end date.
            db.getCollection("plan").insertOne(new Document("tenantId", "mas").append("factoryId", factory).append("jobId", job)
                    .append("totalQuantity", 5).append("planDatesIso", new Document("sample_end_datetime", day)).append("sewingInfo", new Document("sewingStartDate", "2031-07-01"))
                    .append("planDetails", new Document("team", team)).append("todoJobFunctions", Collections.singletonList("QC")));
            // Each team's activity gets its own EPF number, so the two teams' members differ.
            db.getCollection("activity").insertOne(Document.parse("{jobId:'" + job + "', action:'Done', members:[{name:'Ann', epfNumber:'E-" + team + "'}]}"));
            // These three calls go straight through the application's router, not over HTTP; their
            // responses are not checked, and they run in the order init, new tags, then issues.
            Helpers.route(app, Helpers.fakeRequest("GET", api + "qCApp/initQCApp?jobNumber=" + job + "&sampleNumber=QC&round=1"));
            Helpers.route(app, Helpers.fakeRequest("GET", api + "qCApp/getNewGarmentTags?jobNumber=" + job + "&sampleNumber=QC&count=3&tagType=NEW"));
            Helpers.route(app, Helpers.fakeRequest("POST", api + "qCApp/addGarmentIssues").bodyJson(Json.parse("{\"jobId\":\"" + job
                    + "\",\"jobFunction\":\"QC\",\"status\":\"FAULTY\",\"team\":\"" + team + "\",\"tenant\":\"mas\",\"garmentTagToIssues\":{\"1\":[{\"code\":\"D1\","
                    + "\"name\":\"Broken stitch\",\"severity\":\"MAJOR\",\"category\":\"Stitching\",\"round\":1}]}}")));
        }
        // A one-day request for function QC, tenant mas and the fresh factory, sent both to the
        // service directly and through the client.
        QCReportDTOs.QCReportRequest request = new QCReportDTOs.QCReportRequest(LocalDate.parse("2031-07-01"), LocalDate.parse("2031-07-01"), "QC", "mas", factory);
        for (String path : new String[] {"jobPerformance", "defectAnalysis"}) {
            // The service's own answer for the same request becomes the expected value.
            String answered = Helpers.contentAsString(Helpers.route(app, Helpers.fakeRequest("POST", api + "reports/qc/" + path)
                    .bodyJson(Json.toJson(request))));
            Object report = path.equals("jobPerformance") ? get(client.getQCJobPerformanceReport(request)) : get(client.getQCDefectAnalysisReport(request));
            // The first element of the answer holds two entries, matching the two teams seeded
            // above.
            assertEquals(2, Json.parse(answered).elements().next().size());
            // The client's decoded result, written back to JSON, must equal the service's answer,
            // so no field is lost or renamed when the client decodes it.
            assertEquals(Json.parse(answered), Json.toJson(report));
        }
    }

    @Test
    public void anErrorOtherThanA400IsARuntimeExceptionAndA400ARemoteCallException() throws Exception {
        // the service answers 500 with E_JOB_PERFORMANCE_BY_TIME_IS_EMPTY for a window without work
        Throwable serverError = failureOf(client.workflowWiseJobPerformance(JobPerformanceReportRequestByTime.builder()
                .startTime(LocalDateTime.parse("2031-06-01T00:00")).endTime(LocalDateTime.parse("2031-06-01T01:00")).build()));
        // Any status other than 400 surfaces as a plain exception whose message includes the
        // status code.
        assertFalse(serverError instanceof RemoteCallException);
        assertTrue(serverError.getMessage().contains("500"));

        // Port 0 lets the system pick a free port. Every path on this server answers 400 with the
        // same JSON error body.
        HttpServer badRequests = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        badRequests.createContext("/", exchange -> {
            byte[] body = "{\"error_code\":\"E_BAD\",\"message\":\"no tenant\",\"details\":\"tenant\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // The length given is the byte length of the UTF-8 body, which is what the response
            // must match.
            exchange.sendResponseHeaders(400, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        badRequests.start();
        try {
            // The arguments do not matter here, because this server refuses every request.
            Throwable refused = failureOf(new ReportClientImpl(ws, urlConfig(badRequests.getAddress().getPort()))
                    .workflowWiseOtdData(Arrays.asList("Cutting"), null, null, "mas-nirmaana", "nirmaana"));
            // The cast fails the test with a ClassCastException if the failure is of any other
            // type; error_code in the body becomes the error info's code.
            assertEquals("E_BAD", ((RemoteCallException) refused).getErrorInfo().getErrorCode());
        } finally {
            // Stopped with no delay, and in finally, so the port is released even when an
            // assertion fails.
            badRequests.stop(0);
        }
    }

    private static <T> T get(CompletionStage<T> stage) throws Exception {
        // Blocks until the call ends; a failed stage rethrows as an ExecutionException.
        return stage.toCompletableFuture().get();
    }

    private static Throwable failureOf(CompletionStage<?> stage) throws Exception {
        try {
            stage.toCompletableFuture().get();
            // An AssertionError is not an ExecutionException, so it escapes the catch below and
            // fails the test.
            throw new AssertionError("the call succeeded");
        } catch (ExecutionException e) {
            // Returns the exception that the client failed with, unwrapped from the
            // ExecutionException.
            return e.getCause();
        }
    }

    private static Config urlConfig(int port) {
        // This configuration holds only the service URL key, on the loopback address.
        return ConfigFactory.parseString("blz-workflow-services-url = \"http://127.0.0.1:" + port + "\"");
    }

    private static int freePort() throws Exception {
        // The system picks the port; try-with-resources closes the socket before the port number
        // is returned.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** a plan (a workflow) of the factory, cut and sewn at these instants; its id */
    private static String plan(String cut, String sewingStart) {
        // The ObjectId's hex string, which is returned, serves as the events' jobId and as the
        // workflow id that the reports give back.
        ObjectId id = new ObjectId();
        // The tenant and factory match those that the report requests use. The style includes the
        // id, so it differs for each plan.
        db.getCollection("plan").insertOne(new Document("_id", id).append("tenantId", "mas-nirmaana").append("factoryId", "nirmaana")
                .append("customerCategory", "Buyer X").append("planName", "TA-PROTO")
                .append("taskProfile", new Document("style", "S-" + id).append("season", "SS31").append("sampleType", "PROTO"))
                .append("planDatesIso", new Document("sample_cut_date", Date.from(Instant.parse(cut)))
                        .append("sample_start_datetime", Date.from(Instant.parse(sewingStart)))));
        return id.toHexString();
    }

    /** stores a job event of the plan by member E1 */
    private static Document event(String plan, String jobFunction, String action, String at) {
        // The event time is stored as epoch milliseconds of the UTC instant, which the reports
        // then show shifted to local time.
        Document event = new Document("tenantId", "mas-nirmaana").append("factoryId", "nirmaana").append("jobId", plan)
                .append("jobFunction", jobFunction).append("action", action).append("datetime", Instant.parse(at).toEpochMilli())
                .append("members", Collections.singletonList(new Document("epfNo", "E1").append("name", "Nimal").append("group", "Line 1")));
        // A FABRIC_UNAVAILABLE document is only built, not stored, so the caller can add fields
        // and insert it once.
        if (!"FABRIC_UNAVAILABLE".equals(action)) {
            db.getCollection("event").insertOne(event);
        }
        return event;
    }
}
