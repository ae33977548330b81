/*
 * A per-tenant, per-factory hub for dashboards. It keeps a set of watcher children, each created
 * on a "createWatcher" request, and a map from job id to a per-job child mediator. Dashboard
 * requests are dispatched on msg.subject to a maker or worker, which gets the matching DAO and
 * this actor as the reply target. Answers, state changes and data broadcasts are told to every
 * watcher. Each child it watches is dropped from the set and the map when its Terminated arrives,
 * and it reports its start and stop to the injected watcher actor.
 */
package com.solrizo.blz.actors.mediators;

import static akka.actor.SupervisorStrategy.resume;
import static akka.actor.SupervisorStrategy.stop;

import akka.actor.ActorRef;
import akka.actor.OneForOneStrategy;
import akka.actor.Props;
import akka.actor.SupervisorStrategy;
import akka.actor.Terminated;
import akka.actor.UntypedActor;
import akka.japi.Function;
import com.fasterxml.jackson.databind.JsonNode;
import play.Logger;
import play.Logger.ALogger;
import scala.concurrent.duration.Duration;

import com.solrizo.blz.actors.protocols.DashboardProtocol;
import com.solrizo.blz.controllers.BlzDashboardState;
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

import java.util.HashMap;
import java.util.HashSet;

import javax.inject.Inject;
import javax.inject.Named;

public class DashboardMediatorActor extends UntypedActor{

    private String tenant;
    private String factory;
    private DashBoardDAO dashBoardDAO;
    private TaskProgressDAO taskProgressDAO;
    private CutBankFlowDAO cutBankFlowDAO;
    private SewingFlowDAO sewingFlowDAO;
    private CutTableDAO cutTableDAO;
    private StoresSummaryDAO storesSummaryDAO;
    private FactoryDashboardDAO factoryDashboardDAO;
    private SimpleDashboardDAO simpleDashboardDAO;
    private KnittingDashboardDAO knittingDashboardDAO;
    private CalendarService calendarService;
    private ConfDAO confDAO;

    /**
     * Holds only the watcher children created on "createWatcher", each watched so its Terminated
     * can remove it.
     */
    private HashSet<ActorRef> watchers;
    /**
     * Maps a job id to the child JobActor_<id>; an entry is added on the first JobUpdateMsg for
     * that id and removed when the child terminates.
     */
    private HashMap<String,ActorRef> topicActorMap;

    static ALogger logger = Logger.of("com.solrizo.system.actors.DashboardMediatorActor");

    private ActorRef dbWatcher;
    private ActorRef jobUpdateActor;
    private ActorRef watcherActor;


    @Inject
    public DashboardMediatorActor(@Named("watcherActor") ActorRef watcherActor, @Named("jobUpdateActor") ActorRef jobUpdateActor, String tenant, String factory, DashBoardDAO dashBoardDAO,
                                  TaskProgressDAO taskProgressDAO, CutBankFlowDAO cutBankFlowDAO, SewingFlowDAO sewingFlowDAO,
                                  StoresSummaryDAO storesSummaryDAO, CutTableDAO cutTableDAO, FactoryDashboardDAO factoryDashboardDAO,
                                  SimpleDashboardDAO simpleDashboardDAO, KnittingDashboardDAO knittingDashboardDAO,
                                  CalendarService calendarService, ConfDAO confDAO) {

        watchers = new HashSet<ActorRef>();
        topicActorMap = new HashMap<String, ActorRef>();
        this.watcherActor = watcherActor;
        this.jobUpdateActor = jobUpdateActor;
        this.dashBoardDAO = dashBoardDAO;

        this.tenant = tenant;
        this.factory = factory;
        this.taskProgressDAO = taskProgressDAO;
        this.cutBankFlowDAO = cutBankFlowDAO;
        this.sewingFlowDAO = sewingFlowDAO;
        this.storesSummaryDAO = storesSummaryDAO;
        this.cutTableDAO = cutTableDAO;
        this.factoryDashboardDAO = factoryDashboardDAO;
        this.simpleDashboardDAO = simpleDashboardDAO;
        this.knittingDashboardDAO = knittingDashboardDAO;
        this.calendarService = calendarService;
        this.confDAO = confDAO;


        watcherActor.tell("TOPICSTARTED,"+self(), self());
    }

