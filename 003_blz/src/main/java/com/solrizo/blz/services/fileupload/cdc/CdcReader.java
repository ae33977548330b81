/*
 * Reads an uploaded CDC workbook's first sheet into one nested BSON Document, or returns no
 * document with a list of errors. The constructor resolves, once per instance, the sheet label for
 * each output field from the shared CDC mapping. read hands the workbook to readDataSheet, which
 * loads every label/value pair into values and then builds the sections with group and
 * getExcelValue. The shared errors list collects each missing mandatory value, and
 * validateAndFormatResult checks it last to decide whether the document is returned. values must
 * be filled before any group or getExcelValue call.
 */
package com.solrizo.blz.services.fileupload.cdc;

import com.solrizo.blz.services.fileupload.ExcelDocumentReader;
import org.bson.Document;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.ss.usermodel.Sheet;

/**
 * Holds one upload's context (file, name, version, tenant, factory, user), the label for each
 * field, and the errors found while reading. values is replaced on every read, but errors is
 * created only in the constructor and never cleared here, so errors from an earlier read of the
 * same instance stay in the list.
 */
public class CdcReader extends ExcelDocumentReader {


    //sheet name
    static final String SYS_GENERAL_INFO="general_info";
    //General Information
    static final String SYS_SKETCH_TYPE="sketch_type";
    /**
     * Each SYS_ constant is used, exactly as written, as a key in the result Document, and the
     * leaf fields also use it as the key into the CDC mapping. Editing a constant's text therefore
     * changes both the stored key and the label lookup.
     */
    static final String SYS_NEW_CREATION="new_creation";
    static final String SYS_SKETCH_ALTERATION="sketch_alteration";
    static final String SYS_DESIGN_ALTERATION="design_alteration";
    static final String SYS_SKETCH_NUM="sketch_num";
    static final String SYS_SAME_AS_ORIGINAL_LEAVERS_PATTERN_NUM="same_as_original_leavers_pattern_num";
    static final String SYS_SIMILAR_TO_ORIGINAL_LEAVERS_PATTERN_NUM="similar_to_original_leavers_pattern_num";
    static final String SYS_CUSTOMER_COUNTRY="customer_country";
    static final String SYS_SALES_MANAGER="sales_manager";
    static final String SYS_ASSOCIATED_PERSON="associated_person";
    static final String SYS_SALES_AGENT="sales_agent";
    static final String SYS_TASK_PROFILE="task_profile";
    static final String SYS_CDC_NUM="cdc_num";
    static final String SYS_VERSION="version";
    static final String SYS_DATE="date";
    static final String SYS_NAME_OF_CUSTOMER="customer";
    static final String SYS_SEASON="season";
    static final String SYS_APPROX_ORDER_QTY="approx_order_qty";
    static final String SYS_CUS_TARGET_PRICE="cus_target_price";
    static final String SYS_SIZE_OF_POTENTIAL_BUSINESS="size_of_prtential_business";
    static final String SYS_POSSIBLE_RANGE_SIZES="possible_range_sizes";
    static final String SYS_TARGET_CUSTOMER="target_customer";
    static final String SYS_YOUNG_SEXY="young_sexy";
    static final String SYS_SEDUCTION="seduction";
    static final String SYS_EVERYDAY="everyday";
    static final String SYS_FEMININE="feminine";
    static final String SYS_SPORTY="sporty";
    static final String SYS_CUSTOMER_INFO="customer_info";
    static final String SYS_MACHINE_TYPE="machine_type";
    static final String SYS_TYPE_OF_PRODUCT="type_of_product";
    static final String SYS_ORDER_TO_BE_PLACED="order_to_be_placed";
    static final String SYS_DATE_OF_SAMPLE_REQUIRED="date_of_sample_required";
    static final String SYS_PRODUCTION_SITE="production_site";
    static final String SYS_PRODUCTIONS_SITE_NOYON_CALAIS="noyon_calais";
    static final String SYS_PRODUCTIONS_SITE_NOYON_LANKA="noyon_lanka";
    static final String SYS_DATE_OF_SKETCH_REQUIRED="sketch_required_date";
    static final String SYS_NUM_OF_SKETCHES_REQUIRED="num_of_sketches_required";
    static final String SYS_LACE_INFO="lace_info";
    static final String SYS_TYPE_OF_LACE="lace_type";
    static final String SYS_REQUIRED_WIDTH="required_width";
    static final String SYS_FROM_TOP_TO_TOP="from_top_to_top";
    static final String SYS_RIGID="rigid";
    static final String SYS_STRETCH="stretch";
    static final String SYS_FROM_BOTTOM_TO_BOTTOM_OF_SCALLOP="from_b_to_b_of_scallop";// field name for scallop  bottom to bottom
    static final String SYS_WARP="warp";
    static final String SYS_WEFT="weft";
    static final String SYS_CUP_SIZE="cup_size";
    /**
     * Unlike the other "others" constants below, this key is "other", so it has its own mapping
     * entry and its own label.
     */
    static final String SYS_LACE_INFO_OTHER ="other";
    static final String SYS_LIGHT="light";
    static final String SYS_SEE_THROUGTH_MIDDLE="see_through_middle";
    static final String SYS_SEE_PRONOUNCED="see_pronounced";
    static final String SYS_DETAILED_EDGE="detailed_edge";
    static final String SYS_STRAIGHT_EDGE="straight_edge";
    static final String SYS_SCALLOP_EDGE="scallop_edge";
    static final String SYS_OVERALL_LOOK="overall_look";
    static final String SYS_OTHER_SPECIAL_USE="Other_Special_use";
    static final String SYS_CLIPPING="clipping";
    static final String SYS_LAMINATION="lamination";
    static final String SYS_MOULDING="moulding";
    static final String SYS_BONDED_LACE="bonded_lace";
    static final String SYS_SIZE_OF_MOTIFS="size_of_motifs";
    static final String SYS_AS_ORIGINAL="as_original";
    /**
     * This text, "others", also appears in SYS_GUIMPS_OTHERS, SYS_YARN_INFO_OTHERS and SYS_OTHERS.
     * The constructor therefore looks up the same mapping entry for all three EX_ "others" labels,
     * and they all read the same sheet value.
     */
    static final String SYS_SIZE_OF_MOTIFS_OTHERS="others";
    static final String SYS_PICOTS="picots";
    static final String SYS_DRAW_CODE="draw_code";
    static final String SYS_HANDCUT="handcut";
    static final String SYS_SCALLOP="scallop";
    static final String SYS_REGULAR_LENGTH_OF_SCALLOP="regular_length_of_scallop";// field name for scallop length
    static final String SYS_REGULAR_DEPTH_OF_SCALLOP="regular_depth_of_scallop";// field name for scallop depth
    static final String SYS_NON_DIRECTIONAL_WAY="non_directional_way";
    static final String SYS_WIDTH_OF_SEWING_EDGE="width_of_sewing_edge";
    static final String SYS_YARN_INFO="yarn_info";
    static final String SYS_TONE="tone";
    //tone
    static final String SYS_ONE_TONE="one_tone";
    static final String SYS_TWO_TONE="two_tone";
    static final String SYS_THREE_TONE="three_tone";
    //liners
    static final String SYS_LINERS="liners";
    static final String SYS_DULL_LINER="dull_liner";
    static final String SYS_BRIGHT_LINER="bright_liner";
    static final String SYS_HEAVY_LINER="heavy_liner";
    static final String SYS_BOURDON_CORD="bourdon_cord";
    //guimps
    static final String SYS_GUIMPS="guimps";
    static final String SYS_DULL_GUIMP="dull_guimp";
    static final String SYS_BRIGHT_GUIMP="bright_guimp";

