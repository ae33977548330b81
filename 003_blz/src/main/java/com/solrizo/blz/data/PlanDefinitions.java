/*
 * Defines string constants in two main sets. The SYSTEM_PLAN_* values are mostly lower-case
 * snake_case keys. The PRODUCTION_PLAN_* values are readable column labels with capitals, spaces
 * and punctuation. Many labels share a suffix with a key, as PRODUCTION_PLAN_QTY "Planned Qty"
 * does with SYSTEM_PLAN_QTY "qty". The last three constants hold a bracketed marker and two plan
 * kind names. There are no methods and no state, only constants read by name.
 */
package com.solrizo.blz.data;

/**
 * Fields of an interface are implicitly public, static and final, and String constants with
 * literal values are inlined into the classes that read them. After changing a value, every class
 * that uses it must be recompiled.
 */
public interface PlanDefinitions {

    final String SYSTEM_PLAN_STYLE = "style";
    final String SYSTEM_PLAN_SEASON = "season";
    final String SYSTEM_PLAN_SAMPLE_TYPE = "sample_type";
    final String SYSTEM_PLAN_WEB_NUM = "web_num";
    final String SYSTEM_PLAN_PLAN_ADDED_DATE = "plan_added_date";
    final String SYSTEM_PLAN_BUSINESS_DIVISION = "business_division";
    final String SYSTEM_PLAN_CUSTOMER_CATEGORY = "customer_category";
    final String SYSTEM_PLAN_CUSTOMER_COUNTRY = "customer_country";
    final String SYSTEM_PLAN_MERCH_NAME = "merch_name";
    /**
     * The value is the short form "gmt_tech", so a search for the name's wording will not find it.
     */
    final String SYSTEM_PLAN_GARMENT_TECH = "gmt_tech";
    final String SYSTEM_PLAN_ASSOCIATED_PERSON = "associated_person";
    final String SYSTEM_PLAN_WFP_ID = "wfp_id";
    final String SYSTEM_PLAN_GROUP = "group";
    final String SYSTEM_PLAN_ROW_NAME = "row_name";
    final String SYSTEM_PLAN_NUMBER_OF_SMOS = "number_of_smos";
    final String SYSTEM_PLAN_BASE_STYLE = "base_style";
    /**
     * Its value is "style_no_sample_type", which has a "no" that the constant name lacks; the
     * matching label PRODUCTION_PLAN_STYLE_SAMPLE_TYPE is "STYLE::S.type".
     */
    final String SYSTEM_PLAN_STYLE_SAMPLE_TYPE = "style_no_sample_type";
    final String SYSTEM_PLAN_ITEM_DESCRIPTION = "item_description";
    final String SYSTEM_PLAN_DESIGN_NO = "design_no";
    final String SYSTEM_PLAN_MC_NO_SUPPLIER = "mc_no_supplier";
    final String SYSTEM_PLAN_QTY = "qty";
    final String SYSTEM_PLAN_SMV = "smv";
    final String SYSTEM_PLAN_STANDARD_HOURS = "standard_hours";
    /**
     * Spelled "efficency" in both name and value, as is the label "Efficency". Respelling the
     * value changes what every user gets, and the new value is no longer equal to strings spelled
     * the old way.
     */
    final String SYSTEM_PLAN_EFFICENCY = "efficency";
    final String SYSTEM_PLAN_EMBELLISHMENT_ROUTING = "embellishment_routing";
    final String SYSTEM_PLAN_EMBELLISHMENT_PLANT = "embellishment_plant";
    /**
     * The ten short keys from here to SYSTEM_PLAN_D equal their PRODUCTION_PLAN counterparts
     * letter for letter, except one: SYSTEM_PLAN_UB has no label twin, and the label set has "Mol"
     * in its place.
     */
    final String SYSTEM_PLAN_HT = "HT";
    final String SYSTEM_PLAN_EMB = "EMB";
    final String SYSTEM_PLAN_LC = "LC";
    final String SYSTEM_PLAN_B = "B";
    final String SYSTEM_PLAN_UB = "UB";
    final String SYSTEM_PLAN_PP = "PP";
    final String SYSTEM_PLAN_P = "P";
    final String SYSTEM_PLAN_S = "S";
    final String SYSTEM_PLAN_W = "W";
    final String SYSTEM_PLAN_D = "D";
    /**
     * The value keeps the spelling "recieved", as does the label "KIT Recieved".
     */
    final String SYSTEM_PLAN_KIT_RECIEVED = "kit_recieved";
    final String SYSTEM_PLAN_OUTSOURCED_SENDING_DATE = "outsourced_sending_date";
    final String SYSTEM_PLAN_RM_IH_DATE = "rm_ih_date";
    /**
     * The value is plural, "markers_request", while the name is singular.
     */
    final String SYSTEM_PLAN_MARKER_REQUEST = "markers_request";
    final String SYSTEM_PLAN_RE_CUT_TYPE = "re_cut_type";
    final String SYSTEM_PLAN_RE_CUT_DATE = "re_cut_date";
    final String SYSTEM_PLAN_PACKAGE_READY = "package_ready";
    /**
     * The value is the abbreviation "del_date", paired with the label "Del Date".
     */
    final String SYSTEM_PLAN_DELIVERY_DATE = "del_date";
    /**
     * SCD through SEDT have upper-case labels among the PRODUCTION_PLAN constants. The LED, LSDT,
     * LEDT, CED, CSDT and CEDT keys after them have no label.
     */
    final String SYSTEM_PLAN_SCD = "scd";
    final String SYSTEM_PLAN_SSD = "ssd";
    final String SYSTEM_PLAN_SSDT = "ssdt";
    final String SYSTEM_PLAN_PED = "ped";
    final String SYSTEM_PLAN_PEDT = "pedt";
    final String SYSTEM_PLAN_SED = "sed";
    final String SYSTEM_PLAN_SEDT = "sedt";
    final String SYSTEM_PLAN_LED = "led";
    final String SYSTEM_PLAN_LSDT = "lsdt";
    final String SYSTEM_PLAN_LEDT = "ledt";
    final String SYSTEM_PLAN_CED = "ced";
    final String SYSTEM_PLAN_CSDT = "csdt";
    final String SYSTEM_PLAN_CEDT = "cedt";
    final String SYSTEM_PLAN_PRESET_DATE = "preset_date";
    final String SYSTEM_PLAN_DYE_OUT_DATE = "dye_out_date";
    final String SYSTEM_PLAN_FINISHING_DATE = "finishing_date";
    final String SYSTEM_PLAN_DBI_DATE = "dbi_date";
    final String SYSTEM_PLAN_SCALLOPING_OUT_DATE = "scalloping_out_date";
    /**
     * The value puts "pilot_" in front of what the name says.
     */
    final String SYSTEM_PLAN_APPRAISAL_DATE = "pilot_appraisal_date";
    final String SYSTEM_PLAN_WORKING_DAYS = "working_days";
    final String SYSTEM_PLAN_WORKING_DAYS_WITH_QC_FINISH = "working_days_with_qc_finish";
    final String SYSTEM_PLAN_COMMENTS = "comments";
    /**
     * The first two of these three resource id keys are PRODUCTION_PLAN and SCD_PLAN with
     * "_resource_id" appended; for example, "scd_plan" + "_resource_id" gives
     * "scd_plan_resource_id". The third has the general prefix "plan_". The CUT_PLAN name below
     * does not show this "scd_" prefix.
     */
    final String SYSTEM_PLAN_PRODUCTION_PLAN_RES_ID = "production_plan_resource_id";
    final String SYSTEM_PLAN_CUT_PLAN_RES_ID = "scd_plan_resource_id";
    final String SYSTEM_PLAN_RES_ID = "plan_resource_id";
    final String SYSTEM_PLAN_PRINT_TECHNIQUE_NEWNESS ="print_technique_newness";
    final String SYSTEM_PLAN_EMB_FIRST ="first";
    final String SYSTEM_PLAN_EMB_SECOND="second";
    final String SYSTEM_PLAN_EMB_THIRD="third";
    /**
     * This value and the next are camelCase, unlike the snake_case keys around them.
     */
    final String SYSTEM_PLAN_UPCOMING_STATUS ="upcomingStatus";
    final String SYSTEM_PLAN_JOB_CARD_ID = "jobCardId";
    final String SYSTEM_PLAN_CDC_ID  = "cdc_id";
    final String SYSTEM_PLAN_FTD_ID = "ftd_id";
    final String SYSTEM_PLAN_BATCH_CARD_ID = "batch_card_id";
    final String SYSTEM_PLAN_TODO_JOB_FUNCTIONS = "todo_job_functions";
    final String SYSTEM_PLAN_ADVANCE_JOB_FUNCTIONS = "advance_job_functions";
    final String SYSTEM_PLAN_COMPLETED_JOB_FUNCTIONS = "completed_job_functions";
    /**
     * The value is "upcomming_functions", with a double m and without "job", unlike the name and
     * the three job-function keys above it.
     */
    final String SYSTEM_PLAN_UPCOMING_JOB_FUNCTIONS ="upcomming_functions";
    final String SYSTEM_PLAN_JOB_COMPLETED_DATE = "job_completed_date";
    final String SYSTEM_PLAN_EXECUTION_STATE = "execution_state";
    /**
     * A different string from SYSTEM_PLAN_UPLOAD_DATE, which is "plan_upload_date", so the two are
     * separate keys.
     */
    final String SYSTEM_PLAN_PLAN_UPLOAD_TIME_STAMP = "plan_upload_ts";
    final String SYSTEM_PLAN_EDITED = "edited";

