package com.solrizo.blz.services.fileupload;

import java.io.File;
import java.io.FileInputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.bson.Document;

/**
 * Helpers for reading cell values of excel files.
 */
public class ExcelDocumentReader {

    /**
     * Result of reading a sheet: the parsed document plus lists of error and warning entries.
     */
    public static class DocumentReaderResult {

        private boolean success;
        private Document result;
        private ArrayList errors;
        private ArrayList warnings;

        public DocumentReaderResult(boolean success, Document result, ArrayList errors, ArrayList warnings) {

            this.success = success;
            this.result = result;
            this.errors = errors;
            this.warnings = warnings;

        }

        /**
         * A reader's result with no warnings, a success when the reader made a document. The name
         * of the reader or of the file read is for the reader's own errors; the result does not
         * keep it.
         */
        public DocumentReaderResult(Document result, ArrayList errors, String name) {
            this(result != null, result, errors, new ArrayList());
        }

        public boolean isSuccess() {
            return success;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }

        public Document getResult() {
            return result;
        }

        public void setResult(Document result) {
            this.result = result;
        }

        public ArrayList getErrors() {
            return errors;
        }

        public void setErrors(ArrayList errors) {
            this.errors = errors;
        }

        public ArrayList getWarnings() {
            return warnings;
        }

        public void setWarnings(ArrayList warnings) {
            this.warnings = warnings;
        }

    }

    /**
     * Converts an .xlsx cell to a value. Null and blank cells give "". Error cells also give "".
     * Dates become "yyyy-MM-dd" strings. Other numbers are returned as they are displayed, text is
     * trimmed, and booleans stay Boolean. Unknown types throw.
     */
    public static Object getValue(XSSFCell cell) {

        Object result = "";
        if (cell != null) {
            final int cellType = cell.getCellType();
            switch (cellType) {
                case Cell.CELL_TYPE_NUMERIC:
                    if (HSSFDateUtil.isCellDateFormatted(cell)) {
                        Date date = cell.getDateCellValue();
                        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                        result = df.format(date);

                    } else {
                        result = new DataFormatter().formatCellValue(cell);
                    }
                    break;
                case Cell.CELL_TYPE_STRING:
                    result = cell.getStringCellValue().trim();
                    break;
                // A date-formatted formula yields the formatted date. Any other formula yields the
                // raw stored value, and so does a formula whose date check throws.
                case Cell.CELL_TYPE_FORMULA:
                    // Formula
                    try {
                        if (HSSFDateUtil.isCellDateFormatted(cell)) {

                            Date date = cell.getDateCellValue();
                            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

                            result = df.format(date);
                        } else {
                            result = cell.getRawValue().trim();
                        }
                    } catch (Exception e) {
                        result = cell.getRawValue().trim();
                    }
                    break;
                case Cell.CELL_TYPE_BLANK:
                case Cell.CELL_TYPE_ERROR:
                    // Blank or error
                    break;
                case Cell.CELL_TYPE_BOOLEAN:
                    //Boolean
                    result = cell.getBooleanCellValue();
                    break;
                default:
                    throw new RuntimeException("Cell Type miss match");
            }
        }
        return result;
    }

    /**
     * Same conversion as the .xlsx overload, except that non-date formulas yield the formula text
     * itself, not a computed value.
     */
    public static Object getValue(HSSFCell cell) {

        Object result = "";
        if (cell != null) {
            final int cellType = cell.getCellType();
            switch (cellType) {
                case Cell.CELL_TYPE_NUMERIC:
                    if (HSSFDateUtil.isCellDateFormatted(cell)) {
                        Date date = cell.getDateCellValue();
                        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                        result = df.format(date);

                    } else {
                        result = new DataFormatter().formatCellValue(cell);
                    }
                    break;
                case Cell.CELL_TYPE_STRING:
                    result = cell.getStringCellValue().trim();
                    break;
                case Cell.CELL_TYPE_FORMULA:
                    // Formula
                    try {
                        if (HSSFDateUtil.isCellDateFormatted(cell)) {

                            Date date = cell.getDateCellValue();
                            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

                            result = df.format(date);
                        } else {
                            // This is the formula expression, e.g. "SUM(A1:A3)", not its result.
                            result = cell.getCellFormula().trim();
                        }
                    } catch (Exception e) {
                        result = cell.getCellFormula().trim();
                    }
                    break;
                case Cell.CELL_TYPE_BLANK:
                case Cell.CELL_TYPE_ERROR:
                    // Blank or error
                    break;
                case Cell.CELL_TYPE_BOOLEAN:
                    // Boolean
                    result = cell.getBooleanCellValue();
                    break;
                default:
                    throw new RuntimeException("Cell Type miss match");
            }
        }
        return result;
    }

