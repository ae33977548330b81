/*
 * Shared string constants for the workflow: role names, job-function names grouped by role,
 * embellishment type codes and FC_VARIABLE names. Every field of an interface is implicitly
 * public, static and final, and these are compile-time constants, so code that uses them keeps its
 * own copy of each value and must be recompiled when a value changes.
 */
package com.solrizo.blz.data;

public interface BlzWorkFlowDefinitions {

    /**
     * ROLE_ALL and FUNCTION_ALL hold the same value, "all", so a plain string comparison cannot
     * tell which of the two a value came from.
     */
    String ROLE_ALL = "all";

    String ROLE_GARMENT_TECH = "garment_tech";
    String ROLE_STORES = "stores";
    String ROLE_PLOT = "plot";
    String ROLE_CUT = "cut";
    String ROLE_CPI = "cpi";
    String ROLE_CUTBANK = "cutbank";
    String ROLE_EMBLLISHMENT = "embellishment";
    String ROLE_EMB_COORDINATOR = "emb_coordinator";
    String ROLE_SEWING = "sewing";

    String FUNCTION_ALL = "all";
    //Garment Tech
    String FUNCTION_GT_VERIFY = "gt_fabric_verify";
    String FUNCTION_GT_RECEIVE = "gt_sample_receive";
    //Stores
    String FUNCTION_STORES_JC_PREP = "stores_jc_prep";
    String FUNCTION_STORES_FABRIC_ISSUE = "stores_fabric_issue";
    String FUNCTION_STORES_PRE_SEWING_TRIMS_ISSUE = "stores_pre_sewing_trims_issue";
    String FUNCTION_STORES_SEWING_TRIMS_ISSUE = "stores_sewing_trims_issue";
    //plot
    String FUNCTION_PLOTTING_MARKER_AVAILABILITY = "plotting_marker_availability";
    String FUNCTION_PLOTTING_PLOT_STATUS = "plotting_plot_status";
    /**
     * These two values sit under the plot comment yet carry the "cutting_" prefix rather than
     * "plotting_".
     */
    String FUNCTION_CUTTING_LAY = "cutting_lay";
    String FUNCTION_CUTTING_CUT = "cutting_cut";
    //cpi
    String FUNCTION_CPI_INSPECTION = "cpi_inspection";
    String FUNCTION_CPI_DISTRIBUTION_INTERNAL = "cpi_distribution_internal";
    String FUNCTION_CPI_DISTRIBUTION_EXTERNAL = "cpi_distribution_external";
    String FUNCTION_CPI_DISTRIBUTION_CUTBANK = "cpi_distribution_cutbank";
    //cutbank
    String FUNCTION_CUTBANK_COLLECT = "cutbank_collect";
    String FUNCTION_CUTBANK_PACKAGE_READY = "cutbank_packageready";
    //embellishment
    //main function
    String FUNCTION_EMBLLISHMENT = "embellishment";
    //sub functions
    String FUNCTION_EMBLLISHMENT_EMB = "embellishment_emb";
    /**
     * Each sub-function value is "embellishment_" followed by the matching EMBLLISHMENT_TYPE
     * value, e.g. "embellishment_" + "pad" gives "embellishment_pad". FUNCTION_EMBLLISHMENT itself
     * equals ROLE_EMBLLISHMENT.
     */
    String FUNCTION_EMBLLISHMENT_PAD = "embellishment_pad";
    String FUNCTION_EMBLLISHMENT_PRINT = "embellishment_print";
    String FUNCTION_EMBLLISHMENT_BOND = "embellishment_bond";
    String FUNCTION_EMBLLISHMENT_LC = "embellishment_lc";
    String FUNCTION_EMBLLISHMENT_HT = "embellishment_ht";
    /**
     * The coordinate functions break that pattern: their prefix is "embcord_", not
     * "embellishment_coordinate". Values are compared as exact strings, so they must stay spelled
     * as stored.
     */
    String FUNCTION_EMBLLISHMENT_COORDINATE_SEND = "embcord_send";
    String FUNCTION_EMBLLISHMENT_COORDINATE_RECIVE = "embcord_recieve";
    //sewing
    String FUNCTION_SEWING_PREPARATION = "sewing_preparation";
    String FUNCTION_SEWING_SEWING = "sewing_sewing";
    String FUNCTION_SEWING_IRON = "sewing_iron";
    String FUNCTION_SEWING_QC = "sewing_qc";
    String FUNCTION_SEWING_DELIVERY = "sewing_delivery";

    //embellishment types
    String EMBLLISHMENT_TYPE_EMB = "emb";
    String EMBLLISHMENT_TYPE_PAD = "pad";
    String EMBLLISHMENT_TYPE_PRINT = "print";
    String EMBLLISHMENT_TYPE_BOND = "bond";
    String EMBLLISHMENT_TYPE_LC = "lc";
    String EMBLLISHMENT_TYPE_HT = "ht";
    String EMBLLISHMENT_TYPE_COORDINATE = "coordinate";


    /**
     * The stores and sewing values here equal ROLE_STORES and ROLE_SEWING.
     */
    String FC_VARIABLE_STORES = "stores";
    String FC_VARIABLE_CUTTING = "cutting";
    String FC_VARIABLE_SEWING = "sewing";
    String FC_VARIABLE_SEWING_ONLY = "sewing_only";
    String FC_VARIABLE_SEWING_REWORK = "sewing_rework";
    String FC_VARIABLE_WORKFLOW_START_POINT = "wf_start_point";
    String FC_VARIABLE_HAS_CUT_WF_DEPENDENCY = "has_cut_wf_dependency";
    
    String FC_VARIABLE_CUT_ONLY = "cut_only";
    String FC_VARIABLE_NCA = "nca";

}
