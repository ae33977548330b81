package com.solrizo.blz.data;

import java.time.ZoneId;

public class FactoryConstants {
    private FactoryConstants() {
    }
    /**
     * Fixed zone for the factory whose name appears in this constant; an IANA id, so
     * daylight-saving rules come from the JDK tz data.
     */
    public static final ZoneId ZONE_ID_NIRMAANA = ZoneId.of("Asia/Colombo");
    /** the tenant and the factory of that name, whose plans and events the reports read */
    public static final String TENANT_ID_NIRMAANA = "mas-nirmaana", FACTORY_ID_NIRMAANA = "nirmaana";
}
