package com.solrizo.blz.services.nirmaana;

import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.JWTParser;

import java.text.ParseException;
import java.util.Map;

import play.mvc.Http;

/**
 * Who the current request acts for, read from its bearer token (the JWT that auth/authenticate
 * gave, which the secured action has already checked): the user, and the app and organisation of
 * the user's profile data. Each is null outside a request or without a token.
 */
public final class TokenManager {

    private TokenManager() {
    }

    public static String getAppFromContext() {
        return fromProfileData("appId");
    }

    public static String getOrgIdFromContext() {
        return fromProfileData("orgId");
    }

    /** the user name, the token's subject without its profile type ("...MongoProfile#name") */
    public static String getUserNameFromContext() {
        JWTClaimsSet claims = claims();
        String subject = claims == null ? null : claims.getSubject();
        return subject == null ? null : subject.substring(subject.indexOf('#') + 1);
    }

    private static String fromProfileData(String field) {
        JWTClaimsSet claims = claims();
        if (claims == null) {
            return null;
        }
        Object data = claims.getClaim("data");
        Object value = data instanceof Map ? ((Map) data).get(field) : claims.getClaim(field);
        return value == null ? null : value.toString();
    }

    private static JWTClaimsSet claims() {
        Http.Context context = Http.Context.current.get();
        String header = context == null ? null : context.request().getHeader("Authorization");
        if (header == null || !header.startsWith("Bearer ")) {
            return null;
        }
        try {
            return JWTParser.parse(header.substring("Bearer ".length())).getJWTClaimsSet();
        } catch (ParseException e) {
            return null;
        }
    }
}
