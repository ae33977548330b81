/*
 * Builds a cutting-data document for a worksheet from the matching plan row. Each message is cast
 * to JsonNode and passed to updateCuttingData. That method looks up the plan by the message's plan
 * field through PlanDAO and combines the row with the worksheet value in createCuttingDataDoc.
 * Creation and stop are announced to the watcher actor.
 */
package com.solrizo.blz.actors;

import static com.solrizo.blz.actors.ActorEventMessages.*;

import akka.actor.ActorRef;
import akka.actor.UntypedActor;

import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.data.PlanDAO;
import com.solrizo.blz.data.SewingDataDAO;
import com.solrizo.blz.data.event.EventDAO;

import java.util.ArrayList;

import javax.inject.Inject;
import javax.inject.Named;

import org.bson.Document;

import play.Logger;

public class CuttingDataActor extends UntypedActor {

    private ActorRef watcherActor;

    private EventDAO eventDAO;

    private SewingDataDAO sewingDataDAO;

    private PlanDAO planDAO;

    @Inject
    public CuttingDataActor(@Named("watcherActor") ActorRef watcherActor, EventDAO eventDAO, SewingDataDAO sewingDataDAO, PlanDAO planDAO) {
        this.watcherActor = watcherActor;
        this.eventDAO = eventDAO;
        this.sewingDataDAO = sewingDataDAO;
        this.planDAO = planDAO;
        Logger.info("Actor created {}", self().path().name());
        watcherActor.tell(new ActorCreation(self().path().name(), ACTOR_TYPE_CUTTING_DATA_ACTOR), self());
    }

    @Override
    public void postStop() {
        watcherActor.tell(new ActorTermination(self().path().name(), ACTOR_TYPE_CUTTING_DATA_ACTOR), self());
    }

    @Override
    public void onReceive(Object message) throws Throwable {

        // Every message must be a JsonNode; any other type fails this cast, and the exception
        // escapes onReceive.
        updateCuttingData((JsonNode) message);

    }

    void updateCuttingData(JsonNode data) {

        // The message must carry both worksheet and plan fields, because get returns null for a
        // missing field and asText is then called on it.
        JsonNode worksheetJson = data.get("worksheet"); //e2e id is worksheet number

        Document plan = planDAO.findPlanRow(data.get("plan").asText());

        Document cuttingDataDoc = createCuttingDataDoc(plan, worksheetJson.asText());

    }

    Document createCuttingDataDoc(Document plan, String worksheet) {
        // Copies style_number, buyer, order_number and item from the plan row and sets each
        // counter field to the string 0, not a number. For worksheet W12, the end-to-end id field
        // holds W12.
        return new Document()
            .append("style_number", plan.get("style_number"))
            .append("buyer", plan.get("buyer"))
            .append("order_number", plan.get("order_number"))
            .append("worksheet_number_end2end_id", worksheet)
            .append("number_of_bundles", "0")
            .append("gate_pass_time", "0")
            .append("gate_pass_status", "0")
            .append("max_pieces", "0")
            .append("cutting_duration", "0")
            .append("item", plan.get("item"));
    }

    private ArrayList<Document> calculateData(String tenant, String factory, String plan, String worksheet) {

        // Returns the DAO's list for these four keys as is, without further processing.
        ArrayList<Document> durationData = eventDAO.getMemberDurationData(tenant, factory, plan, worksheet);

        return durationData;
    }

}
