package com.solrizo.blz.actors.mediators;
import com.solrizo.blz.actors.WorksheetActor;
import com.solrizo.blz.actors.JobFunctionMessages;
import com.solrizo.blz.actors.WorkflowSupervisor;

import static akka.pattern.Patterns.ask;
import static com.solrizo.blz.actors.protocols.MessageProtocol.WORKSHEET_MEDIATOR;

import akka.actor.ActorRef;
import akka.actor.PoisonPill;
import akka.actor.Props;
import akka.actor.SupervisorStrategy;
import akka.actor.UntypedActor;
import akka.util.Timeout;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import play.Logger;
import play.Logger.ALogger;

import scala.compat.java8.FutureConverters;

import com.solrizo.blz.actors.protocols.MessageProtocol;
import com.solrizo.blz.actors.protocols.WorkSheetRep;
import com.solrizo.blz.actors.protocols.WorksheetProtocol;
import com.solrizo.blz.actors.protocols.WorksheetProtocol.InsertRows;
import com.solrizo.blz.services.worksheet.WorksheetService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Routes worksheet client events, by their event, to the handlers, which hand them to the actors
 * of their document held in docWorkers (per-user worksheet child actors and the web users connected
 * to it), and the WorksheetProtocol messages to the actor of their document; saves and restores
 * that map through the caching actor.
 */
public class WorksheetMediator extends UntypedActor {

    ALogger logger;


    /**
     * Keyed by user name + Constants.STR_SEPARATOR + doc id for worksheet actors, by the doc id
     * for the document actors of checkAndSendToDocument, and by the second underscore part of a
     * channelRef for web users. preStart's restore adds the saved entries when its CachedState
     * comes back as a message.
     */
    private Map<String, WorkSheetRep> docWorkers = new HashMap<>();
    private ActorRef cacher;
    private ActorRef watcherActor;

    WorksheetService worksheetService;
    
    @Inject
    public WorksheetMediator(@Named("watcherActor") ActorRef watcherActor, 
    		WorksheetService worksheetService,
    		@Named("stateCachingActor") ActorRef stateCachingActor) 
    {
        logger = Logger.of(this.getClass());
        this.watcherActor = watcherActor;
        this.worksheetService = worksheetService;
        this.cacher = stateCachingActor;
    }

    @Override
    public void preStart() throws Exception {
        try {
            watcherActor.tell(WatcherProtocol.createRegisterMessage(this.self(), WORKSHEET_MEDIATOR), this.self());
            logger.info("Waiting for state restore of WorksheetMediator");
            CompletionStage<Object> completionStage =
                    FutureConverters.toJava(ask(cacher, new MessageProtocol.ActorAwake(WORKSHEET_MEDIATOR), Timeout.apply(30, TimeUnit.SECONDS)));
            // The reply arrives on another thread after preStart returns, so it is handed to this
            // actor as a message; a timeout or any other reply leaves docWorkers unchanged.
            ActorRef self = self();
            completionStage.thenAccept(o -> {
                if(o != null && o instanceof CacherProtocol.CachedState){
                    self.tell(o, self);
                }

            });
        }catch (Exception ex){
            // This catches only failures thrown while sending; an ask timeout completes the stage
            // exceptionally and is not logged here.
            logger.error("Unable to read cached state", ex);
        }
    }

    @Override
    public void postStop() {
        // Hands the map to the cacher under the same WORKSHEET_MEDIATOR name that preStart sends
        // in ActorAwake. The singleton list wraps the whole map, even when it is null.
        cacher.tell(new MessageProtocol.ActorDead(WORKSHEET_MEDIATOR,
                Collections.singletonList(docWorkers)), self());
    }

    /**
     * A message that fails a worksheet actor (a document it cannot load) fails alone: the actor goes
     * on with the next, rather than restarting, whose start would load the document again.
     */
    @Override
    public SupervisorStrategy supervisorStrategy() {
        return WorkflowSupervisor.RESUME_AFTER_FAILED_MESSAGE;
    }

