/*
 * Checks the edges of the job-card actions through the routes. It covers how searchJobCard
 * matches, filters and pages its summaries, and that matching leaves alone a plan row no card
 * fits. It also checks that comments stay with their card, that requests without their JSON body
 * are refused with 400, and that unknown cards answer an empty object. Cards come from
 * JobCards.insert, which files each one under BU1 with an Uploaded summary.
 */
package com.solrizo.blz.jobcards;

import static com.solrizo.blz.TestApp.json;
import static com.solrizo.blz.TestApp.unique;
import static com.solrizo.blz.jobcards.JobCards.get;
import static com.solrizo.blz.jobcards.JobCards.insert;
import static com.solrizo.blz.jobcards.JobCards.planRow;
import static com.solrizo.blz.jobcards.JobCards.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static play.test.Helpers.contentAsString;
import static play.test.Helpers.fakeRequest;
import static play.test.Helpers.route;

import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.TestApp;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.junit.Test;

/**
 * The rules the job-card jobs rest on: the search's keyword, status and paging, a card that no
 * plan row matches, comments kept per card, and requests without their JSON.
 */
public class JobCardRulesTest {

    /**
     * status and bu may be null, which puts JSON nulls into the body.
     */
    private static JsonNode search(String keyword, int start, int count, String status, String bu) {
        return json(post("searchJobCard", play.libs.Json.newObject().put("keyword", keyword).put("start", start).put("count", count)
                .put("status", status).put("bu", bu).toString()));
    }

    @Test
    public void searchMatchesTheKeywordAnyCaseFiltersByStatusAndBusinessUnitAndPages() {
        String buyer = unique("Nordic.Knits");
        insert(unique("JC"), "ST-1", buyer);
        insert(unique("JC"), "ST-1", buyer);
        String updated = insert(unique("JC"), "ST-1", buyer);
        post("UpdateJobCard", "{\"jobCardId\":\"" + updated + "\",\"update\":{\"data.size\":\"S\"}}");
        // The keyword is the buyer minus its first three characters, upper-cased, so the match
        // must ignore case and need not start at the beginning.
        String keyword = buyer.substring(3).toUpperCase();
        JsonNode all = search(keyword, 0, 10, null, null);
        // There are four summaries: three Uploaded ones and the Updated one that the update left.
        assertEquals(4, all.size());
        JsonNode onlyUpdated = search(keyword, 0, 10, "Updated", "BU1");
        // Under BU1, only the update's summary has status Updated.
        assertEquals(1, onlyUpdated.size());
        assertEquals(updated, onlyUpdated.get(0).get("jobCardId").asText());
        // Every card here is under BU1, so BU2 finds none.
        assertEquals(0, search(keyword, 0, 10, null, "BU2").size());
        // start 1 and count 2 skip the first result and return the second and third of the full
        // list.
        JsonNode page = search(keyword, 1, 2, null, null);
        assertEquals(2, page.size());
        assertEquals(all.get(1).get("_id"), page.get(0).get("_id"));
        assertEquals(all.get(2).get("_id"), page.get(1).get("_id"));
    }

    @Test
    public void aCardThatMatchesNoPlanRowLeavesTheRowsAlone() {
        String jobCardNo = unique("JC");
        String style = unique("ST");
        String id = insert(jobCardNo, style, "Acme");
        String otherStyle = unique("ST");
        ObjectId row = planRow(otherStyle, "Sewing", "Acme");
        // The row has its own style and an older card id, JC-OLD, which both jobs must leave in
        // place.
        TestApp.db().getCollection("plan").updateOne(new Document("_id", row), new Document("$set", new Document("jobCardId", "JC-OLD")));
        get("matchAllJcWithPlan");
        get("completeJcUploadedAndNotCompletedTask");
        assertEquals(0, TestApp.db().getCollection("plan").countDocuments(new Document("jobCardId", id)));
        Document untouched = planRow(row);
        assertEquals("JC-OLD Planned", untouched.getString("jobCardId") + " " + untouched.getString("status"));
        // No jcUploaded is set and the status stays Planned, so the completion job passed the row
        // by.
        assertFalse(untouched.containsKey("jcUploaded"));
        JsonNode details = json(post("getJobDetails", "{\"planId\":\"" + row + "\",\"clientNameId\":\"Acme\",\"styleNo\":\""
                + style + "\",\"jcNumber\":\"" + jobCardNo + "\"}"));
        // The row is found by its id, but the card's style does not fit it, so matched is false.
        assertTrue(details.get("planFound").asBoolean());
        assertFalse(details.get("matched").asBoolean());
    }

    @Test
    public void commentsAreKeptPerCardAndACardWithoutCommentsHasNone() {
        String first = insert(unique("JC"), "ST-2", "Acme");
        String second = insert(unique("JC"), "ST-2", "Acme");
        post("saveJobCardComments", "{\"jobCardId\":\"" + first + "\",\"comment\":\"Only for the first\"}");
        // A card without comments answers an empty object rather than an empty list.
        assertEquals("{}", contentAsString(post("getJobCardComments", "{\"jobCardId\":\"" + second + "\"}")));
        assertEquals(1, json(post("getJobCardComments", "{\"jobCardId\":\"" + first + "\"}")).get("comments").size());
    }

    @Test
    public void requestsWithoutTheirJsonAreRefusedAndAnUnknownCardIsEmpty() {
        String base = "/blz/flow_services/api/v1/jobCard/";
        for (String action : new String[] {"searchJobCard", "InsertAsNewJobcard", "UpdateJobCard", "updateBomDateNcaQc",
                "getUploadDateTime", "getJobCardComments", "saveJobCardComments", "replaceJobCardKeysByPlan"}) {
            // Each action posted with no body answers 400, and the action name serves as the
            // failure message.
            assertEquals(action, 400, route(TestApp.app(), fakeRequest("POST", base + action)).status());
        }
        // A body without its plan is refused too.
        assertEquals(400, post("replaceJobCardKeysByPlan", "{\"jobCardId\":\"x\"}").status());
        // An unknown id and text that is not an ObjectId both answer an empty object.
        assertEquals("{}", contentAsString(get("getJobCardById?jobCardId=" + new ObjectId())));
        assertEquals("{}", contentAsString(get("getJobCardById?jobCardId=not-an-id")));
    }
}
