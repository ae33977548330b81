package com.solrizo.blz.actors.dashboards;

/**
 * Tells a dashboard actor to take the subscription request it was made with, from the sender.
 */
public final class StartSubscription {
}
