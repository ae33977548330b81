package com.solrizo.blz.services.nirmaana;

import lombok.Getter;

/**
 * A workflow event on an entity (a plan, a plan row): which workflow, what happened, by whom and
 * in which key, year and workspace.
 */
@Getter
public class WorkflowEvent {
    public String code;
    public String workflowCode;
    public Object entityKey;
    public String entityName;
    public String category;
    public String action;
    public String createdBy;
    public String remarks;
    public String key;
    public String year;
    public String workspace;
}
