package com.solrizo.blz.services.qc_app;

/**
 * A QC action refused in the state its operation is in (QC already started, or a round still
 * open); it rolls the action's transaction back.
 */
public class ActionValidationException extends RuntimeException {
    public ActionValidationException(String message) {
        super(message);
    }
}
