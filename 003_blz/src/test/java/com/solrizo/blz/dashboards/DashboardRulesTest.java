/*
 * Checks three rules under the dashboard routes and TaskProgressDAO. A deletion for the plan
 * 'default' is refused and removes nothing. getStructure pairs each node of a project and artifact
 * with the latest of its actuals and pages the result. A node query of an unknown type answers an
 * error. The DAO comes from the application's injector through Dashboards.dao, so it has the same
 * wiring the routes use.
 */
package com.solrizo.blz.dashboards;

import static com.solrizo.blz.TestApp.insert;
import static com.solrizo.blz.TestApp.json;
import static com.solrizo.blz.TestApp.unique;
import static com.solrizo.blz.dashboards.Dashboards.dao;
import static com.solrizo.blz.dashboards.Dashboards.post;
import static com.solrizo.blz.dashboards.Dashboards.postForm;
import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.TestApp;
import com.solrizo.blz.data.dashboard.TaskProgressDAO;

import java.util.Collections;
import java.util.Map;

import org.bson.Document;
import org.junit.Test;

/**
 * The rules the dashboards' jobs rest on: no plan is deleted for "default", a task's progress
 * from its structure and actuals, a node query of an unknown type.
 */
public class DashboardRulesTest {

    @Test
    public void theDefaultPlanIsNotDeleted() {
        insert("cut_bank_flow", "{'planId':'default'}");
        // The count is taken before the call because other tests may store 'default' documents
        // too, so the test checks only that the count stays the same.
        long kept = TestApp.db().getCollection("cut_bank_flow").countDocuments(new Document("planId", "default"));
        JsonNode answer = postForm("dashboard/deleteData", Collections.singletonMap("planID", "default"));
        assertEquals(json("{'status':'Error','data':'No plan specified.'}"), answer.toString());
        assertEquals(kept, TestApp.db().getCollection("cut_bank_flow").countDocuments(new Document("planId", "default")));
    }

    @Test
    public void aTasksProgressIsEachNodeOfItsStructureWithItsLatestActual() {
        String project = unique("P"), artifact = unique("A");
        // S1 and S2 carry both keys and S3 only the project, so S3 is left out; the expected key
        // order S1, S2 does not follow their type values b and a.
        insert("nodes", "{'_id':'" + project + "-S1','version':3,'keys':['" + project + "','" + artifact + "'],'type':'b'}",
                "{'_id':'" + project + "-S2','version':3,'keys':['" + project + "','" + artifact + "'],'type':'a'}",
                "{'_id':'" + project + "-S3','version':3,'keys':['" + project + "'],'type':'c'}");
        // S1 has two actuals, date 1 STARTED and date 2 COMPLETED. The later one gives COMPLETED,
        // and updates counts both actuals, giving 2. S2 has none, so it stays NOT_STARTED with 0.
        insert("gantts", "{'children':[{'node':'" + project + "-S1','status':'STARTED','stats':{'date':1}},{'node':'" + project
                + "-S1','status':'COMPLETED','stats':{'date':2}},{'node':'other','status':'STARTED'}]}");
        Map<String, Document> progress = dao(TaskProgressDAO.class).getStructure(project, artifact, null, null, null, 0, 0, null, null);
        assertEquals("[" + project + "-S1, " + project + "-S2]", progress.keySet().toString());
        Document first = progress.get(project + "-S1"), second = progress.get(project + "-S2");
        assertEquals("COMPLETED true 2 NOT_STARTED false 0", first.get("status") + " " + first.get("isCompleted") + " " + first.get("updates") + " "
                + second.get("status") + " " + second.get("isCompleted") + " " + second.get("updates"));
        // With 1 and 1 in the sixth and seventh places, only the second entry, S2, remains.
        assertEquals("[" + project + "-S2]", dao(TaskProgressDAO.class).getStructure(project, artifact, null, null, null, 1, 1, null, null).keySet().toString());
    }

    @Test
    public void aNodeQueryOfAnUnknownTypeIsAnError() {
        String plan = unique("P");
        insert("nodes", "{'_id':'" + plan + "-cut','planKey':'" + plan + "'}");
        // The node exists, so the Error comes from the type 'machine' alone.
        JsonNode answer = post("dashboard/getNodeData", json("{'dbPlanID':'" + plan + "','type':'machine','name':'" + plan + "-cut'}"));
        assertEquals("Error", answer.get("status").asText());
    }
}
