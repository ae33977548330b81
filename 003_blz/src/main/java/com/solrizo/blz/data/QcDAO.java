package com.solrizo.blz.data;

import static com.mongodb.client.model.Accumulators.max;
import static com.mongodb.client.model.Accumulators.push;
import static com.mongodb.client.model.Accumulators.sum;
import static com.mongodb.client.model.Aggregates.group;
import static com.mongodb.client.model.Aggregates.match;
import static com.mongodb.client.model.Aggregates.sort;
import static com.mongodb.client.model.Filters.and;
import static com.mongodb.client.model.Filters.eq;
import static com.mongodb.client.model.Filters.ne;
import static com.mongodb.client.model.Sorts.ascending;
import static com.mongodb.client.model.Sorts.descending;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.mongodb.client.MongoCollection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.bson.Document;
import org.bson.conversions.Bson;

import play.libs.Json;

/**
 * The QC app's data in Mongo.
 * - qcapp_data: one record a garment checked in a QC round of a sample: samplecode, qcroundid,
 *   modulename, setId, status (PASS, REWORK or REJECT), defect (when one was found), createdAt.
 * - qcapp_mspec_data: the measurement spec of a sample's module in a round: samplecode,
 *   modulename, qcroundid, style, remarks, isfit, isGradeIndicatorUsed, useraccesstoken and
 *   MSpec, a list of {SizeTitle, Size, AverageCheckedValue, AverageMeasuredValue}.
 * - qc_report_data: the QC report data of a plan (tenant, factory, planId), kept in snapshots in
 *   qc_report.
 * The user access token comes with the QC app's calls and is not checked.
 */
@Singleton
public class QcDAO extends ExternalAPIDAO {

    private static final String SAMPLE = "samplecode", ROUND = "qcroundid", MODULE = "modulename", SET = "setId",
            STATUS = "status", DEFECT = "defect", CREATED = "createdAt", REWORK = "REWORK", MSPEC = "MSpec";

    @Inject
    public QcDAO(Mongo mongo) {
        super(mongo);
    }

    private MongoCollection<Document> qcData() {
        return mongoDatabase.getCollection(BlzWorkFlowDB.CORE_DB_COLLECTION_QC_APP_DATA);
    }

    private MongoCollection<Document> mSpecs() {
        return mongoDatabase.getCollection(AppConstants.COLLECTION_MSPEC_DB);
    }

    /** the QC rounds of a sample, in order: the garments checked in each and its last check */
    public List<QCDataDocument> getQCForSampleQc(String sampleCode, String userAccessToken) {
        return qcData().aggregate(Arrays.asList(match(eq(SAMPLE, sampleCode)),
                group("$" + ROUND, sum("checked", 1), max("lastCheckedAt", "$" + CREATED)), sort(ascending("_id"))))
                .map(QCDataDocument::new).into(new ArrayList<>());
    }

    /** the defects of a round of the sample that are to be reworked, oldest first */
    public List<Document> getToBeReworkeDefectList(String sampleCode, String userAccessToken, int qcRoundId) {
        return qcData().find(and(eq(SAMPLE, sampleCode), eq(ROUND, qcRoundId), eq(STATUS, REWORK)))
                .sort(ascending(CREATED)).into(new ArrayList<>());
    }

    /** the garments checked in a round of the sample, counted by status */
    public List<Document> getQCCount(String sampleCode, String userAccessToken, int qcRoundId) {
        return qcData().aggregate(Arrays.asList(match(and(eq(SAMPLE, sampleCode), eq(ROUND, qcRoundId))),
                group("$" + STATUS, sum("count", 1)), sort(ascending("_id")))).into(new ArrayList<>());
    }

    /** the latest defect found in a set of the sample, as JSON ("{}" when none) */
    public String getLatestDefect(String setId, String sampleCode, String userAccessToken) {
        Document defect = qcData().find(and(eq(SAMPLE, sampleCode), eq(SET, setId), ne(DEFECT, null)))
                .sort(descending(CREATED)).first();
        return defect == null ? "{}" : defect.toJson();
    }

