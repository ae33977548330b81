/*
 * JPA entity for one panel of a job handled for embellishment, carrying its status, requirement,
 * work status and the operations it goes through. The panel owns its operations: they are saved
 * and removed with it, and they share the panel_id column with PanelOperation's panel field. All
 * three enum fields are stored by name.
 */
package com.solrizo.blz.models.embellishment;

import lombok.Getter;
import lombok.Setter;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import com.solrizo.blz.dto.EmbellishmentDTOs;

import java.time.LocalDateTime;
import java.util.List;

@Getter
@Setter
@Entity
@Table
public class Panel {
//  TODO: add default values and nullity
    @Id @GeneratedValue(strategy = GenerationType.SEQUENCE)
    @Column
    Long id;
    @Column
    String jobId;
    /**
     * Primitive fields such as this one and quantity start at 0 on a new Panel, not null.
     */
    @Column
    int sequence;
    @Column
    @Enumerated(EnumType.STRING)
    PanelStatus status;
    @Column
    String panelLabel;
    @Column
    int quantity;
    @Column
    @Enumerated(EnumType.STRING)
    PanelEmbellishmentRequirement requirement;
    /**
     * With CascadeType.ALL, persisting, merging or removing the panel does the same to every
     * operation in this list.
     */
    @OneToMany(fetch = FetchType.EAGER, cascade = {CascadeType.ALL})
    @JoinColumn(name = "panel_id")
    List<PanelOperation> operations;
    @Column
    String groups;
    @Column
    String description;

    @Enumerated(value = EnumType.STRING)
    @Column()
    EmbellishmentDTOs.PanelEmbellishmentWorkStatus workStatus;
    @Column
    String resourceId;
    @Column
    LocalDateTime completedAt;
    @Column
    LocalDateTime createdAt;
}
