/*
 * Builds an XLSX comparison sheet with Apache POI and colours each cell by a status string.
 * writeFile is the entry point: it creates a workbook, builds the shared styles with
 * setCellColors, writes the new-data row and then one row per old-data array, and saves the
 * workbook to a temporary file. Each row writer sends every cell through createCell, which places
 * the value one column right of the previous one and picks a style from the status. writeTable
 * does the same through the map-based writer. The style fields are shared state tied to the
 * workbook last passed to setCellColors, so that call must come before any cell is written.
 */
package com.solrizo.blz.services.nirmaana.reports;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelWriter {
    /**
     * One style per status group, set by setCellColors. Each belongs to that call's workbook and
     * stays null until the call runs.
     */
    private CellStyle deleted;
    private CellStyle added;
    private CellStyle noChanged;
    private CellStyle changedNotDynamic;
    private CellStyle changedDynamic;
    private CellStyle cannotResolve;
    private CellStyle dynamicBase;

    /**
     * Creates six styles, all with thin borders on every side and wrapped text. Five also get a
     * solid fill colour; dynamicBase keeps the default fill, so only its borders set it apart.
     */
    public void setCellColors(XSSFWorkbook workbook){

        added = workbook.createCellStyle();
        added.setFillForegroundColor(IndexedColors.LIGHT_GREEN.getIndex());
        // POI shows the foreground colour only when a fill pattern is set, so each coloured style
        // pairs its colour with SOLID_FOREGROUND.
        added.setFillPattern(CellStyle.SOLID_FOREGROUND);
        added.setBorderBottom(CellStyle.BORDER_THIN);
        added.setBorderTop(CellStyle.BORDER_THIN);
        added.setBorderLeft(CellStyle.BORDER_THIN);
        added.setBorderRight(CellStyle.BORDER_THIN);
        added.setWrapText(true);


        deleted = workbook.createCellStyle();
        deleted.setFillForegroundColor(IndexedColors.ROSE.getIndex());
        deleted.setFillPattern(CellStyle.SOLID_FOREGROUND);
        deleted.setBorderBottom(CellStyle.BORDER_THIN);
        deleted.setBorderTop(CellStyle.BORDER_THIN);
        deleted.setBorderLeft(CellStyle.BORDER_THIN);
        deleted.setBorderRight(CellStyle.BORDER_THIN);
        deleted.setWrapText(true);


        changedDynamic = workbook.createCellStyle();
        changedDynamic.setFillForegroundColor(IndexedColors.LAVENDER.getIndex());
        changedDynamic.setFillPattern(CellStyle.SOLID_FOREGROUND);
        changedDynamic.setBorderBottom(CellStyle.BORDER_THIN);
        changedDynamic.setBorderTop(CellStyle.BORDER_THIN);
        changedDynamic.setBorderLeft(CellStyle.BORDER_THIN);
        changedDynamic.setBorderRight(CellStyle.BORDER_THIN);
        changedDynamic.setWrapText(true);


        dynamicBase = workbook.createCellStyle();
        dynamicBase.setBorderBottom(CellStyle.BORDER_THIN);
        dynamicBase.setBorderTop(CellStyle.BORDER_THIN);
        dynamicBase.setBorderLeft(CellStyle.BORDER_THIN);
        dynamicBase.setBorderRight(CellStyle.BORDER_THIN);
        dynamicBase.setWrapText(true);



        changedNotDynamic = workbook.createCellStyle();
        changedNotDynamic.setFillForegroundColor(IndexedColors.GREY_50_PERCENT.getIndex());
        changedNotDynamic.setFillPattern(CellStyle.SOLID_FOREGROUND);
        changedNotDynamic.setBorderBottom(CellStyle.BORDER_THIN);
        changedNotDynamic.setBorderTop(CellStyle.BORDER_THIN);
        changedNotDynamic.setBorderLeft(CellStyle.BORDER_THIN);
        changedNotDynamic.setBorderRight(CellStyle.BORDER_THIN);
        changedNotDynamic.setWrapText(true);

        cannotResolve = workbook.createCellStyle();
        cannotResolve.setFillForegroundColor(IndexedColors.ORANGE.getIndex());
        cannotResolve.setFillPattern(CellStyle.SOLID_FOREGROUND);
        cannotResolve.setBorderBottom(CellStyle.BORDER_THIN);
        cannotResolve.setBorderTop(CellStyle.BORDER_THIN);
        cannotResolve.setBorderLeft(CellStyle.BORDER_THIN);
        cannotResolve.setBorderRight(CellStyle.BORDER_THIN);
        cannotResolve.setWrapText(true);
    }

    /**
     * Writes the new rows first, then each old table, and returns a temp file. It returns null
     * when either input is null or empty, or when the temp file cannot be created or written.
     */
    public File writeFile(List<ArrayNode> oldData, ArrayNode newData) {
        // Both inputs are required: with no new row or no old tables, no workbook is built and
        // null is returned at once.
        if (Objects.isNull(oldData) || oldData.isEmpty() || Objects.isNull(newData) || newData.isEmpty()) {
            System.out.println("Comparing Tables can not load.");
            return null;
        }

        XSSFWorkbook workbook = new XSSFWorkbook();
        setCellColors(workbook);
        XSSFSheet sheet= workbook.createSheet("New Table Comparison");

        int rowIndx=0;
        // the new row first, then each old row on the line after the one before
        writeARow(newData, rowIndx++, sheet, workbook, false);

        Iterator<ArrayNode> itr = oldData.iterator();
        while(itr.hasNext()){
            // Each old array becomes its own row, so with two old arrays the sheet fills rows 0, 1
            // and 2. The column count returned by writeARow is not used here.
            writeARow(itr.next(), rowIndx++, sheet, workbook, false);
        }

        // An empty suffix gives the temp file name no extension, whereas null would give it
        // ".tmp".
        String fileExt = "";
        File tempFile = null;
        try{
            tempFile = File.createTempFile("generate-reports-file-", fileExt);
            try (FileOutputStream fOS = new FileOutputStream(tempFile)) {
                workbook.write(fOS);
            }
        }catch(Exception exception){
            // createTempFile may have succeeded before the write failed, so the partial file is
            // removed before null is returned.
            if (tempFile != null) {
                tempFile.delete();
            }
            tempFile = null;
        }finally{
            // Returning from finally discards any exception; a file that could not be fully
            // written is deleted and null is returned instead.
            return tempFile;
        }

    }

    /**
     * Writes one cell for each header in newData that is also listed in comparableFields, in
     * newData's order. oldData maps each header to its properties: "cf" names the field, or
     * comma-separated fields, whose values form the cell text, and "s" holds the status used for
     * colouring.
     */
    void writeARow(Map<String, Map<String, String>> oldData, Row row, XSSFWorkbook workbook, ArrayNode newData, List<String> comparableFields) {
        if (Objects.isNull(oldData) || oldData.isEmpty() || Objects.isNull(newData) || newData.isEmpty()) {
            System.out.println("Comparing columns are not available.");
            return;
        }

        int columnCount = 0;

        Iterator<JsonNode> iteratorHeaders = newData.iterator();
        String header = "";
        String key = "";
        String comparingFields = "";
        Map<String, String> lowerLevel;
        while (iteratorHeaders.hasNext()) {
            header=iteratorHeaders.next().asText();
            // Headers not in comparableFields take no column, so the cells after them shift left.
            if(comparableFields.contains(header)){
                lowerLevel = oldData.get(header);
                  if (Objects.isNull(lowerLevel)) {
                    System.out.println("Comparing columns are not available.");
                } else {
                    comparingFields = lowerLevel.get("cf");
                    key = "";
                    if(Objects.isNull(comparingFields) || comparingFields.length()<=0){
                        // An empty or absent "cf" also writes no cell for this header.
                        continue;
                    }else{
                        key="";
                        // "cf" may hold several comma separated fields whose values are joined into one key
                        if(comparingFields.split(",").length>1){
                            String[] fields = comparingFields.split(",");
                            for(int indx = 0; indx < fields.length; indx++) {
                                if(newData.has(fields[indx])){
                                    // Values are joined with no separator, so fields holding "12"
                                    // and "3" give the key "123".
                                    key = key.concat((newData.get(fields[indx])).asText());
                                }
                            }

                        }else if(newData.has(comparingFields)){
                            key = newData.get(comparingFields).asText();
                        }
                    }
                    // When no key was built, the whole "cf" string is used as a single path, so
                    // "a,b" is looked up as one field name. A missing path yields an empty string.
                    key = key.isEmpty() ? newData.path(lowerLevel.get("cf")).asText() : key;//This line will act plan-B if the above lines are not achieving the goal.
                    // "s" must be present: createCell compares the status with equals, and a null
                    // status throws NullPointerException.
                    columnCount = createCell(row, columnCount, key, lowerLevel.get("s"), workbook);
                }

            }
        }
    }

    /**
     * Writes one row per entry of oldTable, starting at sheet row indx, and returns the next free
     * row index. For three entries from index 2, rows 2, 3 and 4 are written and 5 is returned.
     * With no data, indx comes back unchanged.
     */
    int writeTable(List<Map<String, Map<String, String>>> oldTable/*<column, <properties, value>>OneLevel*/, XSSFSheet sheet, int indx, XSSFWorkbook workbook, ArrayNode newTable, List<String> headersEnsurer){
        if (Objects.isNull(oldTable) || oldTable.isEmpty() || Objects.isNull(newTable) || newTable.isEmpty()) {
            System.out.println("Comparing Tables are not available.");
            return indx;
        }

        Row row;

        Iterator<Map<String, Map<String, String>>> itr = oldTable.iterator();
        while(itr.hasNext()){
            row = sheet.createRow(indx++);
            writeARow(itr.next(), row, workbook, newTable, headersEnsurer);
        }

        return indx;
    }

    /**
     * Writes the array as sheet row indx, one cell per [value, status] pair, and returns the last
     * column used. When the array is null or empty, no row is created and 0 is returned.
     */
    int writeARow(ArrayNode row, int indx, XSSFSheet sheet, XSSFWorkbook workbook, boolean firstRow) {
        if (Objects.isNull(row) || row.isEmpty()) {
            System.out.println("Printing Row is not available.");
            return 0;
        }
        Row printRow = sheet.createRow(indx);

        int columnCount = 0;

        // each element is a [value, status] pair
        Iterator<JsonNode> rowIterator = row.iterator();
        ArrayNode cell;
        while(rowIterator.hasNext()){
            // Each element must be an array with at least two entries; any other node type fails
            // the cast.
            cell=(ArrayNode) rowIterator.next();
            columnCount = createCell(printRow, columnCount, cell.get(0).asText(), cell.get(1).asText(), workbook);
        }
        return row.isEmpty() ? 1: columnCount;
    }

    /**
     * Puts value in the column after columnCount and returns that new column. Starting from 0, the
     * first cell lands in column 1, so column 0 of every row stays empty.
     */
    private int createCell(Row row, int columnCount, Object value, String status, XSSFWorkbook workbook ){
        columnCount++;
        Cell cell = row.createCell(columnCount);
        // Only String and Integer values are written, and only Strings get a status style. Any
        // other type leaves a blank cell that still takes a column.
        if (value instanceof String) {
            cell.setCellValue((String) value);

            // "no_change" keeps the workbook's default style, as does any status that matches no
            // branch.
            if(status.equals("no_change")){

            }else if(status.equals("added")||status.equals("added_dynamic")||status.equals("added_dynamic_base")){
                cell.setCellStyle(added);
            }else if(status.equals("removed")||status.equals("removed_dynamic")||status.equals("removed_dynamic_base")){
                cell.setCellStyle(deleted);
            }else if(status.equals("change_dynamic")){
                cell.setCellStyle(changedDynamic);
            }else if(status.equals("change_dynamic_base")){
                cell.setCellStyle(dynamicBase);
            }else if(status.equals("change")){
                cell.setCellStyle(changedNotDynamic);
            }else if(status.contains("cannot_resolved")){
                cell.setCellStyle(cannotResolve);
            }
        } else if (value instanceof Integer) {
            cell.setCellValue(((Integer) value).intValue());
        }

        return columnCount;
    }
}
