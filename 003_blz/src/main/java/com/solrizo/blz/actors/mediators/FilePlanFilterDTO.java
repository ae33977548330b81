package com.solrizo.blz.actors.mediators;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * A filter of a file plan (key), as a mediator saves it: of the session plan and its session, or of
 * the plan and its job, with its status.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class FilePlanFilterDTO {
    private String key;
    private String sessionPlanUUID;
    private String filePlanUUID;
    private String sessionUUID;
    private String jobUUID;
    private BlzEnum.FilePlanFilterStatus status;
}
