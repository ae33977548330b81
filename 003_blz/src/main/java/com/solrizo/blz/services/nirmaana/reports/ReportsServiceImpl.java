package com.solrizo.blz.services.nirmaana.reports;

import com.solrizo.blz.models.Plan;

import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import lombok.NonNull;
import play.db.jpa.JPAApi;

/**
 * The certified output of plans: how many garments of their jobs QC passed (good, or reworked and
 * then passed), from the QC app's operations in the JPA store.
 */
public class ReportsServiceImpl {

    private ReportsServiceImpl() {
    }

    /**
     * The certified output (CSO) of the plans' jobs from one day to another, both included, by the
     * QC operations created on those days; runs in the caller's JPA transaction.
     */
    public static double computeCSO(JPAApi jpaApi, List<Plan> plans, @NonNull LocalDate from, @NonNull LocalDate to) {
        List<String> jobIds = plans.stream().map(plan -> plan.getId().toHexString()).collect(Collectors.toList());
        if (jobIds.isEmpty()) {
            return 0;
        }
        Number certified = (Number) jpaApi.em().createQuery("select sum(coalesce(q.goodGarmentCount, 0) + coalesce(q.reworkedGarmentCount, 0))"
                + " from QCOperation q where q.jobId in (:jobIds) and q.createdAt >= :from and q.createdAt < :to")
                .setParameter("jobIds", jobIds).setParameter("from", from.atStartOfDay())
                .setParameter("to", to.plusDays(1).atStartOfDay()).getSingleResult();
        return certified == null ? 0 : certified.doubleValue();
    }
}
