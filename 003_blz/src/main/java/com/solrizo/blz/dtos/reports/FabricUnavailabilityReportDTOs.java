/*
 * Groups the JSON request and response shapes for a fabric unavailability report as nested classes
 * of one interface, which makes them implicitly public and static. A request carries a time window
 * plus tenant and factory, and the report wraps a list of per-item entries. Lombok generates
 * accessors, equality and constructors. Fields marked NonNull get null checks in the generated
 * constructors and setters, which throw NullPointerException, while the no-args constructor leaves
 * those fields null until they are set.
 */
package com.solrizo.blz.dtos.reports;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalDateTimeDeserializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateTimeSerializer;

import java.time.LocalDateTime;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

public interface FabricUnavailabilityReportDTOs {
    /**
     * The builder's build() goes through the all-args constructor, so a missing startTime,
     * endTime, tenant or factory fails there with NullPointerException.
     */
    @Builder
    @AllArgsConstructor
    @NoArgsConstructor
    @Getter
    @Setter
    @EqualsAndHashCode
    @ToString
    class FabricUnavailabilityReportRequest {

        /**
         * Timestamps are written and read as ISO-8601 text through the JSR-310 serializer and
         * deserializer rather than the mapper's defaults.
         */
        @JsonSerialize(using = LocalDateTimeSerializer.class)
        @JsonFormat(shape = JsonFormat.Shape.STRING)
        @JsonDeserialize(using = LocalDateTimeDeserializer.class)
        @NonNull
        private LocalDateTime startTime;

        @JsonSerialize(using = LocalDateTimeSerializer.class)
        @JsonFormat(shape = JsonFormat.Shape.STRING)
        @JsonDeserialize(using = LocalDateTimeDeserializer.class)
        @NonNull
        private LocalDateTime endTime;

        @NonNull
        private String tenant;

        @NonNull
        private String factory;
    }

    @Setter
    @Getter
    @AllArgsConstructor
    @NoArgsConstructor
    @EqualsAndHashCode
    @ToString
    class FabricUnavailabilityReport {

        // Uses default Jackson naming strategy as no class-level #JsonNaming annotations
        @NonNull
        private List<FabricUnavailabilityInfo> fabricAvailabilitiesInfo;

    }

    @Setter
    @Getter
    @AllArgsConstructor
    @NoArgsConstructor
    @EqualsAndHashCode
    @ToString
    class FabricUnavailabilityInfo {

        @NonNull
        private String id;

        /**
         * This field has no null check, and neither do taId, eventTime, reason or merchantName, so
         * any of them may be absent or null.
         */
        private String customer;

        @NonNull
        private String style;

        @NonNull
        private String season;

        @NonNull
        private String sampleType;

        private String taId;

        @JsonSerialize(using = LocalDateTimeSerializer.class)
        @JsonFormat(shape = JsonFormat.Shape.STRING)
        @JsonDeserialize(using = LocalDateTimeDeserializer.class)
        private LocalDateTime eventTime;

        private String reason;

        private String merchantName;

    }
}
