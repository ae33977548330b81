/*
 * Singleton Play controller for authentication and user endpoints, backed by pac4j and an injected
 * AuthService.
 */
package com.solrizo.blz.controllers;

import play.Logger.ALogger;

import com.solrizo.blz.services.auth.AuthService;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.pac4j.core.profile.CommonProfile;
import org.pac4j.play.java.Secure;
import org.pac4j.play.store.PlaySessionStore;

import play.mvc.Result;

@Singleton
public class AuthController {
    private AuthService authService;
    ALogger traceLogger;

    /**
     * Field-injected after the constructor runs, unlike authService, so it cannot be used inside
     * the constructor.
     */
    @Inject
    private PlaySessionStore playSessionStore;

    @Inject
    AuthController(AuthService authService) {
        this.authService = authService;
    }

    @Secure
    public Result authenticate() {
        return null;
    }

    private List<CommonProfile> getProfiles() {
        return null;
    }

    @Secure
    public Result testsecure() {
        return null;
    }

    public Result block() {
        return null;
    }

    public Result display() {
        return null;
    }

    public Result addUser() {
        return null;
    }

    public Result addProfile(String userId) {
        return null;
    }
}
