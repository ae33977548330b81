/*
 * Records a plan's current QC round count with a timestamp, and the int count is zero when unset.
 */
package com.solrizo.blz.models;

import com.solrizo.blz.data.BlzWorkFlowDB;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.time.LocalDateTime;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class QCRound {
    /** the collection of the QC rounds of the plans */
    public static final String NV_QC_ROUNDS_COLLECTION_NAME = BlzWorkFlowDB.CORE_DB_COLLECTION_QC_ROUNDS;

    private String planId;
    private int currentRoundCount;
    private LocalDateTime datetime;


}
