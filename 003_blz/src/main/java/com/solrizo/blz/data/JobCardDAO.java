/*
 * Reads and writes job cards in the jobcard collection, their upload reports in jobsummaries, and
 * per-card comments and report templates in jobcardtemplates. The database is reached in two ways.
 * The older methods take it from Play's cache under "db", which Mongo stores there once its
 * indexes exist; the rest use the db field inherited from ExternalAPIDAO. Key lookups match
 * data.jobCardNo, data.styleNo, data.color, data.size and buCode, and getLatestJobcardByQuery and
 * getJobcardIdByKeys pick the newest match by _id. Methods that turn text into an ObjectId throw
 * IllegalArgumentException on malformed text, except getJobCardById, which returns null.
 */
package com.solrizo.blz.data;

import static com.mongodb.client.model.Filters.and;
import static com.mongodb.client.model.Filters.eq;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.bson.Document;
import org.bson.types.ObjectId;

import com.fasterxml.jackson.databind.JsonNode;
import com.mongodb.BasicDBObject;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Projections;
import com.mongodb.client.model.Sorts;
import com.mongodb.client.model.UpdateOptions;

import play.Logger;
import play.cache.Cache;
import play.libs.Json;

/**
 * Declares no fields of its own; all state lives in the database and in what the parent class
 * holds.
 */
@Singleton
public class JobCardDAO extends ExternalAPIDAO {

    @Inject
    public JobCardDAO(Mongo mongo) {
        super(mongo);
    }

    /**
     * Stores any object as its JSON form, made by Play's Jackson mapper, and returns the argument
     * itself. The _id the driver adds goes onto the parsed Document, so the caller never sees it.
     * Being static, it depends on the cache holding "db" and throws NullPointerException if Mongo
     * has not been built yet.
     */
    public static Object insertJc(Object object) {
        Document document = Document.parse(Json.toJson(object).toString());
        MongoCollection<Document> jobCardCollection;
        MongoDatabase database;
        database = (MongoDatabase) Cache.get("db");
        jobCardCollection = database.getCollection("jobcard");
        jobCardCollection.insertOne(document);
        return object;
    }

    /**
     * Replaces the one card matching the given filter with the object's JSON form and returns that
     * parsed form. _id is first removed from the caller's Document, so the match rests on the
     * remaining fields: {_id: x, data.jobCardNo: "J1"} becomes {data.jobCardNo: "J1"}. With no
     * match nothing is written, since there is no upsert.
     */
    public static Object ReplaceJc(Object object, Document document) {
        document.remove("_id");
        object = Document.parse(Json.toJson(object).toString());
        MongoCollection<Document> jobCardCollection;
        MongoDatabase database;
        database = (MongoDatabase) Cache.get("db");
        jobCardCollection = database.getCollection("jobcard");
        jobCardCollection.replaceOne(document, (Document) object);
        return object;
    }

    /**
     * Returns every card matching the filter, unbounded and in natural order; an empty filter
     * returns the whole collection.
     */
    public ArrayList<Document> getJobCards(Document document) {
        ArrayList<Document> dcList = new ArrayList<Document>();
        MongoCollection<Document> jobCardCollection;
        MongoDatabase database;
        database = (MongoDatabase) Cache.get("db");
        jobCardCollection = database.getCollection("jobcard");
        MongoCursor<Document> mongoCursor = jobCardCollection.find(document).iterator();
        while (mongoCursor.hasNext()) {
            Document doc = mongoCursor.next();
            dcList.add(doc);
        }

        return dcList;
    }

    /**
     * After inserting, the card is read back by the _id assigned on insert.
     */
    public Object insertJc(Document document) {
        MongoCollection<Document> jobCardCollection;
        MongoDatabase database;
        Logger.info("<< start inserting job card>>");
        database = (MongoDatabase) Cache.get("db");
        jobCardCollection = database.getCollection("jobcard");
        jobCardCollection.insertOne(document);
        // Gives the card as stored, decoded fresh from the server, rather than the Document passed
        // in.
        Object doc = jobCardCollection.find(eq("_id", document.get("_id"))).first();
        return doc;
    }

