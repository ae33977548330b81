/*
 * Where a job function's planned start or end comes from: the plan date named by the selector
 * (its field path, e.g. "planDatesIso.sample_start_datetime"), less a number of working days.
 */
package com.solrizo.blz.models;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class JobFunctionTimeDescriptor {
    private String selector;
    private int subtractDays;
}
