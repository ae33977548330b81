/*
 * Checks two rules of the live dashboards with Live.Client connections and Live.publish. After one
 * of two clients subscribed to the same job and widget sends subscribe false, a published event is
 * expected at the staying client and is handed to nothing for the leaving one. A request whose
 * subject is unknown gets no reply, while the next request is answered.
 */
package com.solrizo.blz.livedashboards;

import static com.solrizo.blz.TestApp.insert;
import static com.solrizo.blz.TestApp.unique;
import static com.solrizo.blz.livedashboards.Live.publish;
import static org.junit.Assert.assertEquals;

import org.bson.Document;
import org.junit.Test;

/**
 * The rules that the live dashboards rest on: who gets a dashboard's updates, and a request that
 * names no dashboard.
 */
public class LiveDashboardRulesTest {

    @Test
    public void aSubscriberThatLeavesGetsNoMoreUpdatesWhileTheOthersDo() throws Exception {
        String job = unique("J");
        insert("cut_bank_flow", "{'job_id':'" + job + "','type':'IN','qty':10}");
        Live.Client leaving = new Live.Client(), staying = new Live.Client();
        // Both clients send this one subscription, closed by true to join and by false to leave,
        // so the requests differ only in that flag.
        String subscription = "{'subject':'cutBankFlow','jobId':'" + job + "','widgetId':'W1','event_id':'E0','percentage':50.0,'scheme':'','subscribe':";
        leaving.ask(subscription + "true}");
        leaving.next(message -> "E0".equals(message.path("event_id").asText()));
        staying.ask(subscription + "true}");
        staying.next(message -> "E0".equals(message.path("event_id").asText()));
        leaving.ask(subscription + "false}");
        // The 300 ms pause gives the leave request time to be handled before E1 is published;
        // without it the event could still reach the leaving client.
        Thread.sleep(300);
        publish(new Document("event_id", "E1").append("job_id", job).append("widget_id", "W1"));
        // The job's only cut_bank_flow row is an IN of 10, so E1 is expected to carry a balance of
        // 10.0.
        assertEquals(10.0, staying.next(message -> "E1".equals(message.path("event_id").asText())).get("balance").asDouble(), 0);
        leaving.nothing(message -> "E1".equals(message.path("event_id").asText()));
    }

    @Test
    public void aRequestForNoKnownDashboardIsDroppedAndTheNextIsAnswered() throws Exception {
        String job = unique("J");
        insert("cutting_data", "{'job_id':'" + job + "','number_of_bundles':3,'max_pieces':30}");
        Live.Client client = new Live.Client();
        client.ask("{'subject':'unknown','jobId':'" + job + "'}");
        client.tell(Live.MEDIATOR, "{'messageType':'dashboard'}");
        client.ask("{'subject':'cutTableSummary','jobIds':['" + job + "']}");
        // Only cutTableSummary is expected as a subject, so the request with the unknown subject
        // is expected to produce no message of its own.
        assertEquals("[cutTableSummary]", client.next(message -> message.has("subject")).findValuesAsText("subject").toString());
        client.nothing(message -> true);
    }
}
