/*
 * Turns an uploaded FTD workbook into one BSON Document, plus lists of errors and warnings. read
 * hands readWorkbook a step that first builds the document in readFtdSheet and then judges it in
 * validateAndFormatResult. readFtdSheet fills the values map from the chosen sheet. Every later
 * step (section, getExcelValue, the untested possibilities table) looks labels up in that map, so
 * the map must be filled first. The errors and warnings lists are fields shared by these steps and
 * the inherited reading code, and they end up in the DocumentReaderResult.
 */
package com.solrizo.blz.services.fileupload.ftd;

import com.solrizo.blz.services.fileupload.ExcelDocumentReader;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.bson.Document;

public class FtdReader extends ExcelDocumentReader {

    /**
     * Keys of the output document; they are package-private so FtdService can read the article
     * number through SYS_ARTICLE_NUM.
     */
    static final String SYS_TASK_PROFILE = "task_profile";
    static final String SYS_GENERAL_INFO = "general_info";
    static final String SYS_ELASTICITY = "elasticity";
    static final String SYS_REPEAT_INFO = "repeat_info";
    static final String SYS_MACHINE_INFO = "machine_info";
    static final String SYS_SPECIAL_OPERATIONS = "special_operations";
    static final String SYS_UNTESTED_POSSIBILITIES = "untested_possibilities";
    static final String SYS_MATIERES = "matieres";
    static final String SYS_ARTICLE_NUM = "article_num";
    static final String SYS_FTD_CREATED_DATE = "created_date";
    static final String SYS_FTD_LATEST_UPDATE = "latest_update";
    static final String SYS_PRODUCTION = "production";
    static final String SYS_CONSTRUCTION = "construction";
    static final String SYS_SKETCHER = "sketcher";
    static final String SYS_DRAFTSMAN = "draftsman";
    static final String SYS_OFFICE_PACK_CREATED = "office_pack_created";
    static final String SYS_TRANSPOSITION = "transposition";
    static final String SYS_PROJECT = "project";
    static final String SYS_CUSTOMER = "customer";
    static final String SYS_SKETCH_NUM = "sketch_num";
    static final String SYS_FINISH_QUALITY = "finish_quality";
    static final String SYS_WEFT_ELASTICITY = "weft_elasticity";
    static final String SYS_WARP_ELASTICITY = "warp_elasticity";
    static final String SYS_MOLDING = "molding";
    static final String SYS_CLIPPING = "clipping";
    static final String SYS_CUT_OUT = "cut_out";
    static final String SYS_LYCRA_BACK = "lycra_back";
    static final String SYS_CODE_MODIFIED = "code_modified";
    static final String SYS_THERMO_YARN_PATH = "thermo_yarn_path";
    static final String SYS_SCALLOPING = "scalloping";
    static final String SYS_DRAW_CODE = "draw_code";
    static final String SYS_NB_COURSES = "nb_courses";
    static final String SYS_NB_COURSES_BETWEEN_PILLAR_LOCKS = "nb_courses_between_pillar_locks";
    static final String SYS_REPEAT_LENGTH = "repeat_length";
    static final String SYS_REPEAT_WIDTH = "repeat_width";
    static final String SYS_JAUGE = "jauge";
    static final String SYS_NEEDLE_SETUP = "needle_setup";
    static final String SYS_NB_OF_BARS = "nb_of_bars";
    static final String SYS_NB_OF_BANDS = "nb_of_bands";
    static final String SYS_NB_OF_RACKS = "nb_of_racks";
    static final String SYS_NB_OF_REPEATS = "nb_of_repeats";
    static final String SYS_DESIGNER_S_COMMENTS = "designer_s_comment";
    static final String SYS_SIMILAR_ARTICLES = "similar_articles";
    static final String SYS_OTHER_COMMENTS = "other_comments";
    static final String SYS_JACQUARDTRONIC_TABLE = "jacquardtronic_table";
    static final String SYS_TEXTRONIC_TABLE = "textronic_table";
    static final String SYS_EXTRA_INFO = "extra_info";
    static final String SYS_DATETIME = "datetime";
    static final String SYS_TENANT = "tenant_id";
    static final String SYS_FACTORY = "factory_id";
    static final String SYS_USER = "user";
    static final String SYS_FILE_TYPE = "file_type";

