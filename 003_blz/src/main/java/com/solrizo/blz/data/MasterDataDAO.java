package com.solrizo.blz.data;

import java.util.Calendar;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.bson.Document;
import org.bson.conversions.Bson;

import com.mongodb.BasicDBObject;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.UpdateOptions;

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
        // Assumes a cfmhistory document with History.CDC-SEQ already exists; otherwise doc or doc2
        // is null and this throws before the upsert can create it.
        Document doc = coll.find().first();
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
        String cdcResult = year + monthFormat + date + seq;
        BasicDBObject basicDBObject = new BasicDBObject();
        // The current value is read first and then incremented in a separate step. Two concurrent
        // callers can read the same sequence value and return the same number.
        basicDBObject.append("$inc", new BasicDBObject().append("History." + "CDC-SEQ", 1));
        UpdateOptions updateOptions = new UpdateOptions();
        updateOptions.upsert(true);
        coll.updateOne(new Document(), (Bson) basicDBObject, updateOptions);
        return cdcResult;
    }
}
