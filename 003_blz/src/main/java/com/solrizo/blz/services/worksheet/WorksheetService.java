package com.solrizo.blz.services.worksheet;

import play.Logger;
import play.Logger.ALogger;
import play.libs.Json;

import com.datastax.driver.core.ColumnDefinitions;
import com.datastax.driver.core.Row;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.solrizo.blz.data.worksheet.WorksheetDAO;
import com.solrizo.blz.models.PlanTaskProfile;
import com.solrizo.blz.services.ExternalAPIService;

import akka.actor.ActorRef;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.bson.Document;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

/**
 * One shared instance is injected wherever this service is needed, so any state added to its
 * fields is shared by all callers.
 */
@Singleton
public class WorksheetService extends ExternalAPIService {

    ALogger logger;
    private WorksheetDAO worksheetDAO;
    private ExcelWriter excelWriter;
    private ActorRef worksheetMediator;

    @Inject
    public WorksheetService(WorksheetDAO worksheetDAO, ExcelWriter excelWriter, @Named("worksheetMediator") ActorRef worksheetMediator) {
        this.logger = Logger.of(WorksheetService.class);
        this.worksheetDAO = worksheetDAO;
        this.excelWriter = excelWriter;
        this.worksheetMediator = worksheetMediator;
    }

    /**
     * Creates the worksheet named key (its metadata in Mongo, its table in Cassandra) owned by
     * createdById, and gives its metadata.
     */
    public JsonNode createNewDocument(String key, String collectionName, int createdById) {
        return Json.parse(worksheetDAO.createWorksheet(key, String.valueOf(createdById), 0).toJson());
    }

    public String getDocIdByKey(String key) {
        return worksheetDAO.getWorksheetByKey(key).getObjectId("_id").toHexString();
    }

    /** The worksheet's column names ("cols") and its rows sorted by key ("rows"). */
    public JsonNode openWorksheet(String key) {
        Map<String, Object> sheet = worksheetDAO.openSheet(key);
        ObjectNode res = Json.newObject();
        res.set("cols", columnNames(sheet));
        res.set("rows", rowsToJson((List<Row>) sheet.get("rows")));
        return res;
    }

    public void updateDocument(String key, JsonNode value) {
        worksheetDAO.updateDocument(key, value);
    }

    public void updateField(String key, String fieldName, JsonNode value) {
        worksheetDAO.updateField(key, fieldName, value);
    }

    public JsonNode getWorksheetByKeyMinimal(String key) {
        Document doc = worksheetDAO.getWorksheetByKeyMinimal(key);
        return doc == null ? null : Json.parse(doc.toJson());
    }

    /**
     * Sets the column (columnName) of the row keyed rowKey to cellValue, if the row belongs to
     * updatedBy.
     */
    public void updateCell(String worksheetKey, String rowKey, String columnName, Object cellValue, int updatedBy) {
        worksheetDAO.updateRow(worksheetKey, rowKey, columnName, cellValue, updatedBy);
    }

    /**
     * The worksheet with the Mongo id, as its WorksheetActor loads it: data.values holds the
     * column ids, then the column names (the config's, where it names one), then the rows;
     * offset is the index of the first row, data.metadata.id the sheet key. Null when no worksheet
     * has the id.
     */
    public JsonNode openWorksheetById(String id) {
        Document meta = worksheetDAO.getWorksheetById(id);
        if (meta == null) {
            return null;
        }
        Map<String, Object> sheet = worksheetDAO.openSheet(meta.getString("sheetKey"));
        Map<String, String> names = new HashMap<>();
        Document planKey = meta.get("planKey", Document.class);
        if (planKey != null) {
            for (Document column : (List<Document>) planKey.get("ref_col")) {
                names.put("COL_" + column.get("COLSEQ"), column.getString("columnName"));
            }
        }
        ArrayNode ids = columnNames(sheet);
        ArrayNode header = Json.newArray();
        ids.forEach(c -> header.add(names.getOrDefault(c.asText(), c.asText())));
        ArrayNode values = Json.newArray().add(ids).add(header);
        for (Row row : (List<Row>) sheet.get("rows")) {
            ArrayNode cells = values.addArray();
            ids.forEach(c -> cells.add(row.getString("\"" + c.asText() + "\"")));
        }
        ObjectNode res = Json.newObject().put("response_code", 200).put("offset", 2);
        ObjectNode data = res.putObject("data");
        data.putObject("metadata").put("id", meta.getString("sheetKey")).put("name", meta.getString("planId"));
        data.set("values", values);
        return res;
    }