    /**
     * Given once by the constructor: file and fileName go to readWorkbook, while user, tenant and
     * factory are copied into the document's metadata fields.
     */
    private File file;
    private String fileName;
    private String user;
    private String tenant;
    private String factory;

    /**
     * Shared with readWorkbook, which adds read failures here, and with validateAndFormatResult,
     * which adds a missing-reference error; any entry at all makes the read fail.
     */
    private ArrayList<Document> errors = new ArrayList<>();
    /**
     * Filled by getExcelValue when a number field holds text; warnings never make the read fail.
     */
    private ArrayList<Document> warnings = new ArrayList<>();

    /**
     * Name of the sheet looked for first; readFtdSheet falls back to the first sheet when no sheet
     * has this name.
     */
    private String FTD_SHEET_NAME;

    /**
     * Labels as written in the sheet; they are the keys of the values map that getExcelValue and
     * the tables look up, so they must match the sheet's text exactly, case included.
     */
    private String EX_FTD_HEADER;
    private String EX_FTD_UNTESTED_POSSIBILITIES;
    private String EX_FTD_DESIGNER_S_COMMENTS;
    private String EX_FTD_SIMILAR_ARTICLES;
    private String EX_FTD_OTHER_COMMENTS;
    private String EX_FTD_MATIERES;
    private String EX_FTD_REFERENCE;
    private String EX_FTD_CREATED_DATE;
    private String EX_FTD_LATEST_UPDATE;
    private String EX_FTD_PRODUCTION;
    private String EX_FTD_CONSTRUCTION;
    private String EX_FTD_SKETCHER;
    private String EX_FTD_DRAFTSMAN;
    private String EX_FTD_OFFICE_PACK_CREATED;
    private String EX_FTD_TRANSPOSITION;
    private String EX_FTD_PROJECT;
    private String EX_FTD_CUSTOMER;
    private String EX_FTD_SKETCH_NUM;
    private String EX_FTD_FINISH_QUALITY;
    private String EX_FTD_WEFT_ELASTICITY;
    private String EX_FTD_WARP_ELASTICITY;
    private String EX_FTD_MOLDING;
    private String EX_FTD_CLIPPING;
    private String EX_FTD_CUT_OUT;
    private String EX_FTD_LYCRA_BACK;
    private String EX_FTD_CODE_MODIFIED;
    private String EX_FTD_THERMO_YARN_PATH;
    private String EX_FTD_SCALLOPING;
    private String EX_FTD_DRAW_CODE;
    private String EX_FTD_NB_COURSES;
    private String EX_FTD_NB_COURSES_BETWEEN_PILLAR_LOCKS;
    private String EX_FTD_REPEAT_LENGTH;
    private String EX_FTD_REPEAT_WIDTH;
    private String EX_FTD_JAUGE;
    private String EX_FTD_NEEDLE_SETUP;
    private String EX_FTD_NB_OF_BARS;
    private String EX_FTD_NB_OF_BANDS;
    private String EX_FTD_NB_OF_RACKS;
    private String EX_FTD_NB_OF_REPEATS;
    /**
     * Labels of the two untested possibilities entries, which formatHeaderValue also turns into
     * output keys.
     */
    private String DESIGNER_S_RECOMMENDATION;
    private String YARN_TECHNOLOGIST_S_CONFIRMATION;

