/*
 * Receives JSON requests from clients, each carrying an actionType and a profile, and creates
 * per-factory child actors on demand. It then forwards each request to the matching actor, passing
 * the client as sender so replies go straight to the client. Children are looked up by a name
 * built from the factory name and id, so repeated requests reuse running actors and a stopped
 * child is rebuilt on the next request. The tenant field is set from each request before any child
 * is made and is copied into the Props of the children created while handling it. On stop the
 * manager sends its own reference to the watcher actor.
 */
package com.solrizo.blz.actors.managers;
import com.solrizo.blz.actors.mediators.PlanMediatorFactory;
import com.solrizo.blz.actors.mediators.PlanMediatorActor;
import com.solrizo.blz.actors.mediators.DashboardMediatorActor;
import com.solrizo.blz.actors.SewingDataActor;
import com.solrizo.blz.actors.QcDataActor;
import com.solrizo.blz.actors.CuttingDataActor;
import com.solrizo.blz.actors.DatabaseActor;
import com.solrizo.blz.actors.TimeManActor;
import com.solrizo.blz.actors.mediators.SessionPlanMediatorActor;

import akka.actor.ActorRef;
import akka.actor.Props;
import akka.actor.Terminated;
import akka.actor.UntypedActor;
import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.data.ConfDAO;
import com.solrizo.blz.data.PlanDAO;
import com.solrizo.blz.data.QcDAO;
import com.solrizo.blz.data.QcDataDAO;
import com.solrizo.blz.data.SewingDataDAO;
import com.solrizo.blz.data.dashboard.CutBankFlowDAO;
import com.solrizo.blz.data.dashboard.CutTableDAO;
import com.solrizo.blz.data.dashboard.DashBoardDAO;
import com.solrizo.blz.data.dashboard.FactoryDashboardDAO;
import com.solrizo.blz.data.dashboard.KnittingDashboardDAO;
import com.solrizo.blz.data.dashboard.SewingFlowDAO;
import com.solrizo.blz.data.dashboard.SimpleDashboardDAO;
import com.solrizo.blz.data.dashboard.StoresSummaryDAO;
import com.solrizo.blz.data.dashboard.TaskProgressDAO;
import com.solrizo.blz.data.event.EventDAO;
import com.solrizo.blz.services.common.SessionPlanService;
import com.solrizo.blz.services.event.EventService;
import com.solrizo.blz.services.nirmaana.CalendarService;
import com.solrizo.blz.services.nirmaana.PlanFilterService;
import com.solrizo.blz.services.nirmaana.PlanService;

import javax.inject.Inject;
import javax.inject.Named;

import play.libs.Json;

public class FactoryManagerActor extends UntypedActor {

    /**
     * Injected named actors; this manager passes them into its children's Props and itself only
     * tells watcherActor, on stop.
     */
    private ActorRef topicManagerActor;
    private ActorRef testManagerActor;
    private ActorRef jobMediatorFactory;
    private ActorRef jobManagerActor;
    private ActorRef watcherActor;
    private ActorRef jobUpdateActor;
    private ActorRef activityActor;
    /**
     * The only child made in the constructor, under the fixed name planMediatorFactory; creating a
     * second child with that name would make actorOf throw, so it is built once.
     */
    private ActorRef planMediatorFactory;
    private PlanService planService;
    private PlanFilterService planFilterService;
    private EventService eventService;
    private PlanDAO planDAO;
    private DashBoardDAO dashBoardDAO;
    private TaskProgressDAO taskProgressDAO;
    private CutTableDAO cutTableDAO;
    private SewingFlowDAO sewingFlowDAO;
    private CutBankFlowDAO cutBankFlowDAO;
    private StoresSummaryDAO storesSummaryDAO;
    private FactoryDashboardDAO factoryDashboardDAO;
    private EventDAO eventDAO;
    private SewingDataDAO sewingDataDAO;
    private SimpleDashboardDAO simpleDashboardDAO;
    private KnittingDashboardDAO knittingDashboardDAO;
    private QcDAO qcDAO;
    private QcDataDAO qcDataDAO;
    private ConfDAO confDAO;
    private SessionPlanService sessionPlanService;
    private CalendarService calendarService;
    /** the tenant of the request being handled */
    private String tenant;

