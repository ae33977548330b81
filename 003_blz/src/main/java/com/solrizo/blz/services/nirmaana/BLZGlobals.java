package com.solrizo.blz.services.nirmaana;

import com.typesafe.config.ConfigFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Values the whole application shares: the environment it is deployed in (the setting
 * deployed-environment; DEVTESTENVNAME is the development and test one) and, by job id, the
 * duration (minutes) that the job's last operator event gave.
 */
public final class BLZGlobals {

    public static final String DEVTESTENVNAME = "dev-test";

    public static final String DEPLOYED_ENVIRONMENT = ConfigFactory.load().getString("deployed-environment");

    public static final Map<String, Integer> jobElapsedTimeMap = new ConcurrentHashMap<>();

    private BLZGlobals() {
    }
}
