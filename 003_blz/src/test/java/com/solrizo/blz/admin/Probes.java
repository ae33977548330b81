package com.solrizo.blz.admin;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.slf4j.LoggerFactory;

import akka.actor.UntypedActor;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.AppenderBase;

/**
 * What the tests watch: messages that reach an actor, and events written to a logger.
 */
public final class Probes {

    private Probes() {
    }

    /** An actor that hands every message it receives, with its own name, to a queue. */
    static class Recorder extends UntypedActor {
        static final BlockingQueue<String> RECEIVED = new LinkedBlockingQueue<>();

        @Override
        public void onReceive(Object message) {
            RECEIVED.add(getSelf().path().name() + ":" + message);
        }
    }

    /**
     * An actor that hands every message it receives to its queue: it stands for a user's connection
     * (worksheets) or a factory's user manager (activities).
     */
    public static class Receiver extends UntypedActor {
        private final BlockingQueue<Object> received;

        public Receiver(BlockingQueue<Object> received) {
            this.received = received;
        }

        @Override
        public void onReceive(Object message) {
            received.add(message);
        }
    }

    static String nextReceived() throws InterruptedException {
        return Recorder.RECEIVED.poll(5, TimeUnit.SECONDS);
    }

    /** The formatted messages written to the named logger from now on. */
    public static List<String> capture(String loggerName) {
        List<String> messages = new CopyOnWriteArrayList<>();
        AppenderBase<ILoggingEvent> appender = new AppenderBase<ILoggingEvent>() {
            @Override
            protected void append(ILoggingEvent event) {
                messages.add(event.getFormattedMessage());
            }
        };
        appender.start();
        ((Logger) LoggerFactory.getLogger(loggerName)).addAppender(appender);
        return messages;
    }

    /** Waits up to five seconds for a captured message that contains the text. */
    static boolean logged(List<String> messages, String text) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            if (messages.stream().anyMatch(m -> m.contains(text))) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }
}
