/*
 * Defines the contract for plan readers: read takes a date and returns a PlanReaderResult, while
 * the file and other context come from each implementation's constructor.
 */
package com.solrizo.blz.services.plan.planReaders;

import org.bson.Document;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

public interface PlanReader {

    /**
     * Implicitly public and static; fields are set only by the constructor, but the lists are
     * stored and returned as the same objects, so editing a returned list changes the result.
     */
    class PlanReaderResult {

        private boolean success;
        private ArrayList<Document> validPlanRows;
        private ArrayList<Document> dropPlanRows;
        private ArrayList errors;
        private ArrayList warnings;

        public PlanReaderResult(boolean success, ArrayList<Document> validPlanRows, ArrayList<Document> dropPlanRows, ArrayList errors, ArrayList warnings) {
            this.success = success;
            this.validPlanRows = validPlanRows;
            this.dropPlanRows = dropPlanRows;
            this.errors = errors;
            this.warnings = warnings;
        }

        public boolean isSuccess() {
            return success;
        }

        public ArrayList<Document> getValidPlanRows() {
            return validPlanRows;
        }

        public ArrayList<Document> getDropPlanRows() {
            return dropPlanRows;
        }

        public ArrayList getErrors() {
            return errors;
        }

        public ArrayList getWarnings() {
            return warnings;
        }
    }

    /**
     * Implementations may let file and date-parsing failures escape as IOException and
     * ParseException.
     */
    PlanReaderResult read(Date date) throws IOException, ParseException;


}
