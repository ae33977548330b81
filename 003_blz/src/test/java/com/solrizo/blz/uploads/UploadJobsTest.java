/*
 * Checks the upload and resource routes through the running application. Each test builds its own
 * workbook with Workbooks, uploads it through Uploads.upload with form fields, then reads the
 * plan, resources or jobcard collections, or fetches files back through the routes. Rows written
 * after the answer are read through await. The job-card tests share uploadJobCard and
 * excelReportOfAJobCardWith, and tests that put files on disk delete them in a finally block.
 */
package com.solrizo.blz.uploads;

import static com.solrizo.blz.TestApp.json;
import static com.solrizo.blz.TestApp.unique;
import static com.solrizo.blz.uploads.Uploads.await;
import static com.solrizo.blz.uploads.Uploads.bytes;
import static com.solrizo.blz.uploads.Uploads.fields;
import static com.solrizo.blz.uploads.Uploads.find;
import static com.solrizo.blz.uploads.Uploads.get;
import static com.solrizo.blz.uploads.Uploads.post;
import static com.solrizo.blz.uploads.Uploads.upload;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static play.test.Helpers.contentAsString;

import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.TestApp;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.List;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.bson.Document;
import org.bson.types.Binary;
import org.junit.Test;

import play.mvc.Result;

/**
 * The upload and resource jobs through the real application, each on
 * a workbook made for it.
 */
public class UploadJobsTest {

    /**
     * The seven SCD columns; each data row below gives its values in the same order.
     */
    static final String[] SCD_HEADER = {"STYLE", "Season", "S.type", "SCD", "Panel Handover Date", "Workflow Starting Point", "Outsourced Sending date"};

    @Test
    public void scdPlanWorkbookBecomesActivePlansWithTheirWorkflowStarted() {
        String tenant = unique("T");
        // Columns map as STYLE ST-1, S.type Proto, SCD 2099-01-10, Workflow Starting Point "opf";
        // the handover and outsourced dates are left blank.
        Result answer = upload("resource/saveResource", Workbooks.table("SCD", SCD_HEADER, new String[] {"ST-1", "SS25", "Proto", "2099-01-10", "", "opf", ""}),
                fields("type", "scd_plan", "tenant", tenant, "factory", "F1"));
        // The answer's message_type is S for this upload.
        assertEquals("S", json(answer).get("message_type").asText());
        Document plan = await(() -> find("plan", new Document("tenantId", tenant).append("workflowStarted", true)), 1).get(0);
        // jobCardNo is the style and the S.type joined by "::", here "ST-1::Proto".
        assertEquals("ST-1::Proto", plan.getString("jobCardNo"));
        // With "opf" as the workflow starting point, the row is expected to have operationNo
        // sewing_operator.
        assertEquals("sewing_operator", plan.getString("operationNo"));
        // The SCD date is kept as given, as a string under plan_dates.scd.
        assertEquals("2099-01-10", plan.get("plan_dates", Document.class).getString("scd"));
        assertTrue(plan.getBoolean("active"));
        // upload_resource_id holds the hex id of the stored workbook, whose module_id is the
        // upload type.
        Document resource = find("resources", new Document("_id", new org.bson.types.ObjectId(plan.getString("upload_resource_id")))).get(0);
        assertEquals("scd_plan", resource.getString("module_id"));
    }

    @Test
    public void scdPlanOfAJobWithAJobCardIsStoredWithTheCardsId() {
        String tenant = unique("T"), style = unique("ST");
        String jobCardNo = style + "::Proto";
        // A card numbered style::Proto exists before the upload, so the SCD row for that style and
        // S.type can be linked to it.
        post("jobCard/InsertAsNewJobcard", "{\"data\": {\"jobCardNo\": \"" + jobCardNo + "\", \"isJobcardDeleted\": false}}");
        String card = find("jobcard", new Document("data.jobCardNo", jobCardNo)).get(0).getObjectId("_id").toHexString();
        upload("resource/saveResource", Workbooks.table("SCD", SCD_HEADER, new String[] {style, "SS25", "Proto", "2099-01-10", "", "opf", ""}),
                fields("type", "scd_plan", "tenant", tenant, "factory", "F1"));
        List<Document> plans = await(() -> find("plan", new Document("tenantId", tenant).append("workflowStarted", true)), 1);
        // jobCardId holds the card's _id as a hex string.
        assertEquals(card, plans.get(0).getString("jobCardId"));
    }

