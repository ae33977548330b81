/*
 * JPA entity for one checklist item definition, a title and code under a CPIChecklistCategory. The
 * category loads eagerly with it through a join column on this table. Lombok supplies the builder
 * and both constructors, and nothing here fills createdAt.
 */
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

@Getter
@Setter
@Entity
@Table
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class CPIChecklistItemDefinition {
    @Id @GeneratedValue(strategy = GenerationType.SEQUENCE)
    @Column
    Long id;
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn
    CPIChecklistCategory category;
    @Column
    String title;
    @Column
    String code;
    @Column
    LocalDateTime createdAt;
}
