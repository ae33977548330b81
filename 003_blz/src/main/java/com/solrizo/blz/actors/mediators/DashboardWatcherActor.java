package com.solrizo.blz.actors.mediators;

import akka.actor.ActorRef;
import akka.actor.Terminated;
import akka.actor.UntypedActor;

import com.fasterxml.jackson.databind.JsonNode;

import play.Logger;

/**
 * A live client's watcher on a factory's dashboard mediator, made by its createWatcher request: the
 * mediator then tells it that request from the client, and from then on what the mediator sends to
 * all its watchers (commData, masterData, rtlData, job updates) goes to that client. It stops when
 * the client is gone.
 */
public class DashboardWatcherActor extends UntypedActor {

    Logger.ALogger logger = Logger.of(DashboardWatcherActor.class);

    private final ActorRef mediator;
    private final JsonNode request;
    private final String tenant;
    private final String factory;
    private ActorRef client;

    public DashboardWatcherActor(ActorRef mediator, JsonNode request, String tenant, String factory) {
        this.mediator = mediator;
        this.request = request;
        this.tenant = tenant;
        this.factory = factory;
    }

    @Override
    public void onReceive(Object message) {
        if (client == null && message == request) {
            client = getSender();
            getContext().watch(client);
            logger.debug("{} watches the dashboards of {} {}", client.path(), tenant, factory);
        } else if (message instanceof Terminated) {
            getContext().stop(self());
        } else if (client != null && getSender().equals(mediator)) {
            client.tell(message, self());
        } else {
            unhandled(message);
        }
    }
}
