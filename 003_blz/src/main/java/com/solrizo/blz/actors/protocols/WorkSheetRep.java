package com.solrizo.blz.actors.protocols;

import akka.actor.ActorRef;

/**
 * Value in WorksheetMediator's docWorkers map. key holds the same map key the entry is stored
 * under, docId the document id and actor the worker child.
 */
public class WorkSheetRep {
    String docId;
    ActorRef actor;
    String key;

    public WorkSheetRep(String docId, ActorRef actor, String key) {
        this.docId = docId;
        this.actor = actor;
        this.key = key;
    }

    /**
     * @return the docId
     */
    public String getDocId() {
        return docId;
    }

    /**
     * @param docId the docId to set
     */
    public void setDocId(String docId) {
        this.docId = docId;
    }

    /**
     * @return the actor
     */
    public ActorRef getActor() {
        return actor;
    }

    /**
     * @param actor the actor to set
     */
    public void setActor(ActorRef actor) {
        this.actor = actor;
    }

    /**
     * @return the key
     */
    public String getKey() {
        return key;
    }

    /**
     * @param key the key to set
     */
    public void setKey(String key) {
        this.key = key;
    }
}
