/*
 * Keeps model-sheet and panel data inside job cards and maintains the embelshmentplanrecord
 * collection of per-barcode embellishment plan records. Writes to a card load it, change its data
 * in memory and $set it back, so each write replaces what was read. Plan records are upserted by
 * barcode, deleted by jobCardId and bulk-written. They are advanced by moving a function key from
 * upcomingFuncs to completedFuncs with a timestamp under execution. findModelSheet joins a card's
 * data.modelWistles to embelishments and to these records by barcode. Every method gets the
 * database from Play's cache under "db", so Mongo must have been built first.
 */
package com.solrizo.blz.data;

import static com.mongodb.client.model.Filters.eq;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.json.simple.JSONArray;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.mongodb.BasicDBObject;
import com.mongodb.client.AggregateIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.UpdateOptions;
import com.mongodb.client.result.UpdateResult;

import play.Logger;
import play.cache.Cache;
import play.libs.Json;

@Singleton

public class ModelSheetDAO extends ExternalAPIDAO {
    @Inject
    public ModelSheetDAO(Mongo mongo) {
        super(mongo);
    }

    /**
     * Appends one entry to data.model_sheet of the card named by jobCardId. findValue searches the
     * whole map, nested maps included, so the first jobCardId and modelSheetData found at any
     * depth are used. A missing one gives null and a NullPointerException, as does an id with no
     * card.
     */
    public void inseartModelSheetData(HashMap modelSheetData) {
        JsonNode modelSheetDoc = Json.toJson(modelSheetData);
        JsonNode jcIdNode = modelSheetDoc.findValue("jobCardId");
        // toString of a text node keeps its JSON quotes, which are stripped to leave the 24-digit
        // hex id.
        ObjectId jobcardId = new ObjectId(jcIdNode.toString().replaceAll("\"", ""));
        Document jcDoc;
        JsonNode modelSheetNode;
        MongoCollection<Document> jobcardCollection;
        MongoDatabase database;
        database = (MongoDatabase) Cache.get("db");
        jobcardCollection = database.getCollection("jobcard");
        jcDoc = jobcardCollection.find(eq("_id", jobcardId)).first();
        Document modelSheetTemplateDoc = (Document) jcDoc.get("data");
        Logger.info("<< Saving Model Sheet data to Job Card  >>");
        // A JSON round trip gives a separate copy of data to change before it is written back.
        Document modelSheet = Document.parse(modelSheetTemplateDoc.toJson());
        // A card without model_sheet gets an empty list first, so the add below always has a list.
        if(!modelSheet.containsKey("model_sheet")){
            ArrayList<Object> newModelSheet = new ArrayList<>();
            modelSheet.put("model_sheet", newModelSheet);
        }
        modelSheetNode = modelSheetDoc.findValue("modelSheetData");
        ((ArrayList<Document>) modelSheet.get("model_sheet")).add(Document.parse(modelSheetNode.toString()));
        // $set replaces the whole data subdocument with the changed copy and keeps the card's
        // other top-level fields.
        Document addModelSheet = new Document("$set", new Document("data", modelSheet));

        jobcardCollection.updateOne(new Document("_id", jobcardId), addModelSheet,
                new UpdateOptions().upsert(true));

    }

    /**
     * Function that filter and return the list of panels of a garment
     *
     * @return ArrayList of panels
     */
    public ArrayList<Document> getPanelList(String styleNo, String tempId, String modelsheetId, String type, String color) {
        Logger.info("<< retrieving panels >>");
        MongoCollection<Document> documentCollection;
        MongoDatabase database;
        database = (MongoDatabase) Cache.get("db");
        documentCollection = database.getCollection("documents");
        Document document = documentCollection.find().first();
        ArrayList<Document> panelsInSection = new ArrayList<Document>();
        ArrayList<Document> sections = new ArrayList<>();
        // The key loop only acts on "data" and breaks there; a document without data leaves
        // sections empty.
        for (String key : document.keySet()) {
            if (key.equals("data")) {
                Document data = (Document) document.get(key);
                ArrayList<Document> templates = (ArrayList<Document>) data.get("templates");
                for (Document modelTemp : templates) {
                    // equals is called on the stored values, so a template without id or type
                    // throws NullPointerException.
                    if (modelTemp.get("id").equals(tempId) && modelTemp.get("type").equals(type)) {
                        sections = (ArrayList<Document>) modelTemp.get("sections");
                        break;
                    }
                }
                break;
            }
        }
        for (Document section : sections) {
            if (section.get("color").equals(color)) {
                // A matching section without panels returns null rather than an empty list.
                panelsInSection = (ArrayList<Document>) section.get("panels");
                break;
            }
        }
        return panelsInSection;
    }

