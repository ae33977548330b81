/*
 * Seeds the CPI checklist once, when Guice builds this singleton: inside one JPA transaction it
 * counts the stored categories and, only if there are none, reads cpi/checklist.json from the
 * application resources. Each category in the file is persisted as active, followed by its items,
 * which point back to it.
 */
package com.solrizo.blz.services.cpi;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.solrizo.blz.models.cpi.CPIChecklistCategory;
import com.solrizo.blz.models.cpi.CPIChecklistItem;
import play.Environment;
import play.db.jpa.JPAApi;
import play.libs.Json;

import java.time.LocalDateTime;

/**
 * Puts the CPI checklist, its categories and their items (conf/cpi/checklist.json), into the
 * store at start while it holds no category: no endpoint writes them.
 */
@Singleton
public class CPIChecklistSeed {

    @Inject
    public CPIChecklistSeed(JPAApi jpaApi, Environment environment) {
        jpaApi.withTransaction(em -> {
            // Any existing category skips the whole seed, so restarting never duplicates rows.
            if (em.createQuery("select count(c) from CPIChecklistCategory c", Long.class).getSingleResult() > 0) {
                return false;
            }
            // One timestamp is shared by every category and item of this seed.
            LocalDateTime now = LocalDateTime.now();
            for (JsonNode category : Json.parse(environment.resourceAsStream("cpi/checklist.json"))) {
                CPIChecklistCategory checklistCategory = CPIChecklistCategory.builder().title(category.get("title").asText())
                        .isActive(true).createdAt(now).build();
                em.persist(checklistCategory);
                // Each item takes code, title, description, businessDivision and taskProfile as
                // text from its JSON entry.
                for (JsonNode item : category.get("items")) {
                    em.persist(CPIChecklistItem.builder().category(checklistCategory).code(item.get("code").asText())
                            .title(item.get("title").asText()).description(item.get("description").asText())
                            .businessDivision(item.get("businessDivision").asText()).taskProfile(item.get("taskProfile").asText())
                            .createdAt(now).build());
                }
            }
            // The result only says whether seeding ran; the constructor ignores it.
            return true;
        });
    }
}
