/*
 * Holds the activity payload read from and written to JSON. An outer wrapper carries one
 * CurrentActivity, which gives the tenant, factory, department, module and job context and nests
 * the Activity record of a single member's action. Both nested classes use snake_case keys, with
 * JsonProperty overrides for keys outside that rule.
 */
package com.solrizo.blz.dto;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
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
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

@ToString
public class ActivityDTO {
    /** how the activity log writes a start or end: 24/01/2024 09:30:00 AM */
    public static final DateTimeFormatter LOG_DATE_TIME = DateTimeFormat.forPattern("dd/MM/yyyy hh:mm:ss a");

    public CurrentActivity currentActivity;

    /** the timeline's marker of an activity's status: done, running or to do */
    public static String getActivityStatus(String status) {
        if ("Completed".equals(status)) {
            return "done";
        }
        return "In Progress".equals(status) ? "running" : "todo";
    }

    /** the timeline's icon of an activity (a login, an event, ...); "<activity>cont" marks one that goes on from an earlier day */
    public static String getIcon(String activity) {
        String name = activity == null ? "activity" : activity.toLowerCase().replace(' ', '-');
        return name.endsWith("cont") ? "icon-" + name.substring(0, name.length() - 4) + "-continued" : "icon-" + name;
    }

    /** one day's part of an open activity on the timeline */
    @lombok.Data
    public static class SplitNodes {
        private String label;
        private String id;
        private String identifier;
        private String icon;
        private DateTime startDate;
        private DateTime endDate;
    }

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
        /** the operator and the job (its jsId) of an activity of the activity log */
        public String epf;
        public String jsid;
        /** start and end as text, dd/MM/yyyy hh:mm:ss a, as the activity log keeps them */
        @JsonProperty("start_date")
        public String startDate;
        @JsonProperty("end_date")
        public String endDate;
        public String acDate;
        public String acTime;
        public String activityAction;
        public boolean onFlag;
        public String type;
        public String activityName;
        public String activityDescription;

        public CurrentActivity() {
        }

        /** the activity of a saved log document: its plan, job and operator */
        public CurrentActivity(org.bson.Document document) {
            tenantId = document.getString("tenantId");
            factoryId = document.getString("factoryId");
            department = document.getString("department");
            jobId = document.getString(document.containsKey("jobID") ? "jobID" : "jobId");
            jobFunction = document.getString("jobFunction");
            time = document.getString("time");
            epf = document.getString("epf");
            jsid = document.getString("jsid");
        }

        @JsonIgnore
        public void setStartDate(DateTime startDate) {
            this.startDate = startDate.toString(LOG_DATE_TIME);
        }

        @JsonIgnore
        public void setEndDate(DateTime endDate) {
            this.endDate = endDate.toString(LOG_DATE_TIME);
        }

        public void setAcDate(String acDate) {
            this.acDate = acDate;
        }

        public void setAcTime(String acTime) {
            this.acTime = acTime;
        }

        public void setActivityAction(String activityAction) {
            this.activityAction = activityAction;
        }

        public void setOnFlag(boolean onFlag) {
            this.onFlag = onFlag;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setActivityName(String activityName) {
            this.activityName = activityName;
        }

        public void setActivityDescription(String activityDescription) {
            this.activityDescription = activityDescription;
        }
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
