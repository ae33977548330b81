/*
 * Keeps each worksheet in two stores: a metadata document in the worksheet_meta collection, found
 * by sheetKey or _id, and a Cassandra table in keyspace sheets named by that sheetKey.
 * createWorksheet must run before any row call. It writes the metadata, then creates the table
 * with key column COL_A and text columns COL_1 to COL_53. Rows are then inserted under a duplicate
 * check and a row limit, read whole, limited or filtered, and updated or deleted by key. Most CQL
 * is built by concatenation, with table names checked by cqlName and values escaped by escapeCql.
 * The class also keeps event logs, archive headers, plan configuration and temporary documents in
 * MongoDB.
 */
package com.solrizo.blz.data.worksheet;

import static com.mongodb.client.model.Filters.eq;

import com.datastax.driver.core.ColumnDefinitions;
import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.Session;
import com.datastax.driver.core.Statement;
import com.datastax.driver.core.querybuilder.QueryBuilder;
import com.datastax.driver.core.utils.UUIDs;
import com.fasterxml.jackson.databind.JsonNode;
import com.mongodb.client.AggregateIterable;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.result.UpdateResult;
import com.solrizo.blz.data.Cassandra;
import com.solrizo.blz.data.ExternalAPIDAO;
import com.solrizo.blz.data.Mongo;
import com.solrizo.blz.models.PlanTaskProfile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.bson.Document;
import org.bson.types.ObjectId;

import util.Configurations;

@Singleton
public class WorksheetDAO extends ExternalAPIDAO {

    /**
     * The one Cassandra session, taken in the constructor, through which every sheet statement
     * runs.
     */
    private Session session = null;

    /**
     * Name of the collection holding one metadata document per sheet.
     */
    static final String DOC_TYPE = "worksheet_meta";
    static final String REFKEY_SHEET = "refkey_sheet";
    static final String REF_COL = "ref_col";
    /**
     * The key column. It is written in double quotes everywhere, so Cassandra keeps its upper-case
     * name.
     */
    static final String PRIMARY_KEY = "COL_A";
    /**
     * Every sheet table gets the data columns COL_1 to COL_53, and updateRowValues rewrites all of
     * them.
     */
    static final int COL_LIMIT = 53;
    /**
     * The most rows a sheet takes (insertRow) and an archive sheet shows (openSheetForArchive):
     * the setting worksheet.row-limit.
     */
    int ROW_LIMIT;

    /**
     * Matches either a bare run of letters, digits and underscores, or a double-quoted name whose
     * inner quotes are doubled. Spaces, dots and semicolons outside quotes fail.
     */
    private static final Pattern CQL_IDENTIFIER = Pattern.compile("[A-Za-z0-9_]+|\"(?:[^\"]|\"\")+\"");

    @Inject
    public WorksheetDAO(Cassandra cassandra, Mongo mongo) {
        super(mongo);
        this.session = cassandra.getSession();
        // The limit is read once here, so this singleton keeps the value it saw at construction.
        this.ROW_LIMIT = Configurations.getWorksheetRowLimit();
    }

    // Escapes a value for use inside a single-quoted CQL string literal
    private static String escapeCql(Object value) {
        // O'Brien becomes O''Brien. A null becomes the text null via String.valueOf, so it matches
        // or stores the literal 'null'.
        return String.valueOf(value).replace("'", "''");
    }

    // Accepts a CQL identifier in its unquoted or double-quoted form
    private static String cqlName(String name) {
        // Table names are concatenated into CQL, so a null or nonmatching name throws here before
        // any statement is sent.
        if (name == null || !CQL_IDENTIFIER.matcher(name).matches()) {
            throw new IllegalArgumentException("Invalid CQL identifier: " + name);
        }
        return name;
    }

    // Escapes a name for use inside a double-quoted CQL identifier
    private static String quoteCqlName(String name) {
        // a"b becomes a""b; the caller supplies the surrounding quotes.
        return String.valueOf(name).replace("\"", "\"\"");
    }