    /**
     * Only stores its arguments and the label texts; no file access happens until read.
     */
    public FtdReader(File file, String fileName, String user, String tenant, String factory){
        this.file = file;
        this.fileName = fileName;
        this.user = user;
        this.tenant = tenant;
        this.factory = factory;
        // the sheet and labels of an FTD (document_template/ftd_document.xlsx)
        this.FTD_SHEET_NAME = "FTD";
        this.EX_FTD_HEADER = "FTD";
        this.EX_FTD_UNTESTED_POSSIBILITIES = "Untested possibilities";
        this.EX_FTD_DESIGNER_S_COMMENTS = "Designer's comments";
        this.EX_FTD_SIMILAR_ARTICLES = "Similar articles";
        this.EX_FTD_OTHER_COMMENTS = "Other comments";
        this.EX_FTD_MATIERES = "Matieres";
        this.EX_FTD_REFERENCE = "Reference";
        this.EX_FTD_CREATED_DATE = "Created date";
        this.EX_FTD_LATEST_UPDATE = "Latest update";
        this.EX_FTD_PRODUCTION = "Production";
        this.EX_FTD_CONSTRUCTION = "Construction";
        this.EX_FTD_SKETCHER = "Sketcher";
        this.EX_FTD_DRAFTSMAN = "Draftsman";
        this.EX_FTD_OFFICE_PACK_CREATED = "Office pack created";
        this.EX_FTD_TRANSPOSITION = "Transposition";
        this.EX_FTD_PROJECT = "Project";
        this.EX_FTD_CUSTOMER = "Customer";
        this.EX_FTD_SKETCH_NUM = "Sketch number";
        this.EX_FTD_FINISH_QUALITY = "Finish quality";
        this.EX_FTD_WEFT_ELASTICITY = "Weft elasticity";
        this.EX_FTD_WARP_ELASTICITY = "Warp elasticity";
        this.EX_FTD_MOLDING = "Molding";
        this.EX_FTD_CLIPPING = "Clipping";
        this.EX_FTD_CUT_OUT = "Cut out";
        this.EX_FTD_LYCRA_BACK = "Lycra back";
        this.EX_FTD_CODE_MODIFIED = "Code modified";
        this.EX_FTD_THERMO_YARN_PATH = "Thermo yarn path";
        this.EX_FTD_SCALLOPING = "Scalloping";
        this.EX_FTD_DRAW_CODE = "Draw code";
        this.EX_FTD_NB_COURSES = "Nb courses";
        this.EX_FTD_NB_COURSES_BETWEEN_PILLAR_LOCKS = "Nb courses between pillar locks";
        this.EX_FTD_REPEAT_LENGTH = "Repeat length";
        this.EX_FTD_REPEAT_WIDTH = "Repeat width";
        this.EX_FTD_JAUGE = "Jauge";
        this.EX_FTD_NEEDLE_SETUP = "Needle setup";
        this.EX_FTD_NB_OF_BARS = "Nb of bars";
        this.EX_FTD_NB_OF_BANDS = "Nb of bands";
        this.EX_FTD_NB_OF_RACKS = "Nb of racks";
        this.EX_FTD_NB_OF_REPEATS = "Nb of repeats";
        this.DESIGNER_S_RECOMMENDATION = "Designer's recommendation";
        this.YARN_TECHNOLOGIST_S_CONFIRMATION = "Yarn technologist's confirmation";
    }

    /** the labels of the sheet read, with their values */
    private Map<String, String> values = new HashMap<>();

    /**
     * Never throws: a workbook that cannot be read gives no document and one error.
     */
    @Override
    public DocumentReaderResult read() {
        // readWorkbook gets the errors list, so failures while opening the workbook and a missing
        // reference are reported through the same list.
        return readWorkbook(file, fileName, errors, workbook -> validateAndFormatResult(readFtdSheet(workbook)));
    }

