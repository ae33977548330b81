package com.solrizo.blz.services.fileupload.designspec;

import com.solrizo.blz.services.fileupload.ExcelDocumentReader;

import java.io.File;
import java.util.ArrayList;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.bson.Document;

/**
 * Reads an uploaded design spec workbook for one tenant, factory and user. The SYS_ constants are
 * the keys of the resulting BSON document; the EX_ fields hold the matching workbook labels.
 */
public class DesignSpecReader extends ExcelDocumentReader {
    // Design Spec system constants
    static final String SYS_TASK_PROFILE = "task_profile";
    /**
     * Keys below are output field names, so renaming one changes the stored document shape.
     */
    static final String SYS_GENERAL_INFO = "general_info";
    static final String SYS_DESIGN = "design";
    static final String SYS_SKETCH_NUM = "sketch_num";
    static final String SYS_CREATED_DATE = "created_date";
    static final String SYS_PRODUCTION_TYPE = "production_type";
    static final String SYS_CONSTRUCTION = "construction";
    static final String SYS_SKETCHER = "sketcher";
    static final String SYS_COMM_BRAND = "commercial_brand";
    static final String SYS_RESPONSIBLE = "responsible";
    static final String SYS_FINISHED_QUALITY = "finish_quality";
    static final String SYS_CUSTOMER = "customer";
    static final String SYS_PROJECT_COLLECTION = "project_collection";
    static final String SYS_GAUGE = "gauge";
    static final String SYS_NEEDLE_SETTING = "needle_setting";
    static final String SYS_REPEAT_LENGTH = "repeat_length";
    static final String SYS_REPEAT_WIDTH = "repeat_width";
    static final String SYS_MACHINE_INFO = "machine_info";
    static final String SYS_WARP_ELASTICITY = "warp_elasticity";
    static final String SYS_WEFT_ELASTICITY = "weft_elasticity";
    static final String SYS_APPEARANCE = "appearance";
    static final String SYS_DRAW_CODE = "draw_code";
    static final String SYS_MIRROR_MATCH = "mirror_match";
    static final String SYS_CLIPPING = "clipping";
    static final String SYS_ONE_DIRECTION = "one_direction";
    static final String SYS_SCALLOPING = "scalloping";
    static final String SYS_CUTOUT = "cutout";
    static final String SYS_MOLDING = "molding";
    static final String SYS_LYCRA_BACK = "lycra_back";
    static final String SYS_LAMINATION = "lamination";
    static final String SYS_CLASSIFICATION = "classification";
    static final String SYS_SIMILAR_ARTICLES = "similar_articles";
    static final String SYS_SPECIAL_INSTRUCTIONS = "special_instructions";
    static final String SYS_OTHER_COMMENTS = "other_comments";
    static final String SYS_NAME = "name";
    static final String SYS_DATE = "date";
    static final String SYS_CREATED_BY = "created_by";
    static final String SYS_EXTRA_INFO = "extra_info";
    static final String SYS_YARN_SPECIFICATION = "yarn_specification";
    static final String SYS_DATETIME = "datetime";
    /**
     * Scope keys: every produced document is tagged with these so it stays within one tenant and
     * factory.
     */
    static final String  SYS_TENANT = "tenant_id";
    static final String  SYS_FACTORY = "factory_id";
    static final String  SYS_USER = "user";
    static final String SYS_FILE_TYPE = "file_type";

    // Design Spec excel constants
    private String EX_DESIGN;
    private String EX_SKETCH_NO;
    private String EX_CREATED_DATE;
    private String EX_PRODUCTION_TYPE;
    private String EX_CONSTRUCTION;
    private String EX_SKETCHER;
    private String EX_COMM_BRAND;
    private String EX_RESPONSIBLE;
    private String EX_FINISHED_QUALITY;
    private String EX_CUSTOMER;
    private String EX_PROJECT_COLLECTION;
    private String EX_GAUGE;
    private String EX_NEEDLE_SETTING;
    private String EX_REPEAT_LENGTH;
    private String EX_REPEAT_WIDTH;
    private String EX_WARP_ELASTICITY;
    private String EX_WEFT_ELASTICITY;
    private String EX_APPEARANCE;
    private String EX_DRAW_CODE;
    private String EX_MIRROR_MATCH;
    private String EX_CLIPPING;
    private String EX_ONE_DIRECTION;
    private String EX_SCALLOPING;
    private String EX_CUTOUT;
    private String EX_MOLDING;
    private String EX_LYCRA_BACK;
    private String EX_LAMINATION;
    private String EX_SIMILAR_ARTICLES;
    private String EX_SPECIAL_INSTRUCTIONS;
    private String EX_OTHER_COMMENTS;
    private String EX_NAME;
    private String EX_DATE;
    private String EX_YARN_SPECIFICATION;

    /**
     * Both the file and its name are kept because the name is reported back separately from the
     * stored file path.
     */
    private File file;
    private String fileName;
    /**
     * Collected per read: errors and warnings are separate lists so warnings can be returned
     * alongside a result.
     */
    private ArrayList<Document> errors;
    private ArrayList<Document> warnings;
    private String user;
    private String tenant;
    private String factory;

    /**
     * The tenant and factory passed here scope everything this reader produces.
     */
    public DesignSpecReader(File file, String fileName, String user, String tenant, String factory) {
        this.file = file;
        this.fileName = fileName;
        this.user = user;
        this.tenant = tenant;
        this.factory = factory;
    }

    @Override
    public ExcelDocumentReader.DocumentReaderResult read() {
        throw new Error();
    }

    private Document readDataSheet(XSSFWorkbook workbook) {
        throw new Error();
    }

    private ArrayList<Document> getYarnSpecification(XSSFWorkbook workbook) {
        throw new Error();
    }

    ExcelDocumentReader.DocumentReaderResult validateAndFormatResult(Document document) {
        throw new Error();
    }

    /**
     * Takes a document key, the document and a workbook label; the label pairs with the SYS_ key
     * as elsewhere in this class.
     */
    Object getRadioButtonYesNoValue(String key, Document document, String excelKey) {
        throw new Error();
    }

    /**
     * The required flag separates mandatory workbook values from optional ones.
     */
    Object getExcelValue(String key, Document document, String excelKey, boolean required) {
        throw new Error();
    }

}