    /** The users' codes, userId to key text, from the AESKey message's map. */
    public Map<String, String> prepareUserCodes(Object aesKey) {
        return Json.mapper().convertValue(aesKey, new TypeReference<HashMap<String, String>>() {});
    }

    /** The encrypted row (JSON text, column name to value) as the object that the users receive. */
    public JsonNode prepareRowToCreate(String encrypted) {
        return Json.parse(encrypted);
    }

    private static ArrayNode columnNames(Map<String, Object> sheet) {
        ArrayNode names = Json.newArray();
        ((List<ColumnDefinitions.Definition>) sheet.get("cols")).forEach(c -> names.add(c.getName()));
        return names;
    }

    /** Each row as an object of its columns that hold a value. */
    private static ArrayNode rowsToJson(List<Row> rows) {
        ArrayNode json = Json.newArray();
        for (Row row : rows) {
            ObjectNode item = json.addObject();
            for (int i = 0; i < row.getColumnDefinitions().size(); i++) {
                if (!row.isNull(i)) {
                    item.put(row.getColumnDefinitions().getName(i), row.getString(i));
                }
            }
        }
        return json;
    }

    public JsonNode openWorksheetByIdWithFilter(String projectId, String field, String filter) {
        return null;
    }

    /** Overwrites every column of the row whose column collection holds the value that properties give it. */
    public void updateRow(String worksheetKey, int rowId, String collection, Map<String, String> properties) {
        worksheetDAO.updateRowValues(worksheetKey, rowId, collection, properties);
    }

    public void updateColumn(String worksheetKey, String colName, String cellValue, List<String> updateColumnNames) {
        worksheetDAO.updateColumn(worksheetKey, colName, cellValue, updateColumnNames);
    }

    /**
     * Writes the rows from (inclusive) to to (exclusive) of the worksheet projectId, in key order,
     * into the plan-request workbook public/excel/<projectId>.xls; gives the file, the number of
     * rows and the sheet row of each row's key as JSON text.
     */
    public String downloadRecords(String projectId, Object from, Object to, String userName, String planType, String activityName, String reportName) {
        Document planColumns = worksheetDAO.prepareColumns(worksheetDAO.getWorksheetByKey(projectId).get("planKey", Document.class));
        List<Row> rows = (List<Row>) worksheetDAO.openSheet(projectId).get("rows");
        rows = rows.subList(Math.min(Integer.parseInt(String.valueOf(from)), rows.size()), Math.min(Integer.parseInt(String.valueOf(to)), rows.size()));
        ExcelWriter.ExcelWriterResult result = excelWriter.writeExcel(rowsToJson(rows),
                Json.newObject().put("file", projectId + ".xls"), "1", Json.toJson(planColumns));
        ObjectNode res = Json.newObject().put("file", result.getExcelFile().getName()).put("rows", rows.size());
        res.set("ids", Json.toJson(result.getIdMap()));
        return Json.stringify(res);
    }

    /** The workbook that downloadRecords wrote for the worksheet companyId, by its name in public/excel. */
    public File downloadFileRecords(String companyId) {
        return new File(companyId + ".xls");
    }

    public JsonNode getPlanReqHeaderConfigByKey(String key) {
        return Json.parse(worksheetDAO.getWorksheetByKey(key).get("planKey", Document.class).toJson());
    }

    /**
     * Adds the row (COL_n to value), keyed by its COL_1 and owned by updatedBy (COL_22, which
     * updateCell checks); false when a row with one of its values as key exists.
     */
    public boolean insertNewRow(String key, int updatedBy, Map<String, String> cellValues) {
        Map<String, String> cols = new HashMap<>(cellValues);
        cols.put("COL_22", String.valueOf(updatedBy));
        return worksheetDAO.insertRow(key, 1, cols);
    }

    /** The number of rows of the worksheet key. */
    public long countRows(String key) {
        return worksheetDAO.countRows(key);
    }

    public boolean isExisting(String projectId, Map<String, String> cellValue) {
        return !worksheetDAO.checkExisting(projectId, cellValue).isEmpty();
    }

    public boolean isReplanExisting(String projectId, Map<String, String> cellValue) {
        return false;
    }

    /**
     * Always returns false and deletes nothing, whatever the key, project or date given.
     */
    public boolean deleteRowFromWorksheet(String key, String projectId, String createdDate, int deletedByUserId) {
        return false;
    }

