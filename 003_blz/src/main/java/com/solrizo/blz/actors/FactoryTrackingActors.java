package com.solrizo.blz.actors;

import akka.actor.ActorRef;
import akka.actor.ActorSystem;
import akka.actor.Props;

import com.solrizo.blz.data.ConfDAO;
import com.solrizo.blz.data.PlanDAO;
import com.solrizo.blz.services.event.EventService;
import com.solrizo.blz.services.nirmaana.CalendarService;
import com.solrizo.blz.services.nirmaana.PlanFilterService;
import com.solrizo.blz.services.nirmaana.PlanService;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

/**
 * Starts with the application the actors that follow each factory of the configuration
 * (tenantToFactoryTimingsConfig: tenant, then factory): its TimeManActor, the first one under the
 * name that the uploads address (timeManActor), any other as timeManActor:<tenant>:<factory>, and
 * its DatabaseActor, databaseActor:<tenant>:<factory>.
 */
@Singleton
public class FactoryTrackingActors {

    @Inject
    public FactoryTrackingActors(ActorSystem actorSystem, @Named("watcherActor") ActorRef watcherActor, PlanFilterService planFilterService,
                                 PlanService planService, CalendarService calendarService, PlanDAO planDAO, ConfDAO confDAO,
                                 EventService eventService) {
        AtomicBoolean first = new AtomicBoolean(true);
        TenantFactoryConfig.forEachFactory((tenant, factory) -> {
            String suffix = ":" + tenant + ":" + factory;
            actorSystem.actorOf(Props.create(TimeManActor.class, watcherActor, planFilterService, planService, calendarService, planDAO,
                    confDAO, tenant, factory), first.getAndSet(false) ? TimeManActor.NAME : TimeManActor.NAME + suffix);
            actorSystem.actorOf(Props.create(DatabaseActor.class, watcherActor, tenant, factory, planService, eventService, planDAO,
                    calendarService, planFilterService), ActorEventMessages.ACTOR_TYPE_DATABASE_ACTOR + suffix);
        });
    }
}