    @Override
    public void onReceive(Object message) throws Throwable {
        if(message instanceof JsonNode){
            JsonNode reply = (JsonNode)message;
            String messageEvent = reply.get("event").textValue();
            // The event names the type of its WorksheetProtocol message, whose own fields the event
            // carries (CLIENT_EVENT: a client's connection); user and doc are the event's.
            JsonNode user = reply.get("user"), doc = reply.get("doc");
            switch (messageEvent) {
                case "CLIENT_EVENT": clientEventHandler(reply); break;
                case "USER_CONNECT": userJoinedHandler(reply, user, doc); break;
                case "USER_DISCONNECT": userDisconnectHandler(reply, user, doc); break;
                case "CURSOR_UPDATE": cursorUpdateHandler(reply, reply); break;
                case "CURSOR_OUT": cursorRemoveHandler(reply, user, doc); break;
                case "CELL_UPDATE": cellUpdateHandler(reply, reply, doc); break;
                case "INSERT_ROWS": insertRowsHandler(reply, reply, doc); break;
                case "DOWNLOAD_RECORDS": downloadRecords(reply, reply, doc); break;
                case "ADD_TO_PLAN": addToPlanHandler(reply, reply, doc); break;
                case "BULK_CELL_UPDATE": multipleCellUpdateHandler(reply, reply, doc); break;
                case "DELETE_ROWS": deleteRowsHandler(reply, reply, doc); break;
            }
        } else if (message instanceof JobFunctionMessages.ImportToExistingPlanRequest) {
            String fullDocId = ((JobFunctionMessages.ImportToExistingPlanRequest) message).getFullDocId();
            // Forwarded only when a worker is registered under the full doc id; otherwise the
            // request is just logged and the sender gets no reply.
            if(docWorkers.get(fullDocId) != null)
                docWorkers.get(fullDocId).getActor().tell(message, self());
            else
                logger.info("Worksheet is not available to handle Replan, Hence reply directly");
        } else if (message instanceof WorksheetProtocol.WorksheetMessage) {
            checkAndSendToDocument(((WorksheetProtocol.WorksheetMessage) message).getDocId(), message);
        } else if (message instanceof CacherProtocol.CachedState) {
            // entries made since the start stay as they are
            ((CacherProtocol.CachedState) message).getVariableState().forEach(docWorkers::putIfAbsent);
            logger.info("Actor WorksheetMediator State restored");
        }

    }


    void clientEventHandler(JsonNode reply){
        // A reply without "auth" gives null text, as for "user".
        String auth = reply.path("auth").textValue();
        if(auth != null) {
            String channelRef = reply.get("channelRef").textValue();
            logger.info("recived log {}",reply.path("user").textValue());
            getWorkSheet(reply,docWorkers,16,"05",false,2).forEach(a -> a.tell(reply, self()));
            // The key is the second underscore-separated part of channelRef, e.g. "x_42_y" gives
            // "42"; a channelRef without an underscore throws. The worksheets are told before the
            // web user is registered.
            docWorkers.put(channelRef.split("_")[1], new WebUserRep(channelRef,
                    reply.path("user").textValue(),sender()));
            // It is one of the document's, so getWorkSheet hands it the document's events.
            docWorkers.get(channelRef.split("_")[1]).setDocId(reply.path("doc").path("id").textValue());
        }
        else{
            //send client event
            String channelRef = reply.get("channelRef").textValue();
            // web users are kept under the second part of their channelRef
            String webUserKey = channelRef.split("_")[1];
            logger.info("new connection requested ? {} {}", channelRef, docWorkers.get(webUserKey) != null);
            if(docWorkers.get(webUserKey) != null){
                docWorkers.get(webUserKey).getActor().tell(reply, self());
            }
        }
    }


    void userJoinedHandler(JsonNode reply, JsonNode user, JsonNode doc){
        String userNameId = user.get("name").textValue()
                + Constants.STR_SEPARATOR
                + doc.get("id").textValue();

        // A repeated join for the same user and document keeps the existing actor rather than
        // spawning another.
        if(docWorkers.get(userNameId) == null) {
            logger.info("Creating and initiating worksheet actors");
            // Akka child names must be unique among siblings; time() is in nanoseconds, so two
            // joins in the same millisecond get different names.
            docWorkers.put(userNameId, new WorkSheetRep(doc.get("id").textValue(),
                    getContext().actorOf(Props.create(WorksheetActor.class,
                            doc.get("id").textValue(), worksheetService, watcherActor, cacher), "WS_" + time() ), userNameId));
        }

    }

    void userDisconnectHandler(JsonNode reply, JsonNode user, JsonNode doc){
        // Here user is itself a text node. The key must still equal the one built from user.name
        // on join, or the lookup misses and nothing is stopped.
        String userNameId = user.textValue()
                + Constants.STR_SEPARATOR
                + doc.get("id").textValue();
        if(docWorkers.get(userNameId) != null) {
            logger.info("Creating and initiating worksheet actors");

            // The child stops after its current message. The entry is removed right after, so
            // later events no longer route to it.
            getContext().stop(docWorkers.get(userNameId).getActor());
            docWorkers.remove(userNameId);
        }
    }

    void cursorUpdateHandler(JsonNode reply, JsonNode cursor){
        getWorkSheet(reply, docWorkers, 16, "06", false, 2).forEach(a -> a.tell(reply, self()));
    }