    /**
     * Error entries have the shape {column, errorMessage}; the overload below also carries the
     * offending value.
     */
    public Document createErrorDoc(String column, String error) {

        return new Document("column", column).append("errorMessage", error);

    }

    public Document createErrorDoc(String column, String value, String error) {

        return new Document("column", column).append("value", value).append("errorMessage", error);

    }

    public DocumentReaderResult read() {

        return null;

    }

    /**
     * What the reader makes of the .xlsx workbook of the file; a workbook that cannot be read gives
     * no document and one error (001) among the errors.
     */
    protected DocumentReaderResult readWorkbook(File file, String fileName, ArrayList errors, Function<XSSFWorkbook, DocumentReaderResult> reader) {
        try (FileInputStream in = new FileInputStream(file); XSSFWorkbook workbook = new XSSFWorkbook(in)) {
            return reader.apply(workbook);
        } catch (Exception e) {
            errors.add(createErrorDoc("001", "Error reading Excel file " + fileName + ": " + e.getMessage()));
            return new DocumentReaderResult(null, errors, fileName);
        }
    }

    /**
     * The labels of a sheet with the value of each: the text of the cell to the right of the cell
     * that holds the label (dates as yyyy-MM-dd, "" when empty); a label met twice keeps its first
     * value.
     */
    public static Map<String, String> labelValues(Sheet sheet) {
        Map<String, String> values = new LinkedHashMap<>();
        for (Row row : sheet) {
            for (int c = Math.max(row.getFirstCellNum(), 0); c < row.getLastCellNum(); c++) {
                if (!text(row.getCell(c)).isEmpty()) {
                    values.putIfAbsent(text(row.getCell(c)), text(row.getCell(++c)));
                }
            }
        }
        return values;
    }

    /**
     * The table under the cell that holds the title: its header row right below, then a record a
     * row until an empty one, each column's header (in lower case, words joined by "_") to the
     * row's value; none when the title is not on the sheet.
     */
    public static ArrayList<Document> tableUnder(Sheet sheet, String title) {
        ArrayList<Document> records = new ArrayList<>();
        for (Row row : sheet) {
            for (Cell cell : row) {
                if (title.equals(text(cell)) && sheet.getRow(row.getRowNum() + 1) != null) {
                    Row header = sheet.getRow(row.getRowNum() + 1);
                    for (int r = row.getRowNum() + 2; sheet.getRow(r) != null; r++) {
                        Document record = new Document();
                        for (Cell column : header) {
                            String value = text(sheet.getRow(r).getCell(column.getColumnIndex()));
                            if (!text(column).isEmpty() && !value.isEmpty()) {
                                record.append(text(column).toLowerCase().replaceAll("[^a-z0-9]+", "_"), value);
                            }
                        }
                        if (record.isEmpty()) {
                            return records;
                        }
                        records.add(record);
                    }
                    return records;
                }
            }
        }
        return records;
    }

    /** the text a cell shows, trimmed (a date as yyyy-MM-dd), "" for none */
    static String text(Cell cell) {
        if (cell != null && cell.getCellType() == Cell.CELL_TYPE_NUMERIC && DateUtil.isCellDateFormatted(cell)) {
            return new SimpleDateFormat("yyyy-MM-dd").format(cell.getDateCellValue());
        }
        return cell == null ? "" : new DataFormatter().formatCellValue(cell).trim();
    }
}
