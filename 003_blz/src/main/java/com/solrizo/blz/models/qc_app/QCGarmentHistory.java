/*
 * JPA entity logging one status change of a garment, identified by job and tag within a QC
 * operation and tenant. It stores the previous status as text, the new status as an enum, and who
 * made the change. A constructor builds an entry from plain strings, and equality and hashing go
 * by the generated id.
 */
package com.solrizo.blz.models.qc_app;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import com.solrizo.blz.dtos.qc_app.QCAppDTOs;

import java.time.LocalDateTime;
import java.util.Objects;

@Getter
@Setter
@Entity
@Table
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class QCGarmentHistory {
    @Id @GeneratedValue(strategy = GenerationType.SEQUENCE)
    @Column
    Long id;
    @Column
    private Long supersededBy;
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn
    QCOperation qcOperation;
    @Column
    Long jobId;
    @Column
    Integer tag;
    /**
     * Kept as free text, unlike status, so no enum check applies to it.
     */
    @Column
    String previousStatus;
    @Enumerated(EnumType.STRING)
    @Column
    QCAppDTOs.QCGarmentStatus status;
    /** who changed the status */
    @Column
    String updatedBy;
    @Column
    String tenant;
    @Column
    LocalDateTime createdAt;

    /**
     * Leaves id, supersededBy and qcOperation unset.
     */
    public QCGarmentHistory(Long jobId, Integer tag, String previousStatus, String status, String updatedBy, String tenant,
            LocalDateTime createdAt) {
        this.jobId = jobId;
        this.tag = tag;
        this.previousStatus = previousStatus;
        // Enum.valueOf is case-sensitive. It throws IllegalArgumentException for an unknown name,
        // including one that differs from a constant only in case, and NullPointerException for
        // null.
        this.status = QCAppDTOs.QCGarmentStatus.valueOf(status);
        this.updatedBy = updatedBy;
        this.tenant = tenant;
        this.createdAt = createdAt;
    }

    @Override
    public int hashCode() {
        // Gives 0 while the id is null, matching equals, which falls back to identity then.
        return Objects.hashCode(id);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof QCGarmentHistory)) {
            return false;
        }
        QCGarmentHistory op = (QCGarmentHistory) obj;
        if (this.getId() == null || op.getId() == null) {
            return this == op;
        }
        return this.getId().equals(op.getId());
    }
}
