/*
 * Stand-in for the PlaySessionStore type of later play-pac4j versions, which no served play-pac4j
 * for Play 2.5 has: the session store over a Play web context, as the project's code names it.
 */
package org.pac4j.play.store;

import org.pac4j.core.context.session.SessionStore;
import org.pac4j.play.PlayWebContext;

public interface PlaySessionStore extends SessionStore<PlayWebContext> {
}
