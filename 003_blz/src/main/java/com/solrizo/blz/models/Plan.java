/*
 * Central plan document for a tenant and factory. It gathers committed and ISO dates, task
 * profile, sewing info, job completion dates and per-job authorized ET details. The job-function
 * lists group function names by status. Three fields map to snake_case BSON names through
 * BsonProperty.
 */
package com.solrizo.blz.models;

import lombok.Data;
import lombok.NoArgsConstructor;
import org.bson.codecs.pojo.annotations.BsonId;
import org.bson.codecs.pojo.annotations.BsonProperty;
import org.bson.types.ObjectId;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

@Data
@NoArgsConstructor
public class Plan {
    @BsonId
    private ObjectId id;
    /** the job number, which the QC operations and CPI submissions of the plan's job carry */
    private String jobId;
    private int totalQuantity;
    private LocalDate targetDate;
    private String tenantId;
    private String factoryId;
    private String customerCategory;
    private PlanTaskProfile taskProfile;
    private PlanCommittedDates committedDates;
    private String planName;
    private PlanDetails planDetails;
    private PlanDatesIso planDatesIso;
    private String businessDivision;
    /**
     * Keyed by job, and each value maps member keys to that member's authorized ET entries and
     * total.
     */
    private Map<String, AuthorizedJobET> jobWiseEtDetails;
    private SewingInfo sewingInfo;
    private JobCompletedDates jobCompletedDates;
    private List<String> delayFunctions;
    private List<String> upcommingFunctions;
    private List<String> todoJobFunctions;
    private List<String> advanceJobFunctions;
    private List<String> completedJobFunctions;
    @BsonProperty(value = "current_status")
    private CurrentStatus currentStatus;
    @BsonProperty(value = "workflow_end_function")
    private String workflowEndFunction;
    @BsonProperty(value = "workflow_starting_point")
    private String workFlowStartingPoint;

}
