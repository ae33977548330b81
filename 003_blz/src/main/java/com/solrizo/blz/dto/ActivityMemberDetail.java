/*
 * Copies the member-level fields of an ActivityDTO.Activity into a flat record with the same JSON
 * key names. The nullable Boolean overtime flags become plain booleans.
 */
package com.solrizo.blz.dto;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
@JsonNaming(PropertyNamingStrategy.SnakeCaseStrategy.class)
public class ActivityMemberDetail {

    @JsonProperty("epfno")
    String epfNo;

    String epfKey;
    String team;
    String shift;

    @JsonProperty("planed_ot")
    boolean plannedOt;

    @JsonProperty("unPlaned_ot")
    boolean unplannedOt;

    String group;

    String name;

    String role;

    /**
     * Returns a new detail on each call and shares the string references. The activity must not be
     * null, because its fields are read directly.
     */
    public static ActivityMemberDetail fromActivityLegacy(ActivityDTO.Activity activity) {
        ActivityMemberDetail detail = new ActivityMemberDetail();
        detail.epfNo = activity.epfNo;
        detail.epfKey = activity.epfKey;
        detail.team = activity.team;
        detail.shift = activity.shift;
        // missing flags count as false
        detail.plannedOt = Boolean.TRUE.equals(activity.plannedOt);
        detail.unplannedOt = Boolean.TRUE.equals(activity.unplannedOt);
        detail.group = activity.group;
        detail.name = activity.name;
        detail.role = activity.role;
        return detail;
    }
}
