/*
 * Tenant, factory, module and department id values that queries compare exactly against stored
 * fields. Spelling and case must therefore match the data.
 */
package com.solrizo.blz.data;

public class TenantNames {
    /** Tenant IDs */
    public static final String TENANT_ID_MAS_NIRMAANA= "mas-nirmaana";
    public static final String TENANT_ID_MAS_KREEDA= "mas-kreeda";
    public static final String TENANT_ID_DEMO= "demo";
    public static final String TENANT_ID_MAS_FABRIC= "mas-fabric";

    public static final String FACTORY_ID_NIRMAANA = "nirmaana";
    public static final String FACTORY_ID_AITC = "aitc";
    public static final String FACTORY_ID_FACTORY1 = "factory1";
    public static final String FACTORY_ID_NOYON_LK = "noyon_lk";
    /**
     * A module id, kept here among the factory ids.
     */
    public static final String MODULE_ID_AITC_TABLE1 = "table1";
    /** Department IDs */
    public static final String DEPARTMENT_ID_SEWING = "sewing";
    public static final String DEPARTMENT_ID_CUTTING = "cutting";



}
