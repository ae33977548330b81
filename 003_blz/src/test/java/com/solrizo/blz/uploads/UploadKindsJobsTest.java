/*
 * Drives resource/saveResource end to end for the CDC, sketch, drafting, knitting, technical and
 * cut loading plan kinds. Each test builds its own workbook and then reads the MongoDB plan and
 * jobcard collections directly to check what the upload wrote. The helpers seed a job card shaped
 * the way a CDC upload stores it (cdcCard), await plan rows whose workflow has started (plans),
 * and fill in the CDC template fetched from downloadTemplate (blankCdcFilled). Tenants and CDC, DR
 * and article numbers come from unique, so tests sharing the database find only their own rows.
 */
package com.solrizo.blz.uploads;

import static com.solrizo.blz.TestApp.json;
import static com.solrizo.blz.TestApp.unique;
import static com.solrizo.blz.uploads.Uploads.await;
import static com.solrizo.blz.uploads.Uploads.fields;
import static com.solrizo.blz.uploads.Uploads.find;
import static com.solrizo.blz.uploads.Uploads.upload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.TestApp;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.junit.Test;

/**
 * The upload kinds of saveResource joined last (the CDC, the cut loading plan, the sketch, drafting,
 * knitting and technical plans) through the real application, each on a workbook made for it.
 */
public class UploadKindsJobsTest {

    /** a CDC's job card as the CDC upload keeps it, of the tenant's factory F1 */
    static String cdcCard(String cdcNum, String drawNum, String tenant) {
        // The hex of the generated ObjectId is stored both as _id and as the string field id; the
        // returned hex is the value the sketch test expects a plan to carry as jobCardId.
        ObjectId id = new ObjectId();
        // The CDC number sits under data.jobCardNo and the drawing number under data.drawNum, with
        // factory F1 and isJobcardDeleted false. The sketch test matches a card by the first, the
        // knitting test by the second.
        TestApp.db().getCollection("jobcard").insertOne(new Document("_id", id).append("id", id.toHexString()).append("tenantId", tenant)
                .append("factoryId", "F1").append("data", new Document("jobCardNo", cdcNum).append("drawNum", drawNum).append("isJobcardDeleted", false)));
        return id.toHexString();
    }

    /** the plan rows of the upload's plan type once the workflow of each has started */
    static List<Document> plans(String planType, String key, String value) {
        // The query filters on planType, one key chosen by the caller and workflowStarted true,
        // and is passed to await with 1 as its count; callers read only element 0 of the result.
        return await(() -> find("plan", new Document("planType", planType).append(key, value).append("workflowStarted", true)), 1);
    }

    /** the blank CDC template that downloadTemplate serves, each label given filled in beside it */
    static File blankCdcFilled(Map<String, String> values) throws IOException {
        // The blank template is fetched through the same downloadTemplate route the application
        // serves, so the filled file keeps that template's exact label layout.
        byte[] blank = Uploads.bytes(Uploads.get("fileUpload/downloadTemplate?type=cdc&dbname=xlsx&name=CDC_document"));
        File filled = File.createTempFile("cdc", ".xlsx");
        // Both the workbook and the output stream close at the end of the try block, and write is
        // called inside it, so the temp file holds the whole workbook before it is returned.
        try (XSSFWorkbook workbook = new XSSFWorkbook(new ByteArrayInputStream(blank)); FileOutputStream out = new FileOutputStream(filled)) {
            // Column 0 of each row on the first sheet is read as a label. A label that is absent
            // from the map leaves its row unfilled, which is how the blank-plan-date test leaves
            // out Type of Lace.
            for (Row row : workbook.getSheetAt(0)) {
                String label = row.getCell(0).getStringCellValue();
                if (values.containsKey(label)) {
                    row.createCell(1).setCellValue(values.get(label));
                }
            }
            workbook.write(out);
        }
        return filled;
    }

