/*
 * Groups value types for sewing times: a request holding a plan id, a response with start and end
 * times, and a result status.
 */
package com.solrizo.blz.dto;

import lombok.Builder;
import lombok.Value;
import lombok.extern.jackson.Jacksonized;

public interface SewingTimeDTOs {

    @Value
    @Jacksonized
    @Builder
    class SewingTimeResponseDTO {
        /**
         * Both times are primitive long, so a value left unset on the builder reads as zero, not
         * null.
         */
        long sewingStartTime;
        long sewingEndTime;
    }

    @Value
    @Jacksonized
    @Builder
    class SewingTimeRequestDTO {
        String planId;
    }

    enum Status {
        SUCCESS("SUCCESS"),
        ERROR("ERROR");

        private final String status;

        Status(String status) {
            this.status = status;
        }

        @Override
        public String toString() {
            return status;
        }
    }

}
