/*
 * Immutable JSON-bound configuration holding, for each tenant key, a map of factory keys to that
 * factory's plant working hours and lunch and tea break windows. Every window is a start and end
 * time of day. Lombok makes each class final-fielded with getters, and @Jacksonized lets Jackson
 * fill the builder, so payloads are read without setters.
 */
package com.solrizo.blz.dto.factory_config;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Value;
import lombok.extern.jackson.Jacksonized;

public class FactoryAdminConfigDTOs {

    @Value
    @Jacksonized
    @Builder
    @AllArgsConstructor
    public static class TimeOfDay {
        /**
         * Boxed Integers, so an absent JSON field leaves the value null; no hour or minute range
         * is checked here.
         */
        Integer hourOfTheDay;
        Integer minutes;
    }

    @Value
    @Jacksonized
    @Builder
    @AllArgsConstructor
    public static class Timing {
        TimeOfDay startTime;
        TimeOfDay endTime;
    }

    @Value
    @Jacksonized
    @Builder
    @AllArgsConstructor
    public static class PlantTimingConfigDTO {
        Timing plant;
        Timing lunchBreak;
        Timing teaBreak;

    }

    // factory -> plant and break timings
    @Value
    @Jacksonized
    @Builder
    @AllArgsConstructor
    public static class FactoryToTimingConfigMap {
        Map<String, PlantTimingConfigDTO> factoryToPlantTimingConfigMap;
    }

    // tenant -> factory timings
    @Value
    @Jacksonized
    @Builder
    @AllArgsConstructor
    public static class TenantToFactoryTimingsConfigMap {
        Map<String, FactoryToTimingConfigMap> tenantToFactoryTimingsConfigMap;
    }
}
