/*
 * JPA entity for a QC operation on one job in a tenant and factory, with its garments loaded
 * eagerly. It holds quantities, garment counts by outcome, the current round and the last garment
 * tag handed out. updateBalanceQuantity derives the balance from the starting and completed
 * quantities, and a static query finds the job's newest operation through a caller's
 * EntityManager. Equality and hashing go by the generated id.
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
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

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
public class QCOperation {
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE)
    @Column
    private Long id;
    /**
     * A String, unlike QCGarment's Long jobId.
     */
    @Column
    private String jobId;
    @Column
    private String function;
    @Column
    private String team;
    @Column
    private String tenant;
    @Column
    private String factory;
    /** the operation's state, written into its action history */
    @Column
    private String status;
    /** the tag label the operation's garments carry */
    @Column
    private String tag;
    @Column
    private Integer startingQuantity;
    @Column
    private Integer completedQuantity;
    @Column
    private Integer balanceQuantity;
    /** the last garment tag handed out */
    @Column
    private Integer tagRangeEnd;
    @Column
    private Integer qcRound;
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
    @Column
    private LocalDateTime lastUpdatedAt;
    /**
     * Having no mappedBy, this list is mapped apart from QCGarment's qcOperation field, so setting
     * one side does not fill the other.
     */
    @OneToMany(fetch = FetchType.EAGER)
    private List<QCGarment> garments;

    /** the quantity still to go through QC: starting less completed */
    public void updateBalanceQuantity() {
        // Both quantities are unboxed, so a null in either throws NullPointerException; for
        // example, starting 100 and completed 40 give 60. Nothing here recomputes the balance when
        // either quantity changes, so call this after changing them.
        balanceQuantity = startingQuantity - completedQuantity;
    }

    /** the job's latest operation in the tenant */
    public static Optional<QCOperation> getQCOperationByJobIdAndCreatedAt(EntityManager entityManager, String tenant, String jobId) {
        // Sorting by createdAt descending and keeping one row returns the newest; no match gives
        // an empty Optional.
        return entityManager.createQuery("select o from QCOperation as o where o.tenant = :tenant and o.jobId = :jobId order by o.createdAt desc", QCOperation.class)
                .setParameter("tenant", tenant)
                .setParameter("jobId", jobId)
                .setMaxResults(1)
                .getResultList().stream().findFirst();
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof QCOperation)) {
            return false;
        }
        QCOperation op = (QCOperation)obj;
        if (this.getId() == null || op.getId() == null) {
            return this == op;
        }
        return this.getId().equals(op.getId());
    }
}