    /**
     * Reports whether a card with the same five keys as the given one exists. A key the given card
     * lacks becomes eq(field, null), which MongoDB also matches against cards lacking that field.
     * So a card without a size counts as a duplicate of another sizeless card whose other keys are
     * equal.
     */
    public boolean isExistJc(Document document) {
        MongoCollection<Document> jobCardCollection;
        MongoDatabase database;
        Logger.info("<< Job Card validation for duplication check>>");
        database = (MongoDatabase) Cache.get("db");
        jobCardCollection = database.getCollection("jobcard");
        Document doc = jobCardCollection.find(
                and(eq("data.styleNo", document.getEmbedded(Arrays.asList("data", "styleNo"), Object.class)),
                        eq("data.color", document.getEmbedded(Arrays.asList("data", "color"), Object.class)),
                        eq("data.jobCardNo", document.getEmbedded(Arrays.asList("data", "jobCardNo"), Object.class)),
                        eq("data.size", document.getEmbedded(Arrays.asList("data", "size"), Object.class)),
                        eq("buCode", document.get("buCode"))
                )
        ).first();
        return doc != null;
    }

    public Document getLatestJobcardByQuery(Document query) {
        // Both conditions overwrite any the caller set for these keys and change the caller's
        // query: the card must not be flagged deleted and must have no isUpdated field.
        query.put("data.isJobcardDeleted", false);
        query.put("isUpdated", new Document("$exists", false));
        MongoCollection<Document> jobCardCollection;
        MongoDatabase database;
        Logger.info("<< Latest Job Card Fetch>>");
        database = (MongoDatabase) Cache.get("db");
        jobCardCollection = database.getCollection("jobcard");
        // Sorting by _id descending puts the newest card first, since an ObjectId begins with its
        // creation second.
        Document doc = jobCardCollection.find(query).sort(new Document("_id", -1)).limit(1).first();
        return doc;
    }

    public Document getJobCardByKeys(String jobCardNo, String styleNo, String colorway, String size, String buyer) {
        Logger.info("<< Fetching the last Job Card inserted >>");
        MongoCollection<Document> jobCardCollection;
        MongoDatabase database;
        database = (MongoDatabase) Cache.get("db");
        jobCardCollection = database.getCollection("jobcard");

        // A $match-only pipeline with no sort, so when several cards share the keys, which one
        // first() returns is not fixed.
        Document doc = jobCardCollection.aggregate(
                Arrays.asList(
                        new Document("$match",
                                new Document("data.jobCardNo", jobCardNo)
                                        .append("data.styleNo", styleNo)
                                        .append("data.color", colorway)
                                        .append("data.size", size)
                                        .append("buCode", buyer)
                        )
                )
        ).first();

        return doc;
    }

    public Object getJobcardIdByKeys(String jobCardNo, String styleNo, String colorway, String size, String buyer) {
        Logger.info("<< Fetching the last Job Card inserted >>");
        // Starts empty so that no match gives an empty Document rather than null.
        Document doc2 = new Document();
        MongoCollection<Document> jobCardCollection;
        MongoDatabase database;
        database = (MongoDatabase) Cache.get("db");
        jobCardCollection = database.getCollection("jobcard");
        Document projection = new Document();
        projection.put("_id", 1);
        // Same keys as getJobCardByKeys, but sorted newest first, limited to one and projected to
        // _id, so the loop runs at most once and the result holds only {_id}.
        MongoCursor<Document> mongoCursor = jobCardCollection.find(
                and(
                        eq("data.styleNo", styleNo),
                        eq("data.color", colorway),
                        eq("data.jobCardNo", jobCardNo),
                        eq("data.size", size),
                        eq("buCode", buyer))
        ).sort(new Document("_id", -1)).projection(projection).limit(1).iterator();
        while (mongoCursor.hasNext()) {
            Document doc = mongoCursor.next();
            doc2 = doc;
        }
        return doc2;
    }

