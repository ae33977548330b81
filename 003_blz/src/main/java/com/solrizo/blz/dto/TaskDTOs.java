/*
 * Holds task activity data wrapping one checklist submission request, exposed only through a
 * getter.
 */
package com.solrizo.blz.dto;

import lombok.Getter;

public interface TaskDTOs {

    @Getter
    class TaskActivityData {
        CPIChecklistDTOs.ChecklistSubmissionRequest cpiChecklistInfo;
    }
    
}
