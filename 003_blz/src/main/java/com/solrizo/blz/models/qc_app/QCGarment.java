/*
 * JPA entity for one tagged garment within a QC operation, with its job, tag number, tenant,
 * status and the issues raised on it, loaded eagerly. Two static queries take a caller's
 * EntityManager: one lists a job's tags, the other finds one garment by job, tag and tenant.
 * Equality goes by id, while every instance shares one hash, so the hash holds steady when the id
 * is assigned.
 */
package com.solrizo.blz.models.qc_app;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import javax.persistence.Column;
import javax.persistence.EntityManager;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import com.solrizo.blz.dtos.qc_app.QCAppDTOs;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

@Getter
@Setter
@Entity
@Table
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class QCGarment {
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE)
    @Column
    Long id;
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn
    QCOperation qcOperation;
    /**
     * A Long here, while QCOperation keeps jobId as a String.
     */
    @Column
    Long jobId;
    @Column
    Integer tag;
    @Column
    String function;
    @Column
    String tenant;
    @Column
    Integer reworkedCount;
    @Enumerated(EnumType.STRING)
    @Column
    QCAppDTOs.QCGarmentStatus status;
    @Column
    LocalDateTime createdAt;
    @Column
    LocalDateTime lastUpdatedAt;
    /**
     * Mapped by QCIssue's qcGarment column.
     */
    @OneToMany(mappedBy = "qcGarment", fetch = FetchType.EAGER)
    private List<QCIssue> issues;

    /** the tags of the job's garments */
    public static List<Integer> getQcGarmentsByJobId(EntityManager entityManager, String jobId) {
        // Long.valueOf throws NumberFormatException for a non-numeric or null jobId; a job with no
        // garments gives an empty list.
        return entityManager.createQuery("select g.tag from QCGarment as g where g.jobId = :jobId", Integer.class)
                .setParameter("jobId", Long.valueOf(jobId))
                .getResultList();
    }

    public static Optional<QCGarment> getQcGarmentByJobIdAndTag(EntityManager entityManager, Long jobId, Integer tag, String tenant) {
        // Gives an empty Optional when nothing matches, and the first row when several do, with no
        // ordering set.
        return entityManager.createQuery("select g from QCGarment as g where g.jobId = :jobId and g.tag = :tag and g.tenant = :tenant", QCGarment.class)
                .setParameter("jobId", jobId)
                .setParameter("tag", tag)
                .setParameter("tenant", tenant)
                .getResultList().stream().findFirst();
    }

    @Override
    public int hashCode() {
        // Every QCGarment hashes alike, so one placed in a HashSet before persisting is still
        // found after its id is set.
        return getClass().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof QCGarment)) {
            return false;
        }
        QCGarment op = (QCGarment) obj;
        if (this.getId() == null || op.getId() == null) {
            // Distinct instances are unequal when either id is null; the same instance already
            // returned true above.
            return false;
        }
        return this.getId().equals(op.getId());
    }
}
