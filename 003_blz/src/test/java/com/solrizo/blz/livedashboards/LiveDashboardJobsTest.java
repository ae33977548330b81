/*
 * Tests each kind of live dashboard through the mediator at Live.MEDIATOR. A test first writes
 * documents to the test database, or to a second database on the same Mongo connection. It then
 * asks through a Live.Client, or tells the mediator directly, and checks the JSON that comes back.
 * Several tests then change the data, publish an event through Live.publish, and check the update
 * pushed to the same client. Shared collections get unique ids, and filter narrows result lists to
 * the test's own items so other tests' documents don't change the expected values.
 */
package com.solrizo.blz.livedashboards;

import static com.solrizo.blz.TestApp.insert;
import static com.solrizo.blz.TestApp.json;
import static com.solrizo.blz.TestApp.unique;
import static com.solrizo.blz.livedashboards.Live.publish;
import static org.junit.Assert.assertEquals;
import static play.test.Helpers.POST;
import static play.test.Helpers.fakeRequest;
import static play.test.Helpers.route;

import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.TestApp;
import com.solrizo.blz.actors.mediators.JobCloseMsg;
import com.solrizo.blz.actors.mediators.JobUpdateMsg;
import com.solrizo.blz.data.Mongo;

import com.mongodb.client.MongoDatabase;

import org.bson.Document;
import org.junit.Test;

import play.libs.Json;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Date;

/**
 * One test a job of the live dashboards, through the program's dashboard mediator
 * (user/dashboardMediator): a client asks for a dashboard, or watches the mediator, and gets what
 * is computed from the documents that the test made.
 */
public class LiveDashboardJobsTest {

    @Test
    public void aDashboardsCreationIsToldToTheMediatorsWatchers() throws Exception {
        // The watcher is set up before the state change, so the change is told to it.
        Live.Client watcher = Live.watcher();
        String id = unique("D");
        assertEquals("Started!", json(route(TestApp.app(), fakeRequest(POST, "/blz/flow_services/api/v1/dashboardState/changeDashboardState")
                .bodyJson(Json.parse(json("{'id':'" + id + "','state':1,'content':{'title':'Cut bank'}}"))))).get("data").asText());
        JsonNode told = watcher.next(message -> id.equals(message.path("id").asText()));
        // told.get("state") prints the raw node, so the number 1 appears without quotes.
        assertEquals("1 Cut bank", told.get("state") + " " + told.get("content").get("title").asText());
    }

    @Test
    public void theJobDashboardCountsTheDaysJobUpdatesByTheirAttributes() throws Exception {
        String type = unique("T");
        Date now = new Date();
        // Two START updates and one COMPLETE for a type of its own, all stamped now, so they fall
        // in the day that timeOnClient names.
        for (String status : new String[] { "START", "START", "COMPLETE" }) {
            TestApp.db().getCollection("job_update").insertOne(new Document("_id", unique("J")).append("job_type", type).append("status", status)
                    .append("updatedAt", now));
        }
        Live.Client client = new Live.Client();
        client.ask("{'subject':'dashboard','timeOnClient':" + now.getTime() + ",'attributes':['job_type','status'],'workDuration':8}");
        JsonNode counts = client.next(message -> "dashboard".equals(message.path("subject").asText())).get("data");
        // rate is count divided by workDuration: 1 / 8 = 0.125 for COMPLETE and 2 / 8 = 0.25 for
        // START. The strings are compared whole, so COMPLETE must come before START. filter
        // matches on _id.job_type here, because the counts are grouped under _id.
        assertEquals(json("[{'_id':{'job_type':'" + type + "','status':'COMPLETE'},'count':1,'rate':0.125},{'_id':{'job_type':'" + type
                + "','status':'START'},'count':2,'rate':0.25}]"), filter(counts, "job_type", type));
    }

