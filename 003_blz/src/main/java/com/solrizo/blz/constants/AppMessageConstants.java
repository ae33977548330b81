package com.solrizo.blz.constants;

/**
 * The error codes that the report endpoints answer in ErrorInfo.errorCode; each code is its own
 * name.
 */
public final class AppMessageConstants {

    private AppMessageConstants() {
    }

    /** a mandatory request field is missing or empty */
    public static final String E_PARAMS_MANDATORY_STRING = "E_PARAMS_MANDATORY_STRING";
    public static final String E_CURRENT_STATUS_REPORT_IS_EMPTY = "E_CURRENT_STATUS_REPORT_IS_EMPTY";
    public static final String E_JOB_FUNCTION_SUMMARY_REPORT_IS_EMPTY = "E_JOB_FUNCTION_SUMMARY_REPORT_IS_EMPTY";
    public static final String E_JOB_PERFORMANCE_BY_TIME_IS_EMPTY = "E_JOB_PERFORMANCE_BY_TIME_IS_EMPTY";
    public static final String E_JOB_PERFORMANCE_BY_WORKFLOW_ID_IS_EMPTY = "E_JOB_PERFORMANCE_BY_WORKFLOW_ID_IS_EMPTY";
    public static final String E_JOB_PERFORMANCE_BY_STYLE_SAMPLE_TYPE_SEASON_IS_EMPTY = "E_JOB_PERFORMANCE_BY_STYLE_SAMPLE_TYPE_SEASON_IS_EMPTY";
}
