/*
 * Drives the dashboard and task-progress routes through Play's router with fake requests, after
 * seeding MongoDB collections through TestApp.insert with ids made by unique, so documents of
 * other tests and runs stay out of each match. The get, post and postForm helpers of Dashboards
 * prefix the API base path and turn the reply into a JsonNode, so each assertion reads fields of
 * the answer. Only the page test routes by hand, because its reply is HTML. The tests share only
 * the application and database that TestApp holds, and they need no order among themselves.
 */
package com.solrizo.blz.dashboards;

import static com.solrizo.blz.TestApp.insert;
import static com.solrizo.blz.TestApp.json;
import static com.solrizo.blz.TestApp.unique;
import static com.solrizo.blz.dashboards.Dashboards.get;
import static com.solrizo.blz.dashboards.Dashboards.post;
import static com.solrizo.blz.dashboards.Dashboards.postForm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static play.test.Helpers.GET;
import static play.test.Helpers.contentAsString;
import static play.test.Helpers.fakeRequest;
import static play.test.Helpers.route;

import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.TestApp;

import java.util.HashMap;
import java.util.Map;

import org.bson.Document;
import org.junit.Test;

import play.mvc.Result;

/**
 * One test a job: the dashboard page, help, test and node-function data, a
 * plan deleted, the canned replies and the time window and task progress, through
 * the routes; a dashboard's state told to the mediator is LiveDashboardJobsTest's.
 */
public class DashboardJobsTest {

    @Test
    public void theDashboardPageIsServed() {
        // The page is routed with the full path rather than through Dashboards.get, which would
        // parse the reply as JSON while this reply is an HTML page.
        Result page = route(TestApp.app(), fakeRequest(GET, "/blz/flow_services/api/v1/dashboard/dashboardView"));
        assertEquals(200, page.status());
        assertTrue(contentAsString(page).contains("<h1>blz dashboards</h1>"));
    }

    @Test
    public void theHelpDataIsEachNodesHelpTexts() {
        String project = unique("P"), artifact = unique("A");
        // N1's keys hold both the project and the artifact, while N2's hold the project and
        // 'other', so only N1 is expected, with its flow and qc help lists joined in that order
        // under its id.
        insert("nodes", "{'_id':'" + project + "-N1','keys':['" + project + "','" + artifact + "'],'help':{'flow':['Lay the fabric'],'qc':['Count the plies']}}",
                "{'_id':'" + project + "-N2','keys':['" + project + "','other'],'help':{'flow':['Elsewhere']}}");
        JsonNode help = get("dashboard/getHelpData?type=" + project + "&dbname=" + artifact);
        assertEquals("Ok", help.get("status").asText());
        // The comparison is by text, so the list order inside descMap must match exactly.
        assertEquals(json("{'" + project + "-N1':['Lay the fabric','Count the plies']}"), help.get("data").get("descMap").toString());
    }

    @Test
    public void theTestDataIsTheDocumentWithTheNamedField() {
        String code = unique("C");
        insert("dashboard", "{'code':'" + code + "','helpText':'Cut bank','owner':'ana'}");
        // type names the collection, dbname the field matched against name, and helpText the one
        // field to return.
        JsonNode data = get("dashboard/getTestData?type=dashboard&dbname=code&name=" + code + "&helpText=helpText").get("data");
        assertEquals("Cut bank", data.get("helpText").asText());
        // owner is stored but not returned, which shows that only the named field comes back.
        assertTrue(data.path("owner").isMissingNode());
    }

    @Test
    public void theNodeDataOfANodeHasTheResourcesOnIt() {
        String plan = unique("P");
        insert("nodes", "{'_id':'" + plan + "-cut','planKey':'" + plan + "'}");
        // R1 stands on the cut node and R2 on a sew node that is never inserted, so only R1's
        // leader, ana, is expected.
        insert("resources", "{'_id':'" + plan + "-R1','planNode':'" + plan + "-cut','leader':'ana'}",
                "{'_id':'" + plan + "-R2','planNode':'" + plan + "-sew','leader':'ben'}");
        // The query names the plan, the type 'node' and the node's id.
        JsonNode data = post("dashboard/getNodeData", json("{'dbPlanID':'" + plan + "','type':'node','name':'" + plan + "-cut'}")).get("data");
        assertEquals("[ana]", data.get("resources").findValuesAsText("leader").toString());
    }

    @Test
    public void deletingAPlanDeletesItsDocumentsFromBothCollections() {
        String plan = unique("P");
        // Only the first cut_bank_flow document matches planId, customer C1 and plan Spring, so
        // the C2 document must survive the deletion.
        insert("cut_bank_flow", "{'planId':'" + plan + "','customerName':'C1','planName':'Spring'}", "{'planId':'" + plan + "','customerName':'C2'}");
        insert("cutting_data", "{'planId':'" + plan + "','customerName':'C1','planName':'Spring'}");
        Map<String, String> form = new HashMap<>();
        form.put("planID", plan);
        form.put("collectionName", "cut_bank_flow");
        form.put("collectionName1", "cutting_data");
        form.put("customerName", "C1");
        form.put("planName", "Spring");
        // The form names both collections, plus the customer and plan that narrow the deletion in
        // each.
        JsonNode deleted = postForm("dashboard/deleteData", form).get("data");
        // One document is expected gone from each collection, with the count reported under each
        // collection's name.
        assertEquals(json("{'cut_bank_flow':1,'cutting_data':1}"), deleted.get("deleted").toString());
        assertEquals(1, TestApp.db().getCollection("cut_bank_flow").countDocuments(new Document("planId", plan)));
    }

