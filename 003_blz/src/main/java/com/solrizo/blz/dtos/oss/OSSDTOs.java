package com.solrizo.blz.dtos.oss;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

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

    @Data
    @NoArgsConstructor
    public static class OSSResponse {
    }

    @Data
    @NoArgsConstructor
    public static class OSSSubNode {
    }

    @Data
    @NoArgsConstructor
    public static class PlanOSSTag {
    }

    @Data
    @NoArgsConstructor
    public static class SecondaryTag {
    }
}
