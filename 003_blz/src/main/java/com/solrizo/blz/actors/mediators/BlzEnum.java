package com.solrizo.blz.actors.mediators;

/**
 * The states that the mediators give what they save.
 */
public class BlzEnum {

    /** a saved plan filter's state: Pending until its plan mediator takes it */
    public enum FilePlanFilterStatus {
        Pending
    }
}
