/*
 * Immutable report row that pairs one job's planned and actual times with the buyer, season,
 * style, sample type and taId of its workflow. It is read and written as JSON with snake_case
 * keys, such as job_id and planned_times. Jackson deserializes through the Lombok builder. The
 * class is left non-final, so subclasses can extend it.
 */
package com.solrizo.blz.dtos.reports;

import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.annotation.JsonNaming;
import com.solrizo.blz.dtos.Times;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Value;
import lombok.experimental.NonFinal;
import lombok.extern.jackson.Jacksonized;

@Value
@NonFinal
@AllArgsConstructor
@Jacksonized
@Builder
@JsonNaming(PropertyNamingStrategy.SnakeCaseStrategy.class)
public class JobTimeDetails {
  String jobId;
  String jobName;
  String buyer;
  String season;
  String style;
  String sampleType;
  String taId;
  Times plannedTimes;
  Times actualTimes;

  /**
   * Lombok completes this builder; a row is built from a workflow item of the OTD report and one
   * of its job items.
   */
  public static class JobTimeDetailsBuilder {
    /**
     * Returns a new, empty builder on each call, the same as JobTimeDetails.builder().
     */
    public static JobTimeDetailsBuilder newJobTimeDetails() {
      return JobTimeDetails.builder();
    }

    /**
     * Sets only the five workflow-level fields, replacing any values set earlier, so it can be
     * chained before or after withJobItem. A null item throws NullPointerException.
     */
    public JobTimeDetailsBuilder withWorkflowItem(OtdReport.OtdWorkflowItem workflowItem) {
      return buyer(workflowItem.getBuyer()).season(workflowItem.getSeason()).style(workflowItem.getStyle())
          .sampleType(workflowItem.getSampleType()).taId(workflowItem.getTaId());
    }

    /**
     * Sets the job id, name and both Times fields from one job item, leaving the workflow fields
     * untouched.
     */
    public JobTimeDetailsBuilder withJobItem(OtdReport.JobItem jobItem) {
      return jobId(jobItem.getJobId()).jobName(jobItem.getJobName()).plannedTimes(jobItem.getPlannedTimes())
          .actualTimes(jobItem.getActualTimes());
    }
  }
}