    public Document getMSpecForQCRound(String sampleCode, String moduleName, int qcRoundId, String userAccessToken) {
        return mSpecs().find(mSpecFilter(sampleCode, moduleName, qcRoundId)).first();
    }

    public void deleteMSpecForQCRound(String sampleCode, String moduleName, int qcRoundId, String userAccessToken) {
        mSpecs().deleteMany(mSpecFilter(sampleCode, moduleName, qcRoundId));
    }

    public void insertMSpecForAModuleForQCRound(MSpecForAModuleForQCRound mSpec) {
        List<Document> specs = mSpec.getSpecs().stream().map(spec -> new Document("SizeTitle", spec.getSizeTitle())
                .append("Size", spec.getSize()).append("AverageCheckedValue", spec.getAverageCheckedValue())
                .append("AverageMeasuredValue", spec.getAverageMeasuredValue())).collect(Collectors.toList());
        mSpecs().insertOne(new Document(SAMPLE, mSpec.getSampleCode()).append(MODULE, mSpec.getModuleName())
                .append(ROUND, mSpec.getQcRoundId()).append("style", mSpec.getStyle()).append("remarks", mSpec.getRemarks())
                .append("isfit", mSpec.getIsFit()).append("isGradeIndicatorUsed", mSpec.getIsGradeIndicatorUsed())
                .append("useraccesstoken", mSpec.getUserAccessToken()).append(MSPEC, specs));
    }

    /** the defects of a round of the sample, by module */
    public List<Document> getQCDefectListByModule(String sampleCode, int qcRoundId, String userAccessToken) {
        return qcData().aggregate(Arrays.asList(match(and(eq(SAMPLE, sampleCode), eq(ROUND, qcRoundId), ne(DEFECT, null))),
                group("$" + MODULE, push("defects", "$" + DEFECT), sum("count", 1)), sort(ascending("_id"))))
                .into(new ArrayList<>());
    }

    /** the measurement specs of a round of the sample, keyed by module */
    public HashMap<String, ObjectNode> downloadtMSpecForQC(String sampleCode, int qcRoundId, String userAccessToken) {
        HashMap<String, ObjectNode> mSpecsByModule = new HashMap<>();
        for (Document mSpec : mSpecs().find(and(eq(SAMPLE, sampleCode), eq(ROUND, qcRoundId)))) {
            mSpec.remove("_id");
            mSpecsByModule.put(mSpec.getString(MODULE), (ObjectNode) Json.parse(mSpec.toJson()));
        }
        return mSpecsByModule;
    }

    /** the QC report data of a plan */
    public ArrayList<Document> getQcReportData(String tenant, String factory, String planId) {
        return mongoDatabase.getCollection(BlzWorkFlowDB.CORE_DB_COLLECTION_QC_REPORT_DATA)
                .find(and(eq("tenant", tenant), eq("factory", factory), eq("planId", planId))).into(new ArrayList<>());
    }

    /** keeps a copy of a QC report data item, with the time it was taken */
    public void insertQcReportSnapshot(Document item, String tenant, String factory) {
        Document snapshot = new Document(item);
        snapshot.remove("_id");
        mongoDatabase.getCollection(BlzWorkFlowDB.CORE_DB_COLLECTION_QC_REPORT)
                .insertOne(snapshot.append("tenant", tenant).append("factory", factory).append("snapshotAt", new Date()));
    }

    /** keeps the QC app's record of a garment checked, with the time it came */
    public Document insertQcAppData(Document record) {
        qcData().insertOne(record.append(CREATED, new Date()));
        return record;
    }

    private Bson mSpecFilter(String sampleCode, String moduleName, int qcRoundId) {
        return and(eq(SAMPLE, sampleCode), eq(MODULE, moduleName), eq(ROUND, qcRoundId));
    }
}
