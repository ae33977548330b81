/*
 * JPA entity for a checklist category within a tenant and factory. Reading it eagerly loads both
 * its item definitions and its items. Equality and hashing go by the generated id, and unsaved
 * instances are equal only to themselves.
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
import javax.persistence.OneToMany;
import javax.persistence.Table;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Objects;

@Getter
@Setter
@Entity
@Table
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class CPIChecklistCategory {
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE)
    @Column
    private Long id;
    @Column
    private String tenant;
    @Column
    private String factory;
    @Column
    private String title;
    /**
     * Lombok names the accessors of this boolean isActive() and setActive(), not getIsActive().
     */
    @Column
    boolean isActive;
    @Column
    private LocalDateTime createdAt;
    @Column
    private LocalDateTime updatedAt;
    /**
     * Having no mappedBy, this list is mapped apart from CPIChecklistItemDefinition's category
     * field, so setting one side does not fill the other.
     */
    @OneToMany(fetch = FetchType.EAGER)
    private List<CPIChecklistItemDefinition> itemDefinitions;
    /**
     * The category's items, each holding its category.
     */
    @OneToMany(mappedBy = "category", fetch = FetchType.EAGER)
    private List<CPIChecklistItem> items;

    /**
     * The category stands for its title, for example as a report's key.
     */
    @Override
    public String toString() {
        return title;
    }

    @Override
    public int hashCode() {
        // Objects.hashCode gives 0 while the id is null.
        return Objects.hashCode(id);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CPIChecklistCategory)) {
            return false;
        }
        CPIChecklistCategory cat = (CPIChecklistCategory)obj;
        // For example, two new categories with null ids are unequal, while two loaded copies with
        // id 7 are equal.
        if (this.getId() == null || cat.getId() == null) {
            return this == cat;
        }
        return this.getId().equals(cat.getId());
    }
}