    public boolean deleteRow(String key, PlanTaskProfile planTaskProfile) {
        return false;
    }

    /**
     * Always returns null rather than an empty list, so callers must check for null before
     * iterating.
     */
    public List<Row> changeStatus(String worksheetKey, Map<String, String> cellValue) {
        return null;
    }

    /** Logs an event (userName, action, planName, sheetKey) in workflow_status. */
    public void saveEventLogService(Object data) {
        worksheetDAO.saveEventLogtoDB(Json.toJson(data));
    }

    /** Every logged event, the latest first. */
    public JsonNode getEventLogService() {
        return documentsToJson(worksheetDAO.getSavedEventLogs());
    }

    private static ArrayNode documentsToJson(List<Document> documents) {
        ArrayNode json = Json.newArray();
        documents.forEach(d -> json.add(Json.parse(d.toJson())));
        return json;
    }

    public void changeDateFormat(String fieldValue) {
    }

    public void test(String worksheetKey, List<String> headerVal, int index) {
    }

    public void test2(String worksheetKey, List<String> properties, int columnType) {
    }

    public void testingFunction(String worksheetKey, SimpleDateFormat df, List<String> properties, int columnType) {
    }

    /**
     * Keeps the uploaded plan-request workbook as fileName and copies its rows into a new worksheet
     * of the plan-request config templateName, owned by ownerId: each column of the first
     * sheet whose heading the config names goes to that column's COL_n, and a row that names no
     * owner (COL_22, which updateCell checks) is ownerId's. Gives the file, the sheet key and the
     * number of rows added.
     */
    public Map<String, Object> saveFile(File file, String fileName, String templateName, String ownerId) {
        File saved = ExcelWriter.saveFile(file, fileName);
        Document worksheet = worksheetDAO.createWorksheet(templateName, ownerId, 0);
        Document planColumns = worksheetDAO.prepareColumns(worksheet.get("planKey", Document.class));
        int added = 0;
        try (Workbook workbook = WorkbookFactory.create(saved)) {
            Sheet sheet = workbook.getSheetAt(0);
            DataFormatter formatter = new DataFormatter();
            org.apache.poi.ss.usermodel.Row headings = sheet.getRow(0);
            for (int r = 1; r <= sheet.getLastRowNum(); r++) {
                org.apache.poi.ss.usermodel.Row row = sheet.getRow(r);
                if (row == null) {
                    continue;
                }
                Map<String, String> cols = new HashMap<>();
                headings.forEach(heading -> {
                    Object seq = planColumns.get(formatter.formatCellValue(heading));
                    if (seq != null) {
                        cols.put("COL_" + seq, formatter.formatCellValue(row.getCell(heading.getColumnIndex())));
                    }
                });
                if (ownerId != null && cols.getOrDefault("COL_22", "").isEmpty()) {
                    cols.put("COL_22", ownerId);
                }
                if (worksheetDAO.insertRow(worksheet.getString("sheetKey"), 1, cols)) {
                    added++;
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Unreadable plan-request workbook " + fileName, e);
        }
        Map<String, Object> result = new HashMap<>();
        result.put("file", saved.getName());
        result.put("sheetKey", worksheet.getString("sheetKey"));
        result.put("rows", added);
        return result;
    }

    /**
     * Always returns null for any input, including an empty header array.
     */
    private Map flattenKeys(Map valueMap, String[][] headerFields, List<Integer> multipleFields) {
        return null;
    }

    private void convertDateTime(Map valueMap) {

    }

    /**
     * The rows whose index column field holds filter, in every archived sheet of the plan-request
     * config projectId (archiveHeaderTable).
     */
    public JsonNode searchPlanRequestArchive(String projectId, String field, String filter) {
        ArrayNode found = Json.newArray();
        for (Document header : (List<Document>) worksheetDAO.getSearchPlanRequestArchive(projectId, null, null)) {
            found.addAll(rowsToJson((List<Row>) worksheetDAO.openSheetWithFilter(header.getString("sheetKey"), field, filter).get("rows")));
        }
        return found;
    }

    /** The events of the sheet key logged before the time id (ms), the latest first. */
    public JsonNode getSearchEventLogData(String key, Long id) {
        return documentsToJson(worksheetDAO.getSearchEventLogs(key, id));
    }

    void writeToTemp(String collectionName, JsonNode newDoc, JsonNode templateDoc, String workerName, String role, String userName, String userId, File outputFOlder) {

    }

}