    @Test
    public void batchCardOfThePlanRowIsKeptUnderItsProductionOrder() {
        String order = unique("PO/7");
        Document row = new Document("customer_reference_no", "CR-1");
        TestApp.db().getCollection("plan").insertOne(row);
        // planId ties the batch card to the plan row whose customer_reference_no, CR-1, is also in
        // the workbook.
        JsonNode answer = json(upload("resource/saveResource", Workbooks.batchCard("CR-1", order),
                fields("type", "batchCard", "tenant", "T1", "factory", "F1", "planId", row.getObjectId("_id").toHexString())));
        // The answer's message_type here is B.
        assertEquals("B", answer.get("message_type").asText());
        // The resource is named after the production order with each "/" replaced by "_", so
        // "PO/7..." is stored as "PO_7...".
        assertEquals(1, find("resources", new Document("resource_name", order.replace("/", "_")).append("module_id", "batchCard")).size());
    }

    @Test
    public void designSpecOfThePlanRowsSketchIsKeptAndLinked() {
        String sketch = unique("SK");
        Document row = new Document("sketch_num", sketch).append("tenantId", "T1").append("factoryId", "F1");
        // A second row has the same sketch but another tenant, to show that the link is limited to
        // the uploading tenant.
        Document otherTenants = new Document("sketch_num", sketch).append("tenantId", "T2").append("factoryId", "F1");
        TestApp.db().getCollection("plan").insertMany(List.of(row, otherTenants));
        // The design spec is a sheet of label and value rows; the Sketch No row holds the sketch
        // of the plan row.
        JsonNode answer = json(upload("resource/saveResource", Workbooks.table("Design spec", new String[] {"Design", "Lace 7"},
                new String[] {"Sketch No", sketch}, new String[] {"Customer", "Acme"}, new String[] {"Mirror Match", "Yes"}),
                fields("type", "designSpec", "tenant", "T1", "factory", "F1", "planItemId", row.getObjectId("_id").toHexString())));
        assertEquals("S", answer.get("message_type").asText());
        // design_spec_id holds the hex id of the stored resource, whose module_id is designSpec.
        String designSpecId = find("plan", new Document("_id", row.get("_id"))).get(0).getString("design_spec_id");
        assertEquals("designSpec", find("resources", new Document("_id", new org.bson.types.ObjectId(designSpecId))).get(0).getString("module_id"));
        // The row of tenant T2 gets no link, even though its sketch matches.
        assertFalse(find("plan", new Document("_id", otherTenants.get("_id"))).get(0).containsKey("design_spec_id"));
    }

    @Test
    public void ftdOfAPlannedArticleIsKeptAndLinked() {
        String article = unique("A");
        TestApp.db().getCollection("plan").insertOne(new Document("article_num", article));
        // The Reference row carries the article, which links the FTD to the plan row with that
        // article_num.
        JsonNode answer = json(upload("resource/saveResource", Workbooks.table("FTD", new String[] {"Reference", article}, new String[] {"Jauge", "28"},
                new String[] {"Customer", "Acme"}), fields("type", "ftd", "tenant", "T1", "factory", "F1")));
        assertEquals("S", answer.get("message_type").asText());
        Document planned = find("plan", new Document("article_num", article)).get(0);
        // ftd_id holds the hex id of the stored FTD resource.
        assertEquals("ftd", find("resources", new Document("_id", new org.bson.types.ObjectId(planned.getString("ftd_id")))).get(0).getString("module_id"));
    }

