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
import javax.persistence.OneToMany;
import javax.persistence.Table;

import java.time.LocalDateTime;
import java.util.List;

@Getter
@Setter
@Entity
@AllArgsConstructor
@NoArgsConstructor
@Builder
@Table
public class CPIChecklistSubmission {

    @Id @GeneratedValue(strategy = GenerationType.SEQUENCE)
    @Column
    Long id;
    /**
     * Job is kept as a plain string id, not a relation.
     */
    @Column
    String jobId;

    /**
     * No mappedBy, so this list is mapped apart from the submission field on the item side.
     */
    @OneToMany(fetch = FetchType.EAGER)
    List<CPIChecklistItemSubmission> itemSubmissions;
    @Column
    LocalDateTime createdAt;
}
