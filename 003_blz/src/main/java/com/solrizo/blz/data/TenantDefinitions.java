/*
 * Field names used in MongoDB queries. SEWING_MODULE_ID is a dotted path into a nested sewing_info
 * document.
 */
package com.solrizo.blz.data;

/**
 * Tenant ID, factory ID, module ID, department ID definitions.
 */
public class TenantDefinitions {
    public static final String TENANT_ID = "tenant_id";
    public static final String FACTORY_ID = "factory_id";
    public static final String MODULE_ID = "module_id";
    public static final String SEWING_MODULE_ID = "sewing_info.group";
    public static final String DEPARTMENT_ID = "department_id";
}
