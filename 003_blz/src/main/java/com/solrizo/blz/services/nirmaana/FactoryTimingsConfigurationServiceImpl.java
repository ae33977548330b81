/*
 * Turns configured plant, lunch and tea-break times into durations for one tenant's plant. The
 * constructor maps the tenantToFactoryTimingsConfig configuration object once into a
 * tenant-to-plant map that every lookup reads. getPlantDuration looks up the plant, asks
 * CalendarService whether the start date is a working day, and then either adds the break time
 * found by breakDuration to the elapsed span or applies a fixed non-working-day formula.
 * breakDuration picks a case by where the start falls against plant opening, lunch and tea break,
 * and overlap measures the part of a break inside a span.
 */
package com.solrizo.blz.services.nirmaana;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.solrizo.blz.dto.factory_config.FactoryAdminConfigDTOs;
import com.typesafe.config.ConfigObject;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Optional;

import util.Configurations;

@Singleton
public class FactoryTimingsConfigurationServiceImpl implements FactoryTimingsConfigurationService{
	/**
	 * Tenant id to plant code to timing config; filled in the constructor and only read
	 * afterwards.
	 */
	private FactoryAdminConfigDTOs.TenantToFactoryTimingsConfigMap tenantToFactoryTimingsConfigMap;
	private CalendarService calendarService;
	
/**
 * Configuration is read once here, so timing changes reach only a newly built instance.
 */
@Inject
public FactoryTimingsConfigurationServiceImpl(CalendarService calendarService) {
	this.calendarService = calendarService;
	ConfigObject tenantToFactoryTimingsConfigObject = Configurations.singleObject("tenantToFactoryTimingsConfig");
	this.tenantToFactoryTimingsConfigMap = new ObjectMapper().convertValue(tenantToFactoryTimingsConfigObject.unwrapped(), FactoryAdminConfigDTOs.TenantToFactoryTimingsConfigMap.class);
}

/**
 * Only startTime's date chooses the working-day case; both ends are then reduced to times of day,
 * so endTime's date never enters the result.
 */
@Override
public Optional<Duration> getPlantDuration(LocalDateTime startTime, LocalDateTime endTime,String tenantId,String plantCode) {
	
	
	// The timing lookup happens before any calendar check. An unknown tenant or plant gives no
	// duration whether or not the day is a working day.
	FactoryAdminConfigDTOs.PlantTimingConfigDTO plantTimingConfigDTO = getPlantTimingConfigDTO(tenantId,plantCode);
	if (plantTimingConfigDTO == null) {
		return Optional.empty();
	}
	if(calendarService.isWorkingDay(startTime.toLocalDate(), tenantId, plantCode)) {
		return Optional.of(getWorkingDayPlantDuration(plantTimingConfigDTO,startTime.toLocalTime(),endTime.toLocalTime()));
	}
	else {
		return Optional.of(getNonWorkingDayDuration(plantTimingConfigDTO,startTime.toLocalTime(),endTime.toLocalTime()));
	}
}

/**
 * Returns the configured plant span from opening to close; the two times play no part, only the
 * tenant and plant lookup does.
 */
@Override
public Optional<Duration> getNonWorkingHoursDuration(LocalDateTime startTime, LocalDateTime endTime,String tenantId,String plantCode) {
	FactoryAdminConfigDTOs.PlantTimingConfigDTO plantTimingConfigDTO = getPlantTimingConfigDTO(tenantId,plantCode);
	if (plantTimingConfigDTO == null) {
		return Optional.empty();
	}
	return Optional.of(duration(plantTimingConfigDTO.getPlant()));
}

/**
 * Adds the whole hours left in a day after a full working day to the plant span. toHours
 * truncates: with plant 8:00 to 17:00, a one-hour lunch and a 15-minute tea break, the full day is
 * 10h15m, 24 - 10 gives 14, and the result is 9h + 14h = 23h.
 */
private Duration getNonWorkingDayDuration(FactoryAdminConfigDTOs.PlantTimingConfigDTO plantTimingConfigDTO,LocalTime startTime,LocalTime endTime){
	return duration(plantTimingConfigDTO.getPlant()).plusHours(24 - getFullWorkingDayPlantDuration(plantTimingConfigDTO).toHours());
}



/**
 * Elapsed time from the start, or from plant opening when the start is earlier, with
 * breakDuration's result added on top. Plant 8:00 to 17:00 with start 7:00 and end 12:00 gives 4h
 * plus breaks. LocalTime spans do not wrap at midnight, so an end before the start gives a
 * negative elapsed part.
 */
private Duration getWorkingDayPlantDuration(FactoryAdminConfigDTOs.PlantTimingConfigDTO plantTimingConfigDTO,LocalTime startTime,LocalTime endTime) {
	Duration plantDuration = duration(plantTimingConfigDTO.getPlant());
	LocalTime plantStartLocalTime = localTime(plantTimingConfigDTO.getPlant().getStartTime());
	LocalTime plantEndLocalTime = localTime(plantTimingConfigDTO.getPlant().getEndTime());
	
	Duration breakDuration =  breakDuration(plantTimingConfigDTO,startTime,endTime);
	
	
	
	
	// A start before plant opening counts from plant opening, and returns the whole plant span
	// plus breaks once the end reaches plant close.
	if(startTime.isBefore(plantStartLocalTime) ) {
		if(endTime.equals(plantEndLocalTime) || endTime.isAfter(plantEndLocalTime)) {
			return plantDuration.plus(breakDuration);
		}
		else if(endTime.isAfter(plantStartLocalTime)) {
			return Duration.between(plantStartLocalTime, endTime).plus(breakDuration);
		}
		else {
			return breakDuration;
		}
	}
	else if(startTime.equals(plantStartLocalTime)) {
		if(endTime.isBefore(plantEndLocalTime) || endTime.equals(plantEndLocalTime) ) {
			return Duration.between(startTime, endTime).plus(breakDuration);
		}
		else {
			return Duration.between(startTime, endTime).plus(breakDuration);
		}
	}
	else {
		return Duration.between(startTime, endTime).plus(breakDuration);
	}
}


