/*
 * Writes plan-request rows into a copy of an XLS template and keeps uploaded workbooks in a local
 * folder. writeExcel reads the template's first sheet with Apache POI, fills one sheet row per
 * JSON item, maps row keys to their sheet rows, and saves the result under public/excel. saveFile
 * copies an upload into plan_request/ after checking the name stays inside that folder. All paths
 * are relative to the process's working directory.
 */
package com.solrizo.blz.services.worksheet;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

public class ExcelWriter {

    private static final String FILE_NAME = "plan_request_template/pr_tmpl copy.xls";
    /**
     * The order of this array fixes the output columns: heading n goes to column n. Keys in
     * headers must match these strings exactly, trailing spaces included, such as "2nd EMB Type ".
     */
    private static final String[] HEADINGS = new String[]{"ID", "Used", "Season", "Merch Name", "Business Division"
            , "KIT/Comment Received Date", "RM Options", "RM I/H Date", "1stEMB Type", "2nd EMB Type ",
            "3rd EMB Type", "Customer Requested Date", "Plan Added Date", "Base Style", "Devo Meeting Status",
            "Re cut type", "Silhoutte Description", "SMV", "Print Technique Newness", "Embellishment Routing",
            "Embellishment Plant", "Re cut date", "Package ready", "Customer category", "Additional Qty",
            "GMT TECH", "Total Qty", "STYLE NO", "Sample Type", "Markers request", "Matching/Engineering Block cut",
            "Req Qty", "Folders and Attachments", "FOlder Finish width", "Special mc Types",
            "Snap Button Requirment", "Other Pre Setting requirement", "Last Updated Date/Time", "Added Date/Time",
            "Replan Reason", "Replanned Person", ""};

    /** Where the written workbooks are served from (WorkSheetController.downloadFileRecords). */
    private static final String OUTPUT_FOLDER = "public/excel/";
    /** Where uploaded plan-request workbooks are kept. */
    private static final String UPLOAD_FOLDER = "plan_request/";

    /**
     * Writes the rows of node (objects of COL_n to value) from sheet row rowsNo on, into a copy of
     * the template named json.file in public/excel: each heading of HEADINGS takes the COL_n that
     * headers (column name to its COLSEQ n) gives it. The id map gives the sheet row of each row's
     * key (COL_A).
     */
    public ExcelWriterResult writeExcel(JsonNode node, JsonNode json, String rowsNo, JsonNode headers) {
        File target = new File(OUTPUT_FOLDER + json.get("file").asText());
        Map<Object, Object> idMap = new HashMap<>();
        target.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(FILE_NAME); HSSFWorkbook workbook = new HSSFWorkbook(in);
             OutputStream out = new FileOutputStream(target)) {
            Sheet sheet = workbook.getSheetAt(0);
            // A rowsNo that is not an integer throws NumberFormatException before any row is
            // written.
            int rowNo = Integer.parseInt(rowsNo);
            for (JsonNode item : node) {
                Row row = sheet.createRow(rowNo);
                for (int c = 0; c < HEADINGS.length; c++) {
                    // Example: if headers maps "Season" to "C", heading index 2 reads the item's
                    // COL_C and writes it as text to column 2. A heading missing from headers, or
                    // an item without that COL field, leaves the cell unset.
                    JsonNode seq = headers.get(HEADINGS[c]);
                    if (seq != null && item.has("COL_" + seq.asText())) {
                        row.createCell(c).setCellValue(item.get("COL_" + seq.asText()).asText());
                    }
                }
                // Stores the current row and then moves on. Example: rowsNo "3" and items with
                // COL_A "x" and "y" give rows 3 and 4 and the map {x=3, y=4}. A repeated key keeps
                // only its last row.
                idMap.put(item.path("COL_A").asText(), rowNo++);
            }
            workbook.write(out);
        } catch (IOException e) {
            throw new IllegalStateException("Unable to write " + target, e);
        }
        return new ExcelWriterResult(target, idMap);
    }

    /** Keeps the uploaded file in the plan-request folder under the name. */
    public static File saveFile(File file, String name) {
        File target = new File(UPLOAD_FOLDER + name);
        try {
            // The canonical path must fall strictly inside the upload folder. Adding the separator
            // rejects sibling names such as "plan_request_x", and "../x.xls" fails the check. The
            // IllegalArgumentException is not an IOException, so it reaches the caller as is.
            if (!target.getCanonicalPath().startsWith(new File(UPLOAD_FOLDER).getCanonicalPath() + File.separator)) {
                throw new IllegalArgumentException("Invalid file name " + name);
            }
            target.getParentFile().mkdirs();
            Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new IllegalStateException("Unable to keep " + name, e);
        }
        return target;
    }

    /**
     * Pairs the written file with the key-to-row map; the getters return the held map itself, not
     * a copy.
     */
    public static class ExcelWriterResult {
        private File excelFile;
        private Map<Object, Object> idMap;

        public ExcelWriterResult(File excelFile, Map<Object, Object> idMap) {
            this.excelFile = excelFile;
            this.idMap = idMap;
        }

        public File getExcelFile() {
            return excelFile;
        }

        public void setExcelFile(File excelFile) {
            this.excelFile = excelFile;
        }

        public Map<Object, Object> getIdMap() {
            return idMap;
        }

        public void setIdMap(Map<Object, Object> idMap) {
            this.idMap = idMap;
        }
    }
}