    @Test
    public void descriptivePlanMergesIntoTheLinesPlan() {
        // The day is taken in UTC so that it agrees with the ISO strings ending in Z built from it
        // and with planDate below.
        String line = unique("L"), plant = unique("P"), day = LocalDate.now(ZoneOffset.UTC).toString();
        String card = Uploads.card(unique("JC"));
        Date planDate = Date.from(LocalDate.now(ZoneOffset.UTC).atStartOfDay(ZoneOffset.UTC).toInstant());
        // kept is today's row of sequence 1 on this line, with the plant as its sampleType.
        Document kept = new Document("planDate", planDate).append("plan", line).append("sampleType", plant).append("jobCardId", card)
                .append("sequenceId", "1").append("PLANNED_START", day + "T07:00:00.000Z").append("PLANNED_COMPLETION_DATE", day + "T15:00:00.000Z");
        // new Document(kept) copies kept's entries before insertMany gives either of them an _id.
        // The copy becomes sequence 9, planned and completed the day before.
        Document finished = new Document(kept).append("sequenceId", "9").append("PLANNED_START", LocalDate.parse(day).minusDays(1) + "T07:00:00.000Z")
                .append("PlannedCompletedDate", LocalDate.parse(day).minusDays(1) + "T15:00:00.000Z");
        TestApp.db().getCollection("plan").insertMany(List.of(kept, finished));
        // The sheet's first row names the card with sequence 1; the second row leaves the card
        // blank and has sequence 2.
        File plan = Workbooks.table("Plan", new String[] {"JOB_CARD_ID", "SEQUENCE_ID", "PLANNED_START", "PLANNED_COMPLETION_DATE", "PlannedCompleted"},
                new String[] {card, "1", day + "T08:00:00.000Z", day + "T16:00:00.000Z", day + "T16:00:00.000Z"},
                new String[] {"", "2", day + "T09:00:00.000Z", day + "T17:00:00.000Z", day + "T17:00:00.000Z"});
        String jobCardNo = unique("JC");
        // The form gives the plant, line and a fresh jobCardNo.
        assertEquals(200, upload("resource/saveResource", plan, fields("type", "descriptive", "factory", plant, "lineNo", line, "jobCardNo", jobCardNo)).status());
        // The row completed the day before is expected to end with active set to false.
        assertFalse(find("plan", new Document("_id", finished.get("_id"))).get(0).getBoolean("active"));
        // The new row is found by the form's jobCardNo; it is the sheet's sequence 2 row, placed
        // on the line as its resourceId.
        List<Document> added = await(() -> find("plan", new Document("JOB_CARD_ID", jobCardNo)), 1);
        assertEquals("2", added.get(0).getString("SEQUENCE_ID"));
        assertEquals(line, added.get(0).getString("resourceId"));
    }

    @Test
    public void jobCardWorkbookUploadedBecomesTheCardOfItsNumber() {
        String jobCardNo = unique("JC");
        JsonNode answer = uploadJobCard(jobCardNo);
        // Each job card of the upload gets a status in the answer, here Uploaded.
        assertEquals("Uploaded", answer.get("jobCards").get(0).get("status").asText());
        Document card = find("jobcard", new Document("data.jobCardNo", jobCardNo)).get(0);
        assertEquals("ST-9", card.get("data", Document.class).getString("styleNo"));
        assertEquals("Acme", card.get("profile", Document.class).getString("category"));
        // The first size row's required quantity is kept as the string "10".
        assertEquals("10", card.get("size_matrix_main", Document.class).getList("s_matrix_main", Document.class).get(0).getString("CUSTOMER REQUIRED QTY"));
        // The card keeps the same resourceCode that the answer reports.
        assertEquals(answer.get("resourceCode").asText(), card.getString("resourceCode"));
    }

    @Test
    public void uploadedJobCardsResourceIdIsFoundByTheCardAndByItsPlanRow() {
        String jobCardNo = unique("JC");
        JsonNode answer = uploadJobCard(jobCardNo);
        String card = answer.get("jobCards").get(0).get("jobCardId").asText();
        Document row = new Document("jobCardId", card);
        TestApp.db().getCollection("plan").insertOne(row);
        // By job card the route answers the code as plain text; by plan row it answers JSON with a
        // resourceId field.
        assertEquals(answer.get("resourceCode").asText(), contentAsString(get("resource/getResourseIdByJobCardID?jobCardId=" + card)));
        assertEquals(answer.get("resourceCode").asText(), json(get("resource/getResourceIdByPlanID?planId=" + row.getObjectId("_id").toHexString()))
                .get("resourceId").asText());
    }

    @Test
    public void excelReportOfAnUploadedJobCardHoldsItsSizesFabricsAndTrims() throws Exception {
        String jobCardNo = unique("JC");
        JsonNode answer = uploadJobCard(jobCardNo);
        // The report's data is the saved file's name, ending in .xlsx, which getSavedReport takes
        // as reportId.
        String report = json(get("resource/generateExcelReport?planId=" + answer.get("jobCards").get(0).get("jobCardId").asText())).get("data").asText();
        assertTrue(report, report.endsWith(".xlsx"));
        Workbook workbook = WorkbookFactory.create(new java.io.ByteArrayInputStream(bytes(get("resource/getSavedReport?reportId=" + report))));
        // Sizes go on Sheet-1; fabrics and trims each get their own sheets, named fabric_1 and
        // item_1.
        assertTrue(cells(workbook, "Sheet-1", 3).containsAll(List.of("M", "12")));
        assertTrue(cells(workbook, "fabric_1", 1).contains("Cup"));
        assertTrue(cells(workbook, "item_1", 1).contains("Hook"));
    }

