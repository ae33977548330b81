/*
 * The current status of a plan.
 */
package com.solrizo.blz.models;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class CurrentStatus {
    private String status;
}
