/*
 * Stand-in: the PlaySessionStore over the served play-pac4j 2.4.0 cache store (PlayCacheStore),
 * which keeps the session's values in Play's cache.
 */
package org.pac4j.play.store;

import org.pac4j.play.PlayWebContext;

public class PlayCacheSessionStore implements PlaySessionStore {

    private final PlayCacheStore store = new PlayCacheStore();

    @Override
    public String getOrCreateSessionId(PlayWebContext context) {
        return store.getOrCreateSessionId(context);
    }

    @Override
    public Object get(PlayWebContext context, String key) {
        return store.get(context, key);
    }

    @Override
    public void set(PlayWebContext context, String key, Object value) {
        store.set(context, key, value);
    }
}
