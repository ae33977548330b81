package com.solrizo.blz.services.nirmaana;

import org.bson.Document;

/**
 * A workflow rule that applies to an event on a plan row; WorkflowService.hasWorkflowRules
 * gathers them.
 */
public class WorkflowRuleItem {

    /** the stored rule: its type, event, object type and what it does */
    public final Document rule;

    public WorkflowRuleItem(Document rule) {
        this.rule = rule;
    }
}
