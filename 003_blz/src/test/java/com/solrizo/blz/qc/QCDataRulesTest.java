/*
 * Checks three rules of the qCData routes. A POST with no JSON body gets 400. A second MSpec for
 * the same sample, round and module replaces the first. Reads that match nothing answer an empty
 * JSON object.
 */
package com.solrizo.blz.qc;

import static com.solrizo.blz.qc.QC.newJob;
import static com.solrizo.blz.qc.QC.post;
import static com.solrizo.blz.qc.QCDataJobsTest.keys;
import static com.solrizo.blz.qc.QCDataJobsTest.mSpec;
import static com.solrizo.blz.qc.QCDataJobsTest.sample;
import static org.junit.Assert.assertEquals;
import static play.test.Helpers.BAD_REQUEST;
import static play.test.Helpers.POST;
import static play.test.Helpers.contentAsString;
import static play.test.Helpers.fakeRequest;
import static play.test.Helpers.route;

import com.solrizo.blz.TestApp;

import org.bson.Document;
import org.junit.Test;

/**
 * The rules the QC data jobs rest on: a JSON body, an MSpec that replaces the one before, and
 * what is answered when nothing is stored.
 */
public class QCDataRulesTest {

    @Test
    public void aCallWithoutAJsonBodyIsABadRequest() {
        // This fake request carries no body at all.
        assertEquals(BAD_REQUEST, route(TestApp.app(), fakeRequest(POST, QC.API + "qCData/getQCCount")).status());
    }

    @Test
    public void anMSpecReplacesTheModulesSpecOfTheRound() {
        String sample = "S-" + newJob();
        post("qCData/insertMSpecDataForQC", mSpec(sample, "M1", "M"));
        // Same sample, round and module as before, but with size XL instead of M.
        post("qCData/insertMSpecDataForQC", mSpec(sample, "M1", "XL"));
        try {
            // Renaming the key turns MSpec into Spec, so this body has no spec array; the catch
            // accepts the exception it raises.
            post("qCData/insertMSpecDataForQC", mSpec(sample, "M1", "S").replace("MSpec", "Spec"));
        } catch (NullPointerException failed) {
            // one without its spec array fails and leaves the stored one
        }
        // Only one document is stored for the sample, and it is the XL one.
        assertEquals(1, TestApp.db().getCollection("qcapp_mspec_data").countDocuments(new Document("samplecode", sample)));
        assertEquals("XL", TestApp.json(post("qCData/getMSpecForQC", "{" + keys(sample, 1) + ",\"modulename\":\"M1\"}")).get(0).get("SizeTitle").asText());
    }

    @Test
    public void nothingStoredAnswersAnEmptyObject() {
        assertEquals("{}", contentAsString(post("qCData/getMSpecForQC", "{" + keys("S-" + newJob(), 1) + ",\"modulename\":\"M1\"}")));
        // All of the sample's records are in set A, so set B has no latest defect.
        assertEquals("{}", contentAsString(post("qCData/getLatestDefect", "{\"setId\":\"B\",\"samplecode\":\"" + sample() + "\",\"useraccesstoken\":\"t\"}")));
    }
}
