package com.solrizo.blz.services.fileupload.ftd;

import com.solrizo.blz.services.fileupload.ExcelDocumentReader;

import java.io.File;
import java.util.ArrayList;

import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.bson.Document;

/**
 * Reads one uploaded FTD workbook into a BSON document, collecting row-level errors and warnings
 * in separate lists so the caller can tell rejected uploads from accepted ones with notes.
 */
public class FtdReader extends ExcelDocumentReader {

    /**
     * The SYS_ constants are the stored field names; renaming one changes the keys written to and
     * queried from the database, so existing records would no longer match.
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
    /**
     * The constant name says DROW but the stored key is "draw_code"; code must use the key as
     * written.
     */
    static final String SYS_DROW_CODE = "draw_code";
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
    /**
     * The stored key is singular "designer_s_comment" while the constant name is plural.
     */
    static final String SYS_DESIGNER_S_COMMENTS = "designer_s_comment";
    static final String SYS_SIMILAR_ARTICLES = "similar_articles";
    static final String SYS_OTHER_COMMENTS = "other_comments";
    static final String SYS_JACQUARDTRONIC_TABLE = "jacquardtronic_table";
    static final String SYS_TEXTRONIC_TABLE = "textronic_table";
    static final String SYS_EXTRA_INFO = "extra_info";
    static final String SYS_DATETIME = "datetime";
    /**
     * Tenant and factory are stored under "_id" keys, unlike the constant names.
     */
    static final String SYS_TENANT = "tenant_id";
    static final String SYS_FACTORY = "factory_id";
    static final String SYS_USER = "user";
    static final String SYS_FILE_TYPE = "file_type";

    private File file;
    private String fileName;
    private String user;
    private String tenant;
    private String factory;

    private ArrayList<Document> errors;
    private ArrayList<Document> warnings;

    /**
     * Name of the worksheet to read; the EX_ fields below hold the labels expected in that sheet,
     * kept apart from the SYS_ keys so sheet wording can differ from stored names.
     */
    private String FTD_SHEET_NAME;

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
    private String DESIGNER_S_RECOMMENDATION;
    private String YARN_TECHNOLOGIST_S_CONFIRMATION;

    /**
     * Takes the uploaded file together with the caller's tenant, factory and user, which are
     * stamped onto the extracted document.
     */
    public FtdReader(File file, String fileName, String user, String tenant, String factory){

    }

    /**
     * Currently returns null, so callers must handle a null result.
     */
    @Override
    public DocumentReaderResult read() {
        return null;
    }

    private Document readFtdSheet(XSSFWorkbook workbook){
        return null;
    }

    private Document getUntestedPossibilitiesTable(XSSFSheet sheet) {
        return null;
    }
    /**
     * Returns an empty list rather than null, so callers can iterate without a null check.
     */
    private ArrayList<Document> getMatieresTable(XSSFSheet sheet){
        return new ArrayList<>();
    }

    private String formatHeaderValue(String str) {
        return null;
    }

    DocumentReaderResult validateAndFormatResult(Document doc){
        return null;
    }

    /**
     * Takes an Object because cell values may arrive as numeric strings such as "12.0"; currently
     * always returns 0.
     */
    private int parseDoubleStringToInt(Object object) {
        return 0;
    }

    /**
     * Converts one cell according to the requested type; hasNumberExceptions marks fields that may
     * hold non-numeric text.
     */
    Object getExcelValue(String cellValue, Document document, String type, boolean hasNumberExceptions) {
        return null;
    }

}