    public ArrayList<Document> searchJobCardByKey(String jobCardNo, String styleNo, String colorWay) {
        // A null term adds no condition, so this overload ignores the buyer.
        return searchJobCardByKey(jobCardNo, styleNo, colorWay, null);
    }

    public ArrayList<Document> searchJobCardByKey(String jobCardNo, String styleNo, String colorWay, String buyer) {
        Logger.info("Search job cards ");
        ArrayList<Document> dcList = new ArrayList<Document>();
        MongoCollection<Document> jobCardCollection;
        MongoDatabase database;
        database = (MongoDatabase) Cache.get("db");
        jobCardCollection = database.getCollection("jobcard");
        BasicDBObject regexQuery = new BasicDBObject();
        List<BasicDBObject> ands = new ArrayList<>();
        // search terms are matched literally as prefixes
        if (jobCardNo != null) {
            // Pattern.quote makes regex characters in the term literal, but with no ^ anchor the
            // term matches anywhere in the field, so "12" finds "A12B". The trailing .* changes
            // nothing about which cards match.
            ands.add(new BasicDBObject("data.jobCardNo", new BasicDBObject("$regex", Pattern.quote(jobCardNo) + ".*")));
        }
        if (styleNo != null) {
            ands.add(new BasicDBObject("data.styleNo", new BasicDBObject("$regex", Pattern.quote(styleNo) + ".*")));
        }
        if (colorWay != null) {
            ands.add(new BasicDBObject("data.color", new BasicDBObject("$regex", Pattern.quote(colorWay) + ".*")));
        }
        if (buyer != null) {
            // The buyer is matched on data.buyer, not on buCode as in the key lookups.
            ands.add(new BasicDBObject("data.buyer", new BasicDBObject("$regex", Pattern.quote(buyer) + ".*")));
        }
        // At least one term must be non-null: with all four null the $and array is empty and the
        // server rejects the query.
        regexQuery.append("$and", ands);

        // Returns at most the 30 newest matches, each holding only _id, style, card number, colour
        // and the deleted flag.
        MongoCursor<Document> mongoCursor = jobCardCollection.find(regexQuery)
                .projection(Projections.include("_id", "data.styleNo", "data.jobCardNo", "data.color", "data.isJobcardDeleted"))
                .sort(Sorts.descending("_id"))
                .limit(30)
                .iterator();
        while (mongoCursor.hasNext()) {
            Document doc = mongoCursor.next();
            dcList.add(doc);
        }

        return dcList;
    }

    /**
     * The card with this _id, or null when the id is not an ObjectId or no card has it.
     */
    public Document getJobCardById(String jobCardId) {
        if (jobCardId == null || !ObjectId.isValid(jobCardId)) {
            return null;
        }
        return db.getCollection("jobcard").find(eq("_id", new ObjectId(jobCardId))).first();
    }

    /**
     * The title line of a sheet of a job card's Excel report: the title of the sheet's report
     * template (jobcardtemplates, type "excelReport"), else the sheet's name with its columns.
     */
    public String getJsonExcelValues(String sheet, String columns) {
        Document template = db.getCollection("jobcardtemplates").find(and(eq("type", "excelReport"), eq("sheet", sheet))).first();
        // With no template, or one without a title, sheet "Cut" and columns "A,B" give "Cut A,B".
        return template != null && template.getString("title") != null ? template.getString("title") : sheet + " " + columns;
    }

    public void dropJobCardCollection() {
        com.mongodb.client.MongoCollection<Document> jobCardCollection = db.getCollection("jobcard");
        // drop removes every card and the collection's indexes; Mongo builds no index on jobcard
        // to restore them.
        jobCardCollection.drop();
    }

