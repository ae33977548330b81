/*
 * Records a plan's current QC round count with a timestamp, and the int count is zero when unset.
 */
package com.solrizo.blz.models;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.time.LocalDateTime;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class QCRound {
    private String planId;
    private int currentRoundCount;
    private LocalDateTime datetime;


}
