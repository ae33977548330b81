/*
 * Runs a fixed aggregation over the resource collection and writes each result document to the log
 * as JSON. The method returns nothing, so the log is its only output.
 */
package com.solrizo.blz.data;

import java.util.Arrays;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.bson.Document;

import com.mongodb.client.AggregateIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;

@Singleton
public class ReportDAO extends ExternalAPIDAO {

    @Inject
    public ReportDAO(Mongo mongo) {
        super(mongo);
    }

    /**
     * The stage order matters. The tenant match narrows the documents first. $unwind then emits
     * one copy per entry of the cutting unique_key_list, and each copy is projected and flattened.
     * A document whose list is missing or empty is dropped at the $unwind step.
     */
    public void getMismatchedCounts() {
        MongoCollection<Document> collection = mongoDatabase.getCollection(AppConstants.LUMINA_COLLECTION_RESOURCE);

        // Cutting entries whose expected standard size does not match the sewing side
        AggregateIterable<Document> mismatched = collection.aggregate(Arrays.asList(
                Document.parse("{\"$match\": {\"" + TenantDefinitions.TENANT_ID + "\" : \"mas\"}}"),

                Document.parse("{\"$unwind\": {\"path\" : \"$" + TenantDefinitions.MODULE_ID + ".cutting.unique_key_list\"}}"),

                Document.parse("{\"$project\": {\"This\" : { \"$cond\": { \"if\": { \"$and\": [ { \"$lt\": [ \"$" + TenantDefinitions.MODULE_ID + ".cutting.table_data\", \"$" +
                        TenantDefinitions.MODULE_ID + ".sewing.table_data\" ] }, { \"$not\": { \"$eq\" : [ \"$module_id.cutting.standard_size_expected\", \"$module_id.sewing.standard_size_expected\" ] }}]}, \"then\": \"$" + TenantDefinitions.MODULE_ID +
                        ".cutting\", \"else\": null } } }}"),

                Document.parse("{ \"$replaceRoot\": { \"newRoot\": { \"$mergeObjects\": [ \"$This\" ] } } }")
        ));

        // When the $cond fails, This is null, and $mergeObjects ignores null. Such rows therefore
        // become empty documents, which are still iterated and logged here.
        MongoCursor<Document> cursor = mismatched.iterator();
        while (cursor.hasNext()) {
            Document document = cursor.next();
            LOGGER.info(document.toJson());
        }
    }
}
