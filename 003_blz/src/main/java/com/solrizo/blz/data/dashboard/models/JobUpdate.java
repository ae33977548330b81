/*
 * Carries one job update as public fields. The constructor fills six of them (tenant, factory,
 * type, job id, datetime and order), and the rest are filled one at a time through setters that
 * store their argument unchecked. Any field left unset keeps its Java default of null, false or 0.
 * Node, task profile and both plan-date fields are BSON Documents, while delay is a Jackson
 * JsonNode. Fields without a setter, such as wfp_id, can only be written directly.
 */
package com.solrizo.blz.data.dashboard.models;

import com.fasterxml.jackson.databind.JsonNode;
import org.bson.Document;

import java.util.List;

/**
 * POJO to represent a single update to a job.
 */
public class JobUpdate {

    public String tenant_id;
    public String factory_id;
    public String type;
    public String sub_type;
    public String job_id;
    public String customer_category;
    public String module;
    /**
     * The four primitive flags read false when their setters are never called.
     */
    public boolean urgent;
    public boolean block;
    public boolean drop;
    public boolean replan;
    /**
     * Boxed, so it can hold null; setOrder replaces the value the constructor stored.
     */
    public Double order;
    public Long datetime;
    public String job_function;
    /**
     * Primitive, so an unset child index reads as 0.
     */
    public int child_index;
    public Document task_profile;
    public JsonNode delay;
    public Document node;
    public Atom atom;
    public Document plan_dates_iso;
    public Document plan_dates_str;
    /**
     * The setter keeps the caller's list reference, so later changes to that list show through
     * this field.
     */
    public List<String> node_structure;
    public Double wfp_id;

    /**
     * Constructor with the required fields
     */
    public JobUpdate(String tenant_id, String factory_id,  String type, String job_id, Long datetime, Double order) {
        // No argument is checked, so a null passes straight into its field.
        this.tenant_id = tenant_id;
        this.factory_id = factory_id;
        this.type = type;
        this.job_id = job_id;
        this.datetime = datetime;
        this.order = order;
    }

    public void setJobFunction(String job_function) {
        this.job_function = job_function;
    }

    public void setChildIndex(int child_index) {
        this.child_index = child_index;
    }

    public void setPlanDatesIso(Document plan_dates_iso) {
        this.plan_dates_iso = plan_dates_iso;
    }

    public void setSubType(String sub_type) {
        this.sub_type = sub_type;
    }

    public void setAtom(Atom atom) {
        this.atom = atom;
    }

    public void setNode(Document node) {
        this.node = node;
    }

    public void setDelay(JsonNode delay) {
        this.delay = delay;
    }

    public void setNodeStructure(List<String> node_structure) {
        this.node_structure = node_structure;
    }

    public void setTaskProfile(Document task_profile) {
        this.task_profile = task_profile;
    }

    public void setCustomerCategory(String customer_category) {
        this.customer_category = customer_category;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setPlanDatesStr(Document plan_dates_str) {
        this.plan_dates_str = plan_dates_str;
    }

    public void setUrgent(boolean urgent) {
        this.urgent = urgent;
    }

    public void setBlock(boolean block) {
        this.block = block;
    }

    public void setDrop(boolean drop) {
        this.drop = drop;
    }

    public void setReplan(boolean replan) {
        this.replan = replan;
    }

    public void setOrder(Double order) {
        this.order = order;
    }
}
