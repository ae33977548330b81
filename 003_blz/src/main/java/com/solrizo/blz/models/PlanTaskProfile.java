/*
 * What a plan is made for: the style, season and sample type of a garment plan, and for a
 * course plan the course, class, staff member and session it schedules. A plan row carries the
 * same keys as top-level fields (styleId, seasonId, sampleType).
 */
package com.solrizo.blz.models;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class PlanTaskProfile {
    private String style;
    private String season;
    private String sampleType;
    private String courseMonth;
    private String courseId;
    private String staffId;
    private String classId;
    private String sessionDate;
    private String sessionStartTime;
    private String sessionEndTime;

    public PlanTaskProfile(String style, String season, String sampleType) {
        this.style = style;
        this.season = season;
        this.sampleType = sampleType;
    }
}
