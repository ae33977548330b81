/*
 * Holds the string constants that the DAOs share and that carry no state: collection names,
 * document field names and MongoDB operator names. Several collection names are taken from
 * BlzWorkFlowDB and the tenant keys from TenantDefinitions, so every DAO names the same collection
 * or key. The nested MongoOperators class keeps the names used for measurement-spec documents.
 */
package com.solrizo.blz.data;

/**
 * Collection names, field names and MongoDB operators that the DAOs share.
 */
public final class AppConstants {

    /**
     * Private so the class is only used through its static fields.
     */
    private AppConstants() {
    }

    // collections
    public static final String LUMINA_COLLECTION_RESOURCE = BlzWorkFlowDB.CORE_DB_COLLECTION_RESOURCES;
    public static final String LUMINA_COLLECTION_WORKFLOWS = BlzWorkFlowDB.CORE_DB_COLLECTION_WORKFLOW;
    public static final String COLLECTION_RESOURCE_DATABASE = "resource_files";
    public static final String JOB_CARD_COLLECTION_RESOURCE_DATABASE = "jobcard_files";
    public static final String LOG_COLLECTION_RESOURCE_DATABASE = "resource_log";
    public static final String USER_COLLECTION_RESOURCE_DATABASE = "app_users";
    public static final String SEWING_COLLECTION_RESOURCE_DATABASE = BlzWorkFlowDB.CORE_DB_COLLECTION_SEWING_DATA;
    public static final String CUTTING_COLLECTION_RESOURCE_DATABASE = "cutting_data";
    /**
     * The collection where QcDAO.mSpecs reads, inserts and deletes the per-module measurement
     * specs of a QC round.
     */
    public static final String COLLECTION_MSPEC_DB = BlzWorkFlowDB.CORE_DB_COLLECTION_QC_APP_MSPEC_DATA;
    /** the report configuration (ReportsDAO.getConfig): job functions, their plan dates, downloads */
    public static final String REPORTS_CONF_COLLECTION = "reports_conf";

    // fields
    public static final String BLZ_RESOURCE_ID = "_id";
    public static final String BLZ_RESOURCE_NAME = "resource_name";
    /**
     * Reused from TenantDefinitions so that tenant-scoped queries match the keys stored there.
     */
    public static final String BLZ_TENANT_ID = TenantDefinitions.TENANT_ID;
    public static final String BLZ_FACTORY_ID = TenantDefinitions.FACTORY_ID;
    public static final String BLZ_MODULE_ID = TenantDefinitions.MODULE_ID;
    public static final String BLZ_DEPARTMENT_ID = TenantDefinitions.DEPARTMENT_ID;
    /** the upload time that ResourceDAO.saveResource stores */
    public static final String ASC_TIMESTAMPMS = "timestampMS";

    // operators
    public static final String MONGO_ID = "_id";
    /**
     * Put before a field name to refer to its value in an aggregation stage, e.g. "$" + "status"
     * gives "$status", as QcDAO groups by.
     */
    public static final String MONGO_PREPEND_DOLLAR = "$";
    public static final String MONGO_AND_OP = "$and";
    public static final String MONGO_MATCH_OP = "$match";
    public static final String MONGO_GROUP_OP = "$group";
    public static final String MONGO_UNWIND_OP = "$unwind";

    /**
     * Field names and the update operator of the QC measurement-spec documents.
     */
    public static final class MongoOperators {
        private MongoOperators() {
        }

        public static final String TENANT_ID = TenantDefinitions.TENANT_ID;
        public static final String DEPARTMENT_ID = TenantDefinitions.DEPARTMENT_ID;
        public static final String MODULE_ID = TenantDefinitions.MODULE_ID;
        public static final String JOB_ID = "job_id";
        /**
         * The update operator that replaces only the named fields of a matched document.
         */
        public static final String SET_UPDATE_OPERATOR = "$set";
    }
}
