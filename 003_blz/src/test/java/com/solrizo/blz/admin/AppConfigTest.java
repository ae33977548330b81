/*
 * Checks the application-configuration routes through the running application against the seeded
 * documents of conf/mongo-data: UI config, app views, dashboard config, actor messaging and the
 * error report. Replies are read through getJson, which AdminTest also uses; the error-report
 * tests watch the trace logger through Probes.capture.
 */
package com.solrizo.blz.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static play.test.Helpers.GET;
import static play.test.Helpers.BAD_REQUEST;
import static play.test.Helpers.OK;
import static play.test.Helpers.POST;
import static play.test.Helpers.contentAsString;
import static play.test.Helpers.fakeRequest;
import static play.test.Helpers.route;

import java.util.List;

import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.TestApp;

import akka.actor.ActorSystem;
import akka.actor.Props;
import play.libs.Json;
import play.mvc.Result;

/**
 * The application-configuration jobs through the real application and the seeded
 * configuration documents of conf/mongo-data.
 */
public class AppConfigTest {

    /**
     * The route prefix shared by these tests and AdminTest.
     */
    static final String API = "/blz/flow_services/api/v1/";

    /**
     * Fails the test on any status other than 200 and returns the parsed body; a lookup that finds
     * nothing still has to answer 200, with status Error.
     */
    static JsonNode getJson(String path) {
        Result result = route(TestApp.app(), fakeRequest(GET, API + path));
        assertEquals(OK, result.status());
        return Json.parse(contentAsString(result));
    }

    @Test
    public void appUiConfigIsTheStoredOneForOrganisationLocaleAndFontSize() {
        // Organisation, locale and font size together pick one stored config.
        JsonNode found = getJson("app/getAppUIConfig?organisation=mas-nirmaana&locale=en&fontSize=medium");
        assertEquals("Ok", found.get("status").asText());
        assertEquals(14, found.at("/data/fontPx").asInt());
        // The stored document's _id is left out of the reply.
        assertFalse(found.get("data").has("_id"));

        // No stored config for locale fr, so the reply's status is Error.
        JsonNode missing = getJson("app/getAppUIConfig?organisation=mas-nirmaana&locale=fr&fontSize=medium");
        assertEquals("Error", missing.get("status").asText());
    }

    @Test
    public void appViewIsTheStoredOneForJobFunctionAppAndView() {
        JsonNode view = getJson("resource/getAppConfView?appId=nirmaana&type=cutting&name=jobList");
        assertEquals("Ok", view.get("status").asText());
        assertEquals(5, view.at("/data/columns").size());
        assertFalse(view.get("data").has("_id"));
        // Another view name for the same app and type has no stored view.
        assertEquals("Error", getJson("resource/getAppConfView?appId=nirmaana&type=cutting&name=planList").get("status").asText());
    }

    @Test
    public void rebootActorSendsTheMessageToTheActorAtThePath() throws Exception {
        // A Recorder named pokeTarget queues "pokeTarget:wake" when the route delivers the
        // message.
        TestApp.app().injector().instanceOf(ActorSystem.class).actorOf(Props.create(Probes.Recorder.class), "pokeTarget");
        getJson("app/rebootActor?actorPath=/user/pokeTarget&message=wake");
        assertEquals("pokeTarget:wake", Probes.nextReceived());
    }

    @Test
    public void dashboardConfigIsReadFromTheNamedCollection() {
        // The config's fields sit at the top of the reply, not under data.
        JsonNode config = getJson("dashboardConfig/getDashboardConfig?type=dashboard_conf&id=factory&name=default");
        assertEquals(30, config.get("refreshSeconds").asInt());
        assertEquals(4, config.get("widgets").size());
    }

    @Test
    public void errorReportIsLoggedOnTheTraceLogger() throws Exception {
        List<String> trace = Probes.capture("trace");
        Result result = route(TestApp.app(), fakeRequest(POST, API + "errorReport/reportErrors")
                .bodyJson(Json.parse("{\"error_note\": \"screen failed: {}\", \"info\": {\"page\": \"plan\"}}")));
        assertEquals("Ok", Json.parse(contentAsString(result)).get("status").asText());
        assertTrue(Probes.logged(trace, "screen failed: {\"page\":\"plan\"}"));
    }

    @Test
    public void errorReportWithAnEmptyBodyIsRefusedAndLogsNothing() {
        List<String> trace = Probes.capture("trace");
        // A POST with no body is answered 400, and the trace list is checked at once for anything
        // written.
        Result result = route(TestApp.app(), fakeRequest(POST, API + "errorReport/reportErrors"));
        assertEquals(BAD_REQUEST, result.status());
        assertTrue(trace.isEmpty());
    }
}
