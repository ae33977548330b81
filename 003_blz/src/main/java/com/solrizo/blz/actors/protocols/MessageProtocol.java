/*
 * Messages between an actor and the state-caching actor: the mediator asks ActorAwake with its
 * name when it starts, to get its saved state back, and sends ActorDead with that name and its
 * state when it stops.
 */
package com.solrizo.blz.actors.protocols;

import java.util.List;

public class MessageProtocol {

    public static String WORKSHEET_MEDIATOR = "worksheetMediator";
    public static String ACTOR_CACHING = "ws_caching_actor";

    public static class ActorDead{
        public String name;
        public List<Object> variableState;
        public ActorDead(String name, List<Object> vars){
            this.name = name;
            variableState = vars;
        }
    }

    public static class ActorAwake{
        public String name;
        public ActorAwake(String name){
            this.name = name;
        }
    }
}
