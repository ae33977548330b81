/*
 * Holds authorized ET durations keyed by member, where each member carries a list of individual
 * authorizations plus a stored total. Callers add entries through addAuthorizedETDetail, which
 * appends and then recomputes the total. Setting the list directly leaves the total unchanged
 * until the next add.
 */
package com.solrizo.blz.models;

import com.solrizo.blz.models.codec.DurationAsSecondsCodec;
import com.solrizo.blz.models.codec.UseBsonCodec;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class AuthorizedJobET{
    private Map<String, AuthorizedMemberETDetail> memberWiseEtDetails;
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class AuthorizedMemberETDetail{
        @UseBsonCodec(DurationAsSecondsCodec.class)
        private Duration totalEtDuration;
        private List<AuthorizedETDetail> etDetails;

        /**
         * Needs etDetails to be non-null and mutable, which the no-arg constructor does not
         * provide. Duration comes before time in the AuthorizedETDetail constructor, unlike this
         * method's parameters. Returns this for chaining.
         */
        public AuthorizedMemberETDetail addAuthorizedETDetail(String authorizedByEpfNumber, LocalDateTime time, Duration duration){
            this.etDetails.add(new AuthorizedJobET.AuthorizedETDetail(authorizedByEpfNumber, duration, time));
            updateTotalDuration();
            return this;
        }

        // Recomputes the total as the sum of all detail durations
        private void updateTotalDuration(){
            // Starting from Duration.ZERO gives an empty list a total of zero, and details of 30s
            // and 90s give 120s. A null detail duration makes Duration::plus throw.
            this.totalEtDuration = this.etDetails.parallelStream().map(AuthorizedETDetail::getEtDuration).reduce(Duration.ZERO, Duration::plus);
        }
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class AuthorizedETDetail{
        private String authorizedByEpfNumber;
        @UseBsonCodec(DurationAsSecondsCodec.class)
        private Duration etDuration;
        private LocalDateTime addedOn;
    }
}
