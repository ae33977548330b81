/*
 * Reads report data from MongoDB through the db handle inherited from ExternalAPIDAO. It runs
 * aggregation pipelines on a named collection, loads the report configuration document and prints
 * pipelines as indented JSON. A single instance is shared as a singleton.
 */
package com.solrizo.blz.services.nirmaana.reports;

import com.mongodb.client.AggregateIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Projections;
import com.solrizo.blz.data.AppConstants;
import com.solrizo.blz.data.ExternalAPIDAO;
import com.solrizo.blz.data.Mongo;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

@Singleton
public class ReportsDAO extends ExternalAPIDAO {

    @Inject
    public ReportsDAO(Mongo mongo) {
        super(mongo);
    }

    /**
     * Copies every result into a list. Any exception, even during iteration, returns null, while a
     * pipeline with no matches returns an empty list.
     */
    public List<Document> executeQuery(String collectionName, List<Document> aggregate){
        MongoCollection<Document> coll;

        try{
            coll = db.getCollection(collectionName);

            AggregateIterable<Document> results = coll.aggregate(aggregate);

            List<Document> list = new ArrayList<>();
            for (Document doc : results)
            {
                list.add(doc);
            }
            return list;
        }catch (Exception e){

        }
        return null;
    }

    /**
     * The report configuration document, without its _id; null when there is none.
     */
    public Document getConfig(){
        return db.getCollection(AppConstants.REPORTS_CONF_COLLECTION).find().projection(Projections.excludeId()).first();
    }

    /**
     * Prints the name, then each stage as indented extended JSON.
     */
    public void printAggregatePipe(List<Document> aggregate, String aggregateName){
        JsonWriterSettings printSettings = JsonWriterSettings.builder()
                .indent(true).outputMode(JsonMode.EXTENDED).build();

        System.out.println(aggregateName+": ");
        for (Document stage : aggregate) {
            System.out.println(stage.toJson(printSettings));
        }
    }
}