    static final String SYS_VISCOSE="viscose";
    static final String SYS_POLYESTER="polyester";
    static final String SYS_POLYAMIDE="polyamide";
    static final String SYS_GUIMPS_OTHERS="others";
    static final String SYS_YARN_INFO_OTHERS="others";
    //others
    static final String SYS_OTHERS="others";
    static final String SYS_SAME_AS_ORIGINAL_DESIGN="same_as_original_design";
    static final String SYS_TYPE_OF_FINISH_REQUIRED="type_of_finish_required";
    static final String SYS_OTHER_EXPECTED_WIDTHS_AND_COMPOSITION="expected_widths_and_composition";
    static final String SYS_SAMPLE_REQUIREMENT="sample_requirement";
    static final String SYS_PILOT_COLOR="pilot_color";
    static final String SYS_QTY="qty";
    static final String SYS_NUM_OF_WEB_NEEDED="num_of_web_needed";
    static final String SYS_SAMPLE_TO_BE_SENT_TO="sample_to_be_sent_to";
    static final String SYS_SPECIAL_COMMENTS="special_comments";
    static final String SYS_GROUND="ground";




    /**
     * These metadata keys are never read from the sheet. readDataSheet fills them from the
     * constructor arguments and the clock.
     */
    static final String SYS_DATETIME="datetime";
    static final String SYS_TENANT="tenant_id";
    static final String SYS_FACTORY="factory_id";
    static final String SYS_USER="user";
    static final String SYS_FILE_TYPE="file_type";



    /***
     * General Information - Excels constants
     */

