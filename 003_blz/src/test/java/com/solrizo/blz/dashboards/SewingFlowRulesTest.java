/*
 * Writes sewing_flow records at minute offsets inside an hour picked at random for each test
 * instance. It then calls SewingFlowDAO's defect-rate and output-by-style queries on that hour, so
 * records of other tests seldom fall in the window.
 */
package com.solrizo.blz.dashboards;

import static com.solrizo.blz.TestApp.json;
import static com.solrizo.blz.dashboards.Dashboards.dao;
import static org.junit.Assert.assertEquals;

import com.solrizo.blz.TestApp;
import com.solrizo.blz.data.dashboard.SewingFlowDAO;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.Instant;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.ThreadLocalRandom;

import org.bson.Document;
import org.junit.Test;

/**
 * The sewing flow's computations that its dashboard rests on: the defect rate and the output by
 * style of a time window.
 */
public class SewingFlowRulesTest {

    /** an hour of its own, far from the other tests' windows */
    private final Instant from = Instant.parse("2030-01-01T00:00:00Z").plusSeconds(3600L * ThreadLocalRandom.current().nextInt(1, 100000));

    /**
     * The minutes are offsets from from, so a record at 70 minutes falls outside the hour that
     * starts there.
     */
    private void record(String type, String style, int qty, int defects, long minutes) {
        TestApp.db().getCollection("sewing_flow").insertOne(new Document("type", type).append("style", style).append("qty", qty)
                .append("defects", defects).append("time", Date.from(from.plusSeconds(60 * minutes))));
    }

    @Test
    public void theDefectRateIsTheDefectivePiecesInPercentOfThoseCheckedInTheWindow() {
        // The records at 10 and 50 minutes count: 40 plus 10 gives 50 checked, 3 plus 2 gives 5
        // defects, and 5 in 50 is 10 percent. The record at 70 minutes is past the hour and is
        // left out.
        record("QC", "ST1", 40, 3, 10);
        record("QC", "ST2", 10, 2, 50);
        record("QC", "ST2", 100, 100, 70);
        ObjectNode rate = (ObjectNode) dao(SewingFlowDAO.class).getQCDefectRate(from, from.plusSeconds(3600));
        // from and to change with the random hour, so they are dropped before the comparison.
        rate.remove(Arrays.asList("from", "to"));
        assertEquals(json("{'checked':50.0,'defects':5.0,'defectRate':10.0}"), rate.toString());
        // The hour before from holds no records, and the rate is expected to be 0 rather than an
        // error.
        assertEquals(0.0, dao(SewingFlowDAO.class).getQCDefectRate(from.minusSeconds(3600), from).get("defectRate").asDouble(), 0);
    }

    @Test
    public void theOutputByStyleSumsEachStylesPiecesMostFirst() {
        // ST2 sums 25 and 20 to 45 and comes before ST1's 30. The QC record of 99 is not SEWING,
        // so it adds nothing.
        record("SEWING", "ST1", 30, 0, 5);
        record("SEWING", "ST2", 25, 0, 15);
        record("SEWING", "ST2", 20, 0, 25);
        record("QC", "ST1", 99, 0, 30);
        assertEquals(json("[{'style':'ST2','output':45.0},{'style':'ST1','output':30.0}]"),
                dao(SewingFlowDAO.class).getSewingOutputByStyle(from, from.plusSeconds(3600)).toString());
    }
}
