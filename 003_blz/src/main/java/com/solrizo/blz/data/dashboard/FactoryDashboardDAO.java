/*
 * Reads dashboard data from Mongo databases that each caller names by url and database name,
 * opening each one through the Mongo helper inherited from DashBoardDAO. The lookups return OTB
 * detail documents, a parent record's child rows across several tables, and the distinct role
 * values configured for the user fields. Topic queries take two steps. populateParams first turns
 * a filter and a parameter list into placeholder values, and runQuery then puts those values into
 * a stored aggregation pipeline through withParams and runs it. No field carries data from one
 * call to the next, so the methods can be called in any order.
 */
package com.solrizo.blz.data.dashboard;

import play.Logger;
import play.Logger.ALogger;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.inject.Singleton;
import com.mongodb.client.AggregateIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;
import com.solrizo.blz.data.Mongo;
import com.solrizo.blz.services.nirmaana.CalendarService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import javax.inject.Inject;

import org.bson.Document;

@Singleton
public class FactoryDashboardDAO extends DashBoardDAO {
    ALogger logger = Logger.of(FactoryDashboardDAO.class);

    private static String PROPERTY_NAME;
    private static String PROPERTY_JF;

    @Inject
    public FactoryDashboardDAO(Mongo mongo, CalendarService calendarService) {
        super(mongo, calendarService);
    }

    /**
     * Returns every otbdetails document whose otbName equals the otb node's otbName, using a
     * one-stage $match aggregation. Any failure is logged and gives null, not an empty list, so
     * callers must check for null. One such failure is an otb node without otbName, where get
     * returns null and asText throws.
     */
    public List<Document> getInitialCountsForDB2(String url, String dbName, JsonNode otb){
        MongoDatabase database = this.mongo.connect(url, dbName);

        try {

            String otbName = otb.get("otbName").asText();

            MongoCollection<Document> otbDetails = database.getCollection("otbdetails");
            Document query = new Document("otbName", otbName);
            AggregateIterable<Document> result = otbDetails.aggregate(Arrays.asList(new Document("$match", query)));

            List<Document> collections = new ArrayList<>();
            MongoCursor<Document> cursor = result.iterator();
            while (cursor.hasNext()) {
                collections.add(cursor.next());
            }
            // Closing the cursor releases it on the server once every result has been copied into
            // the list.
            cursor.close();

            return collections;

        } catch (Exception e) {
            logger.error("getInitialCountsForDB2", e);
            return null;
        }

    }

    /**
     * For each table entry (its tableName), collects the documents whose field named by
     * parentTable equals parentId as a string. The query node must carry parentId, parentTable,
     * url and dbName, or asText is called on null and throws. Example: tables [{tableName:
     * orders}], parentTable customerId and parentId C1 give {orders: {count: 2, data: [...]}} when
     * two orders have customerId C1.
     */
    public Document executeQuery(ObjectNode query, List<Document> tables, List<Document> countDoc) {
        String parentid = query.get("parentId").asText();
        String parentTable = query.get("parentTable").asText();
        MongoDatabase database = this.mongo.connect(query.get("url").asText(), query.get("dbName").asText());

        Document results = new Document();
        for (Document metaData : tables) {
            String tableName = metaData.getString("tableName");
            MongoCollection<Document> collection = database.getCollection(tableName);

            // rows of this table that belong to the parent record
            List<Document> rows = new ArrayList<>();
            MongoCursor<Document> cursor = collection.find(new Document(parentTable, parentid)).iterator();
            while (cursor.hasNext()) {
                rows.add(cursor.next());
            }
            cursor.close();

            // count is the size of the list just read, so it always equals data's length. A table
            // listed twice replaces its earlier entry.
            results.append(tableName, new Document("count", rows.size()).append("data", rows));
        }

        return results;
    }

    public List<String> getFactoryFunctions(String url, String dbName) {
        List<String> list = new ArrayList<>();

        MongoDatabase database = this.mongo.connect(url, dbName);

        Document query = new Document("key", "get.user.fields.SuperGirdType");
        MongoCollection<Document> otbDetails = database.getCollection("configurables");
        Document matchQueryFilter = new Document("$match", query);
        Document unwindProperties = new Document("$unwind", "$customProperties");
        // This $match sits between the two unwinds, so only the custom property keyed ROLE reaches
        // the group. Each $unwind emits one document per array element and drops documents that
        // lack the array.
        Document matchCustomPropertiesQueryFilter = new Document("$match", new Document("customProperties.key", "ROLE"));
        Document unwindRoleProperties = new Document("$unwind", "$customProperties.properties");
        // Grouping on the property value removes duplicates. count is computed but only _id is
        // read below.
        Document groupProperties = new Document("$group", new Document("_id", "$customProperties.properties").append("count", new Document("$sum", 1L)));
        ArrayList<Document> aggregateList = new ArrayList<>();
        aggregateList.add(matchQueryFilter);
        aggregateList.add(unwindProperties);
        aggregateList.add(matchCustomPropertiesQueryFilter);
        aggregateList.add(unwindRoleProperties);
        aggregateList.add(groupProperties);

        AggregateIterable<Document> result = otbDetails.aggregate(aggregateList);

        MongoCursor<Document> cursor = result.iterator();
        while (cursor.hasNext()) {
            // _id holds the role value, and a value that is not a string makes this cast throw.
            // $group gives no ordering, so the list order may vary.
            list.add((String) cursor.next().get("_id"));
        }
        cursor.close();
        return list;
    }

