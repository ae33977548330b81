/*
 * Data carriers for a fabric availability report: a request naming a time window, tenant and
 * factory, and a response holding one availability entry per item. Jackson reads and writes each
 * LocalDateTime as a string through the JSR-310 serializers. Lombok generates accessors and
 * constructors, adding null checks for @NonNull fields.
 */
package com.solrizo.blz.dtos.reports;

import static com.fasterxml.jackson.annotation.JsonFormat.Shape.STRING;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalDateTimeDeserializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateTimeSerializer;

import java.time.LocalDateTime;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

public interface FabricAvailabilityReportDTOs {

    @Data
    @NoArgsConstructor
    @RequiredArgsConstructor
    @Builder
    public static class FabricAvailabilityReportRequest {
        @NonNull
        @JsonDeserialize(using = LocalDateTimeDeserializer.class)
        @JsonSerialize(using = LocalDateTimeSerializer.class)
        @JsonFormat(shape = STRING)
        private LocalDateTime startTime;

        @NonNull
        @JsonDeserialize(using = LocalDateTimeDeserializer.class)
        @JsonSerialize(using = LocalDateTimeSerializer.class)
        @JsonFormat(shape = STRING)
        private LocalDateTime endTime;

        @NonNull
        private String tenant;

        @NonNull
        private String factory;

    }

    @Data
    @NoArgsConstructor
    @RequiredArgsConstructor
    public static class FabricAvailabilityReportResponse {
        /**
         * This is the only field, so the required-args constructor takes just this list.
         */
        @NonNull
        private List<FabricAvailabilityInfo> fabricAvailabilitiesInfo;

    }

    /**
     * Declared inside an interface, so it is implicitly public and static; Jackson writes each
     * constant by its name, such as NotAttempted.
     */
    enum AvailabilityStatus {
        Available, NotAvailable, NotAttempted
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class FabricAvailabilityInfo {
        /**
         * Only id, style, season and sampleType are null-checked in the all-args constructor; the
         * remaining fields may be null.
         */
        @NonNull
        private String id;
        private String customer;
        @NonNull
        private String style;
        @NonNull
        private String season;
        @NonNull
        private String sampleType;
        private String taId;
        @JsonDeserialize(using = LocalDateTimeDeserializer.class)
        @JsonSerialize(using = LocalDateTimeSerializer.class)
        @JsonFormat(shape = STRING)
        private LocalDateTime eventTime;
        /**
         * The JSON property name follows this field's spelling, fabricAvailbility.
         */
        private AvailabilityStatus fabricAvailbility;
        private String reason;
        private String merchantName;
        
    }
}