    /**
     * The FTD of its sheet (else the first): the article, its general, elasticity, repeat, machine
     * and special operation info, the comments and the tables.
     */
    private Document readFtdSheet(XSSFWorkbook workbook){
        // getSheet answers null when no sheet has the name, and then index 0 is used; for example,
        // a workbook whose only sheet is named Sheet1 is still read.
        XSSFSheet sheet = workbook.getSheet(FTD_SHEET_NAME) == null ? workbook.getSheetAt(0) : workbook.getSheet(FTD_SHEET_NAME);
        // Must run before any section is built, since getExcelValue and
        // getUntestedPossibilitiesTable look up this map; it replaces the map of any earlier call.
        values = labelValues(sheet);
        // datetime is the read time in epoch milliseconds. A sheet without a Reference label gives
        // an empty article number rather than null, which validateAndFormatResult turns into an
        // error.
        Document document = new Document(SYS_FILE_TYPE, "ftd").append(SYS_DATETIME, new Date().getTime()).append(SYS_TENANT, tenant)
                .append(SYS_FACTORY, factory).append(SYS_USER, user).append(SYS_ARTICLE_NUM, values.getOrDefault(EX_FTD_REFERENCE, ""));
        // Each section pairs an output key with its sheet label; "text" sections keep the strings
        // as read, and missing ones become empty strings.
        document.append(SYS_GENERAL_INFO, section(new String[][] {{SYS_FTD_CREATED_DATE, EX_FTD_CREATED_DATE}, {SYS_FTD_LATEST_UPDATE, EX_FTD_LATEST_UPDATE},
                {SYS_PRODUCTION, EX_FTD_PRODUCTION}, {SYS_CONSTRUCTION, EX_FTD_CONSTRUCTION}, {SYS_SKETCHER, EX_FTD_SKETCHER}, {SYS_DRAFTSMAN, EX_FTD_DRAFTSMAN},
                {SYS_OFFICE_PACK_CREATED, EX_FTD_OFFICE_PACK_CREATED}, {SYS_TRANSPOSITION, EX_FTD_TRANSPOSITION}, {SYS_PROJECT, EX_FTD_PROJECT},
                {SYS_CUSTOMER, EX_FTD_CUSTOMER}, {SYS_SKETCH_NUM, EX_FTD_SKETCH_NUM}, {SYS_FINISH_QUALITY, EX_FTD_FINISH_QUALITY}}, "text"));
        document.append(SYS_ELASTICITY, section(new String[][] {{SYS_WEFT_ELASTICITY, EX_FTD_WEFT_ELASTICITY}, {SYS_WARP_ELASTICITY, EX_FTD_WARP_ELASTICITY}}, "text"));
        document.append(SYS_SPECIAL_OPERATIONS, section(new String[][] {{SYS_MOLDING, EX_FTD_MOLDING}, {SYS_CLIPPING, EX_FTD_CLIPPING}, {SYS_CUT_OUT, EX_FTD_CUT_OUT},
                {SYS_LYCRA_BACK, EX_FTD_LYCRA_BACK}, {SYS_CODE_MODIFIED, EX_FTD_CODE_MODIFIED}, {SYS_THERMO_YARN_PATH, EX_FTD_THERMO_YARN_PATH},
                {SYS_SCALLOPING, EX_FTD_SCALLOPING}, {SYS_DRAW_CODE, EX_FTD_DRAW_CODE}}, "text"));
        // The repeat and machine sections use "number": each value becomes an int, or stays as
        // text with a warning when it does not look like a number.
        document.append(SYS_REPEAT_INFO, section(new String[][] {{SYS_NB_COURSES, EX_FTD_NB_COURSES}, {SYS_NB_COURSES_BETWEEN_PILLAR_LOCKS,
                EX_FTD_NB_COURSES_BETWEEN_PILLAR_LOCKS}, {SYS_REPEAT_LENGTH, EX_FTD_REPEAT_LENGTH}, {SYS_REPEAT_WIDTH, EX_FTD_REPEAT_WIDTH}}, "number"));
        document.append(SYS_MACHINE_INFO, section(new String[][] {{SYS_JAUGE, EX_FTD_JAUGE}, {SYS_NEEDLE_SETUP, EX_FTD_NEEDLE_SETUP},
                {SYS_NB_OF_BARS, EX_FTD_NB_OF_BARS}, {SYS_NB_OF_BANDS, EX_FTD_NB_OF_BANDS}, {SYS_NB_OF_RACKS, EX_FTD_NB_OF_RACKS},
                {SYS_NB_OF_REPEATS, EX_FTD_NB_OF_REPEATS}}, "number"));
        document.append(SYS_EXTRA_INFO, section(new String[][] {{SYS_DESIGNER_S_COMMENTS, EX_FTD_DESIGNER_S_COMMENTS},
                {SYS_SIMILAR_ARTICLES, EX_FTD_SIMILAR_ARTICLES}, {SYS_OTHER_COMMENTS, EX_FTD_OTHER_COMMENTS}}, "text"));
        // Both tables come last; the untested possibilities keys are built from their labels, and
        // the matieres rows come from the table under the Matieres label.
        return document.append(SYS_UNTESTED_POSSIBILITIES, getUntestedPossibilitiesTable(sheet)).append(SYS_MATIERES, getMatieresTable(sheet));
    }