    public Document getJobCardByKeysNew(String jcNo, String styleNo, String colour) {
        // Delegates to getLatestJobcardByQuery, so deleted or superseded cards are skipped and the
        // newest match wins; size and buyer are not part of the key here.
        Document jc = getLatestJobcardByQuery(new Document("data.jobCardNo", jcNo).append("data.styleNo", styleNo).append("data.color", colour));
        return jc;
    }

    /**
     * A BasicDBObject is stored as it is and receives the new _id; any other object is stored as
     * its JSON. The card also holds its _id as text under "id", by which the plan upload reads it.
     */
    public void insertNewJc(Object JobCard) {
        // Typed to BasicDBObject so that a BasicDBObject argument can be inserted as it is.
        com.mongodb.client.MongoCollection<com.mongodb.BasicDBObject> jobCardCollection = db.getCollection("jobcard", com.mongodb.BasicDBObject.class);
        BasicDBObject card = JobCard instanceof BasicDBObject ? (BasicDBObject) JobCard : BasicDBObject.parse(Json.toJson(JobCard).toString());
        // An _id already on the card is kept, and inserting one that is already stored fails with
        // a duplicate key error. A BasicDBObject argument is changed in place, gaining _id and id.
        card.putIfAbsent("_id", new ObjectId());
        card.put("id", card.get("_id").toString());
        jobCardCollection.insertOne(card);
    }

    public void InsertJCUploadReport(Object JobcardUploadReport) {
        com.mongodb.client.MongoCollection<com.mongodb.BasicDBObject> jobCardCollection = db.getCollection("jobsummaries", com.mongodb.BasicDBObject.class);
        // The report must be a Map, else the cast throws ClassCastException; searchJobCard and
        // getUploadDaeTime read this collection.
        jobCardCollection.insertOne(new BasicDBObject((Map) JobcardUploadReport));
    }

    /**
     * Sets each field of data (a JSON object, dotted names reaching into the card) on the card of
     * this id.
     */
    public void updateExistingJC(String jcId, String data) {
        com.mongodb.client.MongoCollection<com.mongodb.BasicDBObject> jobCardCollection = db.getCollection("jobcard", com.mongodb.BasicDBObject.class);
        // new ObjectId throws IllegalArgumentException on text that is not a 24-digit hex id, and
        // an id with no card changes nothing, since there is no upsert. A data value of
        // {"data.color":"Red"} rewrites only data.color and keeps the rest of data.
        jobCardCollection.updateOne(eq("_id", new ObjectId(jcId)), new BasicDBObject("$set", BasicDBObject.parse(data)));
    }

    public void updateExJC(String jcId, JsonNode updateObject) {
        // Same update from a Jackson tree, sent as its JSON text.
        updateExistingJC(jcId, updateObject.toString());
    }

    /**
     * Pages through the jobsummaries collection: the keyword is found anywhere in the card number,
     * style or buyer, case aside; status and bu must be equal; a null or empty one is left out.
     * start and resultsCount must be numeric strings or parseInt throws NumberFormatException.
     */
    public ArrayList<Document> searchJobCard(String keyword, String start, String resultsCount, String status, String bu) {
        ArrayList<Document> dcList = new ArrayList<Document>();
        com.mongodb.client.MongoCollection<Document> jobCardCollection = db.getCollection("jobsummaries");
        Document filter = new Document();
        if (keyword != null && !keyword.isEmpty()) {
            // Quoted, so the keyword is literal: "a.b" matches "xA.By" but not "aXb".
            Pattern term = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE);
            filter.append("$or", Arrays.asList(new Document("jobCardNo", term), new Document("styleNo", term), new Document("buyer", term)));
        }
        if (status != null && !status.isEmpty()) {
            filter.append("status", status);
        }
        if (bu != null && !bu.isEmpty()) {
            filter.append("bu", bu);
        }
        // No sort is given, so pages follow natural order and can shift between calls. start "20"
        // with resultsCount "10" returns results 21 to 30. A resultsCount of "0" means no limit in
        // MongoDB and returns everything after start.
        MongoCursor<Document> mongoCursor = jobCardCollection.find(filter).skip(Integer.parseInt(start)).limit(Integer.parseInt(resultsCount)).iterator();
        while (mongoCursor.hasNext()) {
            Document doc = mongoCursor.next();
            dcList.add(doc);
        }

