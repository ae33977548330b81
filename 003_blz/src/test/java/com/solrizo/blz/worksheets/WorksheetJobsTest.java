/*
 * Drives each worksheet job through Play's router, using the Worksheets helpers. sheet() creates a
 * worksheet owned by user 7 through createNewWorksheet, row() inserts rows through the
 * WorksheetService, and get/post route fake requests under the workSheet base path. Each test
 * makes its own worksheet, so its key keeps its data apart from the other tests that share the
 * database. Results are read back through openWorksheet or straight from the Mongo collections via
 * TestApp.db(). The upload test streams a real .xls built by workbook() as a multipart file part,
 * and the download test parses the served bytes back into an HSSFWorkbook.
 */
package com.solrizo.blz.worksheets;

import static com.solrizo.blz.TestApp.json;
import static com.solrizo.blz.worksheets.Worksheets.get;
import static com.solrizo.blz.worksheets.Worksheets.post;
import static com.solrizo.blz.worksheets.Worksheets.row;
import static com.solrizo.blz.worksheets.Worksheets.service;
import static com.solrizo.blz.worksheets.Worksheets.sheet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static play.test.Helpers.OK;
import static play.test.Helpers.POST;
import static play.test.Helpers.contentAsBytes;
import static play.test.Helpers.fakeRequest;
import static play.test.Helpers.route;

import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.TestApp;

import akka.stream.Materializer;
import akka.stream.javadsl.FileIO;
import akka.stream.javadsl.Source;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.bson.Document;
import org.junit.Test;

import play.libs.Json;
import play.mvc.Http;
import play.mvc.Result;

/**
 * One call of each worksheet job through the application's routes, on worksheets made here.
 */
public class WorksheetJobsTest {

    @Test
    public void createNewWorksheetStoresItsMetadataAndAnEmptyTableOfItsColumns() {
        String key = sheet("orderSheet");
        // The metadata is read straight from worksheet_meta, bypassing the routes. ownerId is
        // expected as the string "7" although sheet() posts the number 7, and planKey is a nested
        // document carrying the config name.
        Document meta = TestApp.db().getCollection("worksheet_meta").find(new Document("sheetKey", key)).first();
        assertEquals("7", meta.getString("ownerId"));
        assertEquals("orderSheet", meta.get("planKey", Document.class).getString("applicationName"));
        JsonNode opened = json(get("openWorksheet?key=" + key));
        // 54 is the column count the orderSheet config is expected to yield. There are no rows yet
        // because none were inserted.
        assertEquals(54, opened.get("cols").size());
        assertEquals(0, opened.get("rows").size());
    }

    @Test
    public void openWorksheetGivesTheRowsInKeyOrder() {
        String key = sheet("orderSheet");
        // B-2 goes in before A-1, so finding A-1 at index 0 shows the rows are ordered by key and
        // not by insertion. The key given as COL_1 is read back as COL_A, and COL_22 holds the
        // owner passed to row().
        row(key, 7, "COL_1", "B-2", "COL_4", "shirt");
        row(key, 7, "COL_1", "A-1", "COL_4", "skirt");
        JsonNode rows = json(get("openWorksheet?key=" + key)).get("rows");
        assertEquals("A-1", rows.get(0).get("COL_A").asText());
        assertEquals("shirt", rows.get(1).get("COL_4").asText());
        assertEquals("7", rows.get(1).get("COL_22").asText());
    }

    @Test
    public void getDocumentGivesTheIdAndKeyOnly() {
        String key = sheet("orderSheet");
        // getDocument gives the id in Mongo extended JSON, so the hex string sits under _id.$oid.
        // It must equal what the service resolves for the same key.
        JsonNode doc = json(get("getDocument?key=" + key));
        assertEquals(key, doc.get("sheetKey").asText());
        assertEquals(service().getDocIdByKey(key), doc.get("_id").get("$oid").asText());
        assertFalse(doc.has("planKey"));
    }

    @Test
    public void downloadRecordsWritesTheRowsUnderThePlanRequestHeadingsAndServesTheWorkbook() throws Exception {
        String key = sheet("planRequest");
        row(key, 7, "COL_1", "PR-1", "COL_3", "SS25");
        row(key, 7, "COL_1", "PR-2", "COL_3", "AW25");
        row(key, 7, "COL_1", "PR-3", "COL_3", "AW26");
        // With three rows and from=1, to=3, two rows are expected to be written: PR-2 and PR-3.
        // PR-2 maps to position 1, and PR-3 lands in sheet row 2 under heading row 0, with COL_3
        // in column 2 under "Season".
        JsonNode written = json(post("downloadRecords", "{\"projectId\":\"" + key + "\",\"from\":1,\"to\":3}"));
        assertEquals(2, written.get("rows").asInt());
        assertEquals(1, written.get("ids").get("PR-2").asInt());
        // The workbook comes from a second route that takes the same sheet key as companyId. The
        // body is collected with the app's materializer before POI reads it.
        Result file = get("downloadFileRecords?companyId=" + key);
        try (HSSFWorkbook workbook = new HSSFWorkbook(new ByteArrayInputStream(contentAsBytes(file, materializer()).toArray()))) {
            Sheet sheet = workbook.getSheetAt(0);
            assertEquals("Season", sheet.getRow(0).getCell(2).getStringCellValue());
            assertEquals("PR-3", sheet.getRow(2).getCell(0).getStringCellValue());
            assertEquals("AW26", sheet.getRow(2).getCell(2).getStringCellValue());
        }
    }

