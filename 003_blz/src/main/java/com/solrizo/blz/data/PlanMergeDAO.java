package com.solrizo.blz.data;

import java.util.ArrayList;
import java.util.Date;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.bson.Document;

/**
 * This is a single injected instance that is shared by every caller.
 */
@Singleton
public class PlanMergeDAO extends ExternalAPIDAO{

    @Inject
    public PlanMergeDAO(Mongo mongo) {
        super(mongo);
    }

    /**
     * Rows are selected by plan date together with tenant, factory, plan name, style number and
     * sample type.
     */
    public ArrayList<Document> getPlanRowsByPlanDate(Date date,String tenant,String factory,String planName, String styleNo,String sampleType){
        throw new Error("Unresolved compilation problems: \n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tMongoCollection cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tMongoDatabase cannot be resolved to a type\n\tMongoCursor cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved\n\tDocument cannot be resolved to a type\n");
    }

    /**
     * Same filters as getPlanRowsByPlanDate, but with no sample type, so it can match rows of
     * every sample type for the style.
     */
    public ArrayList<Document> getPlanRowsByPlanDates(Date date,String tenant,String factory,String planName,String styleNo){
        throw new Error("Unresolved compilation problems: \n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tMongoCollection cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tMongoDatabase cannot be resolved to a type\n\tMongoCursor cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved\n\tDocument cannot be resolved to a type\n");
    }


    /**
     * Takes a batch of plan row documents to replace. An empty list supplies no rows.
     */
    public void replacePlanRow(ArrayList<Document> rows){
        throw new Error("Unresolved compilation problems: \n\tDocument cannot be resolved to a type\n\tMongoCollection cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tMongoDatabase cannot be resolved to a type\n\tUpdateManyModel cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tUpdateManyModel cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tUpdateOptions cannot be resolved to a type\n");
    }
}
