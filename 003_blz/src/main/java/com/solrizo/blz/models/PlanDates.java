/*
 * Key plan dates stored under snake_case BSON names, each passed through a custom LocalDate codec
 * chosen per field. The sample cut date uses LocalDateCodecWithEmptyStringAndIgnoredInvalidString.
 * The sewing start, sewing end and production end dates share LocalDateCodecWithEmptyString, so
 * the two kinds of field are decoded by different classes.
 */
package com.solrizo.blz.models;

import com.solrizo.blz.models.codec.LocalDateCodecWithEmptyStringAndIgnoredInvalidString;
import com.solrizo.blz.models.codec.LocalDateCodecWithEmptyStringProvider;
import com.solrizo.blz.models.codec.UseBsonCodec;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.bson.codecs.pojo.annotations.BsonProperty;

import java.time.LocalDate;

@Data
@NoArgsConstructor
public class PlanDates {
    @BsonProperty(value = "sample_cut_date")
    @UseBsonCodec(LocalDateCodecWithEmptyStringAndIgnoredInvalidString.class)
    private LocalDate sampleCutDate;
    @BsonProperty(value = "sewing_start_date")
    @UseBsonCodec(LocalDateCodecWithEmptyStringProvider.LocalDateCodecWithEmptyString.class)
    private LocalDate sewingStartDate;
    @BsonProperty(value = "sewing_end_date")
    @UseBsonCodec(LocalDateCodecWithEmptyStringProvider.LocalDateCodecWithEmptyString.class)
    private LocalDate sewingEndDate;
    @BsonProperty(value = "production_end_date")
    @UseBsonCodec(LocalDateCodecWithEmptyStringProvider.LocalDateCodecWithEmptyString.class)
    private LocalDate productionEndDate;
}
