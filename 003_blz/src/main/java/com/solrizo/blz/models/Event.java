/*
 * Mutable record of an action on a job function for a job. It carries the tenant, the factory, the
 * members involved and an optional reason string.
 */
package com.solrizo.blz.models;

import com.solrizo.blz.models.codec.UseBsonCodec;
import com.solrizo.blz.models.codec.UtcNumericLocalDateTimeCodec;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.bson.codecs.pojo.annotations.BsonId;
import org.bson.types.ObjectId;

import java.time.ZonedDateTime;
import java.util.List;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class Event {
    @BsonId
    private ObjectId id;
    private String tenantId;
    private String factoryId;
    private String jobFunction;
    private String action;
    /**
     * Read and written by UtcNumericLocalDateTimeCodec instead of the default mapping for
     * ZonedDateTime.
     */
    @UseBsonCodec(UtcNumericLocalDateTimeCodec.class)
    private ZonedDateTime datetime;
    private String jobId;
    private List<Member> members;
    private String reason;
    /** a planned sample event: its id, planned times, sample, lab or sampling place and process */
    private String eventId;
    private String plannedStartDateStr;
    private String plannedEndDateStr;
    private String sampleName;
    private String labOrSamplingDeptGuid;
    private String labOrSamplingDeptName;
    private String labOrSamplingGroupGuid;
    private String labOrSamplingGroupName;
    private String processGuid;
    private String processName;
    private long durationInMin;
    private String notes;
}
