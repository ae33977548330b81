/*
 * Serves per-user data from UserDataService as HTTP responses. The recent-items action is guarded
 * by pac4j and compares the authenticated profile's id with the requested userId before answering.
 * The config action passes its userId straight to the service.
 */
package com.solrizo.blz.controllers;

import com.solrizo.blz.services.app.UserDataService;
import com.solrizo.blz.util.AuthHelper;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.pac4j.core.profile.CommonProfile;
import org.pac4j.play.java.Secure;
import org.pac4j.play.store.PlaySessionStore;

import play.Logger;
import play.mvc.Controller;
import play.mvc.Result;

@Singleton
public class UserDataController extends Controller {
	private UserDataService userDataService;
	private PlaySessionStore playSessionStore;

	@Inject
	UserDataController(UserDataService userDataService, PlaySessionStore playSessionStore) {
		this.playSessionStore = playSessionStore;
		this.userDataService = userDataService;
	}

	/**
	 * pac4j accepts either the form client or the header client for this action, before the body
	 * runs.
	 */
	@Secure(clients = "DirectFormClient,HeaderClient")
	public Result getRecentItems(String userId){
		CommonProfile profile = AuthHelper.getProfile(this.ctx(), playSessionStore);
		Logger.ALogger logger = Logger.of("trace");
		// Logs the profile's "data" attribute on the trace logger before the ownership check.
		logger.debug("PROFILES" + profile.getAttribute("data"));
		// a user reads their own recent items only
		if (!profile.getId().equals(userId)) {
			// Any mismatch, including a case difference, gets a 403 with an empty body.
			return forbidden();
		}
		return ok(userDataService.getRecentListByUser(userId));
	}

	public Result getUserConfig(String userId) {
		return ok(userDataService.getUserConfig(userId));
	}
}
