/*
 * Request filters for an OTD report, read from snake_case JSON through the Lombok builder and
 * written back with the same names; unknown JSON properties are dropped.
 */
package com.solrizo.blz.dtos.reports;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonNaming;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalDateTimeDeserializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateTimeSerializer;

import java.time.LocalDateTime;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

/**
 * Snake case maps plannedStartDateTimeFrom to planned_start_date_time_from; the builder carries
 * the same annotations because Jackson reads names from its methods.
 */
@JsonNaming(PropertyNamingStrategy.SnakeCaseStrategy.class)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = OtdRequest.OtdRequestBuilder.class)
@Builder
@Getter
@Setter
@ToString
@EqualsAndHashCode
@AllArgsConstructor
public class OtdRequest {
    private final List<String> jobFunctionDisplayNames;
    /**
     * These annotations apply to both declared fields, so each date travels as a string.
     */
    @JsonSerialize(using = LocalDateTimeSerializer.class)
    @JsonDeserialize(using = LocalDateTimeDeserializer.class)
    @JsonFormat(shape = JsonFormat.Shape.STRING)
    private final LocalDateTime plannedStartDateTimeFrom,plannedStartDateTimeTo;
    /**
     * Building or setting with a null tenant or factory throws NullPointerException.
     */
    @NonNull
    private String tenant;
    @NonNull
    private String factory;
    /**
     * Package-private but still gets a generated getter and setter.
     */
    OtdReport.OtdReportType otdReportType;

    // Builder used by Jackson for deserialization; Lombok fills in its members.
    @JsonNaming(PropertyNamingStrategy.SnakeCaseStrategy.class)
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
    public static class OtdRequestBuilder {
    }
}
