package com.solrizo.blz.services.nirmaana;

/**
 * A workflow rule that applies to an event on a plan row; WorkflowService.hasWorkflowRules
 * gathers them.
 */
public class WorkflowRuleItem {
}
