package com.solrizo.blz.data;

import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The measurement spec of a sample's module in a QC round, with the style, the remarks and
 * whether the sample fits.
 */
@Data
@NoArgsConstructor
public class MSpecForAModuleForQCRound {
    private List<MSpec> specs;
    private String style;
    private String sampleCode;
    private String remarks;
    private Boolean isFit;
    private Boolean isGradeIndicatorUsed;
    private String moduleName;
    private int qcRoundId;
    private String userAccessToken;
}
