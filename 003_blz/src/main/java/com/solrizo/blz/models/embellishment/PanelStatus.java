/*
 * Active state of a panel, stored by name in Panel's status column.
 */
package com.solrizo.blz.models.embellishment;

public enum PanelStatus {
    ACTIVE, IN_ACTIVE
}
