/*
 * Due-date settings of a factory's job functions: days after the plan and time of day by which
 * stores, plotting and cutting are due.
 */
package com.solrizo.blz.models;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class JobFunctionConf {
    private int storeDueDateDays;
    private int storeDueDateTime;
    private int plottingDueDateDays;
    private int plottingDueTime;
    private int cuttingDueDateDays;
    private int cuttingDueTime;
}
