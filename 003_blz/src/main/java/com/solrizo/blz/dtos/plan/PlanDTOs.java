/*
 * Data carriers for a plan's JSON form: BasicPlanDetails ties a tenant and factory to one
 * plan-info object, whose concrete type is one of three subclasses of an empty abstract base. Each
 * subclass carries its own dates, tags and, for two of them, a task profile. Every class ignores
 * unknown JSON properties, so extra fields in input are skipped rather than causing an error.
 */
package com.solrizo.blz.dtos.plan;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateSerializer;
import com.solrizo.blz.dtos.oss.OSSDTOs;

import java.time.LocalDate;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * The interface only groups the nested static classes under one name and declares no methods.
 */
public interface PlanDTOs {

    /**
     * Lombok's no-args constructor plus generated setters let Jackson build this object field by
     * field.
     */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class BasicPlanDetails {
        private String tenantId;
        private String factoryId;
        /**
         * Declared as the abstract base, so it holds whichever of the three plan-info subclasses
         * was set.
         */
        private OSSPlanInfo planInfo;
    }

    /**
     * Has no members; it only gives the plan-info variants a common type.
     */
    public abstract static class OSSPlanInfo {

    }

    @Getter
    @ToString
    @AllArgsConstructor
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class NirmaanaPlanInfo extends OSSPlanInfo {
        /**
         * The serializer writes each date as a single ISO-8601 string instead of a numeric array.
         */
        @JsonFormat(shape = JsonFormat.Shape.STRING)
        @JsonSerialize(using = LocalDateSerializer.class)
        private LocalDate scd;
        @JsonFormat(shape = JsonFormat.Shape.STRING)
        @JsonSerialize(using = LocalDateSerializer.class)
        private LocalDate ssd;
        @JsonFormat(shape = JsonFormat.Shape.STRING)
        @JsonSerialize(using = LocalDateSerializer.class)
        private LocalDate sed;
        @JsonFormat(shape = JsonFormat.Shape.STRING)
        @JsonSerialize(using = LocalDateSerializer.class)
        private LocalDate ped;
        private NirmaanaPlanTaskProfile nirmaanaPlanTaskProfile;
        /**
         * The same tag type is used by all three plan-info variants.
         */
        private List<OSSDTOs.PlanOSSTag> planOSSTags;
    }

    @Getter
    @ToString
    @AllArgsConstructor
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class NoyonPlanInfo extends OSSPlanInfo {
        @JsonFormat(shape = JsonFormat.Shape.STRING)
        @JsonSerialize(using = LocalDateSerializer.class)
        private LocalDate addedDate;
        @JsonFormat(shape = JsonFormat.Shape.STRING)
        @JsonSerialize(using = LocalDateSerializer.class)
        private LocalDate handedOverDate;
        @JsonFormat(shape = JsonFormat.Shape.STRING)
        @JsonSerialize(using = LocalDateSerializer.class)
        private LocalDate draftDelDate;
        private String articleNumber;
        private String planId;
        private List<OSSDTOs.PlanOSSTag> planOSSTags;
    }

    @Getter
    @ToString
    @AllArgsConstructor
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class BodylinePlanInfo extends OSSPlanInfo {
        @JsonFormat(shape = JsonFormat.Shape.STRING)
        @JsonSerialize(using = LocalDateSerializer.class)
        private LocalDate ssd;
        @JsonFormat(shape = JsonFormat.Shape.STRING)
        @JsonSerialize(using = LocalDateSerializer.class)
        private LocalDate sed;
        private BodylinePlanTaskProfile bodylinePlanTaskProfile;
        private List<OSSDTOs.PlanOSSTag> planOSSTags;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @NoArgsConstructor
    @AllArgsConstructor
    @Data
    public static class NirmaanaPlanTaskProfile {
        private String style;
        private String season;
        private String sampleType;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @NoArgsConstructor
    @AllArgsConstructor
    @Data
    public static class BodylinePlanTaskProfile {
        private String taId;
        private String style;
        private String season;
        private String sampleType;
    }
}
