package com.solrizo.blz.models.cpi;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import java.time.LocalDateTime;
import java.util.ArrayList;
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
    @Column
    String userId;
    @Column
    String userJobCardId;
    @Column
    boolean defectsFound;
    @Column
    String remarks;
    @Column
    LocalDateTime submittedAt;

    /**
     * No mappedBy, so this list is mapped apart from the submission field on the item side, which
     * submitChecklist keeps in step with it. The item submissions are saved with the submission.
     */
    @OneToMany(fetch = FetchType.EAGER, cascade = CascadeType.ALL)
    @Builder.Default
    List<CPIChecklistItemSubmission> itemSubmissions = new ArrayList<>();
    @Column
    LocalDateTime createdAt;
}
