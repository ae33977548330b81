/*
 * Holds the MongoDB collection names and field names that the data access classes share, such as
 * BlzWorkFlowDB.CORE_DB_COLLECTION_ACTIVITY. Fields declared in an interface are implicitly
 * public, static and final. String constants are compile-time constants, inlined into the classes
 * that use them, so a changed value reaches those classes only when they are recompiled. Changing
 * a value also points queries at a collection or field that stored data may not use.
 */
package com.solrizo.blz.data;

public interface BlzWorkFlowDB {
    /**
     * DB_ID and DB_PLAN_PROJ_ID both hold MongoDB's primary key name, while CLIENT_ID_FIELD is a
     * separate plain id field.
     */
    String DB_ID = "_id";
    String CLIENT_ID_FIELD = "id";
    /**
     * Collection names are case sensitive in MongoDB, so camel-case names such as jobCard and
     * eventLog must keep their exact spelling next to the snake-case ones.
     */
    String CORE_DB_COLLECTION_RESOURCES = "resources";
    String CORE_DB_COLLECTION_PLAN = "plan";
    String CORE_DB_COLLECTION_PLAN_UPLOAD_EXCEPTION = "plan_upload_exception";
    String CORE_DB_COLLECTION_JOB_CARD = "jobCard";
    String CORE_DB_COLLECTION_CALENDAR = "calendar";
    String CORE_DB_COLLECTION_CONF = "conf";
    String CORE_DB_COLLECTION_SESSION_PLAN = "session_plan";
    String CORE_DB_COLLECTION_SESSION_PLAN_TEMPLATE = "session_plan_template";
    /**
     * appconf is the collection AppConfDAO reads; activity is the one ActivityDAO reads and
     * writes.
     */
    String CORE_DB_COLLECTION_APP_CONF = "appconf";
    String CORE_DB_COLLECTION_ACTIVITY = "activity";
    String CORE_DB_COLLECTION_QC_DATA = "qc_data";
    String CORE_DB_COLLECTION_REPORTS = "report";
    String CORE_DB_COLLECTION_PLAN_HISTORY = "plan_history";
    String CORE_DB_COLLECTION_MASTERDATA = "masterdata";
    String CORE_DB_COLLECTION_WORKFLOW = "workflow";
    String CORE_DB_COLLECTION_WORKFLOW_ERROR_LOG = "workflow_error_log";
    String CORE_DB_COLLECTION_EVENT = "event";
    String CORE_DB_COLLECTION_SEWING_DATA = "sewing_data";
    String CORE_DB_COLLECTION_QC_REPORT_DATA = "qc_report_data";
    /**
     * job_update holds the live-status documents that AppConfDAO upserts, one for each vendor, job
     * and job card.
     */
    String CORE_DB_COLLECTION_JOB_UPDATE = "job_update";
    String CORE_DB_COLLECTION_STATION_UPDATE = "station_update";
    String CORE_DB_COLLECTION_NCSP_NF_APA_MASTER = "ncsp_nf_apa_master";
    String CORE_DB_COLLECTION_CHANGE_LOG = "change_log";
    String CORE_DB_COLLECTION_DASHBOARD_CONF = "dashboard_conf";
    String CORE_DB_COLLECTION_QC_REPORT = "qc_report";
    String CORE_DB_COLLECTION_QC_APP_DATA = "qcapp_data";
    String CORE_DB_COLLECTION_QC_APP_MSPEC_DATA = "qcapp_mspec_data";
    String CORE_DB_COLLECTION_HEARTBEAT_DATA = "heartbeats";
    String CORE_DB_COLLECTION_KNITTING_APP = "knitting_app";
    String CORE_DB_COLLECTION_QC_ROUNDS = "qc_rounds";
    String CORE_DB_COLLECTION_EVENTLOG = "eventLog";
    String CORE_DB_COLLECTION_DASHBOARD = "dashboard";
    String DB_PLAN_PROJ_ID = "_id";
    String DB_PLAN_PROJ_TASK_PROFILE = "task_profile";
    String DB_PLAN_PROJ_USERS = "users";
    String DB_PLAN_PROJ_CUSTOMER_CATEGORY = "customer_category";
    String DB_PLAN_PROJ_EMBELLISHMENT_INFO = "embellishment_info";
    String DB_PLAN_PROJ_SEWING_INFO = "sewing_info";
    /**
     * A name with a dot is a dot-notation path that reaches a field inside a subdocument:
     * sewing_info.group is the group field of the sewing_info subdocument.
     */
    String DB_PLAN_PROJ_GROUP = "sewing_info.group";
    String DB_PLAN_PROJ_REPLAN_DETAILS = "replan_details";
    String DB_PLAN_PROJ_EXTRA_INFO = "extra_info";
    String DB_PLAN_PROJ_EXECUTION_STATE = "execution_state";
    String DB_PLAN_PROJ_BUSINESS_DIVISION = "business_division";
    String DB_PLAN_PROJ_PLANING = "planing";
    String DB_PLAN_PROJ_QTY = "qty";
    String DB_PLAN_PROJ_COMMITED_DATES = "commited_dates";
    String DB_PLAN_PROJ_COMMITED_DATES_PACKAGE_READY = "commited_dates.package_ready";
    String DB_PLAN_PROJ_COMMITED_DATES_DELIVERY_DATE = "commited_dates.del_date";
    String DB_PLAN_PROJ_COMMITED_DATES_RECUT_DATE = "commited_dates.re_cut_date";
    /**
     * Each of plan_times and plan_dates appears both as a whole subdocument path and as paths to
     * single fields inside it; a projection on the parent path returns every field within it.
     */
    String DB_PLAN_PROJ_PLAN_TIMES = "plan_details.plan_times";
    String DB_PLAN_PROJ_PLAN_TIMES_SEDT = "plan_details.plan_times.sedt";
    String DB_PLAN_PROJ_PLAN_TIMES_PEDT = "plan_details.plan_times.pedt";
    String DB_PLAN_PROJ_PLAN_TIMES_SSDT = "plan_details.plan_times.ssdt";
    String DB_PLAN_PROJ_PLAN_DATES = "plan_details.plan_dates";
    String DB_PLAN_PROJ_PLAN_DATES_SCD = "plan_details.plan_dates.scd";
    String DB_PLAN_PROJ_PLAN_DATES_SED = "plan_details.plan_dates.sed";
    String DB_PLAN_PROJ_PLAN_DATES_SSD = "plan_details.plan_dates.ssd";
    String DB_PLAN_PROJ_PLAN_DATES_PED = "plan_details.plan_dates.ped";
    String DB_PLAN_PROJ_ITEM_DESCRIPTION = "item_description";
    String DB_PLAN_PROJ_UPCOMING_STATUS = "upcomingStatus";
    String DB_PLAN_PROJ_JOBCARD_ID = "jobCardId";
    String DB_PLAN_PROJ_COMPLETED_JOB_FUNCTIONS = "completed_job_functions";
    String DB_PLAN_PROJ_TODO_JOB_FUNCTIONS = "todo_job_functions";
    /**
     * DB_CONF_CONF has the same value as CORE_DB_COLLECTION_CONF, and DB_CONF_TYPE_TIME_ZONE the
     * same as DB_CONF_TIME_ZONE, so equal strings here can name different things depending on
     * where they are used.
     */
    String DB_CONF_TYPE = "type";
    String DB_CONF_CONF = "conf";
    String DB_CONF_TYPE_FUNCTION_FILTERS = "function_filters";
    String DB_CONF_TYPE_ROLE_FUNCTIONS = "role_functions";
    String DB_CONF_TYPE_START_FUNCTIONS = "workflow_start_functions";
    String DB_CONF_TYPE_TIME_ZONE = "time_zone";
    String DB_CONF_FUNC_QUERY = "query";
    String DB_CONF_FUNC_PROJECTION = "projection";
    String DB_CONF_FUNC_START = "start";
    String DB_CONF_FUNC_END = "end";
    String DB_CONF_FUNC_LIST_COMPLETED = "completed";
    String DB_CONF_FUNC_OTHER = "other";
    String DB_CONF_FUNC_LIST_NICE_TO_HAVE = "nice_to_have";
    String DB_CONF_FUNC_LIST_START_BOUNDARY = "start_boundary";
    String DB_CONF_FUNC_LIST_END_BOUNDARY = "end_boundary";
    String DB_CONF_FUNC_LIST_BOUNDARY = "boundary";
    String DB_CONF_FUNC_LIST_KEY = "key";
    String DB_CONF_FUNC_LIST_VALUE = "value";
    /**
     * sign, hour and minute are three separate field names; none of the code here combines them.
     */
    String DB_CONF_TIME_ZONE_SIGN = "sign";
    String DB_CONF_TIME_ZONE_HOUR = "hour";
    String DB_CONF_TIME_ZONE_MINUTE = "minute";
    String DB_CONF_TIME_ZONE = "time_zone";
    String DB_CONF_LEAD_TIME = "lead_time_config";
    String DB_SPECIAL_WORKING_DAYS = "special_working_days";
    String DB_SPECIAL_NOT_WORKING_DAYS = "special_not_working_days";
    /**
     * The DB_RESOURCES_FILE_TYPE_ values are snake-case strings apart from the collection names,
     * so job_card here and jobCard above are different strings.
     */
    String DB_RESOURCES_FILE_TYPE_JOB_CARD = "job_card";
    String DB_RESOURCES_FILE_TYPE_TRIM_CARD = "trim_card";
    String DB_RESOURCES_FILE_TYPE_CUT_PLAN = "cut_plan";
    String DB_RESOURCES_FILE_TYPE_CUT_LOADING_PLAN = "cut_loading_plan";
    String DB_RESOURCES_FILE_TYPE_MODEL_SHEET = "model_sheet";
}
