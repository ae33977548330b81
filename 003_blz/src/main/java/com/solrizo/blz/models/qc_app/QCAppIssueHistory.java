/*
 * Entity recording snapshots of a QC issue, one row per state, tied to QCAppIssues only through
 * the uniqueIssueId column, with no mapped relation. The enum-taking constructor stores the
 * severity and status names and the updater, passing the shared fields on to the string-taking
 * constructor, which leaves addedBy null. A static lookup reads one row by its generated id.
 */
package com.solrizo.blz.models.qc_app;

import com.solrizo.blz.dtos.qc_app.QCAppDTOs;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import java.time.LocalDateTime;
import java.util.Optional;

/**
 * One state of a QC issue (QCAppIssues by its unique id): as it was added, then as each update
 * left it.
 */
@Getter
@Setter
@Entity
@Table
@NoArgsConstructor
public class QCAppIssueHistory {
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE)
    @Column
    private Long id;
    /**
     * Holds the generated id of a QCAppIssues row as a plain value, so nothing in the mapping
     * keeps the two tables consistent.
     */
    @Column
    private Integer uniqueIssueId;
    @Column
    private Integer tag;
    @Column
    private String function;
    @Column
    private Integer qcRound;
    @Column
    private String issueCode;
    @Column
    private String issueTitle;
    @Column
    private String category;
    @Column
    private String placement;
    @Column
    private String severity;
    @Column
    private String status;
    /** the EPF number of whoever updated the issue */
    @Column
    private String addedBy;
    @Column
    private LocalDateTime createdAt;

    /** the issue as an update leaves it */
    public QCAppIssueHistory(Integer uniqueIssueId, Integer tag, String function, Integer qcRound, String issueCode, String issueTitle,
            String category, String placement, QCAppDTOs.QCIssueSeverity severity, QCAppDTOs.QCIssueStatus status, String addedBy,
            LocalDateTime createdAt) {
        // Arguments are reordered to the other constructor's order, which puts severity before
        // qcRound and function last; name() throws NullPointerException if severity or status is
        // null.
        this(uniqueIssueId, tag, issueCode, issueTitle, category, placement, severity.name(), qcRound, status.name(), function, createdAt);
        // Set after delegating because the other constructor has no addedBy parameter.
        this.addedBy = addedBy;
    }

    /** the issue as it was added */
    public QCAppIssueHistory(Integer uniqueIssueId, Integer tag, String issueCode, String issueTitle, String category, String placement,
            String severity, Integer qcRound, String status, String function, LocalDateTime createdAt) {
        this.uniqueIssueId = uniqueIssueId;
        this.tag = tag;
        this.issueCode = issueCode;
        this.issueTitle = issueTitle;
        this.category = category;
        this.placement = placement;
        this.severity = severity;
        this.qcRound = qcRound;
        this.status = status;
        this.function = function;
        this.createdAt = createdAt;
    }

    public static Optional<QCAppIssueHistory> getQCAppIssueHistoryById(EntityManager entityManager, Long id) {
        // find returns null for an unknown id, and that becomes an empty Optional.
        return Optional.ofNullable(entityManager.find(QCAppIssueHistory.class, id));
    }
}
