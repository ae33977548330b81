/*
 * Message types used around SessionPlanActor: a subscription request, an update notice and the
 * plan that is sent back. The fields of Subscribe and SessionPlanUpdate are final, while
 * SessionPlan's are plain public fields.
 */
package com.solrizo.blz.actors;

import com.fasterxml.jackson.databind.JsonNode;

public class SessionPlanMessages {

    /**
     * The topic is carried along with the scope, but the shown actor only records the sender and
     * tells it today's plan.
     */
    public static final class Subscribe {
        public final String tenant;
        public final String factory;
        public final String department;
        public final String module;
        public final String topic;
        public Subscribe(String tenant, String factory,String department,String module,String topic) {
            this.tenant = tenant;
            this.factory = factory;
            this.department = department;
            this.module = module;
            this.topic = topic;
        }

    }

    /**
     * Names only a tenant and a factory, with no department or module.
     */
    public static final class SessionPlanUpdate {
        public final String tenant;
        public final String factory;
        public SessionPlanUpdate(String tenant, String factory) {
            this.tenant = tenant;
            this.factory = factory;
        }
    }

    /**
     * SessionPlanActor builds the topic as tenant/factory/department/module joined with "/", and
     * fills sessionPlan with the JSON form of today's plan.
     */
    public static final class SessionPlan {
        public SessionPlan(String topic, JsonNode sessionPlan) {
            this.topic = topic;
            this.sessionPlan = sessionPlan;
        }
        public String topic;
        public JsonNode sessionPlan;
    }

}
