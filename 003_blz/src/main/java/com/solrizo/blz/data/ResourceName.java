/*
 * Constant names under which resource files are stored.
 */
package com.solrizo.blz.data;

/**
 * Names of the stored resource files.
 */
public final class ResourceName {

    private ResourceName() {
    }

    public static final String CAD_FILE_NAME = "cad_file";
    public static final String CAD_FILE_NAME_QR_CODE = "cad_file_qr_code";
    /**
     * Reuses BlzWorkFlowDB's job card resource type instead of a literal of its own.
     */
    public static final String JOB_CARD = BlzWorkFlowDB.DB_RESOURCES_FILE_TYPE_JOB_CARD;
}
