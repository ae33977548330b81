package com.solrizo.blz.controllers;

import com.solrizo.blz.services.app.UserDataService;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.pac4j.core.context.Pac4jConstants;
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

	@Secure
	public Result getRecentItems(String userId){
		CommonProfile profile = (CommonProfile) this.ctx().args.get(Pac4jConstants.USER_PROFILES);
		Logger.ALogger logger = Logger.of("trace");
		logger.debug("PROFILES" + profile.getAttribute("data"));
		return ok();
	}

	public Result getUserConfig(String userId) {
		userDataService.getUserConfig(userId);
		return ok();
	}
}
