/*
 * Jackson and Lombok data carriers for QC reporting: a request naming a start and end SED date, a
 * job function display name, a tenant and a factory, and two responses that group rows by team and
 * date. The performance response holds team rows with per-job quantities and ftt values; the
 * defect response holds team rows with per-job issue lists. Each response's list is declared as
 * the base team type but is read back as a subclass that adds team totals and members. Lombok
 * @NonNull makes all-args constructors and setters throw on null, while the no-args constructors
 * leave fields null until set.
 */
package com.solrizo.blz.dtos.reports;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalDateDeserializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateSerializer;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;

/**
 * Classes nested in an interface are implicitly public and static, so each is built without an
 * enclosing instance, for example new QCReportDTOs.MemberInfo(epf, name).
 */
public interface QCReportDTOs {


    @AllArgsConstructor @NoArgsConstructor
    @Builder @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    class QCReportRequest{
        /**
         * Both request dates are read and written as ISO-8601 strings through the JSR-310
         * LocalDate serializer pair rather than as numeric arrays.
         */
        @JsonDeserialize(using = LocalDateDeserializer.class)
        @JsonSerialize(using = LocalDateSerializer.class)
        @JsonFormat(shape = JsonFormat.Shape.STRING)
        @NonNull private LocalDate startSED;
        @JsonDeserialize(using = LocalDateDeserializer.class)
        @JsonSerialize(using = LocalDateSerializer.class)
        @JsonFormat(shape = JsonFormat.Shape.STRING)
        @NonNull private LocalDate endSED;
        /**
         * Null is rejected for these strings by the builder, the all-args constructor and the
         * setters; an empty string still passes.
         */
        @NonNull private String jobFunctionDisplayName;
        @NonNull private String tenant;
        @NonNull private String factory;
    }

    @AllArgsConstructor @NoArgsConstructor
    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    class QCPerformanceReportResponse{
        /**
         * A response with no teams should carry an empty list; null is rejected by the constructor
         * and setter. Each team is read as the performance report the service answers.
         */
        @JsonDeserialize(contentAs = QCPerformanceReport.class)
        @NonNull private List<QCTeamPerformanceInfo> teamsInfo;
    }

    @AllArgsConstructor @NoArgsConstructor
    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    class QCTeamPerformanceInfo{
        /**
         * Only a serializer is declared for sed here, so it is written as an ISO string; reading
         * it relies on the mapper's own LocalDate support.
         */
        @NonNull @JsonSerialize(using = LocalDateSerializer.class) @JsonFormat(shape = JsonFormat.Shape.STRING) private LocalDate sed;
        @NonNull private String team;
        @NonNull List<QCJobPerformanceReportInfo> jobsInfo;
    }

    /**
     * A team's QC performance on a day: the certified output, the planned quantity of its plans,
     * the defective and the total quantity of their QC operations, and the members.
     */
    @Getter @NoArgsConstructor
    @JsonIgnoreProperties(ignoreUnknown = true)
    class QCPerformanceReport extends QCTeamPerformanceInfo{
        /**
         * Certified output is fractional, while the three quantities below are whole counts.
         */
        private double certifiedOutput;
        private int plannedQuantity;
        private int defectiveQuantity;
        private int totalQuantity;
        private List<MemberInfo> members;

        /**
         * The date string goes through LocalDate.parse, so it must be ISO form such as yyyy-MM-dd
         * or a DateTimeParseException is thrown. A fresh empty job list satisfies the parent's
         * null check, a null team throws there, and members is stored unchecked.
         */
        public QCPerformanceReport(String sed, String team, double certifiedOutput, int plannedQuantity, int defectiveQuantity,
                int totalQuantity, List<MemberInfo> members) {
            super(LocalDate.parse(sed), team, new ArrayList<>());
            this.certifiedOutput = certifiedOutput;
            this.plannedQuantity = plannedQuantity;
            this.defectiveQuantity = defectiveQuantity;
            this.totalQuantity = totalQuantity;
            this.members = members;
        }
    }

    @AllArgsConstructor @NoArgsConstructor
    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    class QCJobPerformanceReportInfo{
        @NonNull private String style;
        @NonNull private String season;
        @NonNull private String sampleType;
        /**
         * taId is the only job field that may stay null.
         */
        private String taId;
        @NonNull private String customer;
        @NonNull private List<MemberInfo> members;
        /**
         * A missing count is Optional.empty rather than null; a null Optional itself is rejected.
         */
        @NonNull private Optional<Integer> receivedQuantity;
        @NonNull private Optional<Integer> defectiveGarmentCount;
        @NonNull private Optional<Integer> reworkedGarmentCount;
        @NonNull private Optional<Integer> rejectedGarmentCount;
        @NonNull private Optional<Integer> goodGarmentCount;
        @NonNull private Optional<Double>  ftt;
    }

    @AllArgsConstructor @NoArgsConstructor
    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    class MemberInfo{
        @NonNull String epf;
        @NonNull String name;
    }

    @AllArgsConstructor @NoArgsConstructor
    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    class DefectAnalysisReportResponse{
        /**
         * Team entries are read as DefectAnalysis, so the team totals and members survive
         * deserialization.
         */
        @JsonDeserialize(contentAs = DefectAnalysis.class)
        @NonNull List<TeamDefectAnalysisDetails> teamDetails;
    }

    @AllArgsConstructor @NoArgsConstructor
    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    class TeamDefectAnalysisDetails{
        @NonNull @JsonSerialize(using = LocalDateSerializer.class) @JsonFormat(shape = JsonFormat.Shape.STRING) private LocalDate sed;
        @NonNull private String team;
        @NonNull
        private List<JobDefectsInfo> defectsInfo;
    }

    /**
     * A team's defects on a day: the issues logged (sev), the distinct issues, and the members.
     */
    @Getter @NoArgsConstructor
    @JsonIgnoreProperties(ignoreUnknown = true)
    class DefectAnalysis extends TeamDefectAnalysisDetails{
        private int sev;
        private int uniqueIssueCount;
        private List<MemberInfo> members;

        /**
         * As in the performance report, sed must parse as an ISO date, and the defect list starts
         * empty to pass the parent's null check.
         */
        public DefectAnalysis(String sed, String team, int sev, int uniqueIssueCount, List<MemberInfo> members) {
            super(LocalDate.parse(sed), team, new ArrayList<>());
            this.sev = sev;
            this.uniqueIssueCount = uniqueIssueCount;
            this.members = members;
        }
    }

    @AllArgsConstructor @NoArgsConstructor
    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    class JobDefectsInfo{
        @NonNull private String style;
        @NonNull private String season;
        @NonNull private String sampleType;
        private String taId;
        @NonNull private Integer receivedGarmentCount;
        @NonNull private String customer;
        @NonNull private List<MemberInfo> members;
        @NonNull private List<IssueInfo> issuesInfo;
        /**
         * A boxed count, so a null total is rejected rather than defaulting to zero.
         */
        @NonNull private Integer totalIssueCount;
    }

    @AllArgsConstructor @NoArgsConstructor
    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    class IssueInfo{
        @NonNull private String category;
        @NonNull private String code;
        @NonNull private String title;
        /**
         * Times this issue code was logged for the job.
         */
        @NonNull private Integer occurrenceCount;
    }
}
