package com.solrizo.blz.qc;

import static play.test.Helpers.GET;
import static play.test.Helpers.POST;
import static play.test.Helpers.fakeRequest;
import static play.test.Helpers.route;

import com.solrizo.blz.TestApp;
import com.solrizo.blz.models.qc_app.QCOperation;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

import javax.persistence.EntityManager;

import org.bson.Document;

import play.db.jpa.JPAApi;
import play.libs.Json;
import play.mvc.Result;

/**
 * What the QC and CPI tests make in the stores, and calls of their routes.
 */
final class QC {

    static final String API = "/blz/flow_services/api/v1/";
    private static final AtomicLong JOBS = new AtomicLong(System.currentTimeMillis() % 1_000_000_000L * 1000);

    private QC() {
    }

    /** a job number no other test or run has used */
    static String newJob() {
        return String.valueOf(JOBS.incrementAndGet());
    }

    static <T> T inStore(Function<EntityManager, T> work) {
        return TestApp.app().injector().instanceOf(JPAApi.class).withTransaction(work);
    }

    /**
     * A QC operation of a new job (function QC, tenant mas, tag RED) in the team of the factory,
     * created at that time, with the starting and completed quantities; returns its job number.
     */
    static String operation(String factory, String team, int starting, int completed, LocalDateTime createdAt) {
        String job = newJob();
        inStore(em -> {
            em.persist(QCOperation.builder().jobId(job).function("QC").team(team).tenant("mas").factory(factory).status("RUNNING")
                    .tag("RED").startingQuantity(starting).completedQuantity(completed).tagRangeEnd(0).qcRound(0)
                    .createdAt(createdAt).build());
            return job;
        });
        return job;
    }

    static QCOperation operationOf(String job) {
        return inStore(em -> em.createQuery("select o from QCOperation o where o.jobId = :job", QCOperation.class)
                .setParameter("job", job).getSingleResult());
    }

    static <T> List<T> rows(Class<T> type, String where, Object key) {
        return inStore(em -> em.createQuery("select r from " + type.getSimpleName() + " r where " + where, type)
                .setParameter("key", key).getResultList());
    }

    /** the plan of the job in the factory (tenant mas, division SBD, sample type PROTO, QC to do) on that day */
    static void plan(String job, String factory, String team, LocalDate day) {
        Date date = Date.from(day.atStartOfDay(ZoneOffset.UTC).toInstant());
        TestApp.db().getCollection("plan").insertOne(new Document("tenantId", "mas").append("factoryId", factory).append("jobId", job)
                .append("businessDivision", "SBD").append("totalQuantity", 5).append("targetDate", date)
                .append("taskProfile", new Document("style", "S1").append("season", "SS24").append("sampleType", "PROTO"))
                .append("sewingInfo", new Document("sewingStartDate", day.toString())).append("planDetails", new Document("team", team))
                .append("planDatesIso", new Document("sample_end_datetime", date)).append("todoJobFunctions", List.of("QC")));
    }

    static Result get(String path) {
        return route(TestApp.app(), fakeRequest(GET, API + path));
    }

    static Result post(String path, String json) {
        return route(TestApp.app(), fakeRequest(POST, API + path).bodyJson(Json.parse(json)));
    }
}
