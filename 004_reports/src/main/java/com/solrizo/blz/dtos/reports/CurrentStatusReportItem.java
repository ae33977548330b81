package com.solrizo.blz.dtos.reports;

import static com.fasterxml.jackson.annotation.JsonFormat.Shape.STRING;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonNaming;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalDateTimeDeserializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateTimeSerializer;

import java.time.LocalDateTime;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.experimental.SuperBuilder;

/**
 * SuperBuilder generates an abstract generic builder, and Jackson needs the concrete class
 * declared at the end of this file.
 */
@Data
@SuperBuilder
@AllArgsConstructor
@JsonNaming(PropertyNamingStrategy.SnakeCaseStrategy.class)
@JsonDeserialize(builder = CurrentStatusReportItem.CurrentStatusReportItemBuilderImpl.class)
public class CurrentStatusReportItem {

  private final String jobId;
  private final String buyer;
  private final String season;
  private final String style;
  private final String sampleType;
  /**
   * Under snake_case this becomes t_and_id, named so since its getter and builder method would
   * otherwise give "tand_id" and "t_and_id".
   */
  @JsonProperty("t_and_id")
  private final String tAndId;

  /**
   * Map keys stay plain strings while each value is turned into a date-time string.
   */
  @JsonDeserialize(contentUsing = LocalDateTimeDeserializer.class)
  @JsonSerialize(contentUsing = LocalDateTimeSerializer.class)
  @JsonFormat(shape = STRING)
  private final Map<String, LocalDateTime> jobStatuses;

  // Concrete builder declared here so Jackson can use it for deserialization
  @JsonPOJOBuilder(
    withPrefix = "",
    buildMethodName = "build")
  @JsonNaming(PropertyNamingStrategy.SnakeCaseStrategy.class)
  static final class CurrentStatusReportItemBuilderImpl
      extends CurrentStatusReportItemBuilder<CurrentStatusReportItem, CurrentStatusReportItemBuilderImpl> {
    // Lombok fills in self() and build(), which copies every field from the builder
  }
}
