/*
 * The planning details of a plan: the team it is planned on.
 */
package com.solrizo.blz.models;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class PlanDetails {
    private String team;
}
