package com.solrizo.blz.util;

import java.util.List;

import org.pac4j.core.profile.CommonProfile;
import org.pac4j.play.store.PlaySessionStore;

import play.mvc.Http.Context;

public class AuthHelper {
	/**
	 * Always returns null, so callers must handle null rather than an empty list.
	 */
	static List<CommonProfile> getProfiles(Context ctx, PlaySessionStore playSessionStore) {
		return null;
	}

    /**
     * Find the user's profile if one is available
     *
     * @param ctx The current context
     * @param playSessionStore The session store
     * @return the user's profile, or null if none is available
     */
    public static CommonProfile getProfile(Context ctx, PlaySessionStore playSessionStore) {
		// Always returns null here regardless of session contents.
		return null;
	}

}