    @Test
    public void cdcWithoutNumberIsNumberedAndBecomesTheJobCardOfItsPlanRow() throws IOException {
        // The seeded plan row has only a sketch number and no cdc_num, so the upload must number
        // the CDC itself.
        Document row = new Document("sketch_num", unique("SK"));
        TestApp.db().getCollection("plan").insertOne(row);
        String drawNum = unique("DR");
        // planItemId ties the CDC to the seeded row by its hex _id. drawNum and planDate travel as
        // form fields, not as workbook cells.
        JsonNode answer = json(upload("resource/saveResource", blankCdcFilled(Map.of("Name of Customer", "Acme", "Season", "SS25", "Type of Lace", "Leavers")),
                fields("type", "cdc", "tenant", "T1", "factory", "F1", "planItemId", row.getObjectId("_id").toHexString(), "drawNum", drawNum,
                        "planDate", "20250110")));
        assertEquals("S", answer.get("message_type").asText());
        Document planned = find("plan", new Document("_id", row.get("_id"))).get(0);
        // The cdcPlanId in the answer is the id the plan row records as jobCardId, and that id
        // parses as the ObjectId of the new jobcard document.
        assertEquals(answer.get("cdcPlanId").asText(), planned.getString("jobCardId"));
        Document card = find("jobcard", new Document("_id", new ObjectId(planned.getString("jobCardId")))).get(0);
        assertEquals(planned.getString("cdc_num"), card.get("data", Document.class).getString("jobCardNo"));
        // The generated number is CDC followed by digits, and it is written both to the plan row's
        // cdc_num and to the card's data.jobCardNo.
        assertTrue(planned.getString("cdc_num").matches("CDC\\d+"));
        assertEquals(drawNum, card.get("data", Document.class).getString("drawNum"));
        // The Type of Lace label ends up under cdc.lace_info.lace_type on the card, outside the
        // data subdocument.
        assertEquals("Leavers", card.get("cdc", Document.class).get("lace_info", Document.class).getString("lace_type"));
        // The eight-digit planDate form field is stored as an integer cdcPlanDate, not as a
        // string.
        assertEquals(20250110, planned.get("cdcPlanDate"));
    }

    @Test
    public void sketchPlanRowsBecomePlansOfTheirCdcs() {
        // A fresh tenant limits the CDC card lookup to the single card seeded here.
        String cdc = unique("CDC"), tenant = unique("T");
        String card = cdcCard(cdc, unique("DR"), tenant);
        // Here the first array reads as the column headers and the second as one data row, which
        // names the seeded CDC.
        JsonNode answer = json(upload("resource/saveResource", Workbooks.table("Sketch", new String[] {"CDC Number", "Sketch Number",
                "Planned Sketch Delivery date", "Sketcher Name"}, new String[] {cdc, "SK-1", "2099-02-01", "Ann"}),
                fields("type", "sketch_plan", "tenant", tenant, "factory", "F1")));
        assertEquals("S", answer.get("message_type").asText());
        Document plan = plans("sketch_plan", "cdc_num", cdc).get(0);
        assertEquals("SK-1", plan.getString("sketch_num"));
        // The delivery date column is kept as a string under plan_dates.sketch_del_date.
        assertEquals("2099-02-01", plan.get("plan_dates", Document.class).getString("sketch_del_date"));
        // jobCardId is the hex id that cdcCard returned, which shows the plan was linked through
        // its CDC number.
        assertEquals(card, plan.getString("jobCardId"));
    }

    @Test
    public void draftingPlanRowsBecomePlansOfTheirArticles() {
        String article = unique("A");
        // No job card is seeded for this kind, yet the row is still expected to become a plan
        // keyed by its article number.
        upload("resource/saveResource", Workbooks.table("Drafting", new String[] {"Sketch Number", "Article Number", "Planned Draft Delivery date",
                "Drafter Name"}, new String[] {"SK-2", article, "2099-03-01", "Bo"}), fields("type", "drafting_plan", "tenant", "T1", "factory", "F1"));
        Document plan = plans("drafting_plan", "article_num", article).get(0);
        assertEquals("Bo", plan.getString("drafter_name"));
        assertEquals("2099-03-01", plan.get("plan_dates", Document.class).getString("draft_del_date"));
    }