	/**
	 * Break time between startTime and endTime. The branches are tested in order, so each later
	 * one sees only starts that failed every earlier test; a start exactly at a tea-break boundary
	 * fails both strict tea tests and reaches a later branch.
	 */
	private Duration breakDuration(FactoryAdminConfigDTOs.PlantTimingConfigDTO plantTimingConfigDTO,LocalTime startTime,LocalTime endTime) {
	LocalTime plantStartLocalTime = localTime(plantTimingConfigDTO.getPlant().getStartTime());
	LocalTime plantEndLocalTime = localTime(plantTimingConfigDTO.getPlant().getEndTime());
	
	
	Duration totalLunchDuration = duration(plantTimingConfigDTO.getLunchBreak());
	LocalTime lunchStartLocalTime = localTime(plantTimingConfigDTO.getLunchBreak().getStartTime());
	LocalTime lunchEndLocalTime = localTime(plantTimingConfigDTO.getLunchBreak().getEndTime());
	
	
	Duration totalTeaBreakDuration = duration(plantTimingConfigDTO.getTeaBreak());
	LocalTime teaBreakStartLocalTime = localTime(plantTimingConfigDTO.getTeaBreak().getStartTime());
	LocalTime teaBreakEndLocalTime = localTime(plantTimingConfigDTO.getTeaBreak().getEndTime());
	
	Duration teaBreakBetweenStartTimeAndEndTime = Duration.ZERO;
	
	Duration lunchBreakBetweenStartTimeAndEndTime;
	
	Duration breakDuration = Duration.ZERO;
	
	if(startTime.equals(plantStartLocalTime) || startTime.isBefore(plantStartLocalTime)) {
			 
		// Ending at or after plant close counts both breaks in full.
		if(endTime.equals(plantEndLocalTime) || endTime.isAfter(plantEndLocalTime)) {
			return totalLunchDuration.plus(totalTeaBreakDuration);
		}
		else if(endTime.isAfter(lunchEndLocalTime)) {
			// Ending after lunch end counts lunch in full plus the tea break time before the end.
			return totalLunchDuration.plus(overlap(startTime, endTime, teaBreakStartLocalTime, teaBreakEndLocalTime));
		}
		else if(endTime.isAfter(lunchStartLocalTime)){
			// An end inside lunch counts lunch from its start up to the end plus the whole tea
			// break; lunch 12:00 to 13:00 and an end at 12:20 give 20 minutes plus tea.
			lunchBreakBetweenStartTimeAndEndTime = Duration.between(lunchStartLocalTime, endTime);
			
			breakDuration = breakDuration.plus(totalTeaBreakDuration);
			breakDuration = breakDuration.plus(lunchBreakBetweenStartTimeAndEndTime);
			return breakDuration;
		}
		else if((endTime.isAfter(plantStartLocalTime))) {
			// An end before lunch counts only the tea break time before the end.
			teaBreakBetweenStartTimeAndEndTime = overlap(startTime, endTime, teaBreakStartLocalTime, teaBreakEndLocalTime);
			return teaBreakBetweenStartTimeAndEndTime;
		}
		else {
			// A start no later than opening with an end no later than opening holds no break, so
			// zero is returned.
			return breakDuration;
		}
			 
		}
		
		else if(startTime.isAfter(lunchEndLocalTime)) {
			
			// breakDuration is still zero here, so the helper's fallback returns zero.
			return getBreakDurationForStartTimeAfterLunch(endTime, breakDuration, plantEndLocalTime, teaBreakStartLocalTime, teaBreakEndLocalTime, totalTeaBreakDuration, overlap(startTime, endTime, teaBreakStartLocalTime, teaBreakEndLocalTime));
			 
			}
			
			
		else if((startTime.isAfter(teaBreakEndLocalTime)) && (startTime.isBefore(plantEndLocalTime))) {
			return breakDuration;
				
				}
			
			else if(startTime.isAfter(teaBreakStartLocalTime) && (startTime.isBefore(teaBreakEndLocalTime))) {
			// This counts the rest of the tea break and any lunch time up to the end.
			teaBreakBetweenStartTimeAndEndTime = overlap(startTime, endTime, teaBreakStartLocalTime, teaBreakEndLocalTime).plus(overlap(startTime, endTime, lunchStartLocalTime, lunchEndLocalTime));
			return teaBreakBetweenStartTimeAndEndTime;
				}
			
		else if(startTime.isAfter(lunchStartLocalTime) && (startTime.isBefore(teaBreakStartLocalTime))) {
			return overlap(startTime, endTime, lunchStartLocalTime, lunchEndLocalTime).plus(overlap(startTime, endTime, teaBreakStartLocalTime, teaBreakEndLocalTime));
			
				}
		else if(startTime.isAfter(lunchStartLocalTime) || startTime.equals(lunchStartLocalTime)) {
			
			// Remaining starts at or after lunch start go to a helper that counts lunch from its
			// configured start, not from startTime.
			return getBreakDurationForStartTimeBeforeLunchEnd(endTime, plantEndLocalTime, lunchStartLocalTime, lunchEndLocalTime, teaBreakStartLocalTime, teaBreakEndLocalTime, totalLunchDuration, totalTeaBreakDuration);
			}
			
		else {
			
			
			// Any other start sums the overlap of the span with each break.
			return overlap(startTime, endTime, lunchStartLocalTime, lunchEndLocalTime).plus(overlap(startTime, endTime, teaBreakStartLocalTime, teaBreakEndLocalTime));
		}
		
		
	}

