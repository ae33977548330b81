/*
 * JPA entity for one history entry of a job's QC operation within a tenant and factory. It records
 * the round, the range of garment tags handed out, the balance left, an end time and garment
 * counts by outcome. A constructor fills the identity, tag range and balance, and equality and
 * hashing go by the generated id, with unsaved entries equal only to themselves.
 */
package com.solrizo.blz.models.qc_app;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import java.time.LocalDateTime;
import java.util.Objects;

@Getter
@Setter
@Entity
@Table
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class QCOperationHistory {
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE)
    @Column
    private Long id;
    @Column
    private Long supersededBy;
    @Column
    private String jobId;
    @Column
    private String function;
    @Column
    private Integer round;
    @Column
    private String factory;
    @Column
    private String tenant;
    @Column
    private String tag;
    /** the first and the last garment tag handed out by this entry */
    @Column
    private Integer tagRangeStart;
    @Column
    private Integer tagRangeEnd;
    @Column
    private Integer balanceQuantity;
    @Column
    private LocalDateTime endTime;
    @Column
    private Integer goodGarmentCount;
    @Column
    private Integer reworkedGarmentCount;
    @Column
    private Integer defectiveGarmentCount;
    @Column
    private Integer rejectedGarmentCount;
    @Column
    private LocalDateTime createdAt;

    /**
     * Leaves id, supersededBy and the four garment counts null.
     */
    public QCOperationHistory(String jobId, String function, Integer round, String factory, String tenant, String tag,
            Integer tagRangeStart, Integer tagRangeEnd, Integer balanceQuantity, LocalDateTime endTime) {
        this.jobId = jobId;
        this.function = function;
        this.round = round;
        this.factory = factory;
        this.tenant = tenant;
        this.tag = tag;
        this.tagRangeStart = tagRangeStart;
        this.tagRangeEnd = tagRangeEnd;
        this.balanceQuantity = balanceQuantity;
        this.endTime = endTime;
        // createdAt copies endTime; for example, an entry built with an end time of 10:30 also
        // reads 10:30 as createdAt.
        this.createdAt = endTime;
    }

    @Override
    public int hashCode() {
        // Gives 0 while the id is null.
        return Objects.hashCode(id);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof QCOperationHistory)) {
            return false;
        }
        QCOperationHistory op = (QCOperationHistory) obj;
        if (this.getId() == null || op.getId() == null) {
            return this == op;
        }
        return this.getId().equals(op.getId());
    }
}