    /**
     * The value "planname" has no underscore.
     */
    final String SYSTEM_PLAN_PLAN_NAME = "planname";
    final String SYSTEM_PLAN_KEY = "key";
    final String SYSTEM_PLAN_TENANT_ID = "tenant_id";
    final String SYSTEM_PLAN_FACTORY_ID = "factory_id";
    final String SYSTEM_PLAN_SALES_AGENT = "sales_agent";
    final String SYSTEM_PLAN_MACHINE_TYPE = "machine_type";
    final String SYSTEM_PLAN_MACHINE = "machine";
    final String SYSTEM_PLAN_PRODUCT_TYPE = "product_type";
    final String SYSTEM_PLAN_CDCD = "cdcd";
    final String SYSTEM_PLAN_ACTIVE = "active";
    final String SYSTEM_PLAN_DROP = "drop";

    final String SYSTEM_PLAN_SKETCH_NUM = "sketch_num";
    final String SYSTEM_PLAN_CDC_NUM = "cdc_num";
    final String SYSTEM_PLAN_VERSION = "version";
    final String SYSTEM_PLAN_SKETCH_DEL_DATE = "sketch_del_date";
    final String SYSTEM_PLAN_DRAFT_DEL_DATE = "draft_del_date";
    final String SYSTEM_PLAN_SAMPLE_DEL_DATE = "sample_del_date";
    final String SYSTEM_PLAN_SKETCH_DATE = "sketch_date";
    final String SYSTEM_PLAN_SKETCH_HANDED_OVER_DATE = "sketch_handed_over_date";
    final String SYSTEM_PLAN_DRAFT_HANDED_OVER_DATE = "draft_handed_over_date";
    final String SYSTEM_PLAN_REQUESTED_DATE = "requested_date";
    final String SYSTEM_PLAN_CDC_REVIEW_FAIL_DATE = "cdc_review_fail_date";
    final String SYSTEM_PLAN_KNITTING_START_DATE = "knitting_start_date";
    final String SYSTEM_PLAN_KNITTING_END_DATE = "knitting_end_date";
    final String SYSTEM_PLAN_GRIEGE_OUT_DATE = "griege_out_date";
    final String SYSTEM_PLAN_BATCH_ISSUE_DATE = "batch_issue_date";
    final String SYSTEM_PLAN_CUSTOMER = "customer";
    final String SYSTEM_PLAN_CUSTOMER_REF_NO = "customer_ref_no";
    final String SYSTEM_PLAN_SKETCHER_NAME = "sketcher_name";
    final String SYSTEM_PLAN_DRAFTER_NAME = "drafter_name";
    /**
     * The name is spelled PATTERON, but the value is "pattern_num".
     */
    final String SYSTEM_PLAN_PATTERON_NUM = "pattern_num";
    final String SYSTEM_PLAN_WEEK = "week";
    final String SYSTEM_PLAN_ARTICLE_NUM = "article_num";
    final String SYSTEM_PLAN_LACE_CONSTRUCTION = "lace_construction";
    final String SYSTEM_PLAN_TYPE = "type";
    /**
     * The value is just "webs", distinct from SYSTEM_PLAN_WEB_NUM's "web_num".
     */
    final String SYSTEM_PLAN_PLANNED_WEBS = "webs";
    final String SYSTEM_PLAN_DR_NUM = "dr_num";
    final String SYSTEM_PLAN_NEEDLE_SETTINGS = "needle_settings";
    final String SYSTEM_PLAN_CATEGORY = "category";
    final String SYSTEM_PLAN_SAMPLE_CATEGORY = "sample_category";
    final String SYSTEM_PLAN_COLOR = "color";
    final String SYSTEM_PLAN_DESIGN_SPEC_ID = "design_spec_id";
    final String SYSTEM_PLAN_FLOW_CONTROLS = "flow_control";
    final String SYSTEM_PLAN_PLAN_ID = "plan_id";
    final String SYSTEM_PLAN_BATCH_NO = "batch_no";
    final String SYSTEM_PLAN_TAG_NO = "tag_no";
    final String SYSTEM_PLAN_PILOT_SAMPLE = "pilot_sample";
    final String SYSTEM_PLAN_COLOUR_MATCH = "colour_match";
    final String SYSTEM_PLAN_SCOUR = "scour";
    final String SYSTEM_PLAN_DYE_MACHINE_NO = "dye_machine_no";
    final String SYSTEM_PLAN_REQUESTER = "requester";
    final String SYSTEM_PLAN_PRESETTING_CYCLE = "presetting_cycle";
    final String SYSTEM_PLAN_FINISH_SHIFT_CYCLE = "finish_shift_cycle";
    final String SYSTEM_PLAN_TECHNICAL_RESPONSIBLE_EXECUTIVE = "technical_responsible_executive";
    final String SYSTEM_PLAN_UPLOAD_DATE = "plan_upload_date";
    final String SYSTEM_PLAN_PRESET_END_DATE = "preset_end_date";
    /**
     * The value is "finishig_end_date", without the n that the name has, so a search for
     * "finishing_end_date" will not find it.
     */
    final String SYSTEM_PLAN_FINISHING_END_DATE = "finishig_end_date";
    final String SYSTEM_PLAN_WEB_WEIGHT = "web_weight";
    /**
     * Capitalised "Priority", unlike the lower-case word keys. Java string equality is
     * case-sensitive, so "priority" would be a different key.
     */
    final String SYSTEM_PLAN_PRIORITY = "Priority";
    /**
     * The name drops the d of handover, but the value is "panel_handover_date". Its label constant
     * is PRODUCTION_PLAN_PLAN_HANDOVER_DATE_HEADER.
     */
    final String SYSTEM_PLAN_PANEL_HANOVER_DATE="panel_handover_date";
    final String SYSTEM_PLAN_WORK_FLOW_STARTING_POINT = "work_flow_starting_point";
    final String SYSTEM_PLAN_BLOCK = "block";
    final String SYSTEM_PLAN_UPLOAD_RESOURCE_ID = "upload_resource_id";
    final String SYSTEM_PLAN_WORKFLOW_END_FUNCTION = "workflow_end_function";
    final String SYSTEM_PLAN_TASK_PROFILE = "task_profile";
    /**
     * Holds the same string as SYSTEM_PLAN_CUSTOMER_REF_NO, "customer_ref_no". Changing one of the
     * two leaves the other as it was.
     */
    final String SYSTEM_PLAN_CUSTOMR_REF_NO = "customer_ref_no";
    final String SYSTEM_PLAN_USERS = "users";