	/**
	 * Picks the whole tea break, the passed overlap or the passed fallback by where the end falls;
	 * an end after tea end counts the whole break whatever the start.
	 */
	private Duration getBreakDurationForStartTimeAfterLunch(LocalTime currDayMemberEndLocalTime, Duration breakDuration,
			LocalTime plantEndLocalTime, LocalTime teaBreakStartLocalTime, LocalTime teaBreakEndLocalTime,
			Duration totalTeaBreakDuration, Duration teaBreakBetweenStartTimeAndEndTime) {
		
		if(currDayMemberEndLocalTime.isAfter(plantEndLocalTime) || currDayMemberEndLocalTime.equals(plantEndLocalTime) || currDayMemberEndLocalTime.isAfter(teaBreakEndLocalTime)) {
			return totalTeaBreakDuration;
			 }
			
			
		else if (currDayMemberEndLocalTime.isAfter(teaBreakStartLocalTime)){
			// The caller passes the tea break time between start and end, so an end inside the
			// tea break adds its elapsed part.
			return teaBreakBetweenStartTimeAndEndTime;
		}
			
		
		else
			{
			
			
			return breakDuration;
		}
		 
	}

	/**
	 * Counts lunch from its configured start and adds tea time up to the end. With lunch 12:00 to
	 * 13:00 and tea 15:00 to 15:15, an end at 15:10 gives 1h plus 10 minutes.
	 */
	private Duration getBreakDurationForStartTimeBeforeLunchEnd(LocalTime currDayMemberEndLocalTime,
			LocalTime plantEndLocalTime, LocalTime lunchStartLocalTime, LocalTime lunchEndLocalTime,
			LocalTime teaBreakStartLocalTime, LocalTime teaBreakEndLocalTime, Duration totalLunchDuration,
			Duration totalTeaBreakDuration) {
		
		Duration teaBreakDuration;
		Duration lunchBreakDuration;
		
		if(currDayMemberEndLocalTime.isAfter(plantEndLocalTime) || currDayMemberEndLocalTime.equals(plantEndLocalTime)) {
			return totalLunchDuration.plus(totalTeaBreakDuration);
		}
		else if(currDayMemberEndLocalTime.isAfter(teaBreakEndLocalTime)){
			return totalLunchDuration.plus(totalTeaBreakDuration);
		}
		else if(currDayMemberEndLocalTime.isAfter(teaBreakStartLocalTime)){
			teaBreakDuration = Duration.between(teaBreakStartLocalTime, currDayMemberEndLocalTime);
			return totalLunchDuration.plus(teaBreakDuration);
		}
		else if(currDayMemberEndLocalTime.isAfter(lunchEndLocalTime) && currDayMemberEndLocalTime.isBefore(teaBreakStartLocalTime)){
			return totalLunchDuration;
		}
		
		// Ends at or before lunch end reach this line and count lunch from its start up to the
		// end.
		lunchBreakDuration = Duration.between(lunchStartLocalTime, currDayMemberEndLocalTime);
			return lunchBreakDuration;
	}

