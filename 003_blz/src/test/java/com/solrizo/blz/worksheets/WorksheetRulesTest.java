/*
 * Checks rules of the worksheet routes and of the DAO, using the same Worksheets helpers: an
 * upload missing its workbook part, the scope and matching of the archive search, and the lookup
 * of an existing row. Each test builds its own sheets and archive entries, so its results depend
 * only on its own data.
 */
package com.solrizo.blz.worksheets;

import static com.solrizo.blz.TestApp.json;
import static com.solrizo.blz.worksheets.Worksheets.post;
import static com.solrizo.blz.worksheets.Worksheets.row;
import static com.solrizo.blz.worksheets.Worksheets.sheet;
import static org.junit.Assert.assertEquals;
import static play.test.Helpers.POST;
import static play.test.Helpers.fakeRequest;
import static play.test.Helpers.route;

import com.solrizo.blz.TestApp;
import com.solrizo.blz.data.worksheet.WorksheetDAO;

import java.util.Collections;
import java.util.Map;

import org.bson.Document;
import org.junit.Test;

import play.mvc.Http;

/**
 * The rules of the worksheet routes: an upload without its workbook, which archived rows a
 * search finds, and a row looked up by its key.
 */
public class WorksheetRulesTest {

    @Test
    public void anUploadWithoutTheWorkbookIsRefusedWith413() {
        // The request carries only an orsName part and no planRequest file, and 413 is the
        // expected status.
        assertEquals(413, route(TestApp.app(), fakeRequest(POST, "/blz/flow_services/api/v1/workSheet/uploadPlanRequest").bodyMultipart(
                Collections.singletonList(new Http.MultipartFormData.DataPart("orsName", "ors")), WorksheetJobsTest.materializer())).status());
    }

    @Test
    public void theArchiveSearchLooksOnlyInTheSheetsArchivedUnderTheNameAndMatchesWholeValues() {
        String archived = sheet("planRequest");
        String other = sheet("planRequest");
        row(archived, 7, "COL_1", "PR-10", "COL_29", "ST-1");
        row(other, 7, "COL_1", "PR-10", "COL_29", "ST-2");
        // Both sheets hold PR-10, but only archived has a planId of exactly saksham_ plus its key.
        // other's planId ends in an extra x, so a search under archived's key finds its single
        // row, whose COL_29 is ST-1.
        TestApp.db().getCollection("archiveHeaderTable").insertOne(new Document("planId", "saksham_" + archived).append("sheetKey", archived));
        TestApp.db().getCollection("archiveHeaderTable").insertOne(new Document("planId", "saksham_" + other + "x").append("sheetKey", other));
        assertEquals("ST-1", json(post("searchPlanRequest", search(archived, "PR-10"))).get(0).get("COL_29").asText());
        assertEquals(1, json(post("searchPlanRequest", search(archived, "PR-10"))).size());
        // PR-1 is a prefix of PR-10 yet finds nothing, so a value must match whole.
        assertEquals(0, json(post("searchPlanRequest", search(archived, "PR-1"))).size());
    }

    @Test
    public void aRowWithItsNumberIsFoundByItsKey() {
        String key = sheet("orderSheet");
        row(key, 7, "COL_1", "ORD1¥1", "COL_2", "ORD1");
        WorksheetDAO sheets = TestApp.app().injector().instanceOf(WorksheetDAO.class);
        // The key is given as COL_A while row() stored it as COL_1, just as openWorksheet reads
        // COL_1 back as COL_A. Changing only the key to ORD2¥1 gives no match.
        assertEquals(1, sheets.checkExistingWithNo(key, Map.of("COL_A", "ORD1¥1", "COL_2", "ORD1")).size());
        assertEquals(0, sheets.checkExistingWithNo(key, Map.of("COL_A", "ORD2¥1", "COL_2", "ORD1")).size());
    }

    private static String search(String name, String value) {
        // Builds a searchPlanRequest body that looks for the value in COL_1 of the sheets archived
        // under the name.
        return "{\"index_columns\":\"COL_1\",\"values\":\"" + value + "\",\"planRequestsName\":\"" + name + "\"}";
    }
}
