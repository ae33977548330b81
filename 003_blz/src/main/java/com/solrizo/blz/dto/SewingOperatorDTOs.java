/*
 * Groups value types for sewing operators: a request holding a plan id, operator details of name,
 * epf and group, and a two-value result status.
 */
package com.solrizo.blz.dto;

import lombok.Builder;
import lombok.Value;
import lombok.extern.jackson.Jacksonized;

public interface SewingOperatorDTOs {

    /**
     * Jacksonized with Builder lets Jackson create instances from JSON through the generated
     * builder.
     */
    @Value
    @Jacksonized
    @Builder
    class SewingOperatorDetailsDTO {
        String name;
        String epf;
        String group;
    }

    @Value
    @Jacksonized
    @Builder
    class SewingOperatorRequestDTO {
        String planId;
    }

    enum Status {
        SUCCESS("SUCCESS"),
        ERROR("ERROR");

        private final String status;

        Status(String status) {
            this.status = status;
        }

        /**
         * Returns the stored label, which matches each constant's name.
         */
        @Override
        public String toString() {
            return status;
        }
    }

}
