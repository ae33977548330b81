/*
 * Receives a JSON notice that a plan's QC data changed. It attaches a QC summary to each of that
 * plan's rows, stores QC report snapshots for the plan, and then writes the rows back. When it
 * stops, it tells the injected watcher actor.
 */
package com.solrizo.blz.actors;

import com.solrizo.blz.data.PlanDAO;
import com.solrizo.blz.data.QcDAO;
import com.solrizo.blz.data.QcDataDAO;

import java.util.ArrayList;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;

import akka.actor.ActorRef;
import akka.actor.UntypedActor;
import com.fasterxml.jackson.databind.JsonNode;
import org.bson.Document;

public class QcDataActor extends UntypedActor {
    private ActorRef watcherActor;
    private QcDAO qcDAO;
    private QcDataDAO qcDataDAO;
    private PlanDAO planDAO;
    @Inject
    public QcDataActor(@Named("watcherActor") ActorRef watcherActor,
                       QcDAO qcDAO,
                       QcDataDAO qcDataDAO, PlanDAO planDAO) {
        this.watcherActor = watcherActor;
        this.qcDAO = qcDAO;
        this.qcDataDAO = qcDataDAO;
        this.planDAO = planDAO;
    }

    /**
     * The stop notice is sent with this actor as sender, so the watcher can tell which actor
     * ended.
     */
    @Override
    public void postStop() {
        // notify the watcher that this actor has stopped
        watcherActor.tell(new WatcherActorMessages.QcDataStopped(),self());
    }

    /**
     * A JSON message ({id, tenant, factory}) brings a plan's new QC data.
     */
    @Override
    public void onReceive(Object message) throws Throwable {
        if (message instanceof JsonNode) {
            updateQcData((JsonNode) message);
        }
    }

    /**
     * findValue searches the whole JSON tree and returns the first field with that name, nested
     * fields included. A missing field makes textValue throw, and a non-text value gives null. The
     * snapshots are stored before the plan rows are written back.
     */
    void updateQcData(JsonNode newData) {
        final String planId = newData.findValue("id").textValue();
        final String tenant = newData.findValue("tenant").textValue();
        final String factory = newData.findValue("factory").textValue();
        // The plan rows are those whose "plan" field equals the plan id.
        ArrayList<Document> planRecord = planDAO.getPlanRowsByQuery(new Document("plan", planId));
        ArrayList<Document> updated = planRecord.stream().map(pr -> {
            Document qcData = this.createQcDataDoc(pr,planId);
            // The rows are changed in place, so planRecord and updated hold the same documents.
            Document d = (Document)pr;
            d.append("qcData",qcData);
            return d;
        }).collect(Collectors.toCollection(ArrayList::new));
        ArrayList<Document> items = calculateData(tenant, factory, planId);
        items.forEach(item -> {
            qcDAO.insertQcReportSnapshot(item, tenant, factory);
        });

        this.planDAO.updateTablePlan(updated);

    }

    /**
     * Copies the row's identifying fields and always sets the rating to "Fine".
     */
    Document createQcDataDoc(Document planRecord, String planId) {
        Document qcData = new Document();
        qcData.append("id",planRecord.getString("id"))
                .append("jobNo",planRecord.getString("jobNo"))
                .append("jobCardNo",planRecord.getString("jobCardNo"))
                .append("jobFunctionCode",planRecord.getString("jobFunctionCode"))
                .append("itemNo",planRecord.getString("itemNo"))
                .append("rating", "Fine");
        return qcData;
    }

    private ArrayList<Document> calculateData(String tenant, String factory, String planId) {
            return qcDAO.getQcReportData(tenant, factory, planId);
    }
}
