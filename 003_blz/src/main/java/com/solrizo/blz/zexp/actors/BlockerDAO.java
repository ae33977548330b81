package com.solrizo.blz.zexp.actors;

import play.Logger;
import play.Logger.ALogger;

import javax.inject.Singleton;

@Singleton
public class BlockerDAO {
    ALogger log = Logger.of(BlockerDAO.class);

    /**
     * Being synchronized on the singleton, concurrent callers wait their turn; an interrupt ends
     * the wait early, and the completion line is logged either way.
     */
    public synchronized void takesTime(String no){
        try {
            log.info("Fetching from DB {}.", no);
            Thread.sleep(2000);

        } catch (InterruptedException e) {
            log.info("Got Interrupted and so stopping there.");
        } finally {
            log.info("Fetching Complete {}.", no);
        }
    }

}