    @Test
    public void aTasksProgressAndItsDetail() throws Exception {
        String project = unique("P"), artifact = unique("A"), node = project + "-N1";
        // Ties the project and artifact to one node through the nodes list, the record the
        // taskProgress request starts from.
        insert("node_objective_forward", "{'projectKey':'" + project + "','artifactKey':'" + artifact + "','expiryDate':10,'objectives':['" + project
                + "-F'],'achievements':['" + project + "-E'],'nodes':['" + node + "'],'notInPlan':[]}");
        insert("nodes", "{'_id':'" + node + "','version':3,'keys':['" + project + "','" + artifact + "'],'planKey':'" + project + "','artifactKey':'" + artifact
                + "','deceptionKey':'D1'}");
        // The child's stats give score 80 and repMsg Laid, which the reply shows as score and
        // desc.
        insert("gantts", "{'_id':'" + node + "','version':3,'keys':['" + project + "-F','" + project + "-E'],'key':'" + project + "','status':'STARTED','heads':['"
                + node + "'],'job':{'projectKey':'" + project + "','artifactKey':'" + artifact + "'},'children':[{'feat':'" + node + "','resource':'" + node
                + "','node':'" + node + "','status':'COMPLETED','stats':{'score':80,'repMsg':'Laid'}}]}");
        Live.Client client = new Live.Client();
        client.ask("{'subject':'taskProgress','userId':'" + project + "','dqName':'" + artifact + "','filter':[{'_id':'J1'}]}");
        JsonNode stats = client.next(message -> "taskProgress".equals(message.path("subject").asText())).get("data").get(0).get("stats").get(0);
        assertEquals("Laid 80", stats.get("desc").asText() + " " + stats.get("score").asText());

        String gantt = unique("G"), resource = unique("R"), planNode = unique("N");
        // A chain for the detail: the ganttjobs key project:artifact:gantt leads to the gantt, its
        // resourceKey to the resource, its planNode to the node, and that node's desc and
        // status.score are what the reply shows.
        insert("ganttjobs", "{'planKey':'" + project + "','artifactKey':'" + artifact + "','key':'" + project + ":" + artifact + ":" + gantt + "','children':[{'node':'"
                + gantt + "','stats':{'date':1}}]}");
        insert("gantts", "{'_id':'" + gantt + "','resourceKey':'" + resource + "'}");
        insert("resources", "{'_id':'" + resource + "','planNode':'" + planNode + "'}");
        insert("nodes", "{'_id':'" + planNode + "','desc':'Sewing " + planNode + "','attributes':{'plannedStart':1,'plannedEnd':2},'status':{'score':70}}");
        client.ask("{'subject':'taskProgressDetail','factory_type':'" + artifact + "','factory_id':'" + gantt + "','task_filter':{'id':'STARTED','query':{}}}");
        // The detail comes as a string, which Inbox keeps as a text node, so the predicate looks
        // at its text and the text is parsed again.
        JsonNode detail = Json.parse(client.next(message -> message.asText().contains("projLabel")).asText());
        assertEquals("Sewing " + planNode + " 70", detail.get("projLabel").asText() + " " + detail.get("score"));
    }

