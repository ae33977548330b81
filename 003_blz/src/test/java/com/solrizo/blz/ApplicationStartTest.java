/*
 * Starts the shared application through TestApp and checks two effects of that start: the
 * employees collection has an index named userId_1, and a dashboard configuration route answers
 * 200.
 */
package com.solrizo.blz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static play.test.Helpers.GET;
import static play.test.Helpers.OK;
import static play.test.Helpers.fakeRequest;
import static play.test.Helpers.route;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.junit.Test;

import play.mvc.Result;

public class ApplicationStartTest {

    @Test
    public void startMakesMongoIndexesAndRoutesAnswer() {
        List<Document> indexes = TestApp.db().getCollection("employees").listIndexes().into(new ArrayList<>());
        assertTrue(indexes.stream().anyMatch(i -> "userId_1".equals(i.getString("name"))));

        // The request carries no Authorization header, and only the status is checked, not the
        // body.
        Result result = route(TestApp.app(), fakeRequest(GET,
                "/blz/flow_services/api/v1/dashboardConfig/getDashboardConfig?type=dashboard_conf&id=start&name=none"));
        assertEquals(OK, result.status());
    }
}
