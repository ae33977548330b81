/*
 * Result of one checklist item, stored by name in CPIChecklistItemSubmission's status column.
 */
package com.solrizo.blz.models.cpi;

public enum CPIChecklistItemStatus {
    DEFECTIVE, NON_DEFECTIVE
}
