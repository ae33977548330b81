package com.solrizo.common.table;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.json.simple.JSONObject;

/**
 * Reads tables of a workbook's sheets as TableConf describes them. Cell values are the text the
 * cells show, trimmed.
 */
public class TableReader {

    private final File file;

    public TableReader(File file) {
        this.file = file;
    }

    /**
     * The table on the sheet of this index: the titles are looked up in the header row from the
     * first column on (each column's record key is the title found, in upper case without dots, as
     * Mongo keeps keys, or as given for a "col" table); every row from the first to the last row
     * that has a value under a title is a record, with its row index under "row" ("row_number" for
     * a "col" table). When fewer than the required columns are found, the table is an error naming
     * each title not found.
     */
    public Table getData(TableConf conf, int sheetIndex) throws IOException {
        try (InputStream in = new FileInputStream(file); Workbook workbook = WorkbookFactory.create(in)) {
            Sheet sheet = workbook.getSheetAt(sheetIndex);
            Map<Integer, String> columns = new LinkedHashMap<>();
            ArrayList<HashMap> errors = new ArrayList<>();
            for (String[] titles : conf.headers) {
                int column = findTitle(sheet.getRow(conf.headerRow), conf.firstColumn, titles);
                if (column < 0) {
                    errors.add(error(titles[0]));
                } else {
                    columns.put(column, "col".equals(conf.type) ? titles[0] : titles[0].toUpperCase().replace(".", ""));
                }
            }
            if (columns.size() >= conf.requiredHeaders) {
                errors.clear();
            }
            ArrayList<HashMap> records = new ArrayList<>();
            for (int r = conf.firstRow; errors.isEmpty() && r <= conf.lastRow; r++) {
                HashMap record = new LinkedHashMap();
                boolean hasValue = false;
                for (Map.Entry<Integer, String> column : columns.entrySet()) {
                    String value = text(sheet.getRow(r) == null ? null : sheet.getRow(r).getCell(column.getKey()));
                    hasValue |= !value.isEmpty();
                    record.put(column.getValue(), value);
                }
                if (hasValue) {
                    record.put("col".equals(conf.type) ? "row_number" : "row", r);
                    records.add(record);
                }
            }
            return new Table(records, errors);
        } catch (InvalidFormatException e) {
            throw new IOException(e);
        }
    }

    /** the column of the header row, from the first one on, that holds one of the titles; -1 when none does */
    private static int findTitle(Row header, int firstColumn, String[] titles) {
        if (header != null) {
            for (int c = firstColumn; c < header.getLastCellNum(); c++) {
                for (String title : titles) {
                    if (title.equalsIgnoreCase(text(header.getCell(c)))) {
                        return c;
                    }
                }
            }
        }
        return -1;
    }

    private static String text(Cell cell) {
        return cell == null ? "" : new DataFormatter().formatCellValue(cell).trim();
    }

    private static HashMap error(String title) {
        JSONObject error = new JSONObject();
        error.put("type", "Table column missing");
        error.put("description", title + " not found");
        error.put("column", title);
        return error;
    }
}