    public Document createWorksheet(String worksheetName, String ownerId, int maxColumns) {

        com.mongodb.client.MongoCollection<Document> collection = getCollection(DOC_TYPE);
        Document worksheetMeta = new Document();
        worksheetMeta.put("planId", worksheetName);
        UUID uuid = UUIDs.timeBased();
        // The sheetKey is "s_", the creation time, the time-based UUID as 32 hex digits without
        // dashes, and the sheet name, all joined by underscores.
        String dateTime = new SimpleDateFormat("ddMMyyyy_HHmmss").format(new Date());
        String sheetKey = new StringBuilder("s_").append(dateTime)
                .append("_").append(uuid.toString().replaceAll("-", ""))
                .append("_").append(worksheetName).toString();
        worksheetMeta.put("sheetKey", sheetKey);
        worksheetMeta.put("ownerId", ownerId);
        // Copies the applicationConfig document whose applicationName equals the sheet name, or
        // null if there is none.
        worksheetMeta.put("planKey", getPlanRequestConfig(worksheetName));
        collection.insertOne(worksheetMeta);

        // The sheetKey becomes an unquoted table name via cqlName, so worksheetName may hold only
        // letters, digits and underscores.
        createWorksheet(sheetKey);

        return worksheetMeta;
    }

    public Document getWorksheetByKey(String worksheetKey) {
        com.mongodb.client.MongoCollection<Document> workSheetCollection = getCollection(DOC_TYPE);
        // Returns the first match, or null when no metadata has this key.
        FindIterable<Document> workQuery = workSheetCollection.find(eq("sheetKey", worksheetKey));
        com.mongodb.client.MongoCursor<Document> cursor = workQuery.iterator();
        Document workSheetDoc = null;
        if(cursor.hasNext()){
            workSheetDoc = cursor.next();
        }
        return workSheetDoc;
    }
    public Document getWorksheetByKeyMinimal(String worksheetKey) {
        com.mongodb.client.MongoCollection<Document> workSheetCollection = getCollection(DOC_TYPE);
        Document fieldValues = new Document();
        fieldValues.put("sheetKey", 1);
        // The projection returns sheetKey and, by MongoDB default, _id.
        FindIterable<Document> workQuery = workSheetCollection.find(eq("sheetKey", worksheetKey)).projection(fieldValues);
        com.mongodb.client.MongoCursor<Document> cursor = workQuery.iterator();
        Document workSheetDoc = null;
        if(cursor.hasNext()){
            workSheetDoc = cursor.next();
        }
        return workSheetDoc;
    }

    public Map<String, Object> openSheet(String worksheetName) {
        ResultSet results = session.execute("SELECT * FROM sheets." + cqlName(worksheetName));
        List<ColumnDefinitions.Definition> cols = results.getColumnDefinitions().asList();
        List<Row> allRows = results.all();
        // Cassandra returns rows in partition-token order, so they are sorted here by COL_A as
        // strings. For example, "10" sorts before "9".
        Collections.sort(allRows, new Comparator<Row>() {
            public int compare(Row first, Row second) {
                return first.getString(PRIMARY_KEY).compareTo(second.getString(PRIMARY_KEY));
            }
        });

        Map<String, Object> sheetDataMap = new HashMap<>();
        sheetDataMap.put("cols", cols);
        sheetDataMap.put("rows", allRows);
        return sheetDataMap;
    }

    public Map<String, Object> openSheetForArchive(String worksheetName) {
        // LIMIT applies before the sort, so the archive view holds ROW_LIMIT rows in token order,
        // then sorted by key.
        ResultSet results = session.execute("SELECT * FROM sheets." + cqlName(worksheetName) + "  LIMIT "+ROW_LIMIT);
        List<ColumnDefinitions.Definition> cols = results.getColumnDefinitions().asList();
        List<Row> allRows = results.all();
        Collections.sort(allRows, new Comparator<Row>() {
            public int compare(Row first, Row second) {
                return first.getString(PRIMARY_KEY).compareTo(second.getString(PRIMARY_KEY));
            }
        });

        Map<String, Object> sheetDataMap = new HashMap<>();
        sheetDataMap.put("cols", cols);
        sheetDataMap.put("rows", allRows);
        return sheetDataMap;
    }

    public Map<String, Object> openSheetWithFilter(String worksheetName, String columnName, String filterValue) {
        // The column name is quoted, as the columns were created, and the value escaped; only COL_1
        // is indexed, so another column is filtered; the rows are returned unsorted.
        ResultSet results = session.execute("SELECT * FROM sheets." + cqlName(worksheetName) + " WHERE \""+quoteCqlName(columnName)+"\"='" + escapeCql(filterValue) + "' ALLOW FILTERING");
        List<ColumnDefinitions.Definition> cols = results.getColumnDefinitions().asList();

        Map<String, Object> sheetDataMap = new HashMap<>();
        sheetDataMap.put("cols", cols);
        sheetDataMap.put("rows", results.all());
        return sheetDataMap;
    }

