/*
 * JPA entity for one step a panel goes through. It holds the step's name, code and sequence and
 * the times it was sent and received, and it links back eagerly to its Panel.
 */
package com.solrizo.blz.models.embellishment;

import lombok.Getter;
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

@Entity
@Table
@Getter
@Setter
public class PanelOperation {

    @Id @GeneratedValue(strategy = GenerationType.SEQUENCE)
    @Column
    Long id;
    /**
     * Maps the panel_id column that Panel's operations list also writes.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn
    Panel panel;
    @Column
    String operationName;
    @Column
    String operationCode;
    @Column
    int sequence;
    @Column
    LocalDateTime sentTime;
    @Column
    LocalDateTime receivedTime;
}
