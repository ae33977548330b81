/*
 * Routes topic subscriptions. Each Subscribe is rebuilt and sent, with this actor as sender, to
 * the job mediator selection when its pattern starts with the job prefix, and to the test
 * selection otherwise. The original sender is then registered with the watcher actor as an
 * AddTestActor under the same pattern. Both selections are built once in the constructor from the
 * given paths.
 */
package com.solrizo.blz.actors;

import static com.solrizo.blz.actors.TopicMessages.TOPIC_PATTERN_JOB;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import akka.actor.ActorRef;
import akka.actor.ActorSelection;
import akka.actor.Terminated;
import akka.actor.UntypedActor;

import com.solrizo.blz.actors.TopicMessages.Subscribe;

public class TopicActor extends UntypedActor {
  @Inject
  public TopicActor(@Named("watcherActor") ActorRef watcherActorRef,String testPath,String jobPath) {
    super();
    watcherActor=watcherActorRef;
    testActorSelection=context().actorSelection(testPath);
    jobMediatorActorSelection=context().actorSelection(jobPath);
    watchers=new HashMap<>();
    System.out.println("TopicActor constructor for actor paths "+testPath+" "+jobPath);
  }
  @Override
  public void postStop(){
    System.out.println("TopicActoris dying.."+self());
  }
  private ActorRef watcherActor;
  private ActorSelection testActorSelection;
  private ActorSelection jobMediatorActorSelection;
  private ActorSelection sessionPlanMediatorActorSelection;
  private Map<String,ActorRef> watchers;
  /**
   * Forwards subscriptions to the job or test mediator depending on the topic pattern.
  */
    @Override
    public void onReceive(Object message) throws Exception {
      if(message instanceof Subscribe){
        Subscribe subscribe=(Subscribe)message;
        System.out.println(subscribe.topicPartten);
        Subscribe forwarded = new Subscribe(subscribe.topicPartten);
        // This is a plain prefix test, so "jobQueue" and "job" both go to the job mediator.
        // "test1" or any other pattern, including an empty one, goes to the test selection.
        if(subscribe.topicPartten.startsWith(TOPIC_PATTERN_JOB)) jobMediatorActorSelection.tell(forwarded,getSelf());
        else testActorSelection.tell(forwarded,getSelf());
        //watcherActor is another actor that is aware of all the test actors schedules currently active in all the clients.
        watcherActor.tell(new AddTestActor(subscribe.topicPartten,getSender()),getSelf());
      }else if(message instanceof Terminated){
        Terminated terminated=(Terminated)message;
        // A Terminated message only unwatches the actor; this branch changes no registration, here
        // or in the watcher.
        getContext().unwatch(terminated.getActor());
      }
    }
}