    @Override
    public void onReceive(Object message) {

        // Logs this actor's path and each child's path without address at info level.
        if("printAll".equals(message)) {
            logger.info("Tenant ActorRef root path:" + self().path());
            Iterable<ActorRef> children = getContext().getChildren();
            children.forEach(a -> logger.info(a.path().toStringWithoutAddress()));
        } else if (message instanceof JobUpdateMsgDirect) {
            JobUpdateMsgDirect msg = (JobUpdateMsgDirect) message;
            this.forwardToAll(msg, getSelf());
        } else if (message instanceof JobUpdateMsg){
            JobUpdateMsg msg = (JobUpdateMsg) message;
            // The first update for a job id creates and watches a child; later updates for the
            // same id reuse it. Example: updates for job "J1" then "J1" again create JobActor_J1
            // once and send both messages to it.
            boolean jobTopicPresent = topicActorMap.containsKey(msg.job.id);
            ActorRef jobActor = null;
            if(!jobTopicPresent){
                // The child is built from the first message's stage code, stage sequence and job;
                // stage values in later updates reach it only inside the messages themselves.
                jobActor = getContext().watch(getContext().actorOf(Props.create(JobDashboardMediatorActor.class, () -> new JobDashboardMediatorActor(watcherActor,jobUpdateActor,msg.stage.code, msg.stage.sequence, msg.job, tenant, factory, dashBoardDAO)), "JobActor_"+msg.job.id));
                topicActorMap.put(msg.job.id,jobActor);
            }
            else {
                jobActor = topicActorMap.get(msg.job.id);
            }
            jobActor.tell(msg,getSelf());
        } else if (message instanceof JobCreateMsg) {
            //Not handling job create msgs here. We should let job mediator handle it
            logger.info("Got jobCreateMsg, not creating a jobActor here. Let the job Mediator handle it");

        }
        else if (message instanceof JobCloseMsg) {
            // A close is delivered only to a job child that already exists; a close for a job that
            // never had an update is logged and dropped.
            JobCloseMsg msg = (JobCloseMsg) message;
            if(topicActorMap.containsKey(msg.jobId)){
                logger.info("Sending jobClose to JobActor with JD:" + msg.jobId);
                ActorRef jobActor = topicActorMap.get(msg.jobId);
                jobActor.tell(msg,getSelf());
            }
            else {
                logger.info("DashboardMediator did not receive jobCreateMsg. Ignoring JobCloseMsg");
            }

        } else if (message instanceof Terminated) {
            // A watcher whose client left, or a closed job's child.
            ActorRef child = ((Terminated) message).actor();
            // Both removals run for every Terminated. A ref is in at most one of the two
            // collections, so the other call removes nothing.
            watchers.remove(child);
            // values().remove drops the map entry pointing at this child, which lets a later
            // update for that job id create a fresh JobActor_<id>.
            topicActorMap.values().remove(child);
        } else if (message instanceof BlzDashboardState || message instanceof DashboardProtocol.DashboardMessage
                || message instanceof JsonNode && !((JsonNode) message).has("messageType")) {
            // A dashboard created, updated or deleted (DashboardStateController), and what the
            // workers' dashboard actors answer the mediator: every watcher is told.
            forwardToAll(message, self());
        } else if (message instanceof JsonNode) {
            JsonNode msg = (JsonNode) message;
            // The dashboard type must carry msg.subject; if it is missing the call throws and the
            // supervisor handles the failure.
            String messageType = msg.get("messageType").asText();
            // An unmatched subject falls through every branch, so the request gets no answer.
            if(messageType.equals("dashboard")){
                JsonNode context = msg.get("msg");
                String subject = context.get("subject").asText();
                if(subject.equals("dashboard")) {
                    DashBoardMaker.getDashBoard(getContext(), self(), msg, tenant, factory, dashBoardDAO);
                } else if(subject.equals("taskProgress")){
                    TaskProgressMaker.getProgressSummary(getContext(),self(),msg,tenant,factory,taskProgressDAO);
                } else if(subject.equals("taskProgressDetail")){
                    TaskProgressDetailMaker.getDetails(getContext(),self(),msg,tenant,factory,taskProgressDAO);
                } else if (subject.equals("cutBankFlow")) {
                    CutBankFlowMaker.getCutBankFlowSummary(getContext(), self(), msg, tenant, factory, cutBankFlowDAO);
                } else if (subject.equals("sewingFlow")) {
                    SewingFlowMaker.getSewingFlowSummary(getContext(), self(), msg, tenant, factory, sewingFlowDAO);
                } else if(subject.equals("simpleDashboard")) {
                    SimpleDashboardWorker.getDashBoard(getContext(), self(), msg, tenant, factory, simpleDashboardDAO);
                } else if(subject.equals("summaryList")) {
                    StoreSummaryListMaker.getSummaryList(getContext(), self(), msg, tenant, factory, storesSummaryDAO);
                } else if (subject.equals("factory")) {
                    // This worker and the two knitting workers receive the actor system rather
                    // than this actor's context, unlike the makers above.
                    FactoryDashboardWorker.getDashBoard(getContext().system(), self(), msg, tenant, factory, factoryDashboardDAO, calendarService, confDAO);
                } else if (subject.equals("cutTable")) {
                    CutTableDetailMaker.getDetails(getContext(), self(), msg, tenant, factory, cutTableDAO);
                } else if (subject.equals("cutTableSummary")) {
                    CutTableSummaryMaker.getSummaryList(getContext(), self(), msg, tenant, factory, cutTableDAO);
                } else if (subject.equals("storeSummary")) {
                    StoresSummaryMaker.getSummary(getContext(), self(), msg, tenant, factory, storesSummaryDAO);
                } else if (subject.equals("knitting")) {
                    KnittingDashboardWorker.getDashBoard(getContext().system(), self(), msg, tenant, factory, knittingDashboardDAO);
                } else if (subject.equals("knittingDetail")) {
                    KnittingDashboardDetailWorker.getDetailList(getContext().system(), self(), msg, tenant, factory);
                }
            } else if (messageType.equals("createWatcher")) {
                // Unnamed, so each request makes a new watcher even for the same client; the child
                // gets this mediator, the request, the tenant and the factory.
                ActorRef watcherActor = getContext().actorOf(Props.create(DashboardWatcherActor.class, () -> new DashboardWatcherActor(getSelf(), msg , tenant, factory)));
                // Registered among the watchers until it stops; the request, from the client, tells
                // it whom it watches for.
                watchers.add(getContext().watch(watcherActor));
                // Telling with getSender() keeps the requester as sender, so the watcher can reply
                // to the client directly.
                watcherActor.tell(msg, getSender());
            }  else if (messageType.equals("commData")) {
                // commData, masterData and rtlData are broadcast to every watcher like messages
                // without a messageType; any other messageType is ignored.
                forwardToAll(msg, self());
            } else if (messageType.equals("masterData")) {
                forwardToAll(msg, self());
            } else if (messageType.equals("rtlData")) {
                forwardToAll(msg, self());
            }
        }
    }

