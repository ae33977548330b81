/*
 * Keeps process-wide running totals of the counts reported for each actor name, plus a tally of
 * how many reports were made, in static state shared by every instance and caller.
 */
package com.solrizo.blz.services.common;

import java.util.HashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ActorCount {
    static HashMap<String,Integer> actorCount = new HashMap<>();
    static int totalActorCount = 0;

    @Inject
    public ActorCount(){

    }
    /**
     * Adds count to the running total for actorName, starting from 0 for a new name.
     */
    public static void countActors(String actorName,int count){
        int totalCount =0;
        if(null!= ActorCount.actorCount.get(actorName)){
            totalCount = ActorCount.actorCount.get(actorName);
        }
        totalCount= totalCount+count;
        ActorCount.actorCount.put(actorName,totalCount);
        // totalActorCount grows by one per call, whatever count was passed. For example,
        // countActors("a",5) then countActors("b",3) leave a=5, b=3 and a total of 2.
        ActorCount.totalActorCount = ActorCount.totalActorCount+1;
    }
    public static HashMap<String,Integer> getActorCounts(){
        // The static map itself is returned, so callers see later updates through it.
        return ActorCount.actorCount;
    }
    public static int getTotalActorCount(){
        return ActorCount.totalActorCount;
    }
}
