/*
 * Turns Excel cells, sheets and workbooks into plain values and BSON Documents for upload readers.
 * getValue reads single .xls or .xlsx cells. text reads the shown text of a cell and is used by
 * labelValues and tableUnder to pull label-value pairs and titled tables from a sheet.
 * readWorkbook opens an .xlsx file, hands the workbook to a reader function, and turns any failure
 * into an error document from createErrorDoc inside a DocumentReaderResult. A fixed, ordered map
 * gives the display label for each CDC workbook field key.
 */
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
     * Outcome of one read: a success flag, the Document built, and lists of errors and warnings.
     * The lists are stored as given, so later additions by the caller show here.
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
     * Gives a .xlsx cell's value. Dates come as yyyy-MM-dd text, other numbers as the text Excel
     * would show, strings trimmed and booleans as Boolean. A null, blank or error cell gives "",
     * and any other cell type throws.
     */
    public static Object getValue(XSSFCell cell) {

        Object result = "";
        if (cell != null) {
            final int cellType = cell.getCellType();
            switch (cellType) {
                case Cell.CELL_TYPE_NUMERIC:
                    // HSSFDateUtil accepts any Cell, so the .xls helper also detects dates on this
                    // .xlsx cell.
                    if (HSSFDateUtil.isCellDateFormatted(cell)) {
                        Date date = cell.getDateCellValue();
                        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                        result = df.format(date);

                    } else {
                        // DataFormatter applies the cell's own number format, e.g. 1234.5 with
                        // format 0.00 gives 1234.50.
                        result = new DataFormatter().formatCellValue(cell);
                    }
                    break;
                case Cell.CELL_TYPE_STRING:
                    result = cell.getStringCellValue().trim();
                    break;
                case Cell.CELL_TYPE_FORMULA:
                    // Formula
                    try {
                        // A formula with a date result is formatted as a date. Otherwise the value
                        // stored for the cell in the file is returned as text, not the formula.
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
                    // Reached only for a cell type not handled above.
                    throw new RuntimeException("Cell Type miss match");
            }
        }
        return result;
    }

    /**
     * Same as the .xlsx version except for formulas: a non-date formula gives the formula text
     * itself, e.g. SUM(A1:A3), not its result.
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
     * Error entries share one shape, column plus errorMessage, and the overload adds value;
     * readWorkbook puts the code 001 in column.
     */
    public Document createErrorDoc(String column, String error) {

        return new Document("column", column).append("errorMessage", error);

    }

    public Document createErrorDoc(String column, String value, String error) {

        return new Document("column", column).append("value", value).append("errorMessage", error);

    }

    /**
     * Gives null; no reading is done here.
     */
    public DocumentReaderResult read() {

        return null;

    }

    /** the labels of the CDC workbook (document_template/cdc/CDC_document.xlsx) by CdcReader's field keys */
    private static final Map<String, String> CDC_MAPPING = new LinkedHashMap<>();

    static {
        // LinkedHashMap keeps insertion order, so iterating the map yields fields in the order
        // listed here.
        CDC_MAPPING.put("new_creation", "New Creation");
        CDC_MAPPING.put("sketch_alteration", "Sketch Alteration");
        CDC_MAPPING.put("design_alteration", "Design Alteration");
        CDC_MAPPING.put("sketch_num", "Sketch Number");
        CDC_MAPPING.put("same_as_original_leavers_pattern_num", "Same as Original Leavers Pattern Number");
        CDC_MAPPING.put("similar_to_original_leavers_pattern_num", "Similar to Original Leavers Pattern Number");
        CDC_MAPPING.put("customer_country", "Customer Country");
        CDC_MAPPING.put("sales_manager", "Sales Manager");
        CDC_MAPPING.put("associated_person", "Associated Person");
        CDC_MAPPING.put("sales_agent", "Sales Agent");
        CDC_MAPPING.put("cdc_num", "CDC Number");
        CDC_MAPPING.put("date", "Date");
        CDC_MAPPING.put("customer", "Name of Customer");
        CDC_MAPPING.put("season", "Season");
        CDC_MAPPING.put("approx_order_qty", "Approx. Order Qty");
        CDC_MAPPING.put("cus_target_price", "Customer Target Price");
        CDC_MAPPING.put("size_of_prtential_business", "Size of Potential Business");
        CDC_MAPPING.put("possible_range_sizes", "Possible Range Sizes");
        CDC_MAPPING.put("young_sexy", "Young & Sexy");
        CDC_MAPPING.put("seduction", "Seduction");
        CDC_MAPPING.put("everyday", "Everyday");
        CDC_MAPPING.put("feminine", "Feminine");
        CDC_MAPPING.put("sporty", "Sporty");
        CDC_MAPPING.put("machine_type", "Machine Type");
        CDC_MAPPING.put("type_of_product", "Type of Product");
        CDC_MAPPING.put("order_to_be_placed", "Order to be Placed");
        CDC_MAPPING.put("date_of_sample_required", "Date of Sample Required");
        CDC_MAPPING.put("noyon_calais", "Noyon Calais");
        CDC_MAPPING.put("noyon_lanka", "Noyon Lanka");
        CDC_MAPPING.put("sketch_required_date", "Date of Sketch Required");
        CDC_MAPPING.put("num_of_sketches_required", "No. of Sketches Required");
        CDC_MAPPING.put("lace_type", "Type of Lace");
        CDC_MAPPING.put("required_width", "Required Width");
        CDC_MAPPING.put("from_top_to_top", "From Top to Top");
        CDC_MAPPING.put("rigid", "Rigid");
        CDC_MAPPING.put("stretch", "Stretch");
        CDC_MAPPING.put("from_b_to_b_of_scallop", "From Bottom to Bottom of Scallop");
        CDC_MAPPING.put("warp", "Warp");
        CDC_MAPPING.put("weft", "Weft");
        CDC_MAPPING.put("cup_size", "Cup Size");
        CDC_MAPPING.put("other", "Other");
        CDC_MAPPING.put("light", "Light");
        CDC_MAPPING.put("see_through_middle", "See Through Middle");
        CDC_MAPPING.put("see_pronounced", "See Pronounced");
        CDC_MAPPING.put("detailed_edge", "Detailed Edge");
        CDC_MAPPING.put("straight_edge", "Straight Edge");
        CDC_MAPPING.put("scallop_edge", "Scallop Edge");
        CDC_MAPPING.put("clipping", "Clipping");
        CDC_MAPPING.put("lamination", "Lamination");
        CDC_MAPPING.put("moulding", "Moulding");
        CDC_MAPPING.put("bonded_lace", "Bonded Lace");
        CDC_MAPPING.put("as_original", "As Original");
        CDC_MAPPING.put("others", "Others");
        CDC_MAPPING.put("picots", "Picots");
        CDC_MAPPING.put("draw_code", "Draw Code");
        CDC_MAPPING.put("handcut", "Handcut");
        CDC_MAPPING.put("regular_length_of_scallop", "Regular Length of Scallop");
        CDC_MAPPING.put("regular_depth_of_scallop", "Regular Depth of Scallop");
        CDC_MAPPING.put("non_directional_way", "Non Directional Way");
        CDC_MAPPING.put("width_of_sewing_edge", "Width of Sewing Edge");
        CDC_MAPPING.put("one_tone", "One Tone");
        CDC_MAPPING.put("two_tone", "Two Tone");
        CDC_MAPPING.put("three_tone", "Three Tone");
        CDC_MAPPING.put("dull_liner", "Dull Liner");
        CDC_MAPPING.put("bright_liner", "Bright Liner");
        CDC_MAPPING.put("heavy_liner", "Heavy Liner");
        CDC_MAPPING.put("bourdon_cord", "Bourdon Cord");
        CDC_MAPPING.put("dull_guimp", "Dull Guimp");
        CDC_MAPPING.put("bright_guimp", "Bright Guimp");
        CDC_MAPPING.put("viscose", "Viscose");
        CDC_MAPPING.put("polyester", "Polyester");
        CDC_MAPPING.put("polyamide", "Polyamide");
        CDC_MAPPING.put("same_as_original_design", "Same as Original Design");
        CDC_MAPPING.put("type_of_finish_required", "Type of Finish Required");
        CDC_MAPPING.put("expected_widths_and_composition", "Other Expected Widths and Composition");
        CDC_MAPPING.put("pilot_color", "Pilot Color");
        CDC_MAPPING.put("qty", "Qty");
        CDC_MAPPING.put("num_of_web_needed", "No. of Webs Needed");
        CDC_MAPPING.put("sample_to_be_sent_to", "Sample to be Sent to");
        CDC_MAPPING.put("special_comments", "Special Comments");
        CDC_MAPPING.put("ground", "Ground");
    }

    /** the label of each of the CDC workbook's fields, by the field's key (CdcReader's SYS_ keys) */
    public static Map<String, String> getCdcMapping() {
        // The same map object is returned each time, so a change made by one caller is seen by
        // every other caller.
        return CDC_MAPPING;
    }

    /**
     * What the reader makes of the .xlsx workbook of the file; a workbook that cannot be read gives
     * no document and one error (001) among the errors.
     */
    protected DocumentReaderResult readWorkbook(File file, String fileName, ArrayList errors, Function<XSSFWorkbook, DocumentReaderResult> reader) {
        // Try-with-resources closes the workbook and the stream once the reader returns or throws,
        // so the reader must not keep the workbook for later use.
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
            // getFirstCellNum is -1 for a row with no cells, hence the floor of 0. getLastCellNum
            // is one past the last cell, so the loop covers each cell index.
            for (int c = Math.max(row.getFirstCellNum(), 0); c < row.getLastCellNum(); c++) {
                if (!text(row.getCell(c)).isEmpty()) {
                    // The pre-increment stops the value cell from being read as a label. A row
                    // Season | Summer | Qty | 40 gives Season=Summer and Qty=40, and a label in
                    // the last column gets "" because its right cell is missing.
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
                // Only the first cell whose text equals the title counts, and only if the next row
                // exists; a title with no row below is passed over and the search goes on.
                if (title.equals(text(cell)) && sheet.getRow(row.getRowNum() + 1) != null) {
                    Row header = sheet.getRow(row.getRowNum() + 1);
                    // Records start two rows below the title and stop at the first missing row, or
                    // the first row with no non-empty value under a non-empty header.
                    for (int r = row.getRowNum() + 2; sheet.getRow(r) != null; r++) {
                        Document record = new Document();
                        for (Cell column : header) {
                            String value = text(sheet.getRow(r).getCell(column.getColumnIndex()));
                            if (!text(column).isEmpty() && !value.isEmpty()) {
                                // Keys are lower-cased, and each run of other characters becomes
                                // one underscore, e.g. Approx. Order Qty gives approx_order_qty.
                                // Cells under empty headers or with empty values are left out.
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
        // Dates are handled before DataFormatter, which would show them in the cell's own date
        // format. With no evaluator, DataFormatter shows a formula cell's formula text.
        if (cell != null && cell.getCellType() == Cell.CELL_TYPE_NUMERIC && DateUtil.isCellDateFormatted(cell)) {
            return new SimpleDateFormat("yyyy-MM-dd").format(cell.getDateCellValue());
        }
        return cell == null ? "" : new DataFormatter().formatCellValue(cell).trim();
    }
}