    private String EX_NEW_CREATION;
    /**
     * Each EX_ field holds the sheet label for its matching SYS_ key, set once in the constructor
     * from the CDC mapping; getExcelValue uses it as the key into values.
     */
    private String EX_SKETCH_ALTERATION;
    private String EX_DESIGN_ALTERATION;
    private String EX_SKETCH_NUM;
    private String EX_SAME_AS_ORIGINAL_LEAVERS_PATTERN_NUM;
    private String EX_SIMILAR_TO_ORIGINAL_LEAVERS_PATTERN_NUM;
    private String EX_CUSTOMER_COUNTRY;
    private String EX_SALES_MANAGER;
    private String EX_ASSOCIATED_PERSON;
    private String EX_SALES_AGENT;
    private String EX_CDC_NUM;
    private String EX_DATE;
    private String EX_NAME_OF_CUSTOMER;
    private String EX_SEASON;
    private String EX_APPROX_ORDER_QTY;
    private String EX_CUS_TARGET_PRICE;
    private String EX_SIZE_OF_POTENTIAL_BUSINESS;
    private String EX_POSSIBLE_RANGE_SIZES;
    private String EX_YOUNG_SEXY;
    private String EX_SEDUCTION;
    private String EX_EVERYDAY;
    private String EX_FEMININE;
    private String EX_SPORTY;
    private String EX_MACHINE_TYPE;
    private String EX_TYPE_OF_PRODUCT;
    private String EX_ORDER_TO_BE_PLACED;
    private String EX_DATE_OF_SAMPLE_REQUIRED;
    private String EX_PRODUCTIONS_SITE_NOYON_CALAIS;
    private String EX_PRODUCTIONS_SITE_NOYON_LANKA;
    private String EX_DATE_OF_SKETCH_REQUIRED;
    private String EX_NUM_OF_SKETCHES_REQUIRED;
    private String EX_TYPE_OF_LACE;
    private String EX_REQUIRED_WIDTH;
    private String EX_FROM_TOP_TO_TOP;
    private String EX_RIGID;
    private String EX_STRETCH;
    private String EX_FROM_BOTTOM_TO_BOTTOM_OF_SCALLOP;
    private String EX_WARP;
    private String EX_WEFT;
    private String EX_CUP_SIZE;
    private String EX_LACE_INFO_OTHER;
    private String EX_LIGHT;
    private String EX_SEE_THROUGH_MIDDLE;
    private String EX_SEE_PRONOUNCED;
    private String EX_DETAILED_EDGE;
    private String EX_STRAIGHT_EDGE;
    private String EX_SCALLOP_EDGE;
    private String EX_CLIPPING;
    private String EX_LAMINATION;
    private String EX_MOULDING;
    private String EX_BONDED_LACE;
    private String EX_AS_ORIGINAL;
    private String EX_SIZE_OF_MOTIFS_OTHERS;
    private String EX_PICOTS;
    private String EX_DRAW_CODE;
    private String EX_HANDCUT;
    private String EX_REGULAR_LENGTH_OF_SCALLOP;
    private String EX_REGULAR_DEPTH_OF_SCALLOP;
    private String EX_NON_DIRECTIONAL_WAY;
    private String EX_WIDTH_OF_SEWING_EDGE;
    private String EX_ONE_TONE;
    private String EX_TWO_TONE;
    private String EX_THREE_TONE;
    private String EX_DULL_LINER;
    private String EX_BRIGHT_LINER;
    private String EX_HEAVY_LINER;
    private String EX_BOURDON_CORD;
    private String EX_DULL_GUIMP;
    private String EX_BRIGHT_GUIMP;
    private String EX_VISCOSE;
    private String EX_POLYESTER;
    private String EX_POLYAMIDE;
    private String EX_GUIMPS_OTHERS;
    private String EX_YARN_INFO_OTHERS;
    private String EX_YARN_INFO_OTHERS1;
    private String EX_YARN_INFO_OTHERS2;
    private String EX_SAME_AS_ORIGINAL_DESIGN;
    private String EX_TYPE_OF_FINISH_REQUIRED;
    private String EX_OTHER_EXPECTED_WIDTHS_AND_COMPOSITION;
    private String EX_PILOT_COLOR;
    private String EX_QTY;
    private String EX_NUM_OF_WEB_NEEDED;
    private String EX_SAMPLE_TO_BE_SENT_TO;
    private String EX_SPECIAL_COMMENTS;
    private String EX_GROUND;


    /**
     * The file and fileName are both passed to readWorkbook. fileName is also returned in every
     * DocumentReaderResult, so a caller can match errors to the upload.
     */
    private File file;
    private String fileName;
    /**
     * Stored as a number under SYS_VERSION, not as a string, unlike every value read from the
     * sheet.
     */
    private int version;
    private String user;
    private String tenant;
    private String factory;
    /**
     * Shared by getExcelValue, which appends to it, and validateAndFormatResult, which returns no
     * document when it is not empty. The same list is also handed to readWorkbook in read.
     */
    private ArrayList<Document> errors;
    private ArrayList<Document> warnings;

