package com.solrizo.blz.actors.mediators;

import com.solrizo.blz.actors.protocols.WorkSheetRep;

import akka.actor.ActorRef;

/**
 * A web user's channel in WorksheetMediator's docWorkers: the channel reference is its key, the
 * actor the user's connection; its document is the one its client event names.
 */
public class WebUserRep extends WorkSheetRep {
    final String user;

    public WebUserRep(String channelRef, String user, ActorRef actor) {
        super(null, actor, channelRef);
        this.user = user;
    }
}
