/*
 * JPA entity for one issue found on a QCGarment: its code, name, severity, placement, category and
 * the round it was raised in. The garment lists its issues through this entity's qcGarment column.
 * Equality and hashing go by the generated id, and unsaved issues are equal only to themselves.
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
public class QCIssue {

    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE)
    @Column
    Long id;
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn
    QCGarment qcGarment;
    @Column
    String code;
    @Column
    String name;
    /**
     * Stored by name, so renaming a QCIssueSeverity constant breaks reading existing rows.
     */
    @Enumerated(EnumType.STRING)
    @Column
    QCAppDTOs.QCIssueSeverity severity;
    @Column
    String placement;
    @Column
    String category;
    @Column
    Integer round;
    @Column
    LocalDateTime createdAt;

    @Override
    public int hashCode() {
        // Gives 0 while the id is null.
        return Objects.hashCode(id);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof QCIssue)) {
            return false;
        }
        QCIssue issue = (QCIssue) obj;
        if (this.getId() == null || issue.getId() == null) {
            return this == issue;
        }
        return this.getId().equals(issue.getId());
    }
}