    final String SYSTEM_PLAN_SEWING_INFO = "sewing_info";

    final String SYSTEM_PLAN_PLAN_DATES = "plan_dates";
    final String SYSTEM_PLAN_PLAN_TIMES = "plan_times";
    final String SYSTEM_PLAN_PLAN_DETAILS = "plan_details";
    final String SYSTEM_PLAN_PLAN_DATES_ISO = "plan_dates_iso";
    final String SYSTEM_PLAN_EMBELLISHMENT_INFO = "embellishment_info";
    final String SYSTEM_PLAN_EMBELLISHMENT = "embellishment";

    final String SYSTEM_PLAN_COMMITED_DATES = "commited_dates";
    /**
     * The value is "planing", with one n.
     */
    final String SYSTEM_PLAN_PLANING  = "planing";
    final String SYSTEM_PLAN_EXTRA_INFO  = "extra_info";
    /**
     * Shorter than SYSTEM_PLAN_EMBELLISHMENT's "embellishment": the value is "emb_type".
     */
    final String SYSTEM_PLAN_EMBELLISHMENT_TYPE  = "emb_type";
    final String SYSTEM_PLAN_PLAN_CHANGES = "plan_changes";
    final String SYSTEM_PLAN_PLAN_STATUS = "plan_status";
    final String SYSTEM_PLAN_DELAY_JOB_FUNCTIONS="delay_functions";
    final String SYSTEM_PLAN_TIME_START_DELAY_FUNCTIONS="time_start_delay_functions";
    final String SYSTEM_PLAN_TIME_STOP_DELAY_FUNCTIONS="time_stop_delay_functions";
    final String SYSTEM_PLAN_ACTUAL="actual";
    final String SYSTEM_PLAN_VALUES="values";

