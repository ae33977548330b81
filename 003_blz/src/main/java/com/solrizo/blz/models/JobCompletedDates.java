/*
 * The day each job function of a plan was completed, keyed by job function.
 */
package com.solrizo.blz.models;

import lombok.Data;
import lombok.NoArgsConstructor;

import java.time.LocalDateTime;
import java.util.Map;

@Data
@NoArgsConstructor
public class JobCompletedDates {
    private Map<String, LocalDateTime> jobFunctionToCompletedDates;
}
