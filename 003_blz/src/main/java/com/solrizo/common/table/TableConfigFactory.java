package com.solrizo.common.table;

/**
 * Makes the configuration of a table to read.
 */
public final class TableConfigFactory {

    private TableConfigFactory() {
    }

    /**
     * A table of the type whose header row is headerRow, read from firstColumn on: each inner array
     * of headers holds the titles one column may carry, of which at least requiredHeaders columns
     * must be found; its records are the rows after the header row up to lastRow.
     */
    public static TableConf getTableConfig(String type, String[][] headers, int headerRow, int firstColumn, int requiredHeaders, int lastRow) {
        return new TableConf(type, headers, headerRow, firstColumn, requiredHeaders, headerRow + 1, lastRow);
    }

    /**
     * A table of the type whose header row is headerRow, each inner array of headers holding the
     * titles one column may carry, all of which must be found; its records are the rows from
     * firstRow to lastRow.
     */
    public static TableConf getTableConfig(String type, String[][] headers, int headerRow, int firstRow, int lastRow) {
        return new TableConf(type, headers, headerRow, 0, headers.length, firstRow, lastRow);
    }
}