    @Test
    public void theCutBankOfAJobAndItsUpdateOnAnEvent() throws Exception {
        String job = unique("J");
        // IN 100 RED plus 50 BLUE gives in 150. OUT 30 RED leaves a balance of 120, and level 120
        // / 150 = 80.0. That is below the 90.0 percentage, and low is expected to be true. By
        // colour, RED is 100 − 30 = 70 and BLUE is 50.
        insert("cut_bank_flow", "{'job_id':'" + job + "','type':'IN','qty':100,'colour':'RED'}", "{'job_id':'" + job + "','type':'IN','qty':50,'colour':'BLUE'}",
                "{'job_id':'" + job + "','type':'OUT','qty':30,'colour':'RED'}");
        Live.Client client = new Live.Client();
        // subscribe is true, so later events for this job and widget W1 are pushed to this client.
        client.ask("{'subject':'cutBankFlow','jobId':'" + job + "','widgetId':'W1','event_id':'E0','percentage':90.0,'scheme':'colour','subscribe':true}");
        JsonNode bank = client.next(message -> "E0".equals(message.path("event_id").asText()));
        assertEquals("150.0 30.0 120.0 80.0 true", bank.get("in") + " " + bank.get("out") + " " + bank.get("balance") + " " + bank.get("level") + " " + bank.get("low"));
        assertEquals("RED 70.0, BLUE 50.0", bank.get("groups").get(0).get("colour").asText() + " " + bank.get("groups").get(0).get("balance") + ", "
                + bank.get("groups").get(1).get("colour").asText() + " " + bank.get("groups").get(1).get("balance"));

        // Another 60 out makes out 90 and the balance 150 − 90 = 60, so level is 60 / 150 = 40.0.
        insert("cut_bank_flow", "{'job_id':'" + job + "','type':'OUT','qty':60,'colour':'BLUE'}");
        // The event's job_id and widget_id match the subscription, and its event_id tells the
        // pushed update apart from the first answer.
        publish(new Document("event_id", "E1").append("job_id", job).append("widget_id", "W1"));
        JsonNode update = client.next(message -> "E1".equals(message.path("event_id").asText()));
        assertEquals("90.0 60.0 40.0", update.get("out") + " " + update.get("balance") + " " + update.get("level"));
    }

    @Test
    public void theSewingFlowPushesTheDaysOutputsAndDefectRate() throws Exception {
        String style = unique("ST");
        // A minute back keeps the documents in the past. If that falls before the UTC midnight of
        // today, now is used, so the documents stay in today for timeZone UTC.
        Instant recorded = Instant.now().minusSeconds(60);
        if (recorded.isBefore(Instant.now().truncatedTo(ChronoUnit.DAYS))) {
            recorded = Instant.now();
        }
        TestApp.db().getCollection("sewing_flow").insertOne(new Document("type", "SEWING").append("style", style).append("colour", "RED").append("qty", 30)
                .append("time", Date.from(recorded)));
        // A QC check of 20 pieces with 2 defects gives a QC output of 20 − 2 = 18, the value
        // expected below.
        TestApp.db().getCollection("sewing_flow").insertOne(new Document("type", "QC").append("style", style).append("colour", "RED").append("qty", 20)
                .append("defects", 2).append("time", Date.from(recorded)));
        Live.Client client = new Live.Client();
        client.ask("{'subject':'sewingFlow','timeZone':'UTC'}");
        JsonNode rate = figure(client, "getQCDefectRate");
        // Checked against the reply's own defects and checked, since other tests' flows on the
        // same day can add to the totals.
        assertEquals(rate.get("defects").asDouble() * 100 / rate.get("checked").asDouble(), rate.get("defectRate").asDouble(), 0.01);
        assertEquals(json("[{'style':'" + style + "','output':30.0}]"), filter(figure(client, "getSewingOutputByStyle"), "style", style));
        assertEquals(json("[{'style':'" + style + "','output':18.0}]"), filter(figure(client, "getQCOutputByStyle"), "style", style));
    }

    @Test
    public void theEmbellishmentTableAndARowsUpdateOnAnEvent() throws Exception {
        String table = unique("embs"), row = unique("E");
        // Two rows in a collection of its own: only the first is on line L1 and has printing
        // STARTED.
        insert(table, "{'_id':'" + row + "','companyId':'','companyExtId':'','line':'L1','lastUpdated':2,'progress':{'printing':{'planDay':3,'status':'STARTED'}}}",
                "{'_id':'" + unique("E") + "','companyId':'','companyExtId':'','line':'L2','lastUpdated':1}");
        Live.Client client = new Live.Client();
        client.ask("{'subject':'simpleDashboard','topic':'" + table + "','table':{'name':'" + table + "','filters':[{'line':'L1'}],'limit':10},"
                + "'filters':[{'job_function':'printing','status':true}]}");
        JsonNode rows = client.next(message -> table.equals(message.path("topic").asText())).get("result");
        // The table filter keeps line L1 and the printing filter keeps rows with that job
        // function, so only the first row's id comes back.
        assertEquals("[" + row + "]", rows.findValuesAsText("_id").toString());
        TestApp.db().getCollection(table).updateOne(new Document("_id", row), new Document("$set", new Document("progress.printing.status", "COMPLETED")));
        // The event names the row by embId, and the pushed result reflects the update just made.
        publish(new Document("embPlan", 5).append("function", "printing").append("action", "COMPLETE").append("embId", new Document("_id", row)));
        JsonNode update = client.next(message -> table.equals(message.path("topic").asText())).get("result").get(0);
        assertEquals("COMPLETED", update.get("progress").get("printing").get("status").asText());
    }

