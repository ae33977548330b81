/*
 * Turns the first sheet of an uploaded design spec workbook into one nested BSON document, stamped
 * with the upload time, tenant, factory and user, and reports it together with any validation
 * errors. The flow is read, then readDataSheet, then validateAndFormatResult. readDataSheet first
 * fills the label-to-value map, then asks getExcelValue and getRadioButtonYesNoValue for each
 * field by its sheet label. Missing mandatory values are collected in the shared errors list, and
 * any entry there withholds the document from the result.
 */
package com.solrizo.blz.services.fileupload.designspec;

import com.solrizo.blz.services.fileupload.ExcelDocumentReader;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.bson.Document;

public class DesignSpecReader extends ExcelDocumentReader {
    // Design Spec system constants
    static final String SYS_TASK_PROFILE = "task_profile";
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
     * The workbook source and the name reported back with the result, whichever way reading ends.
     */
    private File file;
    private String fileName;
    /**
     * Shared by every getExcelValue call of a read and by validateAndFormatResult, so errors must
     * be gathered before the result is built.
     */
    private ArrayList<Document> errors = new ArrayList<>();
    private ArrayList<Document> warnings = new ArrayList<>();
    private String user;
    private String tenant;
    private String factory;

    /**
     * Keeps who uploaded and for which tenant and factory, for stamping into the document; nothing
     * is read from the file until read is called.
     */
    public DesignSpecReader(File file, String fileName, String user, String tenant, String factory) {
        this.file = file;
        this.fileName = fileName;
        this.user = user;
        this.tenant = tenant;
        this.factory = factory;
        // the labels of the design spec sheet (document_template/design_spec_document.xlsx)
        this.EX_DESIGN = "Design";
        this.EX_SKETCH_NO = "Sketch No";
        this.EX_CREATED_DATE = "Created Date";
        this.EX_PRODUCTION_TYPE = "Production Type";
        this.EX_CONSTRUCTION = "Construction";
        this.EX_SKETCHER = "Sketcher";
        this.EX_COMM_BRAND = "Commercial Brand";
        this.EX_RESPONSIBLE = "Responsible";
        this.EX_FINISHED_QUALITY = "Finished Quality";
        this.EX_CUSTOMER = "Customer";
        this.EX_PROJECT_COLLECTION = "Project / Collection";
        this.EX_GAUGE = "Gauge";
        this.EX_NEEDLE_SETTING = "Needle Setting";
        this.EX_REPEAT_LENGTH = "Repeat Length";
        this.EX_REPEAT_WIDTH = "Repeat Width";
        this.EX_WARP_ELASTICITY = "Warp Elasticity";
        this.EX_WEFT_ELASTICITY = "Weft Elasticity";
        this.EX_APPEARANCE = "Appearance";
        this.EX_DRAW_CODE = "Draw Code";
        this.EX_MIRROR_MATCH = "Mirror Match";
        this.EX_CLIPPING = "Clipping";
        this.EX_ONE_DIRECTION = "One Direction";
        this.EX_SCALLOPING = "Scalloping";
        this.EX_CUTOUT = "Cutout";
        this.EX_MOLDING = "Molding";
        this.EX_LYCRA_BACK = "Lycra Back";
        this.EX_LAMINATION = "Lamination";
        this.EX_SIMILAR_ARTICLES = "Similar Articles";
        this.EX_SPECIAL_INSTRUCTIONS = "Special Instructions";
        this.EX_OTHER_COMMENTS = "Other Comments";
        this.EX_NAME = "Name";
        this.EX_DATE = "Date";
        this.EX_YARN_SPECIFICATION = "Yarn Specification";
    }

    /** the labels of the sheet read, with their values */
    private Map<String, String> values = new HashMap<>();

    /**
     * Never throws: a workbook that cannot be read gives no document and one error.
     */
    @Override
    public ExcelDocumentReader.DocumentReaderResult read() {
        // readDataSheet runs before validateAndFormatResult, so all missing-value errors are
        // already recorded when the result decides whether to keep the document.
        return readWorkbook(file, fileName, errors, workbook -> validateAndFormatResult(readDataSheet(workbook)));
    }

