/*
 * Guice interface for factory timing durations; with no other binding, injection supplies
 * FactoryTimingsConfigurationServiceImpl. Both methods take a time range and tenant and factory
 * ids.
 */
package com.solrizo.blz.services.nirmaana;

import com.google.inject.ImplementedBy;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Optional;

@ImplementedBy(FactoryTimingsConfigurationServiceImpl.class)
public interface FactoryTimingsConfigurationService {

    Optional<Duration> getPlantDuration(LocalDateTime startTime, LocalDateTime endTime, String tenantId, String factoryId);
    Optional<Duration> getNonWorkingHoursDuration(LocalDateTime startTimeFinal, LocalDateTime endTimeFinal, String tenantId, String factoryId);
}