    /** uploads the job-card workbook (BU1, ST-9, SS25, Proto, Acme) of tenant T1 under the number: the answer */
    private static JsonNode uploadJobCard(String jobCardNo) {
        // importOptions is a JSON string whose jobCardNo sets the number the card is stored under,
        // which is how the tests find it in jobcard.
        return json(upload("resource/saveJobCardResource", Workbooks.jobCard("BU1", "ST-9", "SS25", "Proto", "Acme"),
                fields("tenantId", "T1", "plantCode", "BU1", "importOptions", "{\"jobCardNo\": \"" + jobCardNo + "\"}")));
    }

    /**
     * Returns each cell's text as DataFormatter shows it, so a number reads as "12". The Row
     * iterator skips cells never created, and a missing row makes getRow return null and the loop
     * throw.
     */
    private static List<String> cells(Workbook workbook, String sheet, int row) {
        List<String> cells = new java.util.ArrayList<>();
        workbook.getSheet(sheet).getRow(row).forEach(cell -> cells.add(new DataFormatter().formatCellValue(cell)));
        return cells;
    }

    @Test
    public void trimCardsGoOntoTheirJobCards() {
        String jobCardNo = unique("JC");
        Uploads.card(jobCardNo);
        // With the multipleTrimCards upload type, the sheet's rows go onto the existing card of
        // jobCardNo.
        upload("resource/saveJobCardResource", Workbooks.trimCards(jobCardNo, new String[] {"ITEM", "COLOUR"}, new String[] {"Hook", "Black"}),
                fields("tenantId", "T1", "plantCode", "BU1", "uploadType", "multipleTrimCards"));
        Document trims = find("jobcard", new Document("data.jobCardNo", jobCardNo)).get(0).get("trims", Document.class);
        // The first trim row becomes item_1 under trims.process_item, with its column names as
        // keys.
        assertEquals("Black", trims.get("process_item", Document.class).get("item_1", Document.class).getString("COLOUR"));
    }

    @Test
    public void jobCardFileUploadedOnThePageIsDownloadedBack() throws IOException {
        File card = Workbooks.jobCard("BU1", "ST-9", "SS25", "Proto", "Acme");
        // A unique file name is used, because the download is by name.
        String name = unique("card") + ".xlsx";
        File named = new File(card.getParentFile(), name);
        Files.copy(card.toPath(), named.toPath());
        // The trailing false is passed to Uploads.upload along with the file and the orderId
        // field.
        assertEquals("Ok", json(upload("fileUpload/uploadJobCard", named, fields("orderId", "ORD-1"), false)).get("status").asText());
        try {
            assertArrayEquals(Files.readAllBytes(named.toPath()), bytes(get("fileUpload/downloadJobCard?fileName=" + name)));
        } finally {
            // The uploaded copy is removed from files/upload/templates even if the check fails.
            Files.delete(Paths.get("files/upload/templates", name));
        }
    }

    @Test
    public void filledWorkbookIsImportedAsTheOrdersCard() throws IOException {
        String order = unique("ORD");
        // writeToJC is expected to read the filled workbook at
        // files/download/jc/white/<orderId>.xlsx.
        File filled = new File("files/download/jc/white/" + order + ".xlsx");
        filled.getParentFile().mkdirs();
        Files.copy(Workbooks.jobCard("BU2", "ST-5", "SS26", "Fit", "Acme").toPath(), filled.toPath());
        try {
            // With tId jcOnWhite, the workbook is imported as the card of the order, stored under
            // the orderId as its jobCardNo.
            JsonNode report = json(post("fileUpload/writeToJC", "{\"orderId\": \"" + order + "\", \"tId\": \"jcOnWhite\"}"));
            assertEquals("Uploaded", report.get("status").asText());
            assertEquals("ST-5", find("jobcard", new Document("data.jobCardNo", order)).get(0).get("data", Document.class).getString("styleNo"));
        } finally {
            // The workbook placed for the test is removed even if the checks fail.
            Files.delete(filled.toPath());
        }
    }

    /** the Excel report, fetched back, of a new job card with an embellishment, a trim and this size matrix */
    private static Workbook excelReportOfAJobCardWith(String sizeMatrixMain) throws Exception {
        String jobCardNo = unique("JC");
        // The card is inserted as JSON with an embellishment, one trim (item_1, ITEM Hook) and the
        // given size matrix.
        post("jobCard/InsertAsNewJobcard", "{\"data\": {\"jobCardNo\": \"" + jobCardNo + "\", \"isJobcardDeleted\": false},"
                + " \"emb_details\": {\"embellishment_type\": {\"1st\": \"EMB\"}}, \"trims\": {\"process_item\": {\"item_1\": {\"ITEM\": \"Hook\"}}},"
                + " \"size_matrix_main\": " + sizeMatrixMain + "}");
        String id = find("jobcard", new Document("data.jobCardNo", jobCardNo)).get(0).getObjectId("_id").toHexString();
        String report = json(get("resource/generateExcelReport?planId=" + id)).get("data").asText();
        Result saved = get("resource/getSavedReport?reportId=" + report);
        assertEquals(200, saved.status());
        return WorkbookFactory.create(new java.io.ByteArrayInputStream(bytes(saved)));
    }