    @Test
    public void eventLogsGiveTheLoggedEventsLatestFirstAndBySheetBeforeATime() throws Exception {
        String key = sheet("orderSheet");
        service().saveEventLogService(Json.newObject().put("userName", "ana").put("action", "CREATE").put("planName", "P1").put("sheetKey", key));
        // The pause keeps the two events from sharing a timestamp, so the latest-first order (ben
        // before ana) can be decided.
        Thread.sleep(5);
        service().saveEventLogService(Json.newObject().put("userName", "ben").put("action", "UPDATE").put("planName", "P1").put("sheetKey", key));
        JsonNode all = json(get("getEventLog"));
        assertEquals("ben", all.get(0).get("userName").asText());
        // The cut-off is the current time, so both events fall before it. They come back latest
        // first, which puts ana at index 1.
        JsonNode found = json(post("getSearchEventLogData", "{\"query\":\"" + key + "\",\"timestamp\":" + System.currentTimeMillis() + "}"));
        assertEquals(2, found.size());
        assertEquals("ana", found.get(1).get("userName").asText());
    }

    @Test
    public void changeDateFormatPutsTheFormatInTheSession() {
        // The format travels unencoded in the query and is expected back verbatim under the
        // DateCTX session key.
        Result result = get("changeDateFormat?type=dd/MM/yyyy");
        assertEquals(OK, result.status());
        assertEquals("dd/MM/yyyy", result.session().get("DateCTX"));
    }

    @Test
    public void uploadPlanRequestCopiesTheWorkbookRowsIntoANewPlanRequestSheet() throws Exception {
        // The third heading is not a plan request heading. ID is expected in COL_A and Req Qty as
        // text in COL_33, and each stored row is expected to hold exactly four fields.
        File book = workbook(new String[]{"ID", "Season", "Not a heading", "Req Qty"}, new String[]{"PR-7", "SS25", "x", "40"},
                new String[]{"PR-8", "AW25", "y", "12"});
        // planRequest is the multipart field that carries the workbook. orsName names the copy
        // expected under plan_request/, and the temp file's unique name keeps runs from sharing
        // that path.
        Http.MultipartFormData.FilePart<Source<akka.util.ByteString, ?>> part = new Http.MultipartFormData.FilePart<>("planRequest",
                "pr.xls", "application/vnd.ms-excel", FileIO.fromFile(book));
        Result result = route(TestApp.app(), fakeRequest(POST, "/blz/flow_services/api/v1/workSheet/uploadPlanRequest").bodyMultipart(
                Arrays.asList(part, new Http.MultipartFormData.DataPart("orsName", "ors-" + book.getName()),
                        new Http.MultipartFormData.DataPart("planRequestsName", "planRequest")), materializer()));
        JsonNode uploaded = json(result);
        assertEquals(2, uploaded.get("rows").asInt());
        // The upload makes its own sheet; its key comes from the response.
        JsonNode rows = json(get("openWorksheet?key=" + uploaded.get("sheetKey").asText())).get("rows");
        assertEquals("PR-8", rows.get(1).get("COL_A").asText());
        assertEquals("12", rows.get(1).get("COL_33").asText());
        assertEquals(4, rows.get(1).size());
        assertTrue(new File("plan_request/ors-" + book.getName()).exists());
    }

    @Test
    public void searchPlanRequestFindsTheRowsOfTheArchivedSheetsByAnIndexColumn() {
        String key = sheet("planRequest");
        row(key, 7, "COL_1", "PR-1", "COL_29", "ST-100");
        row(key, 7, "COL_1", "PR-2", "COL_29", "ST-200");
        // Registers the sheet as archived: planId is saksham_ followed by the key, and the search
        // names that key as planRequestsName. Of the two rows, only the one whose COL_29 is ST-200
        // is expected back.
        TestApp.db().getCollection("archiveHeaderTable").insertOne(new Document("planId", "saksham_" + key).append("sheetKey", key));
        JsonNode found = json(post("searchPlanRequest", "{\"index_columns\":\"COL_29\",\"values\":\"ST-200\",\"planRequestsName\":\"" + key + "\"}"));
        assertEquals(1, found.size());
        assertEquals("PR-2", found.get(0).get("COL_1").asText());
    }

    /**
     * Shared with the other worksheet tests to collect response bodies and to stream multipart
     * sources.
     */
    static Materializer materializer() {
        return TestApp.app().injector().instanceOf(Materializer.class);
    }

    /** an .xls file whose first sheet holds the rows */
    static File workbook(String[]... rows) throws Exception {
        // createTempFile gives each call a unique name, which the upload tests reuse in orsName.
        File file = File.createTempFile("worksheets", ".xls");
        try (HSSFWorkbook workbook = new HSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
            Sheet sheet = workbook.createSheet();
            // Each array becomes one sheet row, with cells filled left to right as strings, so a
            // number such as 40 is stored as text.
            for (int r = 0; r < rows.length; r++) {
                org.apache.poi.ss.usermodel.Row row = sheet.createRow(r);
                for (int c = 0; c < rows[r].length; c++) {
                    row.createCell(c).setCellValue(rows[r][c]);
                }
            }
            // The workbook is written before try-with-resources closes the stream and the
            // workbook.
            workbook.write(out);
        }
        return file;
    }
}
