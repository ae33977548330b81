package com.solrizo.blz.zexp.controllers;

import play.Logger;
import play.Logger.ALogger;

import akka.actor.ActorRef;
import akka.actor.ActorSystem;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.inject.Singleton;
import play.Environment;
import play.mvc.Controller;
import play.mvc.Http;
import play.mvc.Result;

import javax.inject.Inject;
import javax.inject.Named;

@Singleton
public class TestController extends Controller {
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
        this.log = Logger.of(TestController.class);
        this.actorSystem = actorSystem;
        this.env = env;
        this.callMediatorActor = callMediatorActor;
    }

    /**
     * Floods the call mediator with the number of calls the JSON body asks for ({"calls": n}, one
     * when it names none), each numbered; the mediator hands them to its service actor, which takes
     * two seconds a call.
     */
    public Result test(){
        Http.RequestBody body = request().body();
        JsonNode json = body.asJson();
        if (json == null) {
            return badRequest("Expecting Json data");
        }
        int calls = json.path("calls").asInt(1);
        log.info("Sending {} calls to {}", calls, callMediatorActor.path());
        for (int no = 1; no <= calls; no++) {
            callMediatorActor.tell(String.valueOf(no), ActorRef.noSender());
        }
        return ok();
    }
}
