package com.solrizo.blz.data;

import java.util.Calendar;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.bson.Document;

import com.mongodb.BasicDBObject;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.FindOneAndUpdateOptions;
import com.mongodb.client.model.ReturnDocument;

import play.cache.Cache;

@Singleton
public class MasterDataDAO extends ExternalAPIDAO {

    @Inject
    public MasterDataDAO(Mongo mongo) {
        super(mongo);
    }

    /**
     * Builds a CDC number as yy + zero-padded month + unpadded day + sequence. For example, 5
     * March 2024 with sequence 17 gives "2403517". Because the day is not padded, different dates
     * can produce the same prefix length ambiguity.
     */
    public String getNewCdcNumber(String lang, String stage) {
        MongoCollection<Document> coll;
        MongoDatabase database;
        database = (MongoDatabase) Cache.get("db");
        coll = database.getCollection("cfmhistory");
        // Assumes a cfmhistory document with History.CDC-SEQ already exists; otherwise the upsert
        // creates it but doc is null and this throws.
        // The current value is read and incremented in one atomic step, so concurrent callers
        // each receive a different sequence value.
        BasicDBObject basicDBObject = new BasicDBObject();
        basicDBObject.append("$inc", new BasicDBObject().append("History." + "CDC-SEQ", 1));
        Document doc = coll.findOneAndUpdate(new Document(), basicDBObject,
                new FindOneAndUpdateOptions().upsert(true).returnDocument(ReturnDocument.BEFORE));
        Document doc2 = (Document) doc.get("History");
        Long seq = doc2.getLong("CDC-SEQ");
        String monthFormat = "";
        Calendar cal = Calendar.getInstance();
        int month = cal.get(Calendar.MONTH);
        month = month + 1;
        if (month < 10) {
            monthFormat = "0" + month;
        } else {
            monthFormat = "" + month;
        }
        String year = cal.get(Calendar.YEAR) + "";
        String date = cal.get(Calendar.DATE) + "";
        year = year.substring(2, year.length());
        return year + monthFormat + date + seq;
    }
}
