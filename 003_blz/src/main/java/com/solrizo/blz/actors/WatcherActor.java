/*
 * Keeps a registry of actor refs grouped by a string key, which is a topic pattern or an actor
 * type, with per-key counts and a running total. ActorCreation, ActorTermination and the
 * TOPICSTARTED and TOPICSTOPPED strings are first rewritten into AddTestActor or RemoveTestActor,
 * with the sender as the ref. They then go through the same add and remove handling as directly
 * sent messages. PrintActors and PrintCount log the registry, and Terminated drops a ref from
 * every key. The three maps and counters are read and written only from onReceive and the print
 * helpers it calls.
 */
package com.solrizo.blz.actors;
import com.solrizo.blz.actors.ActorEventMessages.ActorCreation;
import com.solrizo.blz.actors.ActorEventMessages.ActorTermination;
import com.solrizo.blz.actors.ActorEventMessages.PrintActors;

import play.Logger;
import play.Logger.ALogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import akka.actor.ActorRef;
import akka.actor.Terminated;
import akka.actor.UntypedActor;

public class WatcherActor extends UntypedActor {

  ALogger traceLogger = Logger.of(WatcherActor.class);

  @Inject
  public WatcherActor() {
    actors = new HashMap<>();
    actorCount = new HashMap<>();
    totalActorCount = 0;
  }

  /**
   * Keeps track of the test actors registered per topic pattern.
   */
  @Override
  public void onReceive(Object message) throws Exception {

    // The other forms in which actors report their start and stop: registered and removed under
    // their type ("topic" for the topics' TOPICSTARTED and TOPICSTOPPED), as the sender.
    if (message instanceof ActorCreation) {
      // Reassigning message lets the dispatch chain below treat these event forms exactly like
      // AddTestActor and RemoveTestActor, so this conversion has to stay ahead of that chain.
      message = new AddTestActor(((ActorCreation) message).actorType, getSender());
    }
    else if (message instanceof ActorTermination) {
      message = new RemoveTestActor(((ActorTermination) message).actorType, getSender());
    }
    else if (message instanceof String && ((String) message).startsWith("TOPICSTARTED,")) {
      // Only strings with a comma after the prefix are converted; a bare "TOPICSTARTED" reaches
      // the unknown-message branch.
      message = new AddTestActor("topic", getSender());
    }
    else if (message instanceof String && ((String) message).startsWith("TOPICSTOPPED,")) {
      message = new RemoveTestActor("topic", getSender());
    }

    if (message instanceof PrintActors) {
      printActors();
    }
    else if (message instanceof PrintCount) {
      printActorCount();
    }
    else if (message instanceof AddTestActor) {
      AddTestActor addTestActor = (AddTestActor) message;
      ActorRef childActorRef = addTestActor.actorRef;
      String messageTopicPattern = addTestActor.topicPattern;
      ArrayList<ActorRef> childActorList;
      if (!actors.containsKey(messageTopicPattern)) {
        childActorList = new ArrayList<ActorRef>();
        childActorList.add(childActorRef);
        actors.put(messageTopicPattern, childActorList);
        actorCount.put(messageTopicPattern, childActorList.size());
        totalActorCount++;
      }else{
        childActorList = actors.get(messageTopicPattern);
        //if an actor with the topicPattern already exisit - add the new actor ref to that
        if (!childActorList.contains(childActorRef)) {
          childActorList.add(childActorRef);
          actors.put(messageTopicPattern, childActorList);
          actorCount.put(messageTopicPattern, childActorList.size());
          totalActorCount++;
        }
      }
    }
    else if (message instanceof RemoveTestActor) {
      ActorRef child = ((RemoveTestActor) message).actorRef;
      String topicPattern = ((RemoveTestActor) message).topicPattern;
      ArrayList<ActorRef> childActorList;
      if (actors.containsKey(topicPattern)) {
        childActorList = actors.get(topicPattern);
        // The total is decremented only when the ref was in the pattern's list.
        if (childActorList.remove(child)) totalActorCount--;
        if(childActorList.size()>0) actors.put(topicPattern, childActorList);
        else actors.remove(topicPattern);
        // An emptied list drops the pattern from actors, but actorCount keeps it at 0. Removing
        // the only ref under "topic" leaves actors without "topic" and actorCount with topic=0.
        actorCount.put(topicPattern, childActorList.size());
      }
    }
    else if (message instanceof Terminated) {
      Terminated terminated = (Terminated) message;
      context().unwatch(terminated.getActor());
      ActorRef terminatedActor = terminated.getActor();
      // Removes the ref from every pattern's list and lowers the total once per removal. Unlike
      // RemoveTestActor, it leaves emptied lists in actors.
      for (Map.Entry<String, ArrayList<ActorRef>> entry : actors.entrySet()) {
        ArrayList<ActorRef> actorList = entry.getValue();
        if (actorList.remove(terminatedActor)) {
          actorCount.put(entry.getKey(), actorList.size());
          totalActorCount--;
        }
      }
    }
    else {
      traceLogger.error("   "+"ERROR: Received unknown message: "+message);
      unhandled(message);
    }
  }
  void printActorCount(){
    traceLogger.info(" Total actor count :"+totalActorCount+"   "+actorCount.toString());
  }
  void printActors(){
    String topicPattern;
    ArrayList<ActorRef> actorlist;
    for (Map.Entry<String, ArrayList<ActorRef>> entry : actors.entrySet()) {
      topicPattern = entry.getKey();
      actorlist = entry.getValue();
      traceLogger.info(" topic:"+topicPattern+" actor list:"+getActorList(actorlist));
    }
  }
  String getActorList(ArrayList<ActorRef> list){
    String result="";
    for (ActorRef actor : list) {
    // Yields bracketed paths back to back, such as [a][b]; an empty list gives an empty string.
    result+="["+actor.path()+"]";
    }
    return result;
  }
  private int totalActorCount;
  private HashMap<String, ArrayList<ActorRef>> actors;
  private HashMap<String, Integer> actorCount;
}
