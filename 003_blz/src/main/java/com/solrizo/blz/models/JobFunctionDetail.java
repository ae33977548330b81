/*
 * Describes a job function by start and end time descriptors plus a query string holding a JSON
 * filter. extractPlanName parses that filter and pulls out the plan names it matches. It returns
 * an empty list when the query is absent or lacks planName.
 */
package com.solrizo.blz.models;

import lombok.Data;
import lombok.NoArgsConstructor;
import org.bson.BsonDocument;
import org.bson.BsonString;
import org.bson.BsonType;
import org.bson.BsonValue;
import play.Logger;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

@Data
@NoArgsConstructor
public class JobFunctionDetail {
    private JobFunctionTimeDescriptor start;
    private JobFunctionTimeDescriptor end;
    private String query;

    // Reads the plan name(s) from the "planName" entry of the query, either a plain string or an "$in" list
    public List<String> extractPlanName() {
        if(query != null){
            // The query is parsed again on every call, and malformed JSON makes BsonDocument.parse
            // throw.
            BsonDocument queryDocument = BsonDocument.parse(query);
            BsonValue collection = queryDocument.get("planName");
            if(collection != null ){
                if(collection.getBsonType() == BsonType.DOCUMENT) {
                    // Only the "$in" operator is read, so {"planName": {"$in": ["A","B"]}} gives
                    // [A, B]. A document without "$in", or with non-string elements, throws in
                    // asArray or asString.
                    BsonValue in = collection.asDocument().get("$in");
                    List<String> planName = in.asArray().stream().map(BsonValue::asString).map(BsonString::getValue).collect(Collectors.toList());
                    if (planName.size() > 0) {
                        return planName;
                    } else {
                        return Collections.emptyList();
                    }
                } else if(collection.getBsonType() == BsonType.STRING){
                    return List.of(collection.asString().getValue());
                }
            } else {
                Logger.of("config.plan").warn("Unable to find the plan name in query configuration for {}", queryDocument);
            }        }
        return Collections.emptyList();
    }
}
