package com.solrizo.blz.zexp.controllers;

import play.Logger.ALogger;

import akka.actor.ActorRef;
import akka.actor.ActorSystem;
import com.google.inject.Singleton;
import play.Environment;
import play.mvc.Result;

import javax.inject.Inject;
import javax.inject.Named;

// Built from source that did not compile; every member fails at runtime.
@Singleton
public class TestController {
    ALogger log;
    private ActorSystem actorSystem;
    private Environment env;
    private ActorRef callMediatorActor;

    /**
     * The injector supplies all three arguments, and the ActorRef is matched by the name
     * "callMediatorActor", so a binding under that exact name has to exist for this class to be
     * created. As a singleton, it is built at most once per injector.
     */
    @Inject
    public TestController(ActorSystem actorSystem, Environment env, @Named("callMediatorActor") ActorRef callMediatorActor){
        throw new Error("Unresolved compilation problems: \n\tThe import akka cannot be resolved\n\tThe import akka cannot be resolved\n\tThe import akka cannot be resolved\n\tThe import play cannot be resolved\n\tThe import play cannot be resolved\n\tThe import play cannot be resolved\n\tThe import play cannot be resolved\n\tThe import play cannot be resolved\n\tController cannot be resolved to a type\n\tLogger cannot be resolved to a type\n\tLogger cannot be resolved\n\tActorSystem cannot be resolved to a type\n\tEnvironment cannot be resolved to a type\n\tActorRef cannot be resolved to a type\n\tActorSystem cannot be resolved to a type\n\tEnvironment cannot be resolved to a type\n\tActorRef cannot be resolved to a type\n\tActorSystem cannot be resolved to a type\n\tEnvironment cannot be resolved to a type\n\tActorRef cannot be resolved to a type\n\tResult cannot be resolved to a type\n\tHttp cannot be resolved to a type\n\tThe method request() is undefined for the type TestController\n\tALogger cannot be resolved to a type\n\tActorRef cannot be resolved to a type\n\tActorRef cannot be resolved to a type\n\tActorRef cannot be resolved to a type\n\tActorRef cannot be resolved to a type\n\tThe method badRequest(String) is undefined for the type TestController\n\tThe method ok() is undefined for the type TestController\n");
    }
    public Result test(){
        throw new Error("Unresolved compilation problems: \n\tResult cannot be resolved to a type\n\tHttp cannot be resolved to a type\n\tThe method request() is undefined for the type TestController\n\tALogger cannot be resolved to a type\n\tActorRef cannot be resolved to a type\n\tActorRef cannot be resolved to a type\n\tActorRef cannot be resolved to a type\n\tActorRef cannot be resolved to a type\n\tThe method badRequest(String) is undefined for the type TestController\n\tThe method ok() is undefined for the type TestController\n");
    }
}
