/*
 * JPA entity recording one item's result within a CPIChecklistSubmission: its status, a defect
 * count and the CPIChecklistItem it answers. Each reference loads eagerly through its own join
 * column.
 */
package com.solrizo.blz.models.cpi;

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

@Getter
@Setter
@Entity
@AllArgsConstructor
@NoArgsConstructor
@Table
@Builder
public class CPIChecklistItemSubmission {
    @Id @GeneratedValue(strategy = GenerationType.SEQUENCE)
    @Column
    Long id;
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn
    CPIChecklistSubmission submission;
    /**
     * The checklist item; its own column, apart from the one that referred to the item
     * definitions before.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "checklistItem_id")
    CPIChecklistItem itemDefinition;
    /**
     * Stored as the constant's name, so renaming a CPIChecklistItemStatus constant leaves existing
     * rows unreadable.
     */
    @Enumerated(EnumType.STRING)
    @Column
    CPIChecklistItemStatus status;

    /**
     * An Integer, so it stays null when no count is given.
     */
    @Column
    Integer defectCount;
}