    @Test
    public void aPlansStoresSummaryAndItsUpdateOnAnEvent() throws Exception {
        String project = unique("P"), plan = unique("A"), resource = unique("R"), node = unique("N");
        // The request's nodeId is the resource, and the resource's planNode is the version-3 node,
        // which ties the gantt job to the plan.
        insert("resources", "{'_id':'" + resource + "','planNode':'" + node + "'}");
        insert("nodes", "{'_id':'" + node + "','version':3,'planNode':'" + node + "'}");
        insert("gantts", "{'job':{'planKey':'" + project + "','artifactKey':'" + plan + "','status':'STARTED','resourceKey':'" + resource
                + "','startTime':5,'label':'first'}}");
        Live.Client client = new Live.Client();
        String request = "{'subject':'storeSummary','projectId':'" + project + "','planId':'" + plan + "','plan':'" + node + "','nodeId':'" + resource
                + "','status':'STARTED'}";
        client.ask(request);
        // The first answer shows the only job, startTime 5.
        assertEquals("first", client.next(message -> message.has("job")).get("job").get("label").asText());
        insert("gantts", "{'job':{'planKey':'" + project + "','artifactKey':'" + plan + "','status':'STARTED','resourceKey':'" + resource
                + "','startTime':9,'label':'second'}}");
        // A job with the later startTime 9 is added before the event, so the pushed summary shows
        // it instead.
        publish(new Document("projectId", project).append("planId", plan));
        assertEquals("second", client.next(message -> message.has("job")).get("job").get("label").asText());
        // without a plan node, the latest job on any version-3 node
        Live.Client anyNode = new Live.Client();
        // Drops the plan field from the request.
        anyNode.ask(request.replace("'plan':'" + node + "',", ""));
        assertEquals("second", anyNode.next(message -> message.has("job")).get("job").get("label").asText());
    }

    @Test
    public void theFactoryDashboardOfTheFactorysMongoAndATopicQuery() throws Exception {
        String url = TestApp.app().configuration().getString("mongo.connection"), db = unique("factory"), topic = unique("lines");
        // A database of its own on the same connection string, named in the request by url and
        // dbName.
        MongoDatabase factoryDb = TestApp.app().injector().instanceOf(Mongo.class).connect(url, db);
        factoryDb.getCollection("otbdetails").insertOne(Document.parse(json("{'otbName':'OTB1','buyer':'B1'}")));
        factoryDb.getCollection("configurables").insertOne(Document.parse(json("{'key':'get.user.fields.SuperGirdType','customProperties':"
                + "[{'key':'ROLE','properties':['cutter','sewer']}]}")));
        Live.Client watcher = Live.watcher();
        watcher.ask("{'subject':'factory','url':'" + url + "','dbName':'" + db + "','otb':{'otbName':'OTB1'},'date':'2024-05-01'}");
        // Other masterData messages without counts are passed over and kept for later calls.
        JsonNode dashboard = watcher.next(message -> "masterData".equals(message.path("messageType").asText()) && message.has("counts"));
        // functions prints as a raw JSON array of the ROLE properties, and the date is echoed
        // back.
        assertEquals("B1 [\"cutter\",\"sewer\"] B1 2024-05-01", dashboard.get("masterData").get("buyer").asText() + " " + dashboard.get("functions") + " "
                + dashboard.get("counts").get(0).get("buyer").asText() + " " + dashboard.get("date").asText());

        insert(topic, "{'line':'L1','qty':5}", "{'line':'L2','qty':7}");
        // The pipeline's param(line) is expected to be filled from the filter's line L1, and
        // $project drops _id. The reply names itself as topic:turningKey:role.
        watcher.ask("{'subject':'factory','topic':'" + topic + "','aggregation':{'pipeline':[{'$match':{'line':'param(line)'}},{'$project':{'_id':0}}]},"
                + "'filter':{'line':'L1'},'params':[],'turningKey':'today','role':'planner'}");
        // The result arrives as a JSON string, so asText is compared with json(...).
        JsonNode answer = watcher.next(message -> topic.equals(message.path("topic").asText()));
        assertEquals(topic + ":today:planner " + json("[{'line':'L1','qty':5}]"), answer.get("turningMessage").asText() + " " + answer.get("result").asText());
    }

