package com.solrizo.common.table;

/**
 * Where a table lies on a sheet, made by TableConfigFactory: its type ("row": one record a row
 * under a header row, keyed by the titles in upper case; "col": the same, keyed by the titles as
 * given), the titles its columns may carry, the header row, the first column, how many of the
 * titles must be found, and the first and last rows of records.
 */
public class TableConf {

    final String type;
    final String[][] headers;
    final int headerRow;
    final int firstColumn;
    final int requiredHeaders;
    final int lastRow;
    final int firstRow;

    TableConf(String type, String[][] headers, int headerRow, int firstColumn, int requiredHeaders, int firstRow, int lastRow) {
        this.type = type;
        this.headers = headers;
        this.headerRow = headerRow;
        this.firstColumn = firstColumn;
        this.requiredHeaders = requiredHeaders;
        this.firstRow = firstRow;
        this.lastRow = lastRow;
    }
}