    @Inject
    public FactoryManagerActor(@Named("watcherActor") ActorRef watcherActor,
                               @Named("topicManagerActor") ActorRef topicManagerActor,
                               @Named("testManagerActor") ActorRef testManagerActor,
                               @Named("jobMediatorFactory") ActorRef jobMediatorFactory,
                               @Named("jobManagerActor") ActorRef jobManagerActor,
                               @Named("jobUpdateActor") ActorRef jobUpdateActor,
                               @Named("activityActor") ActorRef activityActor,
                               SessionPlanService sessionPlanService,
                               PlanService planService,
                               PlanFilterService planFilterService,
                               EventService eventService,
                               DashBoardDAO dashBoardDAO,
                               TaskProgressDAO taskProgressDAO,
                               CutBankFlowDAO cutBankFlowDAO,
                               SewingFlowDAO sewingFlowDAO,
                               PlanDAO planDAO, EventDAO eventDAO,
                               SewingDataDAO sewingDataDAO,
                               StoresSummaryDAO storesSummaryDAO,
                               QcDAO qcDAO,
                               QcDataDAO qcDataDAO,
                               CutTableDAO cutTableDAO,
                               ConfDAO confDAO,
                               FactoryDashboardDAO factoryDashboardDAO,
                               SimpleDashboardDAO simpleDashboardDAO,
                               KnittingDashboardDAO knittingDashboardDAO,
                               CalendarService calendarService) {
        this.eventDAO = eventDAO;
        this.watcherActor = watcherActor;
        this.topicManagerActor = topicManagerActor;
        this.testManagerActor = testManagerActor;
        this.jobUpdateActor = jobUpdateActor;
        this.jobMediatorFactory = jobMediatorFactory;
        this.jobManagerActor = jobManagerActor;
        this.activityActor = activityActor;
        this.planService = planService;
        this.planFilterService = planFilterService;
        this.planDAO = planDAO;
        // Must run after watcherActor is assigned at the top of the constructor, since the Props
        // capture the field's value at this moment; called earlier it would capture null.
        this.planMediatorFactory = createPlanMediatorFactory();
        this.eventService = eventService;
        this.dashBoardDAO = dashBoardDAO;
        this.taskProgressDAO = taskProgressDAO;
        this.cutBankFlowDAO = cutBankFlowDAO;
        this.sewingFlowDAO = sewingFlowDAO;
        this.sewingDataDAO = sewingDataDAO;
        this.storesSummaryDAO = storesSummaryDAO;
        this.qcDAO = qcDAO;
        this.qcDataDAO = qcDataDAO;
        this.cutTableDAO = cutTableDAO;
        this.confDAO = confDAO;
        this.factoryDashboardDAO = factoryDashboardDAO;
        this.simpleDashboardDAO = simpleDashboardDAO;
        this.knittingDashboardDAO = knittingDashboardDAO;
        this.sessionPlanService = sessionPlanService;
        this.calendarService = calendarService;
    }


    @Override
    public void postStop(){
        System.out.println("FactoryManagerActor is stopped");
        // Sends this manager's own reference to the watcher so it learns this actor has stopped.
        watcherActor.tell(self(), self());
    }

