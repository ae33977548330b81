/*
 * Routes JSON requests that reach a factory's actor to one of two other actors, keeping the client
 * as sender so their replies go straight back to it. Before its first message it registers itself
 * with the watcher under the key "factory". A request carrying event-data goes to the activity
 * actor, and a job request goes to the job manager. Any other request, and any non-JSON message,
 * is unhandled. The constructor keeps only the three actor references.
 */
package com.solrizo.blz.actors.managers;

import akka.actor.ActorRef;
import akka.actor.UntypedActor;

import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.actors.AddTestActor;
import com.solrizo.blz.data.ConfDAO;
import com.solrizo.blz.data.PlanDAO;
import com.solrizo.blz.data.QcDAO;
import com.solrizo.blz.data.QcDataDAO;
import com.solrizo.blz.data.SewingDataDAO;
import com.solrizo.blz.data.dashboard.CutTableDAO;
import com.solrizo.blz.data.dashboard.DashBoardDAO;
import com.solrizo.blz.data.dashboard.FactoryDashboardDAO;
import com.solrizo.blz.data.dashboard.KnittingDashboardDAO;
import com.solrizo.blz.data.dashboard.SimpleDashboardDAO;
import com.solrizo.blz.data.dashboard.StoresSummaryDAO;
import com.solrizo.blz.services.common.SessionPlanService;
import com.solrizo.blz.services.event.EventService;
import com.solrizo.blz.services.nirmaana.CalendarService;
import com.solrizo.blz.services.nirmaana.PlanFilterService;
import com.solrizo.blz.services.nirmaana.PlanService;

/**
 * A factory's actor (<factoryName>_<factoryId> under the factory manager), registered with the
 * watcher: the line that a client's request names (path[0].userData.line.path). It hands on, for
 * the client, an activity update ({event-data}) to the activity actor, and a job's request (a
 * RequestRegistration, or one that names its machine, path[0].userData.machine.path) to the job
 * manager.
 */
public class FactoryActor extends UntypedActor {

    private final ActorRef watcherActor;
    private final ActorRef jobManagerActor;
    private final ActorRef activityActor;

    public FactoryActor(ActorRef watcherActor, ActorRef jobManagerActor, ActorRef activityActor, SessionPlanService sessionPlanService,
                        PlanService planService, PlanFilterService planFilterService, EventService eventService, DashBoardDAO dashBoardDAO,
                        PlanDAO planDAO, KnittingDashboardDAO knittingDashboardDAO, SewingDataDAO sewingDataDAO, StoresSummaryDAO storesSummaryDAO,
                        QcDAO qcDAO, QcDataDAO qcDataDAO, CutTableDAO cutTableDAO, ConfDAO confDAO, FactoryDashboardDAO factoryDashboardDAO,
                        SimpleDashboardDAO simpleDashboardDAO, CalendarService calendarService) {
        this.watcherActor = watcherActor;
        this.jobManagerActor = jobManagerActor;
        this.activityActor = activityActor;
    }

    @Override
    public void preStart() {
        // preStart runs once before any message is processed, so the watcher learns of this actor
        // first; self() is both the registered actor and the sender.
        watcherActor.tell(new AddTestActor("factory", self()), self());
    }

    @Override
    public void onReceive(Object message) {
        if (!(message instanceof JsonNode)) {
            unhandled(message);
            return;
        }
        JsonNode request = (JsonNode) message;
        // This check comes first, so a request with event-data that is also a RequestRegistration
        // goes to the activity actor, not the job manager.
        if (request.has("event-data")) {
            // forward keeps the original sender, unlike tell from this actor, so the activity
            // actor answers the client directly.
            activityActor.forward(request, getContext());
        } else if ("RequestRegistration".equals(request.path("actionType").asText())
                || request.path("path").path(0).path("userData").path("machine").has("path")) {
            // The test above uses path(), which yields missing nodes instead of null, so a request
            // lacking path, an element 0 or userData simply fails the test rather than throwing.
            jobManagerActor.forward(request, getContext());
        } else {
            unhandled(message);
        }
    }
}
