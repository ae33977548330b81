package com.solrizo.blz.models;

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

/**
 * One action on a job's QC operation: the quantity it moved ("Balance" at a round's start,
 * "Faulty" garments added, or taken back by a rework) and who or what it concerns.
 */
@Getter
@Setter
@Entity
@Table
@NoArgsConstructor
public class OperationActionHistory {
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE)
    @Column
    private Long id;
    @Column
    private String jobId;
    @Column
    private String team;
    @Column
    private String tenant;
    @Column
    private String action;
    @Column
    private Integer quantity;
    /** the operation's status, the job function or the EPF number of whoever acted */
    @Column
    private String detail;
    @Column
    private LocalDateTime createdAt;

    public OperationActionHistory(String jobId, String team, String tenant, String action, Integer quantity, String detail,
            LocalDateTime createdAt) {
        this.jobId = jobId;
        this.team = team;
        this.tenant = tenant;
        this.action = action;
        this.quantity = quantity;
        this.detail = detail;
        this.createdAt = createdAt;
    }
}