    private void createWorksheet(String worksheetName) {
        // Builds "COL_A" text PRIMARY KEY followed by "COL_1" text through "COL_53" text.
        StringBuilder col = new StringBuilder(COL_LIMIT * 20).append("\"").append(PRIMARY_KEY).append("\" text PRIMARY KEY");
        for (int c = 1; c <= COL_LIMIT; c++) {
            col.append(", ").append("\"COL_").append(c).append("\"");
            col.append(" text");
        }
        // Creates the keyspace on first use, with one replica.
        session.execute("CREATE KEYSPACE IF NOT EXISTS sheets WITH replication = {'class': 'SimpleStrategy', 'replication_factor': 1}");
        // CREATE TABLE has no IF NOT EXISTS, so reusing an existing sheetKey fails here.
        session.execute("CREATE TABLE sheets." + cqlName(worksheetName) + " (" + col.toString() + ")");
        // The lookups by key ("COL_A" = ...) in checkExisting and the update and delete methods go
        // by the primary key; the SASI index on the first column, from which insertRow usually
        // takes the key, lets a sheet be searched by it (openSheetWithFilter).
        session.execute("CREATE CUSTOM INDEX ON sheets." + cqlName(worksheetName) + " (\"COL_1\") USING 'org.apache.cassandra.index.sasi.SASIIndex'");
    }

    /** The number of rows of the sheet. */
    public long countRows(String worksheetName) {
        // count(*) reads the whole table, and insertRow runs it on every insert.
        return session.execute("SELECT count(*) from sheets." + cqlName(worksheetName)).one().getLong(0);
    }

    public boolean insertRow(String worksheetName, int keyCol, Map<String, String> cols) {
        // Any row whose key equals any supplied value blocks the insert, returning false without
        // writing.
        if (checkExisting(worksheetName, cols).size() > 0){
            return false;
        }
        // With a limit of 100, a sheet of 99 rows takes the row and a sheet of 100 returns false.
        // The duplicate check also returns false, so the caller cannot tell the two apart.
        if (countRows(worksheetName) < ROW_LIMIT) {
            StringBuilder col = new StringBuilder();
            StringBuilder val = new StringBuilder();
            Set<Map.Entry<String, String>> entrySet = cols.entrySet();
            for (Map.Entry<String, String> colEntry : entrySet) {
                if (col.length() > 0) {
                    col.append(", ");
                    val.append(", ");
                }
                // Column names lose any double quotes, values get their single quotes doubled, and
                // a null value is stored as ''. Names and values are appended in the same loop, so
                // they stay paired.
                col.append("\"").append(colEntry.getKey().replaceAll("\"", "")).append("\"");
                val.append("'").append((colEntry.getValue() != null) ? colEntry.getValue().replaceAll("'", "''") : "").append("'");
            }
            // The key copies the value of column COL_<keyCol>: keyCol 1 and {COL_1:"S1",
            // COL_2:"x"} give ("COL_1", "COL_2", "COL_A") VALUES ('S1', 'x', 'S1'). A missing
            // COL_<keyCol> makes the key the text null.
            session.execute("INSERT INTO sheets." + cqlName(worksheetName) + " (" + col.toString() + ", \"" + PRIMARY_KEY + "\")" +
                    " VALUES (" + val.toString() + ", '" + escapeCql(cols.get("COL_" + keyCol)) + "')");
            return true;
        }
        return false;
    }
    public void updateRowValues(String worksheetName, int keyCol, String key, Map<String, String> cols) {
        StringBuilder col = new StringBuilder();
        // Every one of the 53 columns is set, so any column missing from cols is overwritten with
        // ''.
        for(int i=1; i <= COL_LIMIT; i++) {
            col.append("\"COL_").append(i).append("\"");
            col.append("='");
            col.append((cols.get("COL_" + i) != null) ? cols.get("COL_" + i).replaceAll("'", "''") : "").append("'");
                col.append(", ");
        }
            // Removes the trailing ", " left by the last column.
            col.delete(col.length()-2, col.length());
        // key names the WHERE column and cols.get(key) gives its value. For example, key "COL_A"
        // updates the row whose COL_A equals cols' COL_A entry.
        session.execute("UPDATE sheets." + cqlName(worksheetName) + " SET " + col + "  WHERE \"" + quoteCqlName(key) + "\"='" + escapeCql(cols.get(key)) + "'");
    }
    public void updateRow(String worksheetName, String key, String columnName, Object value,int ownerId ) {
        // The IF clause makes this a conditional update that applies only when COL_22 holds
        // ownerId as text. Whether it applied is not returned.
        session.execute("UPDATE sheets." + cqlName(worksheetName) + " SET \"" + quoteCqlName(columnName) + "\" = '" + escapeCql(value) + "' WHERE \"" + PRIMARY_KEY + "\" = '" + escapeCql(key) + "'" +" IF \"COL_22\" = \'"+ownerId+"\'");
    }
    public void updateColumn(String worksheetName, String columnName, String key, List<String> value ) {
        StringBuilder col = new StringBuilder();
        // Entries 2 and 3 are parsed as doubles and their sum is appended to the caller's list, so
        // the list must be modifiable and hold at least four numbers. "4" and "6" append "10.0".
        Double maxLoad = new Double(value.get(2)) + new Double(value.get(3));
        value.add(maxLoad.toString());
        // Entry i goes to COL_<i+1>, so a list of five, once extended, sets COL_1 to COL_6.
        for(int i=0; i < value.size(); i++) {
            col.append("\"COL_").append(i+1).append("\"");
            col.append("='");
            col.append((value.get(i) != null) ? escapeCql(value.get(i)) : "").append("'");
            if (i<value.size()) {
                col.append(", ");
            }
        }
        // Removes the trailing ", " left by the last column.
        col.delete(col.length()-2, col.length());
        // The row or rows are chosen by the named column equalling key.
        session.execute("UPDATE sheets." + cqlName(worksheetName) + " SET " + col + "  WHERE \"" + quoteCqlName(columnName) + "\"='" + escapeCql(key) + "'");
    }
    public void updateDocument(String worksheetKey, JsonNode item) {
        com.mongodb.client.MongoCollection<Document> workSheetCollection = getCollection(DOC_TYPE);
        // $push appends the text of item.data to the array field named by item.field. item must
        // carry both.
        UpdateResult updateResult = workSheetCollection.updateOne(new Document("sheetKey", worksheetKey), new Document("$push", new Document(item.get("field").asText(), item.get("data").asText())));
    }