    @Test
    public void aCutTablesPageAndTheJobsSummary() throws Exception {
        String job = unique("J");
        // Some counts are strings and some numbers. Bundles '4' + 6 + 2 = 12 and pieces 40 + '60'
        // + 20 = 120 must both be summed.
        insert("cutting_data", "{'job_id':'" + job + "','worksheet_number_end2end_id':'W1','number_of_bundles':'4','max_pieces':40}",
                "{'job_id':'" + job + "','worksheet_number_end2end_id':'W2','number_of_bundles':6,'max_pieces':'60'}",
                "{'job_id':'" + job + "','worksheet_number_end2end_id':'W3','number_of_bundles':2,'max_pieces':20}");
        Live.Client client = new Live.Client();
        // page is a string. With pageSize 2 and three rows, there are 2 pages and page 2 holds
        // only W3.
        client.ask("{'subject':'cutTable','jobId':'" + job + "','widgetId':'T1','event_id':'E0','page':'2','pageSize':2}");
        JsonNode page = client.next(message -> job.equals(message.path("jobId").asText()));
        assertEquals("2 2 3 12.0 120.0 [W3]", page.get("page") + " " + page.get("pages") + " " + page.get("total") + " " + page.get("bundles") + " "
                + page.get("pieces") + " " + page.get("rows").findValuesAsText("worksheet_number_end2end_id"));
        client.ask("{'subject':'cutTableSummary','jobIds':['" + job + "'],'widgetId':'T1'}");
        JsonNode summary = client.next(message -> "cutTableSummary".equals(message.path("subject").asText())).get("data").get(0);
        // The summary has the same totals as the page but no rows field.
        assertEquals("3 12.0 120.0 true", summary.get("total") + " " + summary.get("bundles") + " " + summary.get("pieces") + " " + summary.path("rows").isMissingNode());
    }

    @Test
    public void theKnittingDashboardItsRowsUpdateAndTheKnittingMongosMachineStatus() throws Exception {
        String planItem = unique("PI"), url = TestApp.app().configuration().getString("mongo.connection"), db = unique("knitting"), plan = unique("K");
        // The dashboard row for the machine-status section, keyed by a unique planItemId.
        insert("knitting_dashboard", "{'collection':'knitting_machine_status','planItemId':'" + planItem + "','value':'RUNNING'}");
        // The plan sits in a database of its own on the same connection, which the request names
        // by url and db.
        TestApp.app().injector().instanceOf(Mongo.class).connect(url, db).getCollection("plans").insertOne(Document.parse(json("{'planId':'" + plan
                + "','documentInfo':{'status':'Fed'},'knittingDetails':{'knittingAvailability':'In House','mirror':true,'yarnAvailability':'Y',"
                + "'status':'Yarn Pre Processed'}}")));
        Live.Client watcher = Live.watcher();
        watcher.ask("{'subject':'knitting','url':'" + url + "','db':'" + db + "','machines':['M1'],'query':''}");
        JsonNode sections = watcher.next(message -> message.has("sections")).get("sections");
        assertEquals("knitting_machine_status RUNNING", sections.get(0).get("data_type").asText() + " "
                + filter(sections.get(0).get("data"), "planItemId", planItem).replaceAll(".*\"value\":\"(\\w+)\".*", "$1"));
        assertEquals("[" + plan + "]", watcher.next(message -> "rtlData".equals(message.path("messageType").asText())).get("draftingPlans")
                .findValuesAsText("planId").toString());

        // A row update from user ana. The reply's collection name carries the dashboard_ prefix.
        watcher.ask("{'subject':'knitting','row':{'type':'knitting_machine_status','planItemId':'" + planItem + "','value':'STOPPED','user':'ana'}}");
        JsonNode updated = watcher.next(message -> "row_updated".equals(message.path("event").asText())).get("data").get("row");
        assertEquals(planItem + " STOPPED ana dashboard_knitting_machine_status", updated.get("planItemId").asText() + " " + updated.get("value").asText() + " "
                + updated.get("updatedBy").asText() + " " + updated.get("collection").asText());
    }

