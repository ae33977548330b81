package com.solrizo.blz.actors.mediators;

import akka.actor.ActorRef;
import akka.actor.ActorSystem;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.solrizo.blz.actors.dashboards.KnittingDashboardActor;
import com.solrizo.blz.actors.protocols.DashboardProtocol;
import com.solrizo.blz.data.dashboard.KnittingDashboardDAO;

import play.Logger;
import play.libs.Json;

import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;

/**
 * The knitting dashboard (subject knitting). The factory's KnittingDashboardActor takes the
 * mediator as its watcher (or, with a row, that row's update), so that its sections go to all the
 * mediator's watchers. With the knitting Mongo that the request names (url, db), the knitting
 * machines' status (machines, the plan ids to leave out as query, role) is read from its plans and
 * events, on the actor system's dispatcher, and goes to the watchers as rtlData.
 */
public class KnittingDashboardWorker {

    public static void getDashBoard(ActorSystem system, ActorRef mediator, JsonNode msg, String tenant, String factory,
                                    KnittingDashboardDAO knittingDashboardDAO) {
        JsonNode request = Makers.request(msg);
        // the actor's calendar service and configuration are not used
        Makers.systemActor(system, Makers.name("knittingDashboard", tenant, factory), KnittingDashboardActor.class,
                () -> new KnittingDashboardActor(tenant, factory, knittingDashboardDAO, null, null))
                .tell(request.has("row") ? new DashboardProtocol.UpdateRow(tenant, factory, request.get("row")) : new DashboardProtocol.Subscribe(tenant, factory), mediator);
        if (request.has("url")) {
            CompletableFuture.runAsync(() -> {
                String url = request.get("url").asText(), db = request.get("db").asText(), query = request.path("query").asText();
                ArrayList<String> machines = new ArrayList<>();
                request.path("machines").forEach(machine -> machines.add(machine.asText()));
                ObjectNode status = Json.newObject().put("messageType", "rtlData").put("subject", "knitting");
                status.set("draftingPlans", Makers.toJson(knittingDashboardDAO.getDraftingPlansForKnittingMachineStatus(db, url, query)));
                status.set("knittingPlans", Makers.toJson(knittingDashboardDAO.getKnittingPlansForKnittingMachineStatus(db, url, machines, query,
                        request.path("role").asText())));
                status.set("events", Makers.toJson(knittingDashboardDAO.getEventsForKnittingMachineStatus(machines, db, url)));
                mediator.tell(status, ActorRef.noSender());
            }, system.dispatcher()).exceptionally(failure -> {
                Logger.of(KnittingDashboardWorker.class).error("knitting machine status of " + request.get("url").asText(), failure);
                return null;
            });
        }
    }
}