    /**
     * Function to update panels of a garment
     */
    public void updatePanel(String styleNo, String jobCardId, String modelSheetId, String type, ArrayNode data) {
        Logger.info("<< Updating panels >>");
        // Text that is not a 24-digit hex id throws IllegalArgumentException; an id with no card
        // gives a NullPointerException at the key loop.
        ObjectId jobCardObjectId = new ObjectId(jobCardId);
        MongoCollection<Document> documentCollection;
        MongoDatabase database;
        database = (MongoDatabase) Cache.get("db");
        documentCollection = database.getCollection("jobcard");
        Document document = documentCollection.find(new BasicDBObject("_id", jobCardObjectId)).first();
        Document jobCardData;
        ArrayList<Document> docs;
        ArrayList<Document> sections;
        for (String key : document.keySet()) {
            if (key.equals("data")) {
                jobCardData = (Document) document.get(key);
                ArrayList<Document> templates = (ArrayList<Document>) jobCardData.get("modelsheets");
                for (Document modelSheetTemp : templates) {
                    if (modelSheetTemp.get("id").equals(modelSheetId) && modelSheetTemp.get("type").equals(type)) {
                        docs = (ArrayList<Document>) modelSheetTemp.get("sections");
                        for (Document doc : docs) {
                            if (doc.get("panelName").equals(styleNo)) {
                                Document panelDoc;
                                ArrayList<Document> panelsDoc = (ArrayList<Document>) doc.get("panels");
                                for (Document panelDoc1 : panelsDoc) {
                                    boolean isExist = false;
                                    for (JsonNode panel : data) {
                                        // Both sides are compared as quoted JSON text, so a stored
                                        // ObjectId and an incoming hex string with the same digits
                                        // are equal. Every element of data needs an _id, found by
                                        // findValue at any depth, or this throws
                                        // NullPointerException.
                                        if (panel.findValue("_id").toString().equals("\"" + panelDoc1.get("_id").toString() + "\"")) {
                                            isExist = true;
                                            break;
                                        }
                                    }
                                    if (!isExist) {
                                        panelDoc1.put("isDeleted", true);
                                    }
                                }
                                for (JsonNode panel : data) {
                                    JsonNode panelId = panel.findValue("_id");
                                    boolean flag = false;
                                    for (Document doc1 : panelsDoc) {
                                        if (doc1.get("_id").toString().equals(panelId.toString().replaceAll("\"", ""))) {
                                            // A replaced panel is exactly the incoming JSON, so
                                            // fields it lacks, isDeleted among them, are dropped.
                                            // set does not change the list's size, and the loop
                                            // breaks right after, so the for-each iteration is not
                                            // disturbed.
                                            panelsDoc.set(panelsDoc.indexOf(doc1), Document.parse(panel.toString()));
                                            flag = true;
                                            break;
                                        }
                                    }
                                    if (!flag) {
                                        panelDoc = Document.parse(panel.toString());
                                        // A panel whose _id matches no stored one is appended.
                                        panelsDoc.add(panelDoc);
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
                break;
            }

        }

        BasicDBObject basicDBObject = new BasicDBObject();
        // The whole loaded card, with its panel lists changed in place, is written back by $set,
        // so every top-level field is rewritten from what was read.
        basicDBObject.append("$set", new BasicDBObject(document));
        document.remove("_id");
        UpdateOptions options = new UpdateOptions();
        options.upsert(true);
        documentCollection.updateOne(new BasicDBObject("_id", jobCardObjectId), basicDBObject, options);

    }

    /* Function to update embelishment execution state with time stamp. */
    public UpdateResult updateEmbelishmentExecutionState(String jcId, List currentUpcommingFunc, String func, String state, String user) {
        MongoCollection<Document> coll;
        MongoDatabase database;
        database = (MongoDatabase) Cache.get("db");
        coll = database.getCollection("embelshmentplanrecord");
        BasicDBObject execution = new BasicDBObject();
        String tsMessage = "execution." + state;
        // LocalDateTime.now() uses the server's default time zone, and the text carries no offset.
        execution.append(tsMessage, java.time.LocalDateTime.now() + "&" + user);

        BasicDBObject basicDBObject = new BasicDBObject();
        basicDBObject.append("$set", execution);
        basicDBObject.append("$pull", new Document("upcomingFuncs", new Document("key", func)));
        basicDBObject.append("$push", new Document("completedFuncs", new Document("key", func)));
        UpdateOptions updateOptions = new UpdateOptions();
        updateOptions.upsert(true);
        return coll.updateOne(new BasicDBObject("_id", new ObjectId(jcId)), basicDBObject, updateOptions);
    }

    /**
     * With no record of that _id, the upsert still inserts one holding only its _id.
     */
    public void removeFuncFromEmbelishmentUpcommingFuncArray(String jcId, String func) {
        MongoCollection<Document> coll;
        MongoDatabase database;
        database = (MongoDatabase) Cache.get("db");
        coll = database.getCollection("embelshmentplanrecord");
        BasicDBObject basicDBObject = new BasicDBObject();
        basicDBObject.append("$pull", new Document("upcomingFuncs", new Document("key", func)));
        UpdateOptions updateOptions = new UpdateOptions();
        updateOptions.upsert(true);
        coll.updateOne(new BasicDBObject("_id", new ObjectId(jcId)), basicDBObject, updateOptions);
    }

    /**
     * sectionId is matched against the record's _id; non-hex text throws IllegalArgumentException
     * and no match gives null.
     */
    public Document findModelSheetRow(String sectionId){

        MongoCollection<Document> collection;
        MongoDatabase database;
        Logger.info("<< Finding the model sheet row>>");
        database = (MongoDatabase) Cache.get("db");
        collection = database.getCollection("embelshmentplanrecord");
        return collection.find(eq("_id",new ObjectId(sectionId))).first();
    }

    /**
     * jobcardNo must be the card's _id in hex, as it is turned into an ObjectId. The pipeline
     * yields one row per distinct set of plan-record barcodes found for the card's model whistles.
     */
    public JSONArray findModelSheet(Object omInclude,String jobcardNo){
        Document details = (Document) omInclude;
        MongoCollection<Document> jobcardColl;
        MongoDatabase database;
        database = (MongoDatabase) Cache.get("db");
        JSONArray finalArrayData = new JSONArray();
        Logger.info("<< Finding Model Sheet Data for "+jobcardNo+" >>");
        jobcardColl = database.getCollection("jobcard");

        // Stages: one row per entry of data.modelWistles; a join to embelishments on barcodeValue,
        // whose $unwind drops whistles with no embellishment and repeats a whistle for each one; a
        // join of plan records on barcode into the array embelishmentPlanRec. As that is an array,
        // paths such as $embelishmentPlanRec.garmentNo yield arrays, and the group key is the
        // array of barcodes. Whistles without a plan record share key [] and merge. Barcode B1
        // with one record of garmentNo 3 gives _id [B1] and garmentNo [3].
        AggregateIterable<Document> modelSheetData = jobcardColl.aggregate(Arrays.asList(
                new Document("$match", new Document("_id", new ObjectId(jobcardNo))),
                new Document("$project", new Document("data.modelWistles", 1)),
                new Document("$unwind",
                        new Document("path", "$data.modelWistles")),
                new Document("$lookup",
                        new Document("from", "embelishments")
                                .append("localField", "data.modelWistles.barcodeValue")
                                .append("foreignField", "barcode")
                                .append("as", "embelishmentPlav")),
                new Document("$unwind",
                        new Document("path", "$embelishmentPlav")),
                new Document("$lookup",
                        new Document("from", "embelshmentplanrecord")
                                .append("localField", "embelishmentPlav.barcode")
                                .append("foreignField", "barcode")
                                .append("as", "embelishmentPlanRec")),
                new Document("$group",
                        new Document("_id", "$embelishmentPlanRec.barcode")
                                .append("barcode", new Document("$push", "$embelishmentPlanRec.barcode"))
                                .append("garmentNo", new Document("$push", "$embelishmentPlanRec.garmentNo"))
                                .append("quantity", new Document("$push", "$embelishmentPlanRec.quantity"))
                                .append("upcomingFuncs",
                                        new Document("$push", "$embelishmentPlanRec.upcomingFuncs"))
                                .append("completedFuncs",
                                        new Document("$push",
                                                "$embelishmentPlanRec.completedFuncs"))
                                .append("modelWistleID",
                                        new Document("$push", "$embelishmentPlanRec.modelWistleID"))
                                .append("jobCardId",
                                        new Document("$push", "$embelishmentPlanRec.jobCardId"))
                                .append("sectionId",
                                        new Document("$push", "$embelishmentPlanRec.sectionId"))
                                .append("modelWistleData",
                                        new Document("$push", "$embelishmentPlanRec.modelWistleData"))
                                .append("image",
                                        new Document("$push", "$embelishmentPlanRec.image"))
                                .append("waistage",
                                        new Document("$push", "$embelishmentPlanRec.waistage"))
                                .append("execution",
                                        new Document("$push", "$embelishmentPlanRec.execution"))
                                .append("modelWistle", new Document("$first", "$data.modelWistles"))),
                new Document("$project",
                        new Document("garmentNo",
                                new Document("$arrayElemAt", Arrays.asList("$garmentNo", 0)))
                                .append("quantity",
                                        new Document("$arrayElemAt", Arrays.asList("$quantity", 0)))
                                .append("upcomingFuncs",
                                        new Document("$arrayElemAt", Arrays.asList("$upcomingFuncs", 0)))
                                .append("completedFuncs",
                                        new Document("$arrayElemAt", Arrays.asList("$completedFuncs", 0)))
                                .append("modelWistleID",
                                        new Document("$arrayElemAt",
                                                Arrays.asList("$modelWistleID", 0)))
                                .append("jobCardId",
                                        new Document("$arrayElemAt", Arrays.asList("$jobCardId", 0)))
                                .append("sectionId",
                                        new Document("$arrayElemAt", Arrays.asList("$sectionId", 0)))
                                .append("modelWistleData",
                                        new Document("$arrayElemAt",
                                                Arrays.asList("$modelWistleData", 0)))
                                .append("image",
                                        new Document("$arrayElemAt", Arrays.asList("$image", 0)))
                                .append("modelWistle", "$modelWistle")
                                .append("waistage",
                                        new Document("$arrayElemAt", Arrays.asList("$waistage", 0)))
                                .append("execution",
                                        new Document("$arrayElemAt",
                                                Arrays.asList("$execution", 0)))
                                .append("barcode",
                                        new Document("$arrayElemAt", Arrays.asList("$barcode", 0))))));

        // Each result row is added as a Document to the simple-json array, which is a raw
        // ArrayList.
        for(Document doc : modelSheetData) {
            finalArrayData.add(doc);
        }

        return finalArrayData;
    }

    /**
     * Upserts the plan record for embDetail's barcode with the fields of programJSON, after adding
     * the card's _id to programJSON under jobcardId, which changes the caller's Document.
     * embDetail must hold programJSON and jobCard as Documents, or the casts or the log line
     * throw. A record already present for the barcode keeps the fields that programJSON does not
     * name.
     */
    public void insertModelSheetForEMBTaskList(Document embDetail){
        Logger.info("<< Inserting Model Sheet data for Embelishment Task List >>");
        Document programJSON;
        Document jobCard;
        MongoCollection<Document> collection;
        MongoDatabase database;
        database = (MongoDatabase) Cache.get("db");

        programJSON = (Document) embDetail.get("programJSON");
        jobCard = (Document) embDetail.get("jobCard");
        Logger.info("Insserted for" + jobCard.get("style"));
        programJSON.append("jobcardId", jobCard.get("_id"));

        collection = database.getCollection("embelshmentplanrecord");

        // A null barcode matches a record lacking barcode, or creates one with barcode null.
        collection.updateOne(new Document("barcode", embDetail.get("barcode")), new Document("$set", programJSON),
                new UpdateOptions().upsert(true));

    }

    public void deleteEmbRecordFoGivenJob(String jobCardId){
        MongoCollection<Document> collection;
        MongoDatabase database;
        database = (MongoDatabase) Cache.get("db");
        collection = database.getCollection("embelshmentplanrecord");
        Logger.info("Deleting Embelishment data old in Embelishment Plan Record from JC ID: " + jobCardId);
        // jobCardId is matched as the given text, with no ObjectId conversion.
        MongoCursor<Document> mongoCursor = collection.find(eq("jobCardId", jobCardId)).iterator();
        while(mongoCursor.hasNext()){
            // Each deleteOne uses the whole fetched record, _id included, as its filter, so it
            // removes exactly the record read, one round trip per record.
            collection.deleteOne(mongoCursor.next());
        }
    }

    /**
     * The list must hold driver WriteModel entries for Documents; the raw type leaves this
     * unchecked. An empty list makes the driver throw IllegalArgumentException, which is not
     * caught here.
     */
    public void updateEmbPlanRecords(ArrayList embPlanList){
        Logger.info("Updating Embelishment data in Embelishment Plan Record");
        MongoCollection<Document> collection;
        MongoDatabase database;
        database = (MongoDatabase) Cache.get("db");
        collection = database.getCollection("embelshmentplanrecord");
        try {
            // bulkWrite is ordered by default, so it stops at the first failing write and keeps
            // the writes before it; that failure is logged below and not rethrown.
            collection.bulkWrite(embPlanList);
        } catch (com.mongodb.MongoBulkWriteException err) {
            int code = err.getCode();
            String details = err.getMessage();
            Logger.error("Embelishment Bulk Record update Error Code: "+ code);
            Logger.error("Embelishment Bulk Record update Error Details: "+ details);
        }
    }
}
