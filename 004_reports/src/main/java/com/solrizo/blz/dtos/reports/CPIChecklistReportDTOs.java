/*
 * Defines the JSON shapes of a checklist report: a request that bounds the time window, tenant,
 * factory and filters, and a report that lists one record per checklist submission. Each record
 * holds required identity fields, a submission time and per-category results. Its later fields
 * also have setters, so they can be changed after construction. Category results are read
 * polymorphically into a passed or a not-passed subclass, picked by a type id in the JSON.
 */
package com.solrizo.blz.dtos.reports;

import static com.fasterxml.jackson.annotation.JsonFormat.Shape.STRING;
import static com.fasterxml.jackson.annotation.JsonTypeInfo.As.PROPERTY;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalDateTimeDeserializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateTimeSerializer;

import com.solrizo.blz.models.cpi.CPIChecklistItemStatus;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;

public interface CPIChecklistReportDTOs {

  /**
   * Unknown JSON keys are skipped rather than rejected, as in every class here.
   */
  @JsonIgnoreProperties(ignoreUnknown = true)
  @Builder
  @Getter
  @NoArgsConstructor
  @AllArgsConstructor
  public static class ChecklistReportRequest {

    /**
     * Read as ISO-8601 local date-time text, with no zone or offset.
     */
    @JsonDeserialize(using = LocalDateTimeDeserializer.class)
    LocalDateTime startTime;
    @JsonDeserialize(using = LocalDateTimeDeserializer.class)
    LocalDateTime endTime;
    String tenant;
    String factory;
    /** the business divisions and task profiles reported; null reports every one */
    List<String> businessDivisionId;
    List<String> taskProfile;
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  @Getter
  @AllArgsConstructor
  @NoArgsConstructor
  public static class CPIChecklistReport {

    List<CPIChecklistSubmissionInfo> checklistsInfo;
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  @Getter
  @AllArgsConstructor
  @NoArgsConstructor
  public static class CPIChecklistSubmissionInfo {

    /**
     * Lombok's null checks on these fields run only in the all-args constructor, which throws
     * NullPointerException on a null; the no-args constructor leaves them null.
     */
    @NonNull
    String taskId;
    @NonNull
    String buyer;
    @NonNull
    String season;
    @NonNull
    String style;
    @NonNull
    String sampleType;
    String taId;
    @JsonSerialize(contentUsing = LocalDateTimeSerializer.class)
    @JsonDeserialize(contentUsing = LocalDateTimeDeserializer.class)
    @JsonFormat(shape = STRING)
    @NonNull
    LocalDateTime submissionTime;

    @NonNull
    List<ChecklistCategoryInfo> categoriesInfo;

    /** a submission of the job's plan: passed or not, its items per category */
    @Setter
    String jobId;
    /**
     * A primitive, so it reads false until set.
     */
    @Setter
    boolean pass;
    /**
     * The wildcard key type lets a map of any key type be set, but entries cannot be put in
     * through this field's type without a cast.
     */
    @Setter
    Map<?, List<CPIChecklistSubmissionItem>> itemInfo;
    @Setter
    LocalDate productionDate;
    @Setter
    String businessDivisionId;
    @Setter
    String taskProfile;
    @Setter
    LocalDateTime checkingDate;
  }

  /** the status of a submitted item, its defect count and its title */
  @JsonIgnoreProperties(ignoreUnknown = true)
  @Getter
  @Setter
  @NoArgsConstructor
  class CPIChecklistSubmissionItem {

    CPIChecklistItemStatus type;
    /**
     * Boxed, so an absent count stays null rather than zero.
     */
    Integer defectCount;
    String remark;
  }

  @JsonTypeInfo(
    use = JsonTypeInfo.Id.NAME,
    include = PROPERTY
  )
  @JsonSubTypes({
      // For example, {"@type":"NOT_PASSED","title":"Seams","items":[],"status":"open"} becomes a
      // NotPassedCategoryInfo; an id not listed here fails the read.
      @JsonSubTypes.Type(
          value = PassedCategoryInfo.class,
          name = "PASSED"),
      @JsonSubTypes.Type(
          value = NotPassedCategoryInfo.class,
          name = "NOT_PASSED")
      }
  )
  @Getter
  @Setter
  @JsonIgnoreProperties(ignoreUnknown = true)
  @NoArgsConstructor
  @AllArgsConstructor
  abstract class ChecklistCategoryInfo {

    // Private, so the subclasses set it through the Lombok setter.
    private String status;
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  @Getter
  @NoArgsConstructor
  @Setter
  class PassedCategoryInfo extends ChecklistCategoryInfo {

    private String title;

    /**
     * Jackson builds passed categories through this constructor; a missing title or status trips
     * the Lombok null check and fails deserialization.
     */
    @JsonCreator
    public PassedCategoryInfo(@JsonProperty("title") @NonNull String title,
        @JsonProperty("status") @NonNull String status) {
      super.setStatus(status);
      this.title = title;
    }
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  @Getter
  @Setter
  @NoArgsConstructor
  class NotPassedCategoryInfo extends ChecklistCategoryInfo {

    private String title;
    private List<NotPassedChecklistItem> items;

    /**
     * Works like the passed case, plus a required items list; an empty list still passes the null
     * check.
     */
    @JsonCreator
    public NotPassedCategoryInfo(@JsonProperty("title") @NonNull String title,
        @JsonProperty("items") @NonNull List<NotPassedChecklistItem> items,
        @JsonProperty("status") @NonNull String status) {
      super.setStatus(status);
      this.title = title;
      this.items = items;
    }
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  @Getter
  @AllArgsConstructor
  @NoArgsConstructor
  class NotPassedChecklistItem {

    /**
     * As in the submission record, these checks hold only for the all-args constructor; instances
     * made with the no-args one may carry nulls.
     */
    @NonNull
    String reason;
    @NonNull
    String code;
    @NonNull
    Integer quantity;
  }
}
