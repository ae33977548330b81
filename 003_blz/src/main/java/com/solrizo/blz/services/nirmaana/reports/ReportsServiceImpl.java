package com.solrizo.blz.services.nirmaana.reports;

import com.solrizo.blz.dtos.qc_app.QCAppDTOs;
import com.solrizo.blz.models.Plan;
import play.db.jpa.JPAApi;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * The report computations that run over the QC store (JPA).
 */
public final class ReportsServiceImpl {

    private ReportsServiceImpl() {
    }

    /**
     * The certified sewing output of the plans' jobs from one day to another, both included: their
     * QC garments that passed (still NEW, or REWORKED) and were last updated on those days. Runs in
     * the caller's transaction.
     */
    public static double computeCSO(JPAApi jpaApi, List<Plan> plans, LocalDate fromDate, LocalDate toDate) {
        List<Long> jobIds = plans.stream().map(Plan::getJobId).filter(Objects::nonNull).map(Long::valueOf).collect(Collectors.toList());
        if (jobIds.isEmpty()) {
            return 0;
        }
        return jpaApi.em().createQuery("select count(g) from QCGarment as g where g.jobId in (:jobIds) and g.status in (:passed)"
                + " and g.lastUpdatedAt >= :fromTime and g.lastUpdatedAt < :toTime", Long.class)
                .setParameter("jobIds", jobIds)
                .setParameter("passed", Arrays.asList(QCAppDTOs.QCGarmentStatus.NEW, QCAppDTOs.QCGarmentStatus.REWORKED))
                .setParameter("fromTime", fromDate.atStartOfDay())
                .setParameter("toTime", toDate.plusDays(1).atStartOfDay())
                .getSingleResult();
    }
}
