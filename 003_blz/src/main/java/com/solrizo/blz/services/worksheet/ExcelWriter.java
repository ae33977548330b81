package com.solrizo.blz.services.worksheet;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.util.Map;

public class ExcelWriter {

    /**
     * Relative path, resolved against the process working directory, not the classpath.
     */
    private static final String FILE_NAME = "plan_request_template/pr_tmpl copy.xls";
    /**
     * Column headings in sheet order; the trailing empty string yields one blank final column, so
     * indexes run 0 to 41.
     */
    private static final String[] propeties = new String[]{"ID", "Used", "Season", "Merch Name", "Business Division"
            , "KIT/Comment Received Date", "RM Options", "RM I/H Date", "1stEMB Type", "2nd EMB Type ",
            "3rd EMB Type", "Customer Requested Date", "Plan Added Date", "Base Style", "Devo Meeting Status",
            "Re cut type", "Silhoutte Description", "SMV", "Print Technique Newness", "Embellishment Routing",
            "Embellishment Plant", "Re cut date", "Package ready", "Customer category", "Additional Qty",
            "GMT TECH", "Total Qty", "STYLE NO", "Sample Type", "Markers request", "Matching/Engineering Block cut",
            "Req Qty", "Folders and Attachments", "FOlder Finish width", "Special mc Types",
            "Snap Button Requirment", "Other Pre Setting requirement", "Last Updated Date/Time", "Added Date/Time",
            "Replan Reason", "Replanned Person", ""};

    /**
     * Always returns null at present; callers must handle a missing result.
     */
    public ExcelWriterResult writeExcel(JsonNode node, JsonNode json, String rowsNo, JsonNode headers) {
        return null;

    }

    /**
     * Always returns null regardless of arguments; neither file nor name is read.
     */
    public static File saveFile(File file, String name) {
        File target = null;
        return target;
    }

    /**
     * Pairs a written workbook file with a map from identifiers to their written entries; both
     * fields may be replaced after construction through the setters.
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