    /** the fields of a section: each key to the value of its label, as the type says */
    private Document section(String[][] fields, String type) {
        // Keys are appended in the order of the fields array. hasNumberExceptions is always true
        // here, so a non-numeric value in a number section yields a warning rather than 0.
        Document section = new Document();
        for (String[] field : fields) {
            section.append(field[0], getExcelValue(field[1], section, type, true));
        }
        return section;
    }

    /** the designer's recommendation and the yarn technologist's confirmation of what is untested */
    private Document getUntestedPossibilitiesTable(XSSFSheet sheet) {
        // A label missing from the sheet gives an empty string, not a missing key, so both keys
        // are always present.
        return new Document(formatHeaderValue(DESIGNER_S_RECOMMENDATION), values.getOrDefault(DESIGNER_S_RECOMMENDATION, ""))
                .append(formatHeaderValue(YARN_TECHNOLOGIST_S_CONFIRMATION), values.getOrDefault(YARN_TECHNOLOGIST_S_CONFIRMATION, ""));
    }
    /**
     * Rows of the table found under the Matieres label, as read by the inherited tableUnder.
     */
    private ArrayList<Document> getMatieresTable(XSSFSheet sheet){
        return tableUnder(sheet, EX_FTD_MATIERES);
    }

    /** a header as a key: lower case, words joined by "_" (Designer's recommendation: designer_s_recommendation) */
    private String formatHeaderValue(String str) {
        // Runs of any other characters, spaces and apostrophes included, collapse into one
        // underscore: "Yarn technologist's confirmation" gives yarn_technologist_s_confirmation.
        // Punctuation at either end survives as a leading or trailing underscore.
        return str.trim().toLowerCase().replaceAll("[^a-z0-9]+", "_");
    }

    /** the document and its warnings, unless the article reference is missing: then none, with the errors */
    DocumentReaderResult validateAndFormatResult(Document doc){
        // readFtdSheet always stores a string here, empty when the Reference label is missing, so
        // isEmpty is the check that matters.
        if (doc.getString(SYS_ARTICLE_NUM).isEmpty()) {
            errors.add(createErrorDoc(SYS_ARTICLE_NUM, EX_FTD_REFERENCE + " is missing!"));
        }
        // Errors already recorded by readWorkbook also withhold the document; warnings are passed
        // along either way.
        return new DocumentReaderResult(errors.isEmpty(), errors.isEmpty() ? doc : null, errors, warnings);
    }

    /**
     * Takes an Object because cell values may arrive as numeric strings such as "12.0"; 0 when
     * empty or not a number.
     */
    private int parseDoubleStringToInt(Object object) {
        try {
            // Truncates toward zero: "12.0" gives 12, "12.9" gives 12, and "-3.7" gives -3. Values
            // beyond the int range clamp, so "1e10" gives 2147483647.
            return (int) Double.parseDouble(String.valueOf(object));
        } catch (NumberFormatException e) {
            // A null argument becomes the string "null" through String.valueOf, and so it also
            // ends here as 0.
            return 0;
        }
    }

    /**
     * Converts one cell according to the requested type; hasNumberExceptions marks fields that may
     * hold non-numeric text. The cell is the one of the label (cellValue); "number" gives a whole
     * number, or the text with a warning when it is none and may be, else the text.
     */
    Object getExcelValue(String cellValue, Document document, String type, boolean hasNumberExceptions) {
        // A label absent from the sheet reads as an empty string.
        String value = values.getOrDefault(cellValue, "");
        // Text fields and empty fields are returned unchanged, so an empty number field stays ""
        // instead of becoming 0.
        if (!"number".equals(type) || value.isEmpty()) {
            return value;
        }
        // Accepts plain decimals such as "12", "-3.", ".5" or "12.50"; "1e3", "+4" or "12 mm" fail
        // the pattern and are kept as text. When hasNumberExceptions is false the check is
        // skipped, and unparsable text becomes 0.
        if (hasNumberExceptions && !value.matches("-?([0-9]+\\.?[0-9]*|\\.[0-9]+)")) {
            // The warning names the label and the offending value.
            warnings.add(createErrorDoc(cellValue, value, "not a number"));
            return value;
        }
        // Only values that passed the pattern reach here; for example, "12.50" gives 12.
        return parseDoubleStringToInt(value);
    }

}
