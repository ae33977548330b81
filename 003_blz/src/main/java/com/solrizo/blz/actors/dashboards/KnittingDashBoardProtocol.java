package com.solrizo.blz.actors.dashboards;

/**
 * What the knitting dashboard actor is told besides DashboardProtocol's Subscribe and UpdateRow.
 */
public class KnittingDashBoardProtocol {

    /** sends every section of the dashboard to all its watchers */
    public static final class Initialize {
    }
}