	/**
	 * The plant span plus both whole breaks, used only by the non-working-day formula.
	 */
	private Duration getFullWorkingDayPlantDuration(FactoryAdminConfigDTOs.PlantTimingConfigDTO plantTimingConfigDTO) {
		Duration plantDuration = duration(plantTimingConfigDTO.getPlant());
		Duration breakDuration = getFullWorkingDayBreakDuration(plantTimingConfigDTO);
		
		return plantDuration.plus(breakDuration);
		
	}

	private Duration getFullWorkingDayBreakDuration(FactoryAdminConfigDTOs.PlantTimingConfigDTO plantTimingConfigDTO) {
		Duration totalLunchDuration = duration(plantTimingConfigDTO.getLunchBreak());
		Duration totalTeaBreakDuration = duration(plantTimingConfigDTO.getTeaBreak());
		return totalLunchDuration.plus(totalTeaBreakDuration);
	}
	
	
	/**
	 * Span from a timing's start to its end on one day; an end earlier than the start gives a
	 * negative Duration.
	 */
	private Duration duration(FactoryAdminConfigDTOs.Timing timing) {
		return Duration.between(localTime(timing.getStartTime()), localTime(timing.getEndTime()));
	}
	
	/**
	 * LocalTime.of throws DateTimeException for hours outside 0 to 23 or minutes outside 0 to 59.
	 */
	private LocalTime localTime(FactoryAdminConfigDTOs.TimeOfDay timeOfDay) {
		return LocalTime.of(timeOfDay.getHourOfTheDay(), timeOfDay.getMinutes());
	}
	
	/**
	 * Intersection of the span with a break: the later start to the earlier end, or zero when they
	 * do not meet. A span 10:05 to 11:00 against a break 10:00 to 10:15 gives 10:05 to 10:15,
	 * which is 10 minutes.
	 */
	private Duration overlap(LocalTime startTime, LocalTime endTime, LocalTime breakStartTime, LocalTime breakEndTime) {
		LocalTime from = startTime.isAfter(breakStartTime) ? startTime : breakStartTime;
		LocalTime to = endTime.isBefore(breakEndTime) ? endTime : breakEndTime;
		return to.isAfter(from) ? Duration.between(from, to) : Duration.ZERO;
	}
	
	private FactoryAdminConfigDTOs.PlantTimingConfigDTO getPlantTimingConfigDTO(String tenantId,String plantCode) {
		// null for a tenant or plant that is not configured
		FactoryAdminConfigDTOs.FactoryToTimingConfigMap factories = tenantToFactoryTimingsConfigMap.getTenantToFactoryTimingsConfigMap().get(tenantId);
		return factories == null ? null : factories.getFactoryToPlantTimingConfigMap().get(plantCode);
	}

}
