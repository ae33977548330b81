/*
 * Declares an Akka actor that is built by dependency injection. It receives two named actor
 * references, a watcher and an activity actor, along with data-access objects for events, sewing
 * data and plans and an event service. The constructor keeps all of them in fields for the
 * sewing-data methods declared below.
 */
package com.solrizo.blz.actors;

import akka.actor.ActorRef;
import akka.actor.UntypedActor;

import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.data.PlanDAO;
import com.solrizo.blz.data.SewingDataDAO;
import com.solrizo.blz.data.event.EventDAO;
import com.solrizo.blz.services.event.EventService;

import java.util.ArrayList;

import javax.inject.Inject;
import javax.inject.Named;

import org.bson.Document;

public class SewingDataActor extends UntypedActor {

    private ActorRef watcherActor;
    private ActorRef activityActor;
    private EventDAO eventDAO;
    private SewingDataDAO sewingDataDAO;
    private PlanDAO planDAO;
    private EventService eventService;
    

    @Inject
    public SewingDataActor(@Named("watcherActor") ActorRef watcherActor,@Named("activityActor") ActorRef activityActor,EventService eventService,EventDAO eventDAO,SewingDataDAO sewingDataDAO,PlanDAO planDAO) {
        this.watcherActor = watcherActor;
        this.activityActor = activityActor;
        this.eventDAO = eventDAO;
        this.sewingDataDAO = sewingDataDAO;
        this.planDAO = planDAO;
        this.eventService = eventService;
    }
    @Override
    public void postStop() {
    }

    @Override
    public void onReceive(Object message) throws Throwable {
    }

    void updateSewingData(JsonNode node){
    }

    Document createSewingDataDoc(Document planDoc,String planId){
        return null;
    }

    private ArrayList<Document> calculateData(String tenant, String factory, String planId, String date){
        return null;
    }

    private void startSewingJobs(String factory, long time){
    }
    void generateSewingStartEvent(Document sewingData,long time,Document plan){
    }
    void generateSewingStartActivity(Document sewingData,long time,Document plan){
    }
}