    @Test
    public void theCannedRepliesAndTheTimeWindowOfAClientTime() {
        // generateJobUpdate answers a fixed message even for an empty form, and testQuery and
        // insertQuery answer the fixed 'success'.
        assertEquals("dummy response", postForm("dashboard/generateJobUpdate", new HashMap<>()).get("data").get("message").asText());
        assertEquals("success", get("dashboard/testQuery").get("data").asText());
        assertEquals("success", get("dashboard/insertQuery").get("data").asText());
        // The epoch milliseconds are passed as planID, and the reply's window spans a whole UTC
        // day, from midnight to its last millisecond.
        JsonNode window = get("dashboard/testTime?planID=1710412200000").get("data");
        assertEquals("2024-03-14T00:00:00Z 2024-03-14T23:59:59.999Z", window.get("from").asText() + " " + window.get("to").asText());
    }

    @Test
    public void theSuggestionsAndTheProgressOfATask() {
        String project = unique("P"), artifact = unique("A"), n1 = project + "-N1", n2 = project + "-N2", n3 = project + "-N3";
        // The artifact lists K1 as a plain child and K2 as an event, and the plans give both their
        // English labels.
        insert("artifacts", "{'keys':['" + project + "','" + artifact + "'],'children':[{'key':'" + project + "-K1','isEvent':false},{'key':'" + project + "-K2','isEvent':true}]}");
        insert("plans", "{'key':'" + project + "-K1','labelKey':{'en':'Cutting lay'}}", "{'key':'" + project + "-K2','labelKey':{'en':'Sewing'}}");
        // K2 is an event and its label 'Sewing' lacks 'cut', so only K1 is expected back, with its
        // key returned as _id together with its label.
        JsonNode suggestions = post("taskProgress/getSuggestions", "{\"userId\":\"" + project + "\",\"taskType\":\"" + artifact + "\",\"dqName\":\"cut\"}");
        assertEquals(json("[{'_id':'" + project + "-K1','labelKey':{'en':'Cutting lay'}}]"), suggestions.toString());

        // The forward document names objective F, achievement E and the three nodes, in the order
        // the stats array is expected to follow.
        insert("node_objective_forward", "{'projectKey':'" + project + "','artifactKey':'" + artifact + "','expiryDate':10,'objectives':['" + project
                + "-F'],'achievements':['" + project + "-E'],'nodes':['" + n1 + "','" + n2 + "','" + n3 + "'],'notInPlan':[]}");
        for (String node : new String[] { n1, n2, n3 }) {
            // Each node's deceptionKey is D plus the node id's last character, so D1 to D3, and
            // its help sits under node_objective_forward, the key that the second stat's descMap
            // is expected to show.
            insert("nodes", "{'_id':'" + node + "','version':3,'keys':['" + project + "','" + artifact + "'],'planKey':'" + project + "','artifactKey':'"
                    + artifact + "','deceptionKey':'D" + node.substring(node.length() - 1) + "','help':{'node_objective_forward':['Help of " + node + "']}}");
        }
        // The emb ties objective F to node N1, which the first stat's flows list is expected to
        // reflect.
        insert("embs", "{'version':3,'emb':[{'artifactKey':'" + artifact + "','planKey':'" + project + "','key':'" + project + "-F','planNode':'" + n1 + "'}]}");
        // N1's gantt is STARTED while its child on N1 is COMPLETED with score 80 and message Laid,
        // so the first stat is expected to take its status from the gantt and its isCompleted,
        // score and desc from the child.
        insert("gantts", "{'_id':'" + n1 + "','version':3,'keys':['" + project + "-F','" + project + "-E'],'key':'" + project + "','status':'STARTED','heads':['"
                + n1 + "'],'job':{'projectKey':'" + project + "','artifactKey':'" + artifact + "'},'children':[{'feat':'" + n1 + "','resource':'" + n1
                + "','node':'" + n1 + "','status':'COMPLETED','stats':{'score':80,'repMsg':'Laid'}}]}");
        // A started plan exists for N2 only, so the second stat is expected to be not empty yet
        // not completed.
        insert("plans", "{'version':3,'projectKey':'" + project + "','artifact':'" + artifact + "','job':{'startTime':1},'children':[{'feat':'" + n2 + "'}]}");

        // The filter's _id J1 is expected back as the first stat's jobKey, and get(0) takes the
        // first progress entry.
        JsonNode progress = post("taskProgress/getProgressInit", "{\"userId\":\"" + project + "\",\"dqName\":\"" + artifact + "\",\"filter\":[{\"_id\":\"J1\"}]}").get(0);
        JsonNode stats = progress.get("stats");
        assertEquals("Laid 80 STARTED true J1 [\"" + project + "-F\"]", stats.get(0).get("desc").asText() + " " + stats.get(0).get("score").asText() + " "
                + stats.get(0).get("status").asText() + " " + stats.get(0).get("isCompleted") + " " + stats.get(0).get("jobKey").asText() + " " + stats.get(0).get("flows"));
        assertEquals("false false <span>Flow Id: D2</span>", stats.get(1).get("isEmpty") + " " + stats.get(1).get("isCompleted") + " " + stats.get(1).get("tooltip").asText());
        // N3 has neither a gantt nor a plan, and no tooltip is expected for it.
        assertTrue(stats.get(2).path("tooltip").isMissingNode());
        // Only N1, whose child completed, is marked done in the status map.
        assertEquals(json("{'" + n1 + "':'done'}"), progress.get("status").toString());
        assertEquals("[\"Help of " + n2 + "\"]", stats.get(1).get("descMap").toString());
    }
}
