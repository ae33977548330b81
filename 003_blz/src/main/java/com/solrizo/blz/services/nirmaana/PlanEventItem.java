package com.solrizo.blz.services.nirmaana;

import java.util.HashMap;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A plan row and the entity event recorded on it, as sent to the workflow in JSON.
 */
@Getter
@AllArgsConstructor
public class PlanEventItem {
    private final String planRowId;
    private final HashMap event;
}
