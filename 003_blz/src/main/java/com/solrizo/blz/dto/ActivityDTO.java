/*
 * Holds the activity payload read from and written to JSON. An outer wrapper carries one
 * CurrentActivity, which gives the tenant, factory, department, module and job context and nests
 * the Activity record of a single member's action. Both nested classes use snake_case keys, with
 * JsonProperty overrides for keys outside that rule.
 */
package com.solrizo.blz.dto;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonNaming;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import lombok.ToString;

@ToString
public class ActivityDTO {
    public CurrentActivity currentActivity;

    @ToString
    @JsonNaming(PropertyNamingStrategy.SnakeCaseStrategy.class)
    public static class CurrentActivity {
        public Activity activity;
        public String tenantId;
        public String factoryId;
        public String department;
        @JsonFormat
        public List<String> moduleId;
        /**
         * Overrides snake_case so the key is exactly jobID, the same key ActivityUpdateStatus and
         * the reply message use.
         */
        @JsonProperty("jobID")
        public String jobId;
        public String jobFunction;
        public String time;
    }

    @ToString
    @JsonNaming(PropertyNamingStrategy.SnakeCaseStrategy.class)
    public static class Activity {
        public String buttonType;
        public String team;
        public String shift;
        /**
         * A JSON array is read into an ArrayList, and each element is converted to an Instant on
         * its own.
         */
        @JsonFormat
        @JsonDeserialize(as=ArrayList.class)
        public List<Instant> startTime;
        @JsonFormat
        @JsonDeserialize(as=Instant.class)
        public Instant completeTime;
        @JsonFormat
        @JsonDeserialize(as=Instant.class)
        public Instant createTime;
        public String status;
        @JsonProperty("epfno")
        public String epfNo;
        public String epfKey;
        @JsonProperty("authorizedByEpfno")
        public String authorizedByEpfNo;
        /**
         * Reading and writing go through Static's decoder and encoder, not Jackson's default
         * Duration handling.
         */
        @JsonDeserialize(using=Static.DurationDecoder.class)
        @JsonSerialize(using = Static.DurationEncoder.class)
        public Duration etDuration;
        @JsonFormat
        public List<String> reasonList;
        /**
         * The spellings planed_ot and unPlaned_ot must stay as they are, or these flags stop
         * binding.
         */
        @JsonProperty("planed_ot")
        public Boolean plannedOt;
        @JsonProperty("unPlaned_ot")
        public Boolean unplannedOt;
        public String group;
        public String name;
        public String role;
    }
}
