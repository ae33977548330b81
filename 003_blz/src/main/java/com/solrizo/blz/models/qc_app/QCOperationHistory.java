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
    /**
     * Holds a bare id, not a relation, so the database keeps no foreign key for it.
     */
    @Column
    private Long supersededBy;
    @Column
    private String jobId;
    @Column
    private String jobFunction;
    @Column
    private Integer round;
    /**
     * Counts are boxed Integer, so unset values stay null.
     */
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

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof QCOperationHistory)) {
            return false;
        }
        // Equality rests only on database id; unsaved history rows never equal any other object.
        QCOperationHistory op = (QCOperationHistory) obj;
        if (this.getId() == null || op.getId() == null) {
            return false;
        }
        return this.getId().equals(op.getId());
    }
}
