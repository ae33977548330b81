/*
 * Plan date-times under snake_case BSON names, mapped by the default LocalDateTime handling since
 * no codec annotation is present.
 */
package com.solrizo.blz.models;

import lombok.Data;
import lombok.NoArgsConstructor;
import org.bson.codecs.pojo.annotations.BsonProperty;

import java.time.LocalDateTime;

@Data
@NoArgsConstructor
public class PlanDatesIso {

    @BsonProperty(value = "sample_cut_date")
    private LocalDateTime sampleCutDate;
    /**
     * The Java name says sewing while the BSON key is sample_start_datetime, and renaming either
     * changes which stored value is read.
     */
    @BsonProperty(value = "sample_start_datetime")
    private LocalDateTime sewingStartDateTime;
    @BsonProperty(value = "sample_end_datetime")
    private LocalDateTime sampleEndDateTime;
    @BsonProperty(value = "production_end_datetime")
    private LocalDateTime productionEndDateTime;
}