    @Override
    public void onReceive(Object message) throws Throwable {
        if (message instanceof JsonNode) {
            System.out.println("FactoryManagerActor*****************");
            JsonNode object = (JsonNode) message;
            // path() never returns null, so a request without profile.tenant still proceeds and
            // the tenant has no text; whatever value is set here stays in the Props of any child
            // created during this request, for that child's whole life.
            tenant = object.path("profile").path("tenant").asText();
            // Each request's answers go to the client that asked (the sender), not to this manager.
            switch (object.get("actionType").textValue()){
                case "WatchTopic": {
                    ActorRef ref = createDatabaseActor(object.get("topic").asText(), object.get("profile").get("factoryName").asText());
                    System.out.println("FactoryManagerActor****************"+ Json.parse(Json.stringify(object)));
                    // The stringify and parse round trip gives the child its own JsonNode tree,
                    // and passing sender() keeps the client as the reply target.
                    ref.tell(Json.parse(Json.stringify(object)), sender());
                    break;
                }
                case "RequestMediator": {
                        // factoryName must be a JSON string: reparsing its JSON text yields a text
                        // node whose textValue is the name. createFactory runs before the forward
                        // so the factory's actors exist when the request arrives.
                        createFactory(Json.parse(object.get("profile").get("factoryName").toString()).textValue(), object.get("profile").get("factoryId").asText());
                        // The target is resolved from path[0].userData.line.path in the request;
                        // an actor selection that matches no actor delivers to dead letters.
                        context().actorSelection(object.get("path")
                                .get(0).get("userData")
                                .get("line").get("path").textValue()).tell(object, sender());
                        break;
                }
                case "WatchDashboard":{
                    // Unlike RequestMediator, this creates or reuses only the factory's dashboard
                    // mediator, then forwards the request to it with the client as sender.
                    ActorRef ref = createDashboardMediatorActor(Json.parse(object.get("profile").get("factoryName").toString()).textValue(), object.get("profile").get("factoryId").asText());
                    ref.tell(Json.parse(Json.stringify(object)), sender());
                    break;
                }
                case "SessionPlanMediator":{
                    // The child is named from the literals "name" and "Id", giving
                    // "name_sessionPlanMediator_Id" for every request, and the request itself goes
                    // to the actor at the path text in the message.
                    ActorRef ref = createSessionPlanMediator("name", "Id");
                    context().actorSelection(object.get("path").textValue()).tell(Json.parse(Json.stringify(object)), sender());
                    break;
                }
            }

        } else if (message instanceof Terminated) {
            // A factory's actor stopped: the factory's next request makes it again.
        } else
            unhandled(message);
    }

    /** this manager's child of that name, made from the props when there is none */
    private ActorRef child(Props props, String name) {
        // Makes creation idempotent per name: repeating a request reuses the running child rather
        // than failing on a duplicate actor name.
        ActorRef existing = getContext().getChild(name);
        return existing != null ? existing : getContext().actorOf(props, name);
    }

    private void createFactories(){

    }

    /**
     * The factory actor's name is trimmed and stripped of spaces, so name " Plant A " with id "7"
     * gives "PlantA_7"; the helper methods below only remove spaces.
     */
    private void createFactory(String name, String id){
        child(
                Props.create(FactoryActor.class,
                        watcherActor, jobManagerActor, activityActor,
                        sessionPlanService, planService, planFilterService,
                        eventService, dashBoardDAO, planDAO, knittingDashboardDAO, sewingDataDAO,
                        storesSummaryDAO, qcDAO, qcDataDAO, cutTableDAO, confDAO, factoryDashboardDAO, simpleDashboardDAO, calendarService
                ),
                name.trim().replace(" ", "")+"_"+ id);
        // Each helper goes through child(), so on a repeated RequestMediator these calls return
        // the already running actors.
        ActorRef dataStreamActor = createDatabaseActor(name, id);
        ActorRef timeManActor = createTimeManActor(name, id);
        ActorRef sessionPlanMediatorActor = createSessionPlanMediator(name, id);
        createCuttingDataActor(name, id);
        createSewingDataActor(name, id);
        createQcDataActor(name, id);
        createDashboardMediatorActor(name, id);
        // Init goes only to the database, time and session plan actors, each with the client as
        // sender; a repeated RequestMediator sends Init to the running instances again.
        dataStreamActor.tell("Init", sender());
        timeManActor.tell("Init", sender());
        sessionPlanMediatorActor.tell("Init", sender());

    }


    private ActorRef createPlanMediatorFactory(){
        return context().actorOf(Props.create(PlanMediatorFactory.class,
                watcherActor), "planMediatorFactory");
    }


