package com.solrizo.blz.data;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One measurement of a measurement spec: the size (title and value) and the average checked and
 * measured values.
 */
@Data
@NoArgsConstructor
public class MSpec {
    private String sizeTitle;
    private double size;
    private double averageCheckedValue;
    private double averageMeasuredValue;
}