    /**
     * Only stores the context and resolves labels; the file is not opened until read is called.
     */
    public CdcReader(File file, String fileName, int version, String tenant, String factory, String user ){
        this.file = file;
        this.fileName = fileName;
        this.version = version;
        this.tenant = tenant;
        this.factory = factory;
        this.user = user;
        this.errors = new ArrayList<>();
        this.warnings = new ArrayList<>();

        // resolve the Excel labels for each system field
        this.EX_NEW_CREATION = ExcelDocumentReader.getCdcMapping().get(SYS_NEW_CREATION);
        // Each line asks the mapping for the label whose key is the matching SYS_ constant. A
        // field is then found on the sheet by that label, not by its position.
        this.EX_SKETCH_ALTERATION = ExcelDocumentReader.getCdcMapping().get(SYS_SKETCH_ALTERATION);
        this.EX_DESIGN_ALTERATION = ExcelDocumentReader.getCdcMapping().get(SYS_DESIGN_ALTERATION);
        this.EX_SKETCH_NUM = ExcelDocumentReader.getCdcMapping().get(SYS_SKETCH_NUM);
        this.EX_SAME_AS_ORIGINAL_LEAVERS_PATTERN_NUM = ExcelDocumentReader.getCdcMapping().get(SYS_SAME_AS_ORIGINAL_LEAVERS_PATTERN_NUM);
        this.EX_SIMILAR_TO_ORIGINAL_LEAVERS_PATTERN_NUM = ExcelDocumentReader.getCdcMapping().get(SYS_SIMILAR_TO_ORIGINAL_LEAVERS_PATTERN_NUM);
        this.EX_CUSTOMER_COUNTRY = ExcelDocumentReader.getCdcMapping().get(SYS_CUSTOMER_COUNTRY);
        this.EX_SALES_MANAGER = ExcelDocumentReader.getCdcMapping().get(SYS_SALES_MANAGER);
        this.EX_ASSOCIATED_PERSON = ExcelDocumentReader.getCdcMapping().get(SYS_ASSOCIATED_PERSON);
        this.EX_SALES_AGENT = ExcelDocumentReader.getCdcMapping().get(SYS_SALES_AGENT);
        this.EX_CDC_NUM = ExcelDocumentReader.getCdcMapping().get(SYS_CDC_NUM);
        this.EX_DATE = ExcelDocumentReader.getCdcMapping().get(SYS_DATE);
        this.EX_NAME_OF_CUSTOMER = ExcelDocumentReader.getCdcMapping().get(SYS_NAME_OF_CUSTOMER);
        this.EX_SEASON = ExcelDocumentReader.getCdcMapping().get(SYS_SEASON);
        this.EX_APPROX_ORDER_QTY = ExcelDocumentReader.getCdcMapping().get(SYS_APPROX_ORDER_QTY);
        this.EX_CUS_TARGET_PRICE = ExcelDocumentReader.getCdcMapping().get(SYS_CUS_TARGET_PRICE);
        this.EX_SIZE_OF_POTENTIAL_BUSINESS = ExcelDocumentReader.getCdcMapping().get(SYS_SIZE_OF_POTENTIAL_BUSINESS);
        this.EX_POSSIBLE_RANGE_SIZES = ExcelDocumentReader.getCdcMapping().get(SYS_POSSIBLE_RANGE_SIZES);
        this.EX_YOUNG_SEXY = ExcelDocumentReader.getCdcMapping().get(SYS_YOUNG_SEXY);
        this.EX_SEDUCTION = ExcelDocumentReader.getCdcMapping().get(SYS_SEDUCTION);
        this.EX_EVERYDAY = ExcelDocumentReader.getCdcMapping().get(SYS_EVERYDAY);
        this.EX_FEMININE = ExcelDocumentReader.getCdcMapping().get(SYS_FEMININE);
        this.EX_SPORTY = ExcelDocumentReader.getCdcMapping().get(SYS_SPORTY);
        this.EX_MACHINE_TYPE = ExcelDocumentReader.getCdcMapping().get(SYS_MACHINE_TYPE);
        this.EX_TYPE_OF_PRODUCT = ExcelDocumentReader.getCdcMapping().get(SYS_TYPE_OF_PRODUCT);
        this.EX_ORDER_TO_BE_PLACED = ExcelDocumentReader.getCdcMapping().get(SYS_ORDER_TO_BE_PLACED);
        this.EX_DATE_OF_SAMPLE_REQUIRED = ExcelDocumentReader.getCdcMapping().get(SYS_DATE_OF_SAMPLE_REQUIRED);
        this.EX_DATE_OF_SKETCH_REQUIRED = ExcelDocumentReader.getCdcMapping().get(SYS_DATE_OF_SKETCH_REQUIRED);
        this.EX_NUM_OF_SKETCHES_REQUIRED = ExcelDocumentReader.getCdcMapping().get(SYS_NUM_OF_SKETCHES_REQUIRED);
        this.EX_PRODUCTIONS_SITE_NOYON_CALAIS = ExcelDocumentReader.getCdcMapping().get(SYS_PRODUCTIONS_SITE_NOYON_CALAIS);
        this.EX_PRODUCTIONS_SITE_NOYON_LANKA = ExcelDocumentReader.getCdcMapping().get(SYS_PRODUCTIONS_SITE_NOYON_LANKA);
        this.EX_TYPE_OF_LACE = ExcelDocumentReader.getCdcMapping().get(SYS_TYPE_OF_LACE);
        this.EX_REQUIRED_WIDTH = ExcelDocumentReader.getCdcMapping().get(SYS_REQUIRED_WIDTH);
        this.EX_FROM_TOP_TO_TOP = ExcelDocumentReader.getCdcMapping().get(SYS_FROM_TOP_TO_TOP);
        this.EX_RIGID = ExcelDocumentReader.getCdcMapping().get(SYS_RIGID);
        this.EX_STRETCH = ExcelDocumentReader.getCdcMapping().get(SYS_STRETCH);
        this.EX_FROM_BOTTOM_TO_BOTTOM_OF_SCALLOP = ExcelDocumentReader.getCdcMapping().get(SYS_FROM_BOTTOM_TO_BOTTOM_OF_SCALLOP);
        this.EX_WARP = ExcelDocumentReader.getCdcMapping().get(SYS_WARP);
        this.EX_WEFT = ExcelDocumentReader.getCdcMapping().get(SYS_WEFT);
        this.EX_CUP_SIZE = ExcelDocumentReader.getCdcMapping().get(SYS_CUP_SIZE);
        this.EX_LACE_INFO_OTHER = ExcelDocumentReader.getCdcMapping().get(SYS_LACE_INFO_OTHER);
        this.EX_LIGHT = ExcelDocumentReader.getCdcMapping().get(SYS_LIGHT);
        // The label is looked up with SYS_SEE_THROUGTH_MIDDLE, whose text is "see_through_middle",
        // and the same constant is the output key in the overall look section.
        this.EX_SEE_THROUGH_MIDDLE = ExcelDocumentReader.getCdcMapping().get(SYS_SEE_THROUGTH_MIDDLE);
        this.EX_SEE_PRONOUNCED = ExcelDocumentReader.getCdcMapping().get(SYS_SEE_PRONOUNCED);
        this.EX_DETAILED_EDGE = ExcelDocumentReader.getCdcMapping().get(SYS_DETAILED_EDGE);
        this.EX_STRAIGHT_EDGE = ExcelDocumentReader.getCdcMapping().get(SYS_STRAIGHT_EDGE);
        this.EX_SCALLOP_EDGE = ExcelDocumentReader.getCdcMapping().get(SYS_SCALLOP_EDGE);
        this.EX_CLIPPING = ExcelDocumentReader.getCdcMapping().get(SYS_CLIPPING);
        this.EX_LAMINATION = ExcelDocumentReader.getCdcMapping().get(SYS_LAMINATION);
        this.EX_MOULDING = ExcelDocumentReader.getCdcMapping().get(SYS_MOULDING);
        this.EX_BONDED_LACE = ExcelDocumentReader.getCdcMapping().get(SYS_BONDED_LACE);
        this.EX_AS_ORIGINAL = ExcelDocumentReader.getCdcMapping().get(SYS_AS_ORIGINAL);
        // Resolved with the key "others", as are EX_GUIMPS_OTHERS and EX_YARN_INFO_OTHERS below,
        // so all three fields hold the same label.
        this.EX_SIZE_OF_MOTIFS_OTHERS = ExcelDocumentReader.getCdcMapping().get(SYS_SIZE_OF_MOTIFS_OTHERS);
        this.EX_PICOTS = ExcelDocumentReader.getCdcMapping().get(SYS_PICOTS);
        this.EX_DRAW_CODE = ExcelDocumentReader.getCdcMapping().get(SYS_DRAW_CODE);
        this.EX_HANDCUT = ExcelDocumentReader.getCdcMapping().get(SYS_HANDCUT);
        this.EX_REGULAR_LENGTH_OF_SCALLOP = ExcelDocumentReader.getCdcMapping().get(SYS_REGULAR_LENGTH_OF_SCALLOP);
        this.EX_REGULAR_DEPTH_OF_SCALLOP = ExcelDocumentReader.getCdcMapping().get(SYS_REGULAR_DEPTH_OF_SCALLOP);
        this.EX_NON_DIRECTIONAL_WAY = ExcelDocumentReader.getCdcMapping().get(SYS_NON_DIRECTIONAL_WAY);
        this.EX_WIDTH_OF_SEWING_EDGE = ExcelDocumentReader.getCdcMapping().get(SYS_WIDTH_OF_SEWING_EDGE);
        this.EX_ONE_TONE = ExcelDocumentReader.getCdcMapping().get(SYS_ONE_TONE);
        this.EX_TWO_TONE = ExcelDocumentReader.getCdcMapping().get(SYS_TWO_TONE);
        this.EX_THREE_TONE = ExcelDocumentReader.getCdcMapping().get(SYS_THREE_TONE);
        this.EX_DULL_LINER = ExcelDocumentReader.getCdcMapping().get(SYS_DULL_LINER);
        this.EX_BRIGHT_LINER = ExcelDocumentReader.getCdcMapping().get(SYS_BRIGHT_LINER);
        this.EX_HEAVY_LINER = ExcelDocumentReader.getCdcMapping().get(SYS_HEAVY_LINER);
        this.EX_BOURDON_CORD = ExcelDocumentReader.getCdcMapping().get(SYS_BOURDON_CORD);
        this.EX_DULL_GUIMP = ExcelDocumentReader.getCdcMapping().get(SYS_DULL_GUIMP);
        this.EX_BRIGHT_GUIMP = ExcelDocumentReader.getCdcMapping().get(SYS_BRIGHT_GUIMP);
        this.EX_VISCOSE = ExcelDocumentReader.getCdcMapping().get(SYS_VISCOSE);
        this.EX_POLYESTER = ExcelDocumentReader.getCdcMapping().get(SYS_POLYESTER);
        this.EX_POLYAMIDE = ExcelDocumentReader.getCdcMapping().get(SYS_POLYAMIDE);
        this.EX_GUIMPS_OTHERS = ExcelDocumentReader.getCdcMapping().get(SYS_GUIMPS_OTHERS);
        this.EX_YARN_INFO_OTHERS = ExcelDocumentReader.getCdcMapping().get(SYS_YARN_INFO_OTHERS);
        this.EX_SAME_AS_ORIGINAL_DESIGN = ExcelDocumentReader.getCdcMapping().get(SYS_SAME_AS_ORIGINAL_DESIGN);
        this.EX_TYPE_OF_FINISH_REQUIRED = ExcelDocumentReader.getCdcMapping().get(SYS_TYPE_OF_FINISH_REQUIRED);
        this.EX_OTHER_EXPECTED_WIDTHS_AND_COMPOSITION = ExcelDocumentReader.getCdcMapping().get(SYS_OTHER_EXPECTED_WIDTHS_AND_COMPOSITION);
        this.EX_PILOT_COLOR = ExcelDocumentReader.getCdcMapping().get(SYS_PILOT_COLOR);
        this.EX_QTY = ExcelDocumentReader.getCdcMapping().get(SYS_QTY);
        this.EX_NUM_OF_WEB_NEEDED = ExcelDocumentReader.getCdcMapping().get(SYS_NUM_OF_WEB_NEEDED);
        this.EX_SAMPLE_TO_BE_SENT_TO = ExcelDocumentReader.getCdcMapping().get(SYS_SAMPLE_TO_BE_SENT_TO);
        this.EX_SPECIAL_COMMENTS = ExcelDocumentReader.getCdcMapping().get(SYS_SPECIAL_COMMENTS);
        this.EX_GROUND = ExcelDocumentReader.getCdcMapping().get(SYS_GROUND);
    }

