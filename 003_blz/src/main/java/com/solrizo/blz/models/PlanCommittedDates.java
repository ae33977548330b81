/*
 * Committed plan dates whose BSON values pass through LocalDateCodecWithEmptyString. The fields
 * are public, so both direct access and the Lombok accessors reach them.
 */
package com.solrizo.blz.models;

import com.solrizo.blz.models.codec.LocalDateCodecWithEmptyStringProvider;
import com.solrizo.blz.models.codec.UseBsonCodec;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.time.LocalDate;

@Data
@NoArgsConstructor
public class PlanCommittedDates {
    @UseBsonCodec(LocalDateCodecWithEmptyStringProvider.LocalDateCodecWithEmptyString.class)
    public LocalDate packageReady;
    @UseBsonCodec(LocalDateCodecWithEmptyStringProvider.LocalDateCodecWithEmptyString.class)
    public LocalDate reCutDate;
}
