package com.solrizo.blz.uploads;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * The workbooks the upload tests send, made with POI: each in the plainest layout its reader takes.
 */
final class Workbooks {

    private Workbooks() {
    }

    /** a one-sheet .xlsx: a header row, then the rows */
    static File table(String sheetName, String[] header, String[]... rows) {
        Workbook workbook = new XSSFWorkbook();
        fill(workbook.createSheet(sheetName), header, rows);
        return save(workbook, ".xlsx");
    }

    /** trim cards (.xlsx): a "Cover Page" and the sheet of the job card, a header row and the trims */
    static File trimCards(String jobCardNo, String[] header, String[]... trims) {
        Workbook workbook = new XSSFWorkbook();
        workbook.createSheet("Cover Page").createRow(0).createCell(0).setCellValue("Trim cards");
        fill(workbook.createSheet(jobCardNo), header, trims);
        return save(workbook, ".xlsx");
    }

    /**
     * A job card in the layout JobCardNewSheetReader reads (version 1.7.7.1): the profile of the
     * "RM Chart - Merch" sheet, its size matrix and fabric table, and the "Fabric " and "Trims"
     * sheets' tables.
     */
    static File jobCard(String division, String style, String season, String sampleType, String customer) {
        Workbook workbook = new XSSFWorkbook();
        Sheet merch = workbook.createSheet("RM Chart - Merch");
        for (int r = 0; r <= 52; r++) {
            merch.createRow(r);
        }
        set(merch, 0, 12, "Version 1.7.7.1");
        String[][] profile = {{"Business Division", division}, {"Style No", style}, {"Season", season}, {"Style Name", style + " top"},
                {"Silhouette", "Bra"}};
        for (int r = 0; r < profile.length; r++) {
            set(merch, r, 1, profile[r][0]);
            set(merch, r, 3, profile[r][1]);
        }
        set(merch, 0, 7, customer);
        set(merch, 1, 5, "Sample Type");
        set(merch, 1, 7, sampleType);
        set(merch, 3, 7, "Merchant");
        set(merch, 1, 11, "EMB");
        String[] sizeHeader = {"Size", "Customer Required QTY", "Factory Sample QTY", "Cut Panel requirement"};
        for (int c = 0; c < sizeHeader.length; c++) {
            set(merch, 5, c + 1, sizeHeader[c]);
        }
        set(merch, 6, 1, "S");
        set(merch, 6, 2, "10");
        set(merch, 7, 1, "M");
        set(merch, 7, 2, "12");
        String[] validated = {"Part Description", "Part Name", "Fabric Description", "Fit allowance", "Consumption /piece"};
        for (int r = 0; r < validated.length; r++) {
            set(merch, 40 + r, 1, validated[r]);
        }
        set(merch, 45, 1, "Basic Fabric Details");
        String[] fabric = {"Sl", "Part Description", "Part Name", "Fabric Description", "Size Set", "Fit allowance", "Consumption /piece", "Rate",
                "BOM value($)", "Supplier"};
        for (int c = 0; c < fabric.length; c++) {
            set(merch, 46, c + 1, fabric[c]);
        }
        set(merch, 47, 1, "1");
        set(merch, 47, 2, "Cup");
        set(merch, 50, 1, "Total BOM value($)");
        fill(workbook.createSheet("Fabric "), new String[] {"Item no.", "Part & Description", "M/C/Oth", "NT", "Gauge", "GSM", "Consumption/ pc",
                "Basic Quote Rate"}, new String[] {"1", "Lace"}, 8);
        fill(workbook.createSheet("Trims"), new String[] {"ITEM", "Part_Description", "Part_Name", "Garment_Colour", "Size_Set", "Consumption",
                "Rate", "BOM_value"}, new String[] {"1", "Hook"}, 8);
        return save(workbook, ".xlsx");
    }

    /** a batch card (.xls): the "BatchCard" sheet with each label's value beside it */
    static File batchCard(String customerRefNo, String productionOrder) {
        Workbook workbook = new HSSFWorkbook();
        Sheet sheet = workbook.createSheet("BatchCard");
        String[][] labels = {{"Production order", productionOrder}, {"Customer ref No.", customerRefNo}, {"Customer/Ship to party", "Lanka"},
                {"No of rolls", "12.0"}};
        for (int r = 0; r < labels.length; r++) {
            sheet.createRow(r);
            set(sheet, r, 10, labels[r][0]);
            set(sheet, r, 11, labels[r][1]);
        }
        return save(workbook, ".xls");
    }

    /**
     * A cut loading plan (.xlsx): its second sheet "Cut loading plan" with the plan date (B2) and
     * quantity (L2), then four teams, each its loading efficiency, its docket table's header rows
     * and a docket of each number given for it (one a team), and the "Total Summary" row.
     */
    static File cutLoadingPlan(String date, String... dockets) {
        Workbook workbook = new XSSFWorkbook();
        workbook.createSheet("Summary");
        Sheet plan = workbook.createSheet("Cut loading plan");
        set(plan, 1, 1, date);
        set(plan, 1, 11, "400");
        String[] header = {"Module no", "Style", "S/O", "Plies", "Length", "Panel", "Quantity", "Total yards", "Docket No", "End time", "Ratio Check"};
        String[] perimeter = {"Yard", "Inch", "Laying SMV", "Cutting SMV"};
        for (int team = 0; team < 4; team++) {
            int base = 3 + team * 6;
            set(plan, base, 1, "Loading eff%");
            set(plan, base, 3, "Team " + (team + 1));
            set(plan, base + 1, 1, "85");
            for (int c = 0; c < header.length; c++) {
                set(plan, base + 2, c + 2, header[c]);
                set(plan, base + 4, c + 2, c == 8 ? dockets[team] : "M" + c);
            }
            for (int c = 0; c < perimeter.length; c++) {
                set(plan, base + 3, c + 13, perimeter[c]);
                set(plan, base + 4, c + 13, "1." + c);
            }
        }
        set(plan, 27, 1, "Total Summary");
        return save(workbook, ".xlsx");
    }

    private static void fill(Sheet sheet, String[] header, String[][] rows) {
        Row top = sheet.createRow(0);
        for (int c = 0; c < header.length; c++) {
            top.createCell(c).setCellValue(header[c]);
        }
        for (int r = 0; r < rows.length; r++) {
            Row row = sheet.createRow(r + 1);
            for (int c = 0; c < rows[r].length; c++) {
                row.createCell(c).setCellValue(rows[r][c]);
            }
        }
    }

    /** the header in the row at headerRow from column 1, the row of values under it */
    private static void fill(Sheet sheet, String[] header, String[] values, int headerRow) {
        for (int c = 0; c < header.length; c++) {
            set(sheet, headerRow, c + 1, header[c]);
        }
        for (int c = 0; c < values.length; c++) {
            set(sheet, headerRow + 1, c + 1, values[c]);
        }
    }

    private static void set(Sheet sheet, int row, int column, String value) {
        (sheet.getRow(row) == null ? sheet.createRow(row) : sheet.getRow(row)).createCell(column).setCellValue(value);
    }

    private static File save(Workbook workbook, String suffix) {
        try {
            File file = File.createTempFile("upload", suffix);
            try (FileOutputStream out = new FileOutputStream(file)) {
                workbook.write(out);
            }
            return file;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