    @Test
    public void knittingPlanRowsBecomePlansOfTheCdcOfTheirDr() {
        String cdc = unique("CDC"), dr = unique("DR"), tenant = unique("T");
        cdcCard(cdc, dr, tenant);
        // The row gives only the DR number, so the plan's CDC number has to be found through the
        // card whose data.drawNum equals it.
        upload("resource/saveResource", Workbooks.table("Knitting", new String[] {"DR No", "Article Number", "Planned Knitting Start Date", "QTY(m)"},
                new String[] {dr, "A-9", "2099-04-01", "120"}), fields("type", "knitting_plan", "tenant", tenant, "factory", "F1"));
        Document plan = plans("knitting_plan", "dr_num", dr).get(0);
        assertEquals(cdc, plan.getString("jobCardNo"));
        // QTY(m) is kept as the string that was given, not parsed into a number.
        assertEquals("120", plan.getString("qty"));
    }

    @Test
    public void technicalPlanRowsBecomePlansOfTheirIds() {
        String id = unique("ID");
        // The ID column becomes plan_id, Colour becomes color and Plan Dye Date becomes
        // plan_dates.dye_out_date.
        upload("resource/saveResource", Workbooks.table("Technical", new String[] {"ID", "Batch No", "Colour", "Plan Dye Date"},
                new String[] {id, "B-1", "Ivory", "2099-05-01"}), fields("type", "technical_plan", "tenant", "T1", "factory", "F1"));
        Document plan = plans("technical_plan", "plan_id", id).get(0);
        assertEquals("Ivory", plan.getString("color"));
        assertEquals("2099-05-01", plan.get("plan_dates", Document.class).getString("dye_out_date"));
    }

    @Test
    public void cutLoadingPlanDocketsBecomeItsRows() {
        String tenant = unique("T");
        // The plan date and four dockets are handed to Workbooks.cutLoadingPlan. The rules test
        // shows that this kind is refused unless its data sits on the second sheet.
        JsonNode answer = json(upload("resource/saveResource", Workbooks.cutLoadingPlan("2025/01/10", "D-1", "D-2", "D-3", "D-4"),
                fields("type", "cut_loading_plan", "tenant", tenant, "factory", "F1")));
        assertEquals("S", answer.get("message_type").asText());
        // Each docket becomes its own plan row: D-3 is looked up on its own here, and the count at
        // the end expects all four under the fresh tenant.
        List<Document> rows = find("plan", new Document("planType", "cut_loading_plan").append("tenantId", tenant).append("docketNo", "D-3"));
        assertEquals("team 03", rows.get(0).getString("team"));
        // The source row is kept whole under cutPlanRow, with its cells as strings.
        assertEquals("1.2", rows.get(0).get("cutPlanRow", Document.class).getString("Laying SMV"));
        // The slash-separated plan date is stored as a Date at the start of that day in the JVM's
        // default zone, so the expected value is built the same way.
        assertEquals(Date.from(LocalDate.of(2025, 1, 10).atStartOfDay(ZoneId.systemDefault()).toInstant()), rows.get(0).getDate("planDate"));
        assertEquals(4, find("plan", new Document("planType", "cut_loading_plan").append("tenantId", tenant)).size());
    }

    @Test
    public void cdcWithABlankPlanDateIsKeptAsOneWithoutAPlanDate() throws IOException {
        Document row = new Document("sketch_num", unique("SK"));
        TestApp.db().getCollection("plan").insertOne(row);
        // Type of Lace and drawNum are left out, and planDate is sent as an empty string.
        JsonNode answer = json(upload("resource/saveResource", blankCdcFilled(Map.of("Name of Customer", "Acme", "Season", "SS25")),
                fields("type", "cdc", "tenant", "T1", "factory", "F1", "planItemId", row.getObjectId("_id").toHexString(), "planDate", "")));
        assertEquals("S", answer.get("message_type").asText());
        Document planned = find("plan", new Document("_id", row.get("_id"))).get(0);
        assertEquals(answer.get("cdcPlanId").asText(), planned.getString("jobCardId"));
        // An empty planDate does not block the upload or the link to the row; cdcPlanDate is
        // stored as 0 rather than left out.
        assertEquals(0, planned.get("cdcPlanDate"));
    }
}
