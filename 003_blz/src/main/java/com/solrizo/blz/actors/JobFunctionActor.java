package com.solrizo.blz.actors;

/**
 * The job functions whose activities go on to their own data actors (cutting, sewing and QC data),
 * by the names the plans and job events give them.
 */
public final class JobFunctionActor {

    public static final String JOB_FUNCTION_CUTTING = "cutting";
    public static final String JOB_FUNCTION_SEWING = "sewing";
    public static final String JOB_FUNCTION_QC = "qc";

    private JobFunctionActor() {
    }
}