    /**
     * Formats navigationStartTime (epoch milliseconds) as dd-MM-yyyy in the JVM's default time
     * zone. When json or the field is missing, the exception is logged and the calendar stays at
     * now, so today's date is returned. A value that asLong cannot read as a number gives 0, which
     * is the epoch day.
     */
    String getDateString(JsonNode json) {
        Calendar cal = Calendar.getInstance();

        try {
            cal.setTimeInMillis(json.get("navigationStartTime").asLong());
        } catch (Exception e) {
            logger.error("getDateString", e);
        }
        String format = "dd-MM-yyyy";
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe and
        // this singleton is shared.
        DateFormat fmt = new SimpleDateFormat(format);
        return fmt.format(cal.getTime());
    }

    public String getDate(JsonNode json) {
        try {
            // A null json or a missing date field throws here, and the exception is swallowed so
            // the method returns null.
            return json.get("date").asText();
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * The values of a topic query's placeholders, by placeholder ("param(name)"): each field of
     * the filter (username, factory, tenant, timezone, ...) and each of the params, an object
     * {name, value} or the name of a field of the filter.
     */
    public Document populateParams(JsonNode filter, ArrayNode params) {
        Document context = new Document();
        // Each filter field becomes a placeholder in field order. A filter that is not an object
        // contributes nothing.
        if (filter != null && filter.isObject())
            filter.fields().forEachRemaining(field -> context.append("param(" + field.getKey() + ")", bsonValue(field.getValue())));
        // Example: filter {factory: F1} with params [{name: limit, value: 10}, "factory"] gives
        // param(factory) from the filter, then param(limit) = 10, then param(factory) again from
        // the filter. A repeated key replaces the earlier value.
        if (params != null)
            for (JsonNode param : params)
                context.append("param(" + (param.isObject() ? param.path("name").asText() : param.asText()) + ")",
                        param.isObject() ? bsonValue(param.get("value")) : (filter == null ? null : bsonValue(filter.get(param.asText()))));
        return context;
    }

    /**
     * Runs a topic's query: the aggregation's pipeline ({pipeline: [...]}; none: every document)
     * on the collection that the topic names, each placeholder in it replaced by its value.
     */
    public List<Document> runQuery(String topic, Document filtersWithContext, Document aggPipe) {
        List<Document> pipeline = new ArrayList<>();
        // A null aggPipe, or one without a pipeline key, leaves the list empty, and an empty
        // pipeline returns every document of the collection. Each stage must be a Document, or the
        // cast throws.
        for (Object stage : aggPipe == null ? new ArrayList<>() : aggPipe.get("pipeline", new ArrayList<>()))
            pipeline.add((Document) withParams(stage, filtersWithContext));
        return getCollection(topic).aggregate(pipeline).into(new ArrayList<>());
    }

    /**
     * A string is replaced only when the whole string is a placeholder key, so "param(factory)" is
     * replaced but "x param(factory)" is not. Documents and lists are rebuilt with their members
     * replaced recursively, and their keys are never replaced. Any other value is returned as it
     * is.
     */
    private static Object withParams(Object value, Document context) {
        if (value instanceof String && context.containsKey(value))
            return context.get(value);
        if (value instanceof Document) {
            Document replaced = new Document();
            ((Document) value).forEach((key, field) -> replaced.append(key, withParams(field, context)));
            return replaced;
        }
        if (value instanceof List) {
            List<Object> replaced = new ArrayList<>();
            ((List<?>) value).forEach(item -> replaced.add(withParams(item, context)));
            return replaced;
        }
        return value;
    }

    public Document getMasterData(String url, String dbName) {
        MongoDatabase database = this.mongo.connect(url, dbName);
        MongoCollection<Document> otbDetails = database.getCollection("otbdetails");
        Document query = new Document();
        // An empty filter with no sort gives whichever otbdetails document comes first in natural
        // order, or null when the collection is empty.
        Document otbDetail = otbDetails.find(query).first();
        return otbDetail;
    }
}