    public void updateField(String worksheetKey, String fieldName, JsonNode item) {
        com.mongodb.client.MongoCollection<Document> workSheetCollection = getCollection(DOC_TYPE);
        // item is parsed into a document and replaces fieldName whole, so item must be a JSON
        // object.
        UpdateResult updateResult = workSheetCollection.updateOne(new Document("sheetKey", worksheetKey), new Document("$set", new Document(fieldName, Document.parse(item.toString()))));
    }

    public Document getPlanRequestConfig(String planName) {
        com.mongodb.client.MongoCollection<Document> appConfigCollection = getCollection("applicationConfig");
        Document query = new Document();
        // A null planName leaves the filter empty, so the first configuration document of any
        // application is returned.
        if (planName != null)
            query.put("applicationName", planName);
        FindIterable<Document> planRequestQuery = appConfigCollection.find(query);
        Document planRequestDoc = null;
        // try-with-resources closes the cursor once the first document is read.
        try (MongoCursor<Document> cursor = planRequestQuery.iterator()) {
            if(cursor.hasNext()){
                planRequestDoc = cursor.next();
            }
        }
        return planRequestDoc;
    }
    public List<Row> checkExisting(String worksheetName, Map<String, String> colMap) {
        StringBuilder searchTerm = new StringBuilder();
        Set<Map.Entry<String, String>> entrySet = colMap.entrySet();
        // Map values, not keys, form the IN list.
        for (Map.Entry<String, String> colEntry : entrySet) {
            // A null value still triggers a ", " separator on the next entry, so maps with nulls
            // can produce a malformed IN list; an empty map produces an empty one.
            if (searchTerm.length() > 0) {
                searchTerm.append(", ");
            }
            if (colEntry.getValue() != null) {
                searchTerm.append("'").append(escapeCql(colEntry.getValue())).append("'");
            }
        }
        // {COL_1:"S1", COL_2:"x"} becomes WHERE "COL_A" IN ('S1', 'x'), which finds any row keyed
        // by either value.
        ResultSet results = session.execute("SELECT * FROM sheets." + cqlName(worksheetName)
                + " WHERE \"" + PRIMARY_KEY + "\" IN (" + searchTerm.toString() + ")");
        return results.all();
    }
    public List<Row> checkExistingChangeStatus(String worksheetName, Map<String, String> colMap) {
        StringBuilder searchTerm = new StringBuilder();
            // Matches the row keyed by the COL_1 value together with exact COL_2 and COL_3
            // values.
            searchTerm.append("\"" + PRIMARY_KEY + "\" = '").append(escapeCql(colMap.get("COL_1"))).append("' AND \"COL_2\"= '").append(escapeCql(colMap.get("COL_2"))).append("' AND \"COL_3\" = '").append(escapeCql(colMap.get("COL_3"))).append("'");
        ResultSet results = session.execute("SELECT * FROM sheets." + cqlName(worksheetName)
                + " WHERE " + searchTerm.toString());
        return results.all();
    }
    /**
     * The row of the key (COL_A). The key is one of the values, so the row always has a column
     * holding one of them, and no further match on the values is needed (CQL has no OR).
     */
    public List<Row> checkExistingWithNo(String worksheetName, Map<String, String> colMap) {
        // The key is passed as a bound value, so it needs no escaping.
        return session.execute("SELECT * FROM sheets." + cqlName(worksheetName)
                + " WHERE \"" + PRIMARY_KEY + "\" = ?", colMap.get(PRIMARY_KEY)).all();
    }

