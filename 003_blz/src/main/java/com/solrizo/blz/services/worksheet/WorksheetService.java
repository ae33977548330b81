package com.solrizo.blz.services.worksheet;

import play.Logger.ALogger;

import com.datastax.driver.core.Row;
import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.data.worksheet.WorksheetDAO;
import com.solrizo.blz.models.PlanTaskProfile;
import com.solrizo.blz.services.ExternalAPIService;

import akka.actor.ActorRef;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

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
    }

    /**
     * Always returns null, so callers must handle a null result rather than a created document.
     */
    public JsonNode createNewDocument(String key, String collectionName, int createdById) {
        return null;
    }

    public String getDocIdByKey(String key) {
        return null;
    }

    public JsonNode openWorksheet(String key) {
        return null;
    }

    public void updateDocument(String key, JsonNode value) {

    }

    public void updateField(String key, String fieldName, JsonNode value) {

    }

    public JsonNode getWorksheetByKeyMinimal(String key) {
        return null;
    }

    public void updateCell(String worksheetKey, String documentId, String deviceId, Object cellValue, int updatedBy) {

    }

    public JsonNode openWorksheetById(String id) {
        return null;
    }

    public JsonNode openWorksheetByIdWithFilter(String projectId, String field, String filter) {
        return null;
    }

    public void updateRow(String worksheetKey, int rowId, String collection, Map<String, String> properties) {

    }

    public void updateColumn(String worksheetKey, String colName, String cellValue, List<String> updateColumnNames) {
    }

    public String downloadRecords(String projectId, Object from, Object to, String userName, String planType, String activityName, String reportName) {
        return null;
    }

    public JsonNode getPlanReqHeaderConfigByKey(String key) {
        return null;
    }

    /**
     * Always returns false, whatever the key or cell values are, including an empty map.
     */
    public boolean insertNewRow(String key, int updatedBy, Map<String, String> cellValues) {
        return false;
    }

    /**
     * Always returns false, so callers checking for an existing row always proceed as if none
     * exists.
     */
    public boolean isExisting(String projectId, Map<String, String> cellValue) {
        return false;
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

    public void saveEventLogService(Object data) {
    }

    public JsonNode getEventLogService() {
        return null;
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
     * Always returns null rather than an empty map, and the file is never read.
     */
    public Map<String, Object> saveFile(File file, String fileName, String templateName, String playerName) {
        return null;
    }

    /**
     * Always returns null for any input, including an empty header array.
     */
    private Map flattenKeys(Map valueMap, String[][] headerFields, List<Integer> multipleFields) {
        return null;
    }

    private void convertDateTime(Map valueMap) {

    }

    public JsonNode searchPlanRequestArchive(String projectId, String field, String filter) {
        return null;
    }

    public JsonNode getSearchEventLogData(String key, Long id) {
        return null;
    }

    void writeToTemp(String collectionName, JsonNode newDoc, JsonNode templateDoc, String workerName, String role, String userName, String userId, File outputFOlder) {

    }

}
