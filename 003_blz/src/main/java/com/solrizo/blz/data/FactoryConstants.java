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
}
