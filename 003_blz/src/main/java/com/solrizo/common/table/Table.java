package com.solrizo.common.table;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A table read by TableReader: its records, or, when it could not be read, the errors, each
 * naming the column title that was not found.
 */
public class Table {

    private final ArrayList<HashMap> records;
    private final ArrayList<HashMap> errors;

    Table(ArrayList<HashMap> records, ArrayList<HashMap> errors) {
        this.records = records;
        this.errors = errors;
    }

    public boolean isSuccess() {
        return errors.isEmpty();
    }

    public boolean isError() {
        return !errors.isEmpty();
    }

    /** the records (title to value, and the record's "row"), or the errors when it is an error */
    public ArrayList<HashMap> getData() {
        return isError() ? errors : records;
    }

    public ArrayList<HashMap> getErrors() {
        return errors;
    }

    /** the description of the first error, null when there is none */
    public String getError() {
        return isError() ? (String) errors.get(0).get("description") : null;
    }
}
