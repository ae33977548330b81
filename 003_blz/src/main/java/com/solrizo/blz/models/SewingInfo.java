/*
 * Sewing information of a plan: the day sewing starts.
 */
package com.solrizo.blz.models;

import com.solrizo.blz.models.codec.LocalDateCodecWithEmptyStringProvider;
import com.solrizo.blz.models.codec.UseBsonCodec;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.time.LocalDate;

@Data
@NoArgsConstructor
public class SewingInfo {
    @UseBsonCodec(LocalDateCodecWithEmptyStringProvider.LocalDateCodecWithEmptyString.class)
    private LocalDate sewingStartDate;
}