    /**
     * The labels keep capitals, spaces and punctuation such as ".", "/", "#", "'" and "::". They
     * equal only strings written exactly the same way.
     */
    final String PRODUCTION_PLAN_STYLE = "STYLE";
    final String PRODUCTION_PLAN_SEASON = "Season";
    final String PRODUCTION_PLAN_SAMPLE_TYPE = "S.type";
    final String PRODUCTION_PLAN_PLAN_ADDED_DATE = "Plan Add Date";
    final String PRODUCTION_PLAN_BUSINESS_DIVISION = "Business Division";
    final String PRODUCTION_PLAN_CUSTOMER_CATEGORY = "Customer/Category";
    final String PRODUCTION_PLAN_MERCH_NAME = "Merch";
    final String PRODUCTION_PLAN_GARMENT_TECH = "G.TECH";
    final String PRODUCTION_PLAN_GROUP = "Group";
    final String PRODUCTION_PLAN_ROW_NAME = "Row name";
    final String PRODUCTION_PLAN_NUMBER_OF_SMOS = "# SMO's";
    final String PRODUCTION_PLAN_BASE_STYLE = "Base Style";
    /**
     * The label is PRODUCTION_PLAN_STYLE, "::" and PRODUCTION_PLAN_SAMPLE_TYPE run together:
     * "STYLE" + "::" + "S.type" gives "STYLE::S.type".
     */
    final String PRODUCTION_PLAN_STYLE_SAMPLE_TYPE = "STYLE::S.type";
    final String PRODUCTION_PLAN_ITEM_DESCRIPTION = "Item Desc";
    final String PRODUCTION_PLAN_QTY = "Planned Qty";
    final String PRODUCTION_PLAN_SMV = "SMV";
    final String PRODUCTION_PLAN_STANDARD_HOURS = "Standard Hours";
    final String PRODUCTION_PLAN_EFFICENCY = "Efficency";
    final String PRODUCTION_PLAN_EMBELLISHMENT_ROUTING = "Embellishment Routing";
    final String PRODUCTION_PLAN_EMBELLISHMENT_PLANT = "Embellishment Plant";
    final String PRODUCTION_PLAN_HT = "HT";
    final String PRODUCTION_PLAN_EMB = "EMB";
    final String PRODUCTION_PLAN_LC = "LC";
    final String PRODUCTION_PLAN_B = "B";
    final String PRODUCTION_PLAN_MOL = "Mol";
    final String PRODUCTION_PLAN_PP = "PP";
    final String PRODUCTION_PLAN_P = "P";
    final String PRODUCTION_PLAN_S = "S";
    final String PRODUCTION_PLAN_W = "W";
    final String PRODUCTION_PLAN_D = "D";
    final String PRODUCTION_PLAN_KIT_RECIEVED = "KIT Recieved";
    /**
     * The name splits OUT_SOURCED, while the key constant is SYSTEM_PLAN_OUTSOURCED_SENDING_DATE.
     */
    final String PRODUCTION_PLAN_OUT_SOURCED_SENDING_DATE = "Outsourced Sending date";
    final String PRODUCTION_PLAN_RM_IH_DATE = "RM I/H date";
    final String PRODUCTION_PLAN_MARKER_REQUEST = "Marker Request";
    final String PRODUCTION_PLAN_PLAN_HANDOVER_DATE_HEADER = "Panel Handover Date";
    final String PRODUCTION_PLAN_RE_CUT_TYPE = "Re-cut type";
    final String PRODUCTION_PLAN_RE_CUT_DATE = "Re-cut Date";
    final String PRODUCTION_PLAN_PACKAGE_READY = "Package Ready";
    final String PRODUCTION_PLAN_DELIVERY_DATE = "Del Date";
    final String PRODUCTION_PLAN_SCD = "SCD";
    final String PRODUCTION_PLAN_SSD = "SSD";
    final String PRODUCTION_PLAN_SSDT = "SSDT";
    final String PRODUCTION_PLAN_PED = "PED";
    final String PRODUCTION_PLAN_PEDT = "PEDT";
    final String PRODUCTION_PLAN_SED = "SED";
    final String PRODUCTION_PLAN_SEDT = "SEDT";
    final String PRODUCTION_PLAN_WORKING_DAYS = "Working Days";
    final String PRODUCTION_PLAN_WORKING_DAYS_WITH_QC_FINISH = "Working Days with QC Finish";
    final String PRODUCTION_PLAN_COMMENTS = "Comments";
    final String PRODUCTION_PLAN_WORK_FLOW_STARTING_POINT = "Workflow Starting Point";
    /**
     * A bracketed marker, not a column label like the PRODUCTION_PLAN values above it.
     */
    final String INVALID_PLAN_LOG_TAG = "[[INVALID_PLAN]]";
    /**
     * These two values are the prefixes of the production and scd resource id keys.
     */
    final String SCD_PLAN = "scd_plan";
    final String PRODUCTION_PLAN = "production_plan";

}