        return dcList;
    }

    /* FOR BOM Date range */
    /**
     * Sets the BOM date of the NCA and of the QC part of every card with the given jobCardNo.
     */
    public void updateBomDateinNcaQc(JsonNode dateObj) {
        // findPath takes the first "date" field at any depth. Without one, textValue is null and
        // LocalDate.parse throws NullPointerException; text not in ISO form throws
        // DateTimeParseException.
        LocalDate date = LocalDate.parse(dateObj.findPath("date").textValue(), DateTimeFormatter.ISO_DATE);
        // updateMany touches every card with that number, across styles, colours and sizes. It
        // writes both paths even where a card has no nca or qc part yet.
        db.getCollection("jobcard").updateMany(eq("data.jobCardNo", dateObj.findPath("jobCardNo").textValue()),
                new Document("$set", new Document("nca.bomDate", date).append("qc.bomDate", date)));
    }

    /**
     * From the job card's upload reports: when it was first uploaded and, once updated, when it
     * was last updated. A card with no report gives an empty map.
     */
    public HashMap getUploadDaeTime(JsonNode jc) {
        HashMap<String, LocalDateTime> result = new HashMap<>();
        com.mongodb.client.MongoCollection<Document> summaries = db.getCollection("jobsummaries");
        // A missing jobCardId gives null, and eq with null matches reports lacking the field.
        String jobCardId = jc.findPath("jobCardId").textValue();
        // Oldest first, so putIfAbsent keeps the earliest "Uploaded" time and put leaves the
        // latest time of any other status. Reports Uploaded at t1 and Updated at t2 and t3 give
        // uploadDateTime t1 and updateDateTime t3.
        for (Document report : summaries.find(eq("jobCardId", jobCardId)).sort(Sorts.ascending("uploadDateTime"))) {
            // A report without uploadDateTime makes getDate return null and toInstant throw;
            // stored instants are read as UTC local times.
            LocalDateTime time = LocalDateTime.ofInstant(report.getDate("uploadDateTime").toInstant(), ZoneOffset.UTC);
            if ("Uploaded".equals(report.getString("status"))) {
                result.putIfAbsent("uploadDateTime", time);
            } else {
                result.put("updateDateTime", time);
            }
        }
        return result;
    }

    /**
     * Each comment is kept, with its time, in the card's one comment document.
     */
    public void saveJcComment(String jcId, String comment) {
        // Comments share jobcardtemplates with the report templates and are found by their jcId
        // field. The upsert makes the first comment create {jcId, comments: [...]}; later ones are
        // appended in call order, each stamped with the application server's clock.
        com.mongodb.client.MongoCollection<Document> jobCardCollection = db.getCollection("jobcardtemplates");
        jobCardCollection.updateOne(eq("jcId", jcId),
                new Document("$push", new Document("comments", new Document("comment", comment).append("date", new Date()))),
                new UpdateOptions().upsert(true));
    }

    public Document getComments(String jcId) {
       // The whole comment document, with jcId and its comments array, or null when the card has
       // none.
       return db.getCollection("jobcardtemplates").find(eq("jcId", jcId)).first();
    }

    public Document getJcTemplate(String type, String version) {
        // Both type and version must equal the stored text; with several matches, the first in
        // natural order is returned.
        return db.getCollection("jobcardtemplates").find(and(eq("type", type), eq("version", version))).first();
    }
}
