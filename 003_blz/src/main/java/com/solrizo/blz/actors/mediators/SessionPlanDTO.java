package com.solrizo.blz.actors.mediators;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * A session plan as its mediator reads it (sessionPlanTask, by uuid): the file plan whose details'
 * filters become the plan's tasks.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class SessionPlanDTO {
    private String uuid;
    private FilePlanHeaderDTO filePlanHeaderDTO;
}
