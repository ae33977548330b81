package com.solrizo.blz.actors.dashboards;

import akka.japi.Function;

import com.typesafe.config.ConfigFactory;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * A dashboard's clock in a client's time zone: process hands the current ClockTimes to its consumer
 * at once, then again every dashboards.tick-seconds, with what the consumer throws going to the
 * error function.
 */
public class Tick {

    private static final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "dashboard-tick");
        thread.setDaemon(true);
        return thread;
    });

    private final ZoneId zone;

    public Tick(String timeZone) {
        this.zone = timeZone == null || timeZone.isEmpty() ? ZoneId.systemDefault() : ZoneId.of(timeZone);
    }

    public void process(Consumer<ClockTimes> onTick, Function<Throwable, Void> onError) {
        Runnable tick = () -> {
            try {
                onTick.accept(new ClockTimes(ZonedDateTime.now(zone)));
            } catch (Throwable failure) {
                try {
                    onError.apply(failure);
                } catch (Exception ignored) {
                    // the error function only logs
                }
            }
        };
        tick.run();
        long seconds = ConfigFactory.load().getLong("dashboards.tick-seconds");
        clock.scheduleAtFixedRate(tick, seconds, seconds, TimeUnit.SECONDS);
    }

    /**
     * The times of one tick: the clock's hour, the working day until now (utility) and the current
     * one of the day's three 8-hour shifts.
     */
    public static class ClockTimes {
        private final ZonedDateTime now;
        public final int currentShift;

        ClockTimes(ZonedDateTime now) {
            this.now = now;
            this.currentShift = now.getHour() / 8 + 1;
        }

        public Instant toInstant() {
            return now.toInstant();
        }

        public Instant getClockStartInstant() {
            return now.truncatedTo(ChronoUnit.HOURS).toInstant();
        }

        public Instant getClockEndInstant() {
            return now.truncatedTo(ChronoUnit.HOURS).plusHours(1).toInstant();
        }

        public Instant getUtilityStartInstant() {
            return now.truncatedTo(ChronoUnit.DAYS).toInstant();
        }

        public Instant getUtilityEndInstant() {
            return now.toInstant();
        }

        public Instant getShiftInstant() {
            return now.truncatedTo(ChronoUnit.DAYS).plusHours(8L * (currentShift - 1)).toInstant();
        }
    }
}
