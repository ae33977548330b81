package com.solrizo.blz.models.qc_app;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import javax.persistence.Column;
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
    @Column
    private String jobId;
    @Column
    private String jobFunction;
    /**
     * All counts are boxed Integer, so an unset count stays null and arithmetic on it throws.
     */
    @Column
    private Integer receivedQty;
    @Column
    private Integer currentRound;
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
    private LocalDateTime updatedAt;
    /**
     * No mappedBy, so this list is mapped apart from QCGarment's qcOperation column; eager load
     * pulls every garment and its issues.
     */
    @OneToMany(fetch = FetchType.EAGER)
    private List<QCGarment> garments;

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof QCOperation)) {
            return false;
        }
        // Equality rests only on database id; unsaved operations never equal any other object.
        QCOperation op = (QCOperation)obj;
        if (this.getId() == null || op.getId() == null) {
            return false;
        }
        return this.getId().equals(op.getId());
    }
}
