package com.solrizo.blz.services.app;

import com.solrizo.blz.data.Cassandra;
import com.solrizo.blz.data.Mongo;
import com.solrizo.blz.services.task.ActivityFlow;

import java.util.concurrent.CompletableFuture;

import javax.inject.Inject;
import javax.inject.Singleton;

import play.Logger;
import play.inject.ApplicationLifecycle;

@Singleton
public class ApplicationInit {
    private ActivityFlow activityFlow;


    @Inject
    public ApplicationInit(ApplicationLifecycle lifecycle, ActivityFlow activityFlow,
                           Cassandra cassandra, Mongo mongo){
        this.activityFlow = activityFlow;
        // Runs before the stop hook is registered, so the startup log line appears even if
        // registration fails.
        this.startApplication();

        // On shutdown the Cassandra connection is closed and the workflow engine stopped; the Mongo
        // instance is injected but not closed here.
        lifecycle.addStopHook(() -> {
            Logger.info("ShutdownApp.");
            cassandra.close();
            activityFlow.stop();
            return CompletableFuture.completedFuture(null);
        });
    }
    private void startApplication(){
        // the Flowable engine "blz-flow" and its processes
        activityFlow.start();
        Logger.info("Application has started");
    }

}
