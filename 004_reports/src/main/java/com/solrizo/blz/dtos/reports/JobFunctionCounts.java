/*
 * Tally of planned and actual starts and completions for one job function, serialised with
 * snake_case keys. Each counter stays null until its first increment, so null means never counted,
 * which differs from a zero set through the builder or a setter.
 */
package com.solrizo.blz.dtos.reports;

import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.extern.jackson.Jacksonized;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@Jacksonized
@JsonNaming(PropertyNamingStrategy.SnakeCaseStrategy.class)
public class JobFunctionCounts {
    private Integer plannedToStart;
    private Integer started;
    private Integer plannedToComplete;
    private Integer completed;

    /**
     * Null becomes 1; otherwise the boxed value is unboxed, incremented and reboxed, so two calls
     * go from null to 1 to 2. The other three incOrSet methods follow the same rule.
     */
    public void incOrSetPlannedToStart() {
        if(plannedToStart==null)
            this.plannedToStart = 1;
        else this.plannedToStart++;
    }
    public void incOrSetStarted() {
        if(started==null)
            this.started = 1;
        else this.started++;
    }
    public void incOrSetPlannedToComplete() {
        if(plannedToComplete==null)
            this.plannedToComplete = 1;
        else this.plannedToComplete++;
    }
    public void incOrSetCompleted() {
        if(completed==null)
            this.completed = 1;
        else this.completed++;
    }
}
