package com.solrizo.blz.actors;

import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;
import com.typesafe.config.ConfigUtil;

/**
 * The lean processes that the job manager starts and looks up, by name (the setting lean-process):
 * the key of each one's process definition (deployed at start by services.task.ActivityFlow) and
 * the business key a started one runs under, by which claims find its tasks
 * (tenant.factory.action). An unknown name throws ConfigException.Missing.
 */
public final class LeanProcess {

    private LeanProcess() {
    }

    public static String getKey(String name) {
        return process(name).getString("key");
    }

    public static String getRunningKey(String name) {
        return process(name).getString("running-key");
    }

    private static Config process(String name) {
        return ConfigFactory.load().getConfig("lean-process").getConfig(ConfigUtil.quoteString(name));
    }
}
