/*
 * JPA entity for an issue on a tagged garment of a job, with static queries that fetch one issue
 * by id, collect issue ids for a set of tags, or list a tenant's issues whose garment has a
 * QCGarment row for a given job function. Severity and status are stored as text: the constructor
 * takes them already as strings, while setStatus takes the enum and stores its name.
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
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * An issue found on a garment (job and tag) in a QC round, with its current status; its changes
 * are kept in QCAppIssueHistory.
 */
@Getter
@Setter
@Entity
@Table
@NoArgsConstructor
public class QCAppIssues {
    /**
     * Sequence-generated; QCAppIssueHistory.uniqueIssueId stores this value to link its snapshots.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE)
    @Column
    private Integer uniqueIssueId;
    /**
     * Stored as a number, whereas getQcAppIssues receives the job id as text and converts it with
     * Long.valueOf, so non-numeric text throws NumberFormatException.
     */
    @Column
    private Long jobId;
    @Column
    private Integer tag;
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
    private Integer qcRound;
    @Column
    private String status;
    @Column
    private String tenant;
    @Column
    private LocalDateTime createdAt;

    public QCAppIssues(Long jobId, Integer tag, String issueCode, String issueTitle, String category, String placement,
            String severity, Integer qcRound, String status, String tenant, LocalDateTime createdAt) {
        this.jobId = jobId;
        this.tag = tag;
        this.issueCode = issueCode;
        this.issueTitle = issueTitle;
        this.category = category;
        this.placement = placement;
        this.severity = severity;
        this.qcRound = qcRound;
        this.status = status;
        this.tenant = tenant;
        this.createdAt = createdAt;
    }

    public void setStatus(QCAppDTOs.QCIssueStatus status) {
        // Lombok adds no String setter because a method named setStatus already exists, so the
        // status changes only through this enum form or the constructor; a null status throws
        // NullPointerException.
        this.status = status.name();
    }

    public static Optional<QCAppIssues> getQCAppIssues(EntityManager entityManager, int uniqueIssueId) {
        return Optional.ofNullable(entityManager.find(QCAppIssues.class, uniqueIssueId));
    }

    /** the ids of the issues on the job's garments with these tags */
    public static List<Integer> getQCAppIssuesForGarments(EntityManager entityManager, Long jobId, List<Integer> tags) {
        // Returns early for no tags, so no query with an empty IN list is ever built.
        if (tags.isEmpty()) {
            return new ArrayList<>();
        }
        return entityManager.createQuery("select i.uniqueIssueId from QCAppIssues as i where i.jobId = :jobId and i.tag in (:tags)", Integer.class)
                .setParameter("jobId", jobId)
                .setParameter("tags", tags)
                .getResultList();
    }

    /** the issues on the garments of a job's QC operation (job function) in the tenant */
    public static List<QCAppIssues> getQcAppIssues(EntityManager entityManager, String jobId, String function, String tenant, String factory) {
        // The exists subquery keeps an issue on tag 5 of job 12 only if some QCGarment with job
        // 12, tag 5 and this function exists; several matching garments still return the issue
        // once.
        return entityManager.createQuery("select i from QCAppIssues as i where i.jobId = :jobId and i.tenant = :tenant and exists "
                + "(select g from QCGarment as g where g.jobId = i.jobId and g.tag = i.tag and g.function = :function)", QCAppIssues.class)
                .setParameter("jobId", Long.valueOf(jobId))
                .setParameter("tenant", tenant)
                .setParameter("function", function)
                .getResultList();
    }
}
