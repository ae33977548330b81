package com.solrizo.blz.actors.mediators;

import akka.actor.ActorRef;
import akka.actor.ActorSystem;
import akka.actor.Props;
import akka.cluster.pubsub.DistributedPubSubMediator;
import akka.cluster.pubsub.DistributedPubSubSettings;

import com.solrizo.blz.data.ConfDAO;
import com.solrizo.blz.data.dashboard.CutBankFlowDAO;
import com.solrizo.blz.data.dashboard.CutTableDAO;
import com.solrizo.blz.data.dashboard.DashBoardDAO;
import com.solrizo.blz.data.dashboard.FactoryDashboardDAO;
import com.solrizo.blz.data.dashboard.KnittingDashboardDAO;
import com.solrizo.blz.data.dashboard.SewingFlowDAO;
import com.solrizo.blz.data.dashboard.SimpleDashboardDAO;
import com.solrizo.blz.data.dashboard.StoresSummaryDAO;
import com.solrizo.blz.data.dashboard.TaskProgressDAO;
import com.solrizo.blz.services.nirmaana.CalendarService;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

/**
 * Starts with the application the dashboards' actors that the program addresses by path: the
 * cluster pub-sub mediator at user/dashBoardMediatorProxy, on whose topic "content" EventService
 * publishes the events that the dashboard actors take, and the dashboard mediator of no one factory
 * at user/dashboardMediator, which DashboardStateController tells of dashboards created, updated and
 * deleted.
 */
@Singleton
public class DashboardActors {

    @Inject
    public DashboardActors(ActorSystem actorSystem, @Named("watcherActor") ActorRef watcherActor, @Named("jobUpdateActor") ActorRef jobUpdateActor,
                           DashBoardDAO dashBoardDAO, TaskProgressDAO taskProgressDAO, CutBankFlowDAO cutBankFlowDAO, SewingFlowDAO sewingFlowDAO,
                           StoresSummaryDAO storesSummaryDAO, CutTableDAO cutTableDAO, FactoryDashboardDAO factoryDashboardDAO,
                           SimpleDashboardDAO simpleDashboardDAO, KnittingDashboardDAO knittingDashboardDAO, CalendarService calendarService, ConfDAO confDAO) {
        actorSystem.actorOf(DistributedPubSubMediator.props(DistributedPubSubSettings.create(actorSystem)), "dashBoardMediatorProxy");
        actorSystem.actorOf(Props.create(DashboardMediatorActor.class, watcherActor, jobUpdateActor, "", "", dashBoardDAO, taskProgressDAO, cutBankFlowDAO,
                sewingFlowDAO, storesSummaryDAO, cutTableDAO, factoryDashboardDAO, simpleDashboardDAO, knittingDashboardDAO, calendarService, confDAO),
                "dashboardMediator");
    }
}