    /** the labels of the sheet read, with their values */
    private Map<String, String> values = new HashMap<>();

    /***
     * This is main method will show run all other methods: the CDC of the workbook's first sheet
     * (each label's value beside it), or none with the errors. Never throws: a workbook that
     * cannot be read gives no document and one error.
     */
    @Override
    public DocumentReaderResult read() {
        // The lambda evaluates readDataSheet before validateAndFormatResult is called, so every
        // missing mandatory value is already in errors when that check runs. Only the sheet at
        // index 0 is read; any other sheets in the workbook are ignored.
        return readWorkbook(file, fileName, errors, workbook -> validateAndFormatResult(readDataSheet(workbook.getSheetAt(0))));
    }

    /**
     * The CDC of the sheet: who uploaded it and when, its general information (the sketch type
     * among it), target customer, customer information (the production sites among it), lace
     * information, overall look, special use, motifs, scallop, yarns, other details and sample
     * requirement.
     */
    private Document readDataSheet(Sheet sheet) {
        // values has to be set before any group or getExcelValue call below, because those look up
        // labels in it. It is replaced as a whole, so labels from a previous sheet are not mixed
        // in.
        values = labelValues(sheet);
        // General information is the only section with mandatory fields, customer and season. It
        // is built on its own so that the sketch-type sub-document can be appended to it.
        Document generalInfo = group(new String[][] {{SYS_SKETCH_NUM, EX_SKETCH_NUM},
                {SYS_SAME_AS_ORIGINAL_LEAVERS_PATTERN_NUM, EX_SAME_AS_ORIGINAL_LEAVERS_PATTERN_NUM},
                {SYS_SIMILAR_TO_ORIGINAL_LEAVERS_PATTERN_NUM, EX_SIMILAR_TO_ORIGINAL_LEAVERS_PATTERN_NUM}, {SYS_CUSTOMER_COUNTRY, EX_CUSTOMER_COUNTRY},
                {SYS_SALES_MANAGER, EX_SALES_MANAGER}, {SYS_ASSOCIATED_PERSON, EX_ASSOCIATED_PERSON}, {SYS_SALES_AGENT, EX_SALES_AGENT},
                {SYS_CDC_NUM, EX_CDC_NUM}, {SYS_DATE, EX_DATE}, {SYS_NAME_OF_CUSTOMER, EX_NAME_OF_CUSTOMER}, {SYS_SEASON, EX_SEASON},
                {SYS_APPROX_ORDER_QTY, EX_APPROX_ORDER_QTY}, {SYS_CUS_TARGET_PRICE, EX_CUS_TARGET_PRICE},
                {SYS_SIZE_OF_POTENTIAL_BUSINESS, EX_SIZE_OF_POTENTIAL_BUSINESS}, {SYS_POSSIBLE_RANGE_SIZES, EX_POSSIBLE_RANGE_SIZES}});
        // The three sketch-type fields are nested under general_info.sketch_type and placed after
        // the flat fields, because Document keeps the order in which keys are appended.
        generalInfo.append(SYS_SKETCH_TYPE, group(new String[][] {{SYS_NEW_CREATION, EX_NEW_CREATION}, {SYS_SKETCH_ALTERATION, EX_SKETCH_ALTERATION},
                {SYS_DESIGN_ALTERATION, EX_DESIGN_ALTERATION}}));
        // The production sites are nested under customer_info.production_site, after the six flat
        // customer fields.
        Document customerInfo = group(new String[][] {{SYS_MACHINE_TYPE, EX_MACHINE_TYPE}, {SYS_TYPE_OF_PRODUCT, EX_TYPE_OF_PRODUCT},
                {SYS_ORDER_TO_BE_PLACED, EX_ORDER_TO_BE_PLACED}, {SYS_DATE_OF_SAMPLE_REQUIRED, EX_DATE_OF_SAMPLE_REQUIRED},
                {SYS_DATE_OF_SKETCH_REQUIRED, EX_DATE_OF_SKETCH_REQUIRED}, {SYS_NUM_OF_SKETCHES_REQUIRED, EX_NUM_OF_SKETCHES_REQUIRED}});
        customerInfo.append(SYS_PRODUCTION_SITE, group(new String[][] {{SYS_PRODUCTIONS_SITE_NOYON_CALAIS, EX_PRODUCTIONS_SITE_NOYON_CALAIS},
                {SYS_PRODUCTIONS_SITE_NOYON_LANKA, EX_PRODUCTIONS_SITE_NOYON_LANKA}}));
        // Built ahead of the result so that it can be appended at the top level under "scallop",
        // after handcut.
        Document scallop = group(new String[][] {{SYS_REGULAR_LENGTH_OF_SCALLOP, EX_REGULAR_LENGTH_OF_SCALLOP},
                {SYS_REGULAR_DEPTH_OF_SCALLOP, EX_REGULAR_DEPTH_OF_SCALLOP}});
        // Built separately because it becomes the guimps entry inside yarn_info, not a top-level
        // section.
        Document guimps = group(new String[][] {{SYS_DULL_GUIMP, EX_DULL_GUIMP}, {SYS_BRIGHT_GUIMP, EX_BRIGHT_GUIMP}, {SYS_VISCOSE, EX_VISCOSE},
                {SYS_POLYESTER, EX_POLYESTER}, {SYS_POLYAMIDE, EX_POLYAMIDE}, {SYS_GUIMPS_OTHERS, EX_GUIMPS_OTHERS}});
        // yarn_info has three nested groups plus a plain "others" string read directly with
        // getExcelValue as not mandatory. That label is the same as the guimps "others" label, so
        // the same value appears both in guimps and directly in yarn_info.
        Document yarnInfo = new Document(SYS_TONE, group(new String[][] {{SYS_ONE_TONE, EX_ONE_TONE}, {SYS_TWO_TONE, EX_TWO_TONE}, {SYS_THREE_TONE, EX_THREE_TONE}}))
                .append(SYS_LINERS, group(new String[][] {{SYS_DULL_LINER, EX_DULL_LINER}, {SYS_BRIGHT_LINER, EX_BRIGHT_LINER},
                        {SYS_HEAVY_LINER, EX_HEAVY_LINER}, {SYS_BOURDON_CORD, EX_BOURDON_CORD}}))
                .append(SYS_GUIMPS, guimps).append(SYS_YARN_INFO_OTHERS, getExcelValue(EX_YARN_INFO_OTHERS, guimps, SYS_YARN_INFO_OTHERS, false));
        // Metadata comes first. datetime is the current time in milliseconds since the epoch when
        // the sheet is parsed, not a time taken from the file. picots, draw_code, handcut,
        // non_directional_way and width_of_sewing_edge are stored as plain top-level strings,
        // while the other fields sit in named sections in the order appended here.
        return new Document(SYS_FILE_TYPE, "cdc").append(SYS_DATETIME, new Date().getTime()).append(SYS_TENANT, tenant).append(SYS_FACTORY, factory)
                .append(SYS_USER, user).append(SYS_VERSION, version).append(SYS_GENERAL_INFO, generalInfo)
                .append(SYS_TARGET_CUSTOMER, group(new String[][] {{SYS_YOUNG_SEXY, EX_YOUNG_SEXY}, {SYS_SEDUCTION, EX_SEDUCTION},
                        {SYS_EVERYDAY, EX_EVERYDAY}, {SYS_FEMININE, EX_FEMININE}, {SYS_SPORTY, EX_SPORTY}}))
                .append(SYS_CUSTOMER_INFO, customerInfo)
                .append(SYS_LACE_INFO, group(new String[][] {{SYS_TYPE_OF_LACE, EX_TYPE_OF_LACE}, {SYS_REQUIRED_WIDTH, EX_REQUIRED_WIDTH},
                        {SYS_FROM_TOP_TO_TOP, EX_FROM_TOP_TO_TOP}, {SYS_RIGID, EX_RIGID}, {SYS_STRETCH, EX_STRETCH},
                        {SYS_FROM_BOTTOM_TO_BOTTOM_OF_SCALLOP, EX_FROM_BOTTOM_TO_BOTTOM_OF_SCALLOP}, {SYS_WARP, EX_WARP}, {SYS_WEFT, EX_WEFT},
                        {SYS_CUP_SIZE, EX_CUP_SIZE}, {SYS_LACE_INFO_OTHER, EX_LACE_INFO_OTHER}}))
                .append(SYS_OVERALL_LOOK, group(new String[][] {{SYS_LIGHT, EX_LIGHT}, {SYS_SEE_THROUGTH_MIDDLE, EX_SEE_THROUGH_MIDDLE},
                        {SYS_SEE_PRONOUNCED, EX_SEE_PRONOUNCED}, {SYS_DETAILED_EDGE, EX_DETAILED_EDGE}, {SYS_STRAIGHT_EDGE, EX_STRAIGHT_EDGE},
                        {SYS_SCALLOP_EDGE, EX_SCALLOP_EDGE}}))
                .append(SYS_OTHER_SPECIAL_USE, group(new String[][] {{SYS_CLIPPING, EX_CLIPPING}, {SYS_LAMINATION, EX_LAMINATION},
                        {SYS_MOULDING, EX_MOULDING}, {SYS_BONDED_LACE, EX_BONDED_LACE}}))
                .append(SYS_SIZE_OF_MOTIFS, group(new String[][] {{SYS_AS_ORIGINAL, EX_AS_ORIGINAL}, {SYS_SIZE_OF_MOTIFS_OTHERS, EX_SIZE_OF_MOTIFS_OTHERS}}))
                .append(SYS_PICOTS, getExcelValue(EX_PICOTS, null, SYS_PICOTS, false)).append(SYS_DRAW_CODE, getExcelValue(EX_DRAW_CODE, null, SYS_DRAW_CODE, false))
                .append(SYS_HANDCUT, getExcelValue(EX_HANDCUT, null, SYS_HANDCUT, false)).append(SYS_SCALLOP, scallop)
                .append(SYS_NON_DIRECTIONAL_WAY, getExcelValue(EX_NON_DIRECTIONAL_WAY, null, SYS_NON_DIRECTIONAL_WAY, false))
                .append(SYS_WIDTH_OF_SEWING_EDGE, getExcelValue(EX_WIDTH_OF_SEWING_EDGE, null, SYS_WIDTH_OF_SEWING_EDGE, false))
                .append(SYS_YARN_INFO, yarnInfo)
                .append(SYS_OTHERS, group(new String[][] {{SYS_SAME_AS_ORIGINAL_DESIGN, EX_SAME_AS_ORIGINAL_DESIGN},
                        {SYS_TYPE_OF_FINISH_REQUIRED, EX_TYPE_OF_FINISH_REQUIRED},
                        {SYS_OTHER_EXPECTED_WIDTHS_AND_COMPOSITION, EX_OTHER_EXPECTED_WIDTHS_AND_COMPOSITION}, {SYS_GROUND, EX_GROUND}}))
                .append(SYS_SAMPLE_REQUIREMENT, group(new String[][] {{SYS_PILOT_COLOR, EX_PILOT_COLOR}, {SYS_QTY, EX_QTY},
                        {SYS_NUM_OF_WEB_NEEDED, EX_NUM_OF_WEB_NEEDED}, {SYS_SAMPLE_TO_BE_SENT_TO, EX_SAMPLE_TO_BE_SENT_TO},
                        {SYS_SPECIAL_COMMENTS, EX_SPECIAL_COMMENTS}}));
    }