    @Override
    public void postStop(){
        watcherActor.tell("TOPICSTOPPED,"+self(), self());
    }

    /**
     * Creates a GenericWatcherActor child holding the message and this mediator. The ref is
     * neither watched nor added to watchers, so forwardToAll never reaches it.
     */
    private void tellAll(Object message){
        Props props = Props.create(GenericWatcherActor.class, () -> new GenericWatcherActor(message, self()));
        logger.debug("Props obtained, create actor.");
        ActorRef watcher = getContext().actorOf(props);
        logger.trace("Instantiated Watcher actor");
    }

    // Sends the message to every registered watcher with the given sender
    void forwardToAll(Object message, ActorRef sender){
        logger.trace("forwardToAll in DashboardMediatorActor");
        for (ActorRef watcher: watchers) {
            watcher.tell(message, sender);
        }
    }

    /**
     * Same decisions as the user manager's strategy, but it first logs t.getCause(), which can be
     * null, and prints the stack trace.
     */
    private static SupervisorStrategy strategy
            = new OneForOneStrategy(10000, Duration.create("1 minute"), new Function<Throwable, SupervisorStrategy.Directive>() {
        @Override
        public SupervisorStrategy.Directive apply(Throwable t) {
            logger.error("Exception thrown inside Actor.receive" + t.getCause());
            t.printStackTrace();
            if (t instanceof NullPointerException) {
                return resume();
            } else if (t instanceof IllegalArgumentException) {
                return stop();
            } else {
                return resume();
            }
        }
    });

    @Override
    public SupervisorStrategy supervisorStrategy() {
        return strategy;
    }
}