    private void createPlanMediatorActors(){
        ActorRef planMediatorActor = getContext().actorOf(
                Props.create(PlanMediatorActor.class, planMediatorFactory, planDAO), "planMediatorActor");
    }


    /**
     * The Props pass id before name, in that order, to the constructor of the session plan
     * mediator.
     */
    private ActorRef createSessionPlanMediator(String name, String id){
        return child(
                Props.create(SessionPlanMediatorActor.class, watcherActor, sessionPlanService, id, name),
                name
                        .replace(" ", "")+"_sessionPlanMediator_"
                        + id);

    }

    /**
     * The database actor receives the tenant current at the moment it is created; later requests
     * with another tenant reuse this instance unchanged.
     */
    private ActorRef createDatabaseActor(String name, String id){
        ActorRef receptionSocketSupervisor = child(
                Props.create(DatabaseActor.class, watcherActor, tenant, name, planService, eventService, planDAO,
                        calendarService, planFilterService),
                name.replace(" ", "")+"_receptionSocketSupervisor_"+ id);
        // Watching lets this manager receive Terminated when the child stops; in Akka, watching an
        // actor that is already watched adds no second notification.
        getContext().watch(receptionSocketSupervisor);
        return receptionSocketSupervisor;
    }

    private ActorRef createCuttingDataActor(String name, String id){
        // Named "<name without spaces>_cuttingDataActor_<id>", so each factory gets at most one
        // cutting data actor.
        ActorRef cuttingDataActor = child(
                Props.create(CuttingDataActor.class, watcherActor, eventDAO, sewingDataDAO, planDAO),
                name.replace(" ", "")+"_cuttingDataActor_"+ id);
        getContext().watch(cuttingDataActor);
        return cuttingDataActor;
    }

    private ActorRef createSewingDataActor(String name, String id){
        // Gets activityActor and eventService in addition to the DAOs passed to the cutting and QC
        // data actors.
        ActorRef sewingDataActor = child(
                Props.create(SewingDataActor.class, watcherActor, activityActor, eventService, eventDAO, sewingDataDAO, planDAO),
                name.replace(" ", "")+"_sewingDataActor_"+ id);
        getContext().watch(sewingDataActor);
        return sewingDataActor;
    }

    private ActorRef createQcDataActor(String name, String id){
        // Named "<name without spaces>_qcDataActor_<id>" and watched like the other per-factory
        // children.
        ActorRef qcDataActor = child(
                Props.create(QcDataActor.class, watcherActor, qcDAO, qcDataDAO, planDAO),
                name.replace(" ", "")+"_qcDataActor_"+ id);
        getContext().watch(qcDataActor);
        return qcDataActor;
    }

        /**
         * Captures the current tenant and the factory name together with the dashboard DAOs;
         * WatchDashboard and RequestMediator both reach this same child through its name.
         */
        private ActorRef createDashboardMediatorActor(String name, String id){
        ActorRef  dashboardMediatorActor = child(
                Props.create(DashboardMediatorActor.class, watcherActor, jobUpdateActor, tenant, name, dashBoardDAO, taskProgressDAO,
                        cutBankFlowDAO, sewingFlowDAO, storesSummaryDAO, cutTableDAO, factoryDashboardDAO, simpleDashboardDAO,
                        knittingDashboardDAO, calendarService, confDAO),
                name.replace(" ", "")+"_dashboardMediatorActor_"+ id);
        getContext().watch(dashboardMediatorActor);
        return dashboardMediatorActor;
    }

    private ActorRef createTimeManActor(String name, String id){
        // The time manager child is named "<name without spaces>_andonActor_<id>" and receives the
        // current tenant and the factory name.
        ActorRef andonActor = child(
                Props.create(TimeManActor.class, watcherActor, planFilterService, planService, calendarService, planDAO, confDAO,
                        tenant, name),
                name.replace(" ", "")+"_andonActor_"+ id);
        getContext().watch(andonActor);
        return andonActor;
    }
}