    /** a section of the CDC: each field's value by its label ({SYS_ field, EX_ label}); the customer and season are mandatory */
    private Document group(String[][] fields) {
        // The section starts empty, and keys are appended in array order, so the stored document
        // keeps the order of the fields array.
        Document section = new Document();
        // Each entry is a pair: index 0 is the output key (a SYS_ constant) and index 1 is the
        // sheet label (an EX_ field).
        for (String[] field : fields) {
            // A field is mandatory only when its key is customer or season. For example, if the
            // season label has no value on the sheet, "season" is still stored as "" and one error
            // is added for it; any other empty field is stored as "" with no error.
            section.append(field[0], getExcelValue(field[1], section, field[0], field[0].equals(SYS_NAME_OF_CUSTOMER) || field[0].equals(SYS_SEASON)));
        }
        // Never returns null. A section whose labels are all absent still has every key, each with
        // the value "".
        return section;
    }

    /**
     * Takes one parsed sheet as a Document and turns it into the reader's result: the document,
     * unless a mandatory value is missing, then none with the errors.
     */
    DocumentReaderResult validateAndFormatResult(Document document) {
        // All or nothing: one error, such as a missing season, gives a null document, while the
        // errors list and fileName are still returned so the caller can report them. With no
        // errors, the document is returned unchanged.
        return new DocumentReaderResult(errors.isEmpty() ? document : null, errors, fileName);
    }

    /***
     * get value from excel: the value beside the label (excelKey) on the sheet, "" when there is
     * none; a mandatory one that is empty is recorded as an error of the field.
     */
    Object getExcelValue(String excelKey, Document doc, String field,  boolean required){
        // An absent label gives "" rather than null, so every stored field value is a string. A
        // value made only of spaces is not empty, so it passes the mandatory check below.
        String value = values.getOrDefault(excelKey, "");
        // Both conditions must hold. An empty optional field only gets "", and a mandatory field
        // with any non-empty text is accepted as it is.
        if (required && value.isEmpty()) {
            // The message is built from the sheet label, not the output key: if a label were X,
            // the message would read "X is missing!". The error is created with createErrorDoc
            // from the output key and this message.
            errors.add(createErrorDoc(field, excelKey + " is missing!"));
        }
        // The value is returned even after an error is recorded, so the caller still appends ""
        // and the section keeps every key.
        return value;
    }

}
