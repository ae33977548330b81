/*
 * Lombok-generated mutable record of one action on a job. The ordering key and datetime are held
 * as plain strings, and the people involved are kept as nested member entries.
 */
package com.solrizo.blz.models;

import lombok.Data;
import lombok.NoArgsConstructor;
import org.bson.codecs.pojo.annotations.BsonId;
import org.bson.types.ObjectId;

import java.util.List;

@Data
@NoArgsConstructor
public class Activity {
    @BsonId
    private ObjectId id;
    private String jobId;
    private String action;
    private String activityOrder;
    private String datetime;
    private String jobFunction;
    private List<ActivityMember> members;
    @Data
    @NoArgsConstructor
    public static class ActivityMember {
        String name;
        String epfNumber;
        String group;
    }
}
