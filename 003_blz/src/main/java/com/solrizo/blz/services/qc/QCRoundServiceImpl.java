/*
 * Keeps one QCRound document per planId in a Mongo collection. incrementQCRound raises
 * currentRoundCount and then stores the given time as prevQCTime, while getNextQCRound reads the
 * stored count and adds one.
 */
package com.solrizo.blz.services.qc;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.FindOneAndUpdateOptions;
import com.mongodb.client.model.ReturnDocument;
import com.solrizo.blz.data.Mongo;
import com.solrizo.blz.models.QCRound;
import org.bson.conversions.Bson;

import java.time.LocalDateTime;

import static com.mongodb.client.model.Filters.eq;
import static com.mongodb.client.model.Updates.inc;
import static com.mongodb.client.model.Updates.set;

/**
 * Guice builds one instance per injector, so the collection handle obtained in the constructor is
 * shared by all callers.
 */
@Singleton
class QCRoundServiceImpl implements QCRoundService {
    private MongoCollection<QCRound> collection;
    @Inject
    QCRoundServiceImpl(Mongo mongo) {
       MongoDatabase db = mongo.getDatabase();
       collection = db.getCollection(
            QCRound.NV_QC_ROUNDS_COLLECTION_NAME, 
            QCRound.class);
    }
    
    @Override
    public void incrementQCRound(String planId, LocalDateTime localDateTime) {
        final Bson filter = getPlanIdFilter(planId);
        FindOneAndUpdateOptions options  = new FindOneAndUpdateOptions();
        options.upsert(true);
        options.returnDocument(ReturnDocument.AFTER);
        // Upsert with ReturnDocument.AFTER creates the document with currentRoundCount 1 when no
        // document matches the plan, and returns the updated document.
        QCRound qcRound = collection.findOneAndUpdate(filter,inc("currentRoundCount", 1), options);
       
        if(qcRound==null) {
           collection.insertOne(new QCRound(planId, 1, localDateTime));
        } else {
            // The time is written in a second update with the same filter, after the count has
            // changed.
            collection.updateOne(filter, set("prevQCTime", localDateTime));
        }
        
    }

    @Override
    public int getNextQCRound(String planId) {
            final Bson filter = getPlanIdFilter(planId);
            QCRound next = collection.find(filter).first();
            // A plan with no document has had no rounds, so its next round is 1; a stored count of
            // 2 gives 3.
            if(next == null) {
                return 1;
            } else {
                return next.getCurrentRoundCount()+1;
            }
    }

    private Bson getPlanIdFilter(String planId) {
        return eq("planId", planId);
    }

}
