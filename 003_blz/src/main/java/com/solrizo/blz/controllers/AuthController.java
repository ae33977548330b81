/*
 * Singleton Play controller for authentication and user endpoints, backed by pac4j and an injected
 * AuthService.
 */
package com.solrizo.blz.controllers;

import static play.mvc.Results.badRequest;
import static play.mvc.Results.ok;

import play.Logger.ALogger;

import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.auth.SecurityModule;
import com.solrizo.blz.services.auth.AuthService;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.pac4j.core.profile.CommonProfile;
import org.pac4j.core.profile.ProfileManager;
import org.pac4j.jwt.profile.JwtGenerator;
import org.pac4j.play.PlayWebContext;
import org.pac4j.play.java.Secure;
import org.pac4j.play.store.PlaySessionStore;

import play.libs.Json;
import play.mvc.Http;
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

    /**
     * Signs in with the form (username, password) or a JWT: keeps the profile in the session and
     * answers a JWT of it.
     */
    @Secure(clients = "DirectFormClient,HeaderClient")
    public Result authenticate() {
        ProfileManager<CommonProfile> profileManager = new ProfileManager<>(webContext());
        CommonProfile profile = profileManager.get(false).get();
        profileManager.save(true, profile, false);
        String token = new JwtGenerator<>(SecurityModule.secretSignatureConfiguration).generate(profile);
        return ok(Json.toJson(new Results(Results.Ok, token)));
    }

    private List<CommonProfile> getProfiles() {
        return new ProfileManager<CommonProfile>(webContext()).getAll(true);
    }

    private PlayWebContext webContext() {
        return new PlayWebContext(Http.Context.current(), playSessionStore);
    }

    /**
     * The ids and attributes of the profiles that the call carries.
     */
    private Object describe(List<CommonProfile> profiles) {
        return profiles.stream().map(p -> Json.newObject().put("id", p.getId()).putPOJO("attributes", p.getAttributes()))
                .collect(Collectors.toList());
    }

    @Secure(clients = "DirectFormClient,HeaderClient")
    public Result testsecure() {
        return ok(Json.toJson(new Results(Results.Ok, describe(getProfiles()))));
    }

    /**
     * Blocks the user whose emailId the body names.
     */
    public Result block() {
        JsonNode body = Http.Context.current().request().body().asJson();
        if (body == null || !body.hasNonNull("emailId")) {
            return badRequest(Json.toJson(new Results(Results.Error, "emailId required")));
        }
        long blocked = authService.block(body.get("emailId").asText());
        return ok(Json.toJson(new Results(blocked > 0 ? Results.Ok : Results.Error, blocked)));
    }

    /**
     * The profiles of the session's sign-in, none after a log out.
     */
    public Result display() {
        return ok(Json.toJson(new Results(Results.Ok, describe(getProfiles()))));
    }

    /**
     * Adds the user of the body (emailId, password and the user's other fields).
     */
    public Result addUser() {
        JsonNode body = Http.Context.current().request().body().asJson();
        if (body == null || !body.hasNonNull("emailId") || !body.hasNonNull("password")) {
            return badRequest(Json.toJson(new Results(Results.Error, "emailId and password required")));
        }
        return ok(Json.toJson(new Results(Results.Ok, authService.addUser(body))));
    }

    /**
     * Adds the profile of the body to the user with this id.
     */
    public Result addProfile(String userId) {
        JsonNode body = Http.Context.current().request().body().asJson();
        if (body == null) {
            return badRequest(Json.toJson(new Results(Results.Error, "profile required")));
        }
        return ok(Json.toJson(new Results(Results.Ok, authService.addProfile(userId, body))));
    }
}
