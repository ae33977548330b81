package com.solrizo.blz.actors;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.solrizo.blz.dto.ActivityUpdateStatus;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;
import com.typesafe.config.ConfigUtil;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import play.Logger;

import java.util.Map;
import java.util.function.BiConsumer;

import util.Configurations;

/**
 * The factories of the workflow (the setting tenant-factory): the Flowable engine of each factory
 * (database), the tenant and factory of each job function; the job publishers' tasks of the day go to the log with their assignment status.
 * It also walks the factories of tenantToFactoryTimingsConfig (tenant, then factory), whose actors start with the application.
 */
public final class TenantFactoryConfig {

    private static final Logger.ALogger logger = Logger.of(TenantFactoryConfig.class);

    private TenantFactoryConfig() {
    }

    /** a section of the setting: database or job-functions */
    public static Config getConfig(String section) {
        return ConfigFactory.load().getConfig("tenant-factory").getConfig(section);
    }

    /** a field (tenant, factory) of a job function */
    public static String getConfig(String jobFunction, String field) {
        return getConfig("job-functions").getConfig(ConfigUtil.quoteString(jobFunction)).getString(field);
    }

    /** each factory of tenantToFactoryTimingsConfig (tenant, then factory), with its tenant: action(tenant, factory) */
    public static void forEachFactory(BiConsumer<String, String> action) {
        Map<String, Object> tenants = Configurations.singleObject("tenantToFactoryTimingsConfig.tenantToFactoryTimingsConfigMap").unwrapped();
        tenants.forEach((tenant, config) -> ((Map<String, Object>) ((Map<String, Object>) config).get("factoryToPlantTimingConfigMap")).keySet()
                .forEach(factory -> action.accept(tenant, factory)));
    }

    /** the update of a task's activity for the tenant's factory after the action (e.g. planclosed) */
    public static ActivityUpdateStatus getData(String tenant, String factory, ObjectNode activity, String action) {
        logger.info("{}.{} {}: {}", tenant, factory, action, activity);
        ActivityUpdateStatus update = new ActivityUpdateStatus(activity.path("planid").asText(), activity.path("status").asText(), action);
        update.setActivity(activity.path("activity").asText());
        update.data = activity.toString();
        return update;
    }

    /** logs how many of the tenant's factory's tasks of the day are assigned, on the publisher's action */
    public static void setDataAssignmentActionStatus(JSONArray tasks, String tenant, String factory, String action) {
        long assigned = tasks.stream().filter(task -> ((JSONObject) task).get("assignee") != null).count();
        logger.info("{}.{} {}: {} tasks of the day, {} assigned", tenant, factory, action, tasks.size(), assigned);
    }
}