    /** the design spec of the first sheet: the task profile, general, machine and extra info, who made it, the yarns */
    private Document readDataSheet(XSSFWorkbook workbook) {
        // Must come first: getExcelValue and getRadioButtonYesNoValue look every label up in this
        // map, and before this line it is still the empty map from construction.
        values = labelValues(workbook.getSheetAt(0));
        // The datetime is the upload moment in epoch milliseconds, not any date from the sheet.
        Document document = new Document(SYS_FILE_TYPE, "designSpec").append(SYS_DATETIME, new Date().getTime())
                .append(SYS_TENANT, tenant).append(SYS_FACTORY, factory).append(SYS_USER, user);
        Document taskProfile = new Document();
        // Design and sketch number are mandatory; the sketch number is what DesignSpecService
        // compares with the plan row.
        taskProfile.append(SYS_DESIGN, getExcelValue(SYS_DESIGN, taskProfile, EX_DESIGN, true));
        taskProfile.append(SYS_SKETCH_NUM, getExcelValue(SYS_SKETCH_NUM, taskProfile, EX_SKETCH_NO, true));
        Document generalInfo = new Document();
        // Each row pairs a document key with its sheet label; rows are appended in order, so the
        // stored general_info keeps this field order.
        String[][] general = {{SYS_CREATED_DATE, EX_CREATED_DATE}, {SYS_PRODUCTION_TYPE, EX_PRODUCTION_TYPE}, {SYS_CONSTRUCTION, EX_CONSTRUCTION},
                {SYS_SKETCHER, EX_SKETCHER}, {SYS_COMM_BRAND, EX_COMM_BRAND}, {SYS_RESPONSIBLE, EX_RESPONSIBLE}, {SYS_FINISHED_QUALITY, EX_FINISHED_QUALITY},
                {SYS_CUSTOMER, EX_CUSTOMER}, {SYS_PROJECT_COLLECTION, EX_PROJECT_COLLECTION}};
        for (String[] field : general) {
            // Among these fields only the customer is mandatory; for example a blank Customer cell
            // adds the error "Customer is missing!" under key customer, while a blank Sketcher is
            // stored as an empty string with no error.
            generalInfo.append(field[0], getExcelValue(field[0], generalInfo, field[1], field[0].equals(SYS_CUSTOMER)));
        }
        Document machineInfo = new Document();
        // Machine values are all optional and are kept as the sheet's text, with no number
        // parsing, so a gauge of "12" stays the string "12".
        for (String[] field : new String[][] {{SYS_GAUGE, EX_GAUGE}, {SYS_NEEDLE_SETTING, EX_NEEDLE_SETTING}, {SYS_REPEAT_LENGTH, EX_REPEAT_LENGTH},
                {SYS_REPEAT_WIDTH, EX_REPEAT_WIDTH}}) {
            machineInfo.append(field[0], getExcelValue(field[0], machineInfo, field[1], false));
        }
        Document extraInfo = new Document();
        for (String[] field : new String[][] {{SYS_WARP_ELASTICITY, EX_WARP_ELASTICITY}, {SYS_WEFT_ELASTICITY, EX_WEFT_ELASTICITY},
                {SYS_APPEARANCE, EX_APPEARANCE}, {SYS_DRAW_CODE, EX_DRAW_CODE}}) {
            extraInfo.append(field[0], getExcelValue(field[0], extraInfo, field[1], false));
        }
        Document classification = new Document();
        // The classification flags become booleans rather than text, so a blank or unlabelled flag
        // is stored as false, not as an empty string.
        for (String[] field : new String[][] {{SYS_MIRROR_MATCH, EX_MIRROR_MATCH}, {SYS_CLIPPING, EX_CLIPPING}, {SYS_ONE_DIRECTION, EX_ONE_DIRECTION},
                {SYS_SCALLOPING, EX_SCALLOPING}, {SYS_CUTOUT, EX_CUTOUT}, {SYS_MOLDING, EX_MOLDING}, {SYS_LYCRA_BACK, EX_LYCRA_BACK},
                {SYS_LAMINATION, EX_LAMINATION}}) {
            classification.append(field[0], getRadioButtonYesNoValue(field[0], classification, field[1]));
        }
        // Classification is nested inside extra_info between the appearance fields and the
        // free-text fields, because Document keeps insertion order.
        extraInfo.append(SYS_CLASSIFICATION, classification);
        for (String[] field : new String[][] {{SYS_SIMILAR_ARTICLES, EX_SIMILAR_ARTICLES}, {SYS_SPECIAL_INSTRUCTIONS, EX_SPECIAL_INSTRUCTIONS},
                {SYS_OTHER_COMMENTS, EX_OTHER_COMMENTS}}) {
            extraInfo.append(field[0], getExcelValue(field[0], extraInfo, field[1], false));
        }
        Document createdBy = new Document();
        // Name and date are read as plain strings; the date is not parsed or checked.
        createdBy.append(SYS_NAME, getExcelValue(SYS_NAME, createdBy, EX_NAME, false)).append(SYS_DATE, getExcelValue(SYS_DATE, createdBy, EX_DATE, false));
        return document.append(SYS_TASK_PROFILE, taskProfile).append(SYS_GENERAL_INFO, generalInfo).append(SYS_MACHINE_INFO, machineInfo)
                .append(SYS_EXTRA_INFO, extraInfo).append(SYS_CREATED_BY, createdBy).append(SYS_YARN_SPECIFICATION, getYarnSpecification(workbook));
    }

    /** the yarns of the table under "Yarn Specification" */
    private ArrayList<Document> getYarnSpecification(XSSFWorkbook workbook) {
        // The yarn table is looked up on the same first sheet under its heading label rather than
        // through the values map.
        return tableUnder(workbook.getSheetAt(0), EX_YARN_SPECIFICATION);
    }

    /** the document, unless a mandatory value is missing: then none, with the errors */
    ExcelDocumentReader.DocumentReaderResult validateAndFormatResult(Document document) {
        // Any recorded error, even one, makes the result carry no document; for example a sheet
        // missing only its sketch number yields a null document, one error and the file name,
        // which DesignSpecService reports as a failure.
        return new ExcelDocumentReader.DocumentReaderResult(errors.isEmpty() ? document : null, errors, fileName);
    }

    /**
     * Takes a document key, the document and a workbook label; the label pairs with the SYS_ key
     * as elsewhere in this class. Yes is true, anything else false.
     */
    Object getRadioButtonYesNoValue(String key, Document document, String excelKey) {
        // The comparison ignores case, so "Yes" and "YES" give true, while "No", "y", an empty
        // cell or a missing label all give false.
        return "yes".equalsIgnoreCase(values.getOrDefault(excelKey, ""));
    }

    /**
     * The required flag separates mandatory workbook values from optional ones: a mandatory one
     * that is empty is recorded as an error.
     */
    Object getExcelValue(String key, Document document, String excelKey, boolean required) {
        // A label absent from the sheet reads as an empty string, so callers never get null.
        String value = values.getOrDefault(excelKey, "");
        // Only empty counts as missing: a cell holding just spaces passes, since the value is not
        // trimmed here.
        if (required && value.isEmpty()) {
            errors.add(createErrorDoc(key, excelKey + " is missing!"));
        }
        // The value is returned even after an error is recorded, so the document is still fully
        // built; validateAndFormatResult is what drops it.
        return value;
    }

}