    public Document getWorksheetById(String worksheetId) {
        com.mongodb.client.MongoCollection<Document> workSheetCollection = getCollection(DOC_TYPE);
        // new ObjectId throws IllegalArgumentException unless worksheetId is a 24-digit hex
        // string.
        FindIterable<Document> workQuery = workSheetCollection.find(eq("_id", new ObjectId(worksheetId)));
        com.mongodb.client.MongoCursor<Document> cursor = workQuery.iterator();
        Document workSheetDoc = null;
        if(cursor.hasNext()){
            workSheetDoc = cursor.next();
        }
        return workSheetDoc;
    }

    public Document getWorksheetByIdWithFilter(String worksheetId, String column, String value) {
        com.mongodb.client.MongoCollection<Document> workSheetCollection = getCollection(DOC_TYPE);
        Document fieldValues = new Document();
        fieldValues.put(REFKEY_SHEET, 0);
        // The document is returned without its refkey_sheet field.
        FindIterable<Document> workQuery = workSheetCollection.find(eq("_id", new ObjectId(worksheetId)))
                .projection(fieldValues);
        com.mongodb.client.MongoCursor<Document> cursor = workQuery.iterator();
        Document workSheetDoc = null;
        if(cursor.hasNext()){
            workSheetDoc = cursor.next();
        }
        return workSheetDoc;
    }


    public List getDataForColumn(String worksheetKey, String columnName){
        com.mongodb.client.MongoCollection<Document> workSheetCollection = getCollection(DOC_TYPE);

        // Matches the sheet's metadata, then keeps only the planKey entries whose columnName
        // equals columnName, plus ref_col, without _id.
        AggregateIterable<Document> iterable = workSheetCollection.aggregate(Arrays.asList(
                new Document()
                        .append("$match", new Document().
                                append("sheetKey",worksheetKey)),
                new Document()
                        .append("$project", new Document()
                                .append("_id", 0)
                                .append("planKey", new Document()
                                        .append("$filter", new Document()
                                                .append("input", "$planKey")
                                                .append("as", "testdata")
                                                .append("cond", new Document()
                                                        .append("$eq", Arrays.<Object>asList("$$testdata.columnName", columnName)))))
                                .append("ref_col",1))));
        List<Document> results = iterable.into(new ArrayList<Document>());
        // Reads the first aggregation result, so a sheetKey matching no document throws
        // IndexOutOfBoundsException; the first element of its filtered planKey is returned.
        List names = (List) ((Document)(results.get(0).get("planKey"))).get(0);
        return names;
    }

    public boolean deleteRow(String worksheetName, String key, String value, int ownerId) {
        // Deletes the row keyed by value only if it exists; key and ownerId are not used.
        // wasApplied reports whether a row was removed.
        Statement delete = QueryBuilder.delete()
                .from("sheets", worksheetName)
                .where(QueryBuilder.eq(QueryBuilder.quote(PRIMARY_KEY), value)).ifExists();
        // IF EXISTS makes this a conditional delete, so wasApplied is false when no row had that
        // key.
        return session.execute(delete).wasApplied();
    }

