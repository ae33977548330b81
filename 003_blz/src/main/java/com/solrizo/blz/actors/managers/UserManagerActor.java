/*
 * A parent actor that creates one user actor per connecting user id, along with a task-finder
 * sibling named after the same id. On creation it sends each user actor an Init carrying the
 * finder and then a UserReady with the user's details. Mute, UnMute, delayed-job and job-update
 * messages are passed on to its children. It reports its start and stop to the injected watcher
 * actor as TOPICSTARTED and TOPICSTOPPED strings, and it supervises children with a shared
 * one-for-one strategy.
 */
package com.solrizo.blz.actors.managers;

import static akka.actor.SupervisorStrategy.resume;
import static akka.actor.SupervisorStrategy.stop;

import akka.actor.ActorRef;
import akka.actor.ActorSystem;
import akka.actor.OneForOneStrategy;
import akka.actor.Props;
import akka.actor.SupervisorStrategy;
import akka.actor.UntypedActor;
import akka.japi.Function;
import play.Logger;
import play.Logger.ALogger;
import play.libs.akka.InjectedActorSupport;
import scala.concurrent.duration.Duration;

import com.solrizo.blz.actors.JobsDelayEvent;
import com.solrizo.blz.actors.PrintChildEvent;
import com.solrizo.blz.actors.UserActor;
import com.solrizo.blz.actors.protocols.DashboardProtocol.JobUpdateEvent;

import javax.inject.Inject;
import javax.inject.Named;

public class UserManagerActor extends UntypedActor implements InjectedActorSupport {
    ALogger traceLogger = Logger.of("com.solrizo.traceLogger");

    /**
     * Pairs with the TOPICSTARTED sent from the constructor, so the watcher sees both ends of this
     * actor's life.
     */
    @Override
    public void postStop() {
        watcherActor.tell("TOPICSTOPPED," + self(), self());
    }

    /**
     * Shared by every instance; one-for-one, so only the failing child is affected, with up to
     * 10000 retries within one minute. IllegalArgumentException stops that child;
     * NullPointerException and every other throwable resume it with its state kept.
     */
    private static SupervisorStrategy strategy
            = new OneForOneStrategy(10000, Duration.create("1 minute"), new Function<Throwable, SupervisorStrategy.Directive>() {
        @Override
        public SupervisorStrategy.Directive apply(Throwable t) {
            if (t instanceof NullPointerException) {
                return resume();
            } else if (t instanceof IllegalArgumentException) {
                return stop();
            } else {
                return resume();
            }
        }
    });


    /**
     * A request message carrying a user's connection and identity; onReceive reads its private
     * fields directly, which Java allows for a nested class.
     */
    public static class Create {
        private ActorRef out;
        private String id;
        private String userName;
        private String tenant;
        private String factory;
        private String role;
        private String departmentId;
        private String moduleId;
        private String deviceId;

        public Create(String id, ActorRef out, String userName, String tenant, String factory, String role, String departmentId, String moduleId, String deviceId) {
            this.out = out;
            this.userName = userName;
            this.id = id;
            this.tenant = tenant;
            this.factory = factory;
            this.role = role;
            this.departmentId = departmentId;
            this.moduleId = moduleId;
            this.deviceId = deviceId;
        }

        @Override
        public String toString() {
            return "create user with id:"+id;
        }
    }


    private ActorRef watcherActor;
    private ActorRef worksheetMediator;
    private UserActor.Factory childFactory;
    private ActorRef factoryManagerActor;
    private ActorSystem actorSystem;

    @Inject
    public UserManagerActor(@Named("watcherActor") ActorRef watcherActor, @Named("factoryManagerActor") ActorRef factoryManagerActor, ActorSystem actorSystem, UserActor.Factory childFactory, @Named("worksheetMediator") ActorRef worksheetMediator) {

        this.watcherActor = watcherActor;
        this.factoryManagerActor = factoryManagerActor;
        this.worksheetMediator = worksheetMediator;
        this.actorSystem = actorSystem;
        this.childFactory = childFactory;
        watcherActor.tell("TOPICSTARTED," + self(), self());
    }

    @Override
    public void onReceive(Object message) throws Exception {
        if (message instanceof Create) {
            Create c = (Create) message;
            //Create actor for the user
            traceLogger.debug("Creating user Actor");
            // The lambda only runs when actorOf at the next creation step builds the actor, so a
            // skipped duplicate never calls the factory; moduleId is not passed to it and reaches
            // the user actor only through UserReady.
            Props props = Props.create(UserActor.class, () -> childFactory.create(c.id, c.out, c.userName,c.tenant,c.factory, c.role, c.departmentId, c.deviceId, worksheetMediator));
            // The child is named by the user id, so a second Create with the same id is skipped
            // while that name is still taken among this actor's children.
            if (getContext().getChild(c.id) != null) {
                traceLogger.debug("User actor already exists for id:" + c.id);
                return;
            }
            ActorRef userActor = getContext().actorOf(props, c.id);
            ActorRef userManagerActor = self();
            // The finder is a sibling of the user actor under this manager and takes the same id
            // as a name suffix; it outlives a stopped user actor, so a reconnect takes it again.
            ActorRef itf = getContext().getChild("IncomingTaskFinderActor_" + c.id);
            if (itf == null) {
                itf = getContext().actorOf(IncomingTaskFinder.props(c.tenant, c.factory, factoryManagerActor), "IncomingTaskFinderActor_" + c.id);
            }
            // Init goes before UserReady from the same sender, and Akka keeps that order per
            // sender-receiver pair, so the user actor has its finder before it learns it is ready.
            userActor.tell(new UserActor.Init(itf), self());
            userActor.tell(new UserActor.UserReady(c.id, c.tenant, c.factory, c.departmentId, c.userName, c.moduleId, userManagerActor), self());
            // Queued behind any pending messages, so the child listing is logged after this Create
            // is handled.
            self().tell("printAll", self());
        } else if (message instanceof UnMute){
            // getChildren includes the IncomingTaskFinderActor siblings as well as user actors, so
            // they receive UnMute too.
            Iterable<ActorRef> children = getContext().getChildren();
            children.forEach(c-> c.tell(message,self()));
            self().tell("printAll", self());
        } else if (message instanceof Mute){
            // Same broadcast as UnMute, again reaching user actors and finder actors alike.
            Iterable<ActorRef> children = getContext().getChildren();
            children.forEach(c-> c.tell(message,self()));
            self().tell("printAll", self());
        } else if (message instanceof JobsDelayEvent || message instanceof JobUpdateEvent) {
            // The time manager's delayed and ended jobs of this factory go to every user.
            getContext().getChildren().forEach(c -> c.tell(message, self()));
        } else if (message instanceof PrintChildEvent || message.equals("printAll")) {
            // Only logs the current children's names at debug level; it changes no state.
            printChildren();
        }
    }

    private void printChildren() {
        Iterable<ActorRef> children = getContext().getChildren();
        traceLogger.debug("UserManagerActor Children of " + self().path().name());
        children.forEach(ch -> {
            traceLogger.debug(" -- " + ch.path().name());
        });
    }

    /**
     * Returns the static strategy, so all instances share one decider.
     */
    @Override
    public SupervisorStrategy supervisorStrategy() {
        return strategy;
    }
}