    @Test
    public void theWatchersGetTheCommonDataAndTheJobsUpdates() throws Exception {
        Live.Client first = Live.watcher(), second = Live.watcher();
        String line = unique("L");
        // A client that is not a watcher sends commData; both watchers must get it.
        new Live.Client().tell(Live.MEDIATOR, "{'messageType':'commData','line':'" + line + "','output':12}");
        for (Live.Client watcher : new Live.Client[] { first, second }) {
            assertEquals(12, watcher.next(message -> line.equals(message.path("line").asText())).get("output").asInt());
        }
        String job = unique("J");
        // Told with a null sender, so whatever the mediator sends goes to the watchers only.
        TestApp.system().actorSelection(Live.MEDIATOR).tell(new JobUpdateMsg(new JobUpdateMsg.Stage("cutting", 2),
                new JobUpdateMsg.Job(job, Json.parse(json("{'status':'START','tenant':'T1'}")))), null);
        JsonNode update = second.next(message -> job.equals(message.path("jobId").asText()));
        assertEquals("jobUpdate cutting 2 START", update.get("messageType").asText() + " " + update.get("stage").asText() + " " + update.get("sequence") + " "
                + update.get("update").get("status").asText());
        TestApp.system().actorSelection(Live.MEDIATOR).tell(new JobCloseMsg(job), null);
        assertEquals("jobClosed", second.next(message -> job.equals(message.path("jobId").asText())).get("messageType").asText());
        Document kept = TestApp.db().getCollection("job_update").find(new Document("_id", job)).first();
        // The update is also stored in job_update under the job id, and the document is expected
        // to stay there after the close.
        assertEquals("cutting 2 START", kept.getString("stage") + " " + kept.get("sequence") + " " + kept.getString("status"));
    }

    /** the figure (getX) that the sewing flow pushed: "getX,2,<JSON>" */
    private static JsonNode figure(Live.Client client, String name) throws InterruptedException {
        // A pushed figure has the form "getX,2,<JSON>", and its text must start with the name and
        // a comma.
        String text = client.next(message -> message.asText().startsWith(name + ",")).asText();
        // Skips to the comma after the one that ends the name. For "getQCDefectRate,2,{...}" the
        // name is 15 characters, so the search starts at 16, finds the comma at 17, and the JSON
        // starts at 18.
        return Json.parse(text.substring(text.indexOf(',', name.length() + 1) + 1));
    }

    /** the items of the list whose field (in them or their _id) has the value */
    private static String filter(JsonNode list, String field, String value) {
        // A string is returned so results compare with json(...) strings, order included.
        com.fasterxml.jackson.databind.node.ArrayNode kept = Json.newArray();
        list.forEach(item -> {
            // If the field is missing, asText falls back to the value of the field under _id, so
            // grouped results match as well.
            if (value.equals(item.path(field).asText(item.path("_id").path(field).asText()))) {
                kept.add(item);
            }
        });
        return kept.toString();
    }
}
