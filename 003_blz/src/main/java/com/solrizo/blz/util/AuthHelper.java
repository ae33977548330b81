package com.solrizo.blz.util;

import java.util.List;

import org.pac4j.core.profile.CommonProfile;
import org.pac4j.core.profile.ProfileManager;
import org.pac4j.play.PlayWebContext;
import org.pac4j.play.store.PlaySessionStore;

import play.mvc.Http.Context;

public class AuthHelper {
	/**
	 * The profiles of the request (those that @Secure authenticated) and of the session.
	 */
	static List<CommonProfile> getProfiles(Context ctx, PlaySessionStore playSessionStore) {
		return new ProfileManager<CommonProfile>(new PlayWebContext(ctx, playSessionStore)).getAll(true);
	}

    /**
     * Find the user's profile if one is available
     *
     * @param ctx The current context
     * @param playSessionStore The session store
     * @return the user's profile, or null if none is available
     */
    public static CommonProfile getProfile(Context ctx, PlaySessionStore playSessionStore) {
		List<CommonProfile> profiles = getProfiles(ctx, playSessionStore);
		return profiles.isEmpty() ? null : profiles.get(0);
	}

}
