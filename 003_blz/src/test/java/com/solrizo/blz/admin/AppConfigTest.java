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

import org.json.simple.JSONObject;
import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.TestApp;
import com.solrizo.blz.services.nirmaana.AppConfService;

import akka.actor.ActorSystem;
import akka.actor.Props;
import play.libs.Json;
import play.mvc.Result;

/**
 * The application-configuration jobs (B10-B14) through the real application and the seeded
 * configuration documents of conf/mongo-data.
 */
public class AppConfigTest {

    static final String API = "/blz/flow_services/api/v1/";

    static JsonNode getJson(String path) {
        Result result = route(TestApp.app(), fakeRequest(GET, API + path));
        assertEquals(OK, result.status());
        return Json.parse(contentAsString(result));
    }

    @Test
    public void appUiConfigIsTheStoredOneForOrganisationLocaleAndFontSize() {
        JsonNode found = getJson("app/getAppUIConfig?organisation=mas-nirmaana&locale=en&fontSize=medium");
        assertEquals("Ok", found.get("status").asText());
        assertEquals(14, found.at("/data/fontPx").asInt());
        assertFalse(found.get("data").has("_id"));

        JsonNode missing = getJson("app/getAppUIConfig?organisation=mas-nirmaana&locale=fr&fontSize=medium");
        assertEquals("Error", missing.get("status").asText());
    }

    /**
     * ResourceController.getAppConfView's chain, through the application's own wiring: the
     * controller stays out of the build until its other services compile (README).
     */
    @Test
    public void appViewIsTheStoredOneForJobFunctionAppAndView() {
        AppConfService appConfService = TestApp.app().injector().instanceOf(AppConfService.class);
        JSONObject view = appConfService.findAppViewByFunction("cutting", "nirmaana", "jobList");
        assertEquals(5, ((List) view.get("columns")).size());
        assertTrue(appConfService.findAppViewByFunction("cutting", "nirmaana", "planList").containsKey("err"));
    }

    @Test
    public void rebootActorSendsTheMessageToTheActorAtThePath() throws Exception {
        TestApp.app().injector().instanceOf(ActorSystem.class).actorOf(Props.create(Probes.Recorder.class), "pokeTarget");
        getJson("app/rebootActor?actorPath=/user/pokeTarget&message=wake");
        assertEquals("pokeTarget:wake", Probes.nextReceived());
    }

    @Test
    public void dashboardConfigIsReadFromTheNamedCollection() {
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
        Result result = route(TestApp.app(), fakeRequest(POST, API + "errorReport/reportErrors"));
        assertEquals(BAD_REQUEST, result.status());
        assertTrue(trace.isEmpty());
    }
}
