package com.solrizo.blz.dtos.oss;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.solrizo.blz.dtos.plan.PlanDTOs;

import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The OSS view of a plan: which plans a request asks for, and the node, sub-node and tag shapes
 * of the answer.
 */
public interface OSSDTOs {

    /**
     * The plans of a tenant and factory, narrowed by style, season and sample type where given.
     */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class OSSRequest {
        private String tenant;
        private String factory;
        private String style;
        private String season;
        private String sampleType;
    }

    /**
     * One plan of the request: its details and the OSS nodes (the groups of job functions) with
     * the state of each job function.
     */
    @Data
    @NoArgsConstructor
    public static class OSSResponse {
        private PlanDTOs.BasicPlanDetails planDetails;
        private List<OSSNode> ossNodesInfo;
    }

    /** A group of job functions (an OSS group node of the configuration) and their sub-nodes. */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class OSSNode {
        private String node;
        private String groupName;
        private List<OSSSubNode> ossSubNodesInfo;
    }

    /** One job function of a node and its tag. */
    @Data
    @NoArgsConstructor
    public static class OSSSubNode {
        private String name;
        private OSSNodeTag tag;
        private JobFunctionInfo jobFunctionInfo;
    }

    /** Where a job function stands (primary) and whether it runs late or ahead (secondary). */
    @Data
    @NoArgsConstructor
    public static class OSSNodeTag {
        private PrimaryTag primaryTag;
        private SecondaryTag secondaryTag;
    }

    public enum PrimaryTag {
        COMPLETED, CURRENT, TODO, UPCOMING, WORKFLOW_END, ADVANCE
    }

    public enum SecondaryTag {
        DELAYED, ADVANCED
    }

    /** The plan a job function is read from and its place in the node. */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class JobFunctionInfo {
        private String planId;
        private String position;
        private JobFunctionDateInfo dateInfo;
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class JobFunctionDateInfo {
        private Date startDate;
        private Date endDate;
        /** the plan's current status */
        private String status;
    }

    @Data
    @NoArgsConstructor
    public static class PlanOSSTag {
    }
}