    void cursorRemoveHandler(JsonNode reply, JsonNode user, JsonNode doc){
        try {
            String userNameId = user.textValue()
                    + Constants.STR_SEPARATOR
                    + doc.get("id").textValue();
            // The event is sent before the PoisonPill and is queued ahead of it, so the removed
            // actor still processes it if it is among the recipients.
            getWorkSheet(reply, docWorkers, 16, "07", false, 2).forEach(a -> a.tell(reply, self()));
            if(docWorkers.get(userNameId) != null) {
                logger.info("Creating and initiating worksheet actors");

                docWorkers.get(userNameId).getActor().tell(PoisonPill.getInstance(), self());
                docWorkers.remove(userNameId);
            }
        }catch (Exception ex){
            logger.error("Unable to remove cursor ", ex);
        }
    }

    void cellUpdateHandler(JsonNode reply, JsonNode cellUpdate, JsonNode doc){
        try {
            // asInt() yields 0 for a non-numeric row; a missing row field throws and is only
            // logged.
            int rowEdited = cellUpdate.get("row").asInt();
            getWorkSheet(reply, docWorkers, rowEdited, "03", true, 1).forEach(a -> a.tell(reply, self()));
        }catch (Exception ex){
            logger.error("Unable to save data in cell ", ex);
        }

    }

    void insertRowsHandler(JsonNode reply, JsonNode insertRow, JsonNode doc){
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            // Only the first row of data is inserted; an empty list throws and is logged below.
            InsertRows rowLis = objectMapper.readValue(reply.toString(), InsertRows.class);
            logger.info("load row @ WSMediator");
            int index = worksheetService
                    .insertNewRow(
                            doc.get("id").textValue(),
                            reply.get("auth").asInt(),
                            rowLis.getData().get(0)) ? (int) worksheetService.countRows(doc.get("id").textValue()) : 0;

            // The index is the sheet's row count after the insert; a non-positive index is treated
            // as a failed insert.
            if (index > 0) {
                Map<String, String> temp = rowLis.getData().get(0);
                // This mutates the map inside rowLis, so the forwarded message carries it; e.g.
                // index 42 sets uniqueId "42" and routes with row 43.
                temp.put("uniqueId", index+"");
                getWorkSheet(reply, docWorkers, index+1, "04", true, 2)
                        .forEach(a -> a.tell(rowLis, self()));
            } else {
                logger.info("unable to insert row");
            }
        }catch (Exception ex){
            logger.error("Unable to insert rows", ex);
        }
    }

    void downloadRecords(JsonNode reply, JsonNode insertRow, JsonNode doc){

    }
    void addToPlanHandler(JsonNode reply, JsonNode insertRow, JsonNode doc){
        getWorkSheet(reply, docWorkers, 21, "01", false, 1).forEach(a -> a.tell(reply, self()));
    }

    void multipleCellUpdateHandler(JsonNode reply, JsonNode insertRow, JsonNode doc){
        List<ActorRef> allWorkers = new ArrayList<>();
        // A missing "rows" field throws; an empty array sends nothing.
        for (int i = 0; i <  reply.get("rows").size(); i++){
            List<ActorRef> workers = getWorkSheet(reply, docWorkers,
                    reply.get("rows").get(i).get("row").asInt(),
                    "08", false, 2);
            allWorkers.addAll(workers);
        }
        // A worker matched by several rows receives the reply once.
        allWorkers.stream().distinct().forEach(w -> w.tell(reply, self()));
    }

    void deleteRowsHandler(JsonNode reply, JsonNode insertRow, JsonNode doc){
        getWorkSheet(reply, docWorkers,21,"09", false, 1)
                .forEach(a -> a.tell(reply, self()));
    }


    /**
     * Hands the message to the document's worksheet actor, which is started for the document's
     * first message; the sender stays the sender.
     */
    private void checkAndSendToDocument(String documentId, Object message){
        if (docWorkers.get(documentId) == null) {
            docWorkers.put(documentId, new WorkSheetRep(documentId,
                    getContext().actorOf(Props.create(WorksheetActor.class, documentId, worksheetService, watcherActor, cacher),
                            "WS_" + documentId), documentId));
        }
        docWorkers.get(documentId).getActor().forward(message, getContext());
    }

    /**
     * The worksheet actors of the document that the client event names (doc.id) and the web users
     * connected to it; the row, event code and flags of the event are logged with it.
     */
    private List<ActorRef> getWorkSheet(JsonNode reply, Map<String, WorkSheetRep> docWorkers, int row, String eventCode, boolean edit, int scope) {
        String docId = reply.path("doc").path("id").textValue();
        logger.debug("event {} on row {} (edit {}, scope {}) of {}", eventCode, row, edit, scope, docId);
        return docWorkers.values().stream().filter(w -> w.getDocId() != null && w.getDocId().equals(docId))
                .map(WorkSheetRep::getActor).collect(Collectors.toList());
    }

    private long time() {
        return System.nanoTime();
    }
}