    @Test
    public void excelReportOfAJobCardIsMadeAndFetched() throws Exception {
        // One size row, S with quantity 10; process_item.cutting gives a sheet named cutting.
        Workbook workbook = excelReportOfAJobCardWith("{\"s_matrix_main\": [{\"SIZE\": \"S\", \"QTY\": \"10\", \"row\": 6}], \"process_item\": {\"cutting\": {\"lay\": \"L1\"}}}");
        // The size goes in the first cell of Sheet-1's third row.
        assertEquals("S", new DataFormatter().formatCellValue(workbook.getSheet("Sheet-1").getRow(2).getCell(0)));
        // The cutting value L1 lands in the first cell of the cutting sheet's second row.
        assertEquals("L1", new DataFormatter().formatCellValue(workbook.getSheet("cutting").getRow(1).getCell(0)));
        assertEquals("Hook", new DataFormatter().formatCellValue(workbook.getSheet("item_1").getRow(1).getCell(0)));
    }

    @Test
    public void uploadPageAndBlankTemplateAreServed() throws IOException {
        // The served upload page holds the route it posts to.
        assertTrue(contentAsString(get("fileUpload/display")).contains("fileUpload/uploadJobCard"));
        // The template is served byte for byte from
        // document_template/batchCard/batch_card_document.xls, chosen by type, dbname and name.
        assertArrayEquals(Files.readAllBytes(Paths.get("document_template/batchCard/batch_card_document.xls")),
                bytes(get("fileUpload/downloadTemplate?type=batchCard&dbname=xls&name=batch_card_document")));
    }

    @Test
    public void storedResourceIsReadByNameAndIdAndListed() {
        String name = unique("sheet");
        Document resource = new Document("resource_name", name).append("FileName", name + ".xlsx").append("FileContents", new Binary(new byte[] {7, 8}));
        TestApp.db().getCollection("resources").insertOne(resource);
        assertArrayEquals(new byte[] {7, 8}, bytes(get("resource/getResourceByName?name=" + name)));
        Result download = get("resource/downloadResource?resourceId=" + resource.getObjectId("_id").toHexString());
        assertArrayEquals(new byte[] {7, 8}, bytes(download));
        // The download names the stored FileName in its Content-Disposition header.
        assertTrue(download.header("Content-Disposition").get().contains(name + ".xlsx"));
        assertTrue(contentAsString(get("resource/getAllResources")).contains(name));
    }

    @Test
    public void reviewSheetOfAJobInAPlan() {
        String plan = unique("PL");
        // The resource is found by module_id equal to the plan and by department_id equal to
        // sheetType; the field named after the plan holds the job in table_data.
        TestApp.db().getCollection("resources").insertOne(new Document("module_id", plan).append("department_id", "qc")
                .append(plan, new Document("table_data", new Document("jobCard_id", "J-5"))).append("FileName", "review.xlsx").append("md5hash", "abc")
                .append("FileContents", new Binary("hello".getBytes())));
        JsonNode sheet = json(get("resource/getReviewSheetForJob?jobId=J-5&planId=" + plan + "&sheetType=qc&reviewId=R1&userId=u1")).get("data");
        assertEquals("review.xlsx", sheet.get("FileName").asText());
        // FileContents comes back as Base64 text: the bytes of "hello" give "aGVsbG8=".
        assertEquals("aGVsbG8=", sheet.get("FileContents").asText());
    }

    @Test
    public void excelReportOfAJobCardWithoutSizesHoldsOnlyItsOwnSheets() throws Exception {
        Workbook workbook = excelReportOfAJobCardWith("{\"process_item\": {\"cutting\": {\"lay\": \"L1\"}}}");
        // Without s_matrix_main, the workbook has exactly three sheets, in this order.
        assertEquals(List.of("Sheet-1", "cutting", "item_1"), List.of(workbook.getSheetName(0), workbook.getSheetName(1), workbook.getSheetName(2)));
        assertEquals(3, workbook.getNumberOfSheets());
        assertEquals("L1", new DataFormatter().formatCellValue(workbook.getSheet("cutting").getRow(1).getCell(0)));
    }
}
