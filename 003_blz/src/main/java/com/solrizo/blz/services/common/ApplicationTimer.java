/*
 * Collects three timers through constructor injection, so building this singleton also builds
 * them; the constructor then calls start, which only writes a log line.
 */
package com.solrizo.blz.services.common;

import com.solrizo.blz.services.timers.AitcTimer;
import com.solrizo.blz.services.timers.NirmaanaTimer;
import com.solrizo.blz.services.timers.NoyonTimer;

import javax.inject.Inject;
import javax.inject.Singleton;

import play.Logger;

@Singleton
public class ApplicationTimer {


    private AitcTimer aitcTimer;
    private NirmaanaTimer nirmaanaTimer;
    private NoyonTimer noyonTimer;

    @Inject
    public ApplicationTimer(AitcTimer aitcTimer, NirmaanaTimer nirmaanaTimer, NoyonTimer noyonTimer){
        this.aitcTimer = aitcTimer;
        this.nirmaanaTimer = nirmaanaTimer;
        this.noyonTimer = noyonTimer;
        // Because start runs from the constructor, the log line appears once, when the injector
        // creates this singleton.
        start();
    }

    public void start() {
        Logger.info("Timers have been activated");
    }
}