    public Document prepareColumns(Document planKey) {
        Document planColumns = new Document();
        // ref_col must be a list of documents. An entry with columnName "Staff" maps "Staff" to
        // that entry's COLSEQ.
        Iterator<Document> iterator = ((List) planKey.get("ref_col")).iterator();
        while (iterator.hasNext()) {
            Document item = iterator.next();
            // If two entries share a columnName, the later one wins.
            planColumns.put((String) item.get("columnName"), item.get("COLSEQ"));
        }
        return planColumns;
    }

    public void saveEventLogtoDB(JsonNode eventItem) {
        com.mongodb.client.MongoCollection<Document> eventLogCollection = getCollection("workflow_status");
        Document eventDocument = new Document();
        // userName, action, planName and sheetKey must all be present, since asText is called on
        // each.
        eventDocument.put("userName",eventItem.get("userName").asText());
        eventDocument.put("action",eventItem.get("action").asText());
        eventDocument.put("planName",eventItem.get("planName").asText());
        eventDocument.put("sheetKey",eventItem.get("sheetKey").asText());
        // The timestamp is this server's time, and both event log readers sort and filter on it.
        eventDocument.put("timestamp",(new Date()));
        eventLogCollection.insertOne(eventDocument);
    }

    public ArrayList<Document> getSavedEventLogs() {
        com.mongodb.client.MongoCollection<Document> eventLogCollection = getCollection("workflow_status");
        ArrayList<Document> docs = new ArrayList<Document>();
        // Newest events come first.
        FindIterable<Document> eventDocs = eventLogCollection.find().sort(new Document("timestamp", -1));
        com.mongodb.client.MongoCursor<Document> cursor = eventDocs.iterator();
        while (cursor.hasNext()) {
            Document item = cursor.next();
            docs.add(item);
        }
        return docs;
    }

    public ArrayList<Document> getSearchEventLogs(String sheetKey,Long eventTime) {
        com.mongodb.client.MongoCollection<Document> eventLogCollection = getCollection("workflow_status");
        ArrayList<Document> docs = new ArrayList<Document>();
        Document query = new Document();
        if (sheetKey != null)
            query.put("sheetKey", sheetKey);
        if (eventTime != null)
            query.put("timestamp", new Document("$lt", new Date(eventTime)));
        FindIterable<Document> eventDocs = eventLogCollection.find(query).sort(new Document("timestamp", -1));
        com.mongodb.client.MongoCursor<Document> cursor = eventDocs.iterator();
        while (cursor.hasNext()) {
            Document item = cursor.next();
            docs.add(item);
        }
        return docs;
    }

    public List getSearchPlanRequestArchive(String applicationName,String year,String termId){
        com.mongodb.client.MongoCollection<Document> archiveHeaderCollection = getCollection("archiveHeaderTable");
        Document query = new Document();
        if (applicationName != null)
            query.put("planId", "saksham_"+applicationName);
        if (year != null)
            query.put("staffId", year);
        if (termId != null)
            query.put("classId", termId);
        // For ObjectId keys, newest headers come first.
        FindIterable<Document> headerQuery = archiveHeaderCollection.find(query).sort(new Document("_id",-1));
        com.mongodb.client.MongoCursor<Document> cursor = headerQuery.iterator();
        ArrayList<Document> sheetHeaders = new ArrayList<Document>();
        while (cursor.hasNext()) {
            Document sheetDoc = cursor.next();
            sheetHeaders.add(sheetDoc);
        }
        return sheetHeaders;
    }

    public boolean deleteRow(String worksheetName, PlanTaskProfile planTask) {
        // All seven fields must match, and IF EXISTS makes wasApplied false when no row does.
        Statement delete = QueryBuilder.delete()
                .from("sheets", worksheetName)
                .where(QueryBuilder.eq("courseMonth", planTask.getCourseMonth())).and(QueryBuilder.eq("courseId", planTask.getCourseId())).and(QueryBuilder.eq("staffId", planTask.getStaffId())).and(QueryBuilder.eq("classId", planTask.getClassId())).and(QueryBuilder.eq("sessionDate", planTask.getSessionDate()))
                .and(QueryBuilder.eq("sessionStartTime", planTask.getSessionStartTime())).and(QueryBuilder.eq("sessionEndTime", planTask.getSessionEndTime())).ifExists();
        return session.execute(delete).wasApplied();
    }

    public void writeToTempCollection(Document item) {
        com.mongodb.client.MongoCollection<Document> tempCollection = getCollection("temp_collection");
        // Plain insert with no key or duplicate check.
        tempCollection.insertOne(item);
    }
}
