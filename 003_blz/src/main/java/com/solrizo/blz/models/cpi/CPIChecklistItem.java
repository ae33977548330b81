package com.solrizo.blz.models.cpi;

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
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import java.time.LocalDateTime;

/**
 * An item of a checklist category, checked for the plans of one business division and task
 * profile (sample type); submissions record a status for it.
 */
@Getter
@Setter
@Entity
@Table
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class CPIChecklistItem {
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE)
    @Column
    private Long id;
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn
    private CPIChecklistCategory category;
    @Column
    private String code;
    @Column
    private String title;
    @Column
    private String description;
    @Column
    private String businessDivision;
    @Column
    private String taskProfile;
    @Column
    private LocalDateTime createdAt;
}
