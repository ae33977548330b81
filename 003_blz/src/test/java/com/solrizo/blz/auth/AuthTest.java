/*
 * Exercises the auth routes through the running application. Users and profiles are created
 * through the routes, then users sign in with the form, call secured routes with the returned JWT,
 * and log out of the session. The helpers build each request on the shared API prefix and route it
 * through TestApp.app. Each test makes its own user with a random email, so tests do not share
 * accounts.
 */
package com.solrizo.blz.auth;

import static com.solrizo.blz.TestApp.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static play.test.Helpers.GET;
import static play.test.Helpers.POST;
import static play.test.Helpers.fakeRequest;
import static play.test.Helpers.route;

import java.util.Date;
import java.util.Map;
import java.util.UUID;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.junit.Test;
import org.pac4j.core.profile.CommonProfile;
import org.pac4j.jwt.profile.JwtGenerator;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.solrizo.blz.TestApp;

import play.libs.Json;
import play.mvc.Http.RequestBuilder;
import play.mvc.Result;

/**
 * The auth jobs through the real application: users and profiles made through the routes, then
 * signed in with the form, called with the JWT, logged out.
 */
public class AuthTest {

    private static final String API = "/blz/flow_services/api/v1/";

    /**
     * Routes the request through the running application and returns its result.
     */
    private static Result call(RequestBuilder request) {
        return route(TestApp.app(), request);
    }

    /** a new user with this password and pinned items; returns its emailId and id. */
    private static String[] addUser(String password) {
        // A random email gives each test its own user.
        String email = UUID.randomUUID() + "@factory.lk";
        ObjectNode body = Json.newObject().put("emailId", email).put("password", password);
        body.putArray("pinned").add("plan-17");
        Result result = call(fakeRequest(POST, API + "auth/addUser").bodyJson(body));
        assertEquals(200, result.status());
        // Index 0 is the email and index 1 is the user id returned as data.
        return new String[] {email, json(result).get("data").asText()};
    }

    private static Result logIn(String email, String password) {
        // Sign-in is a form post with the fields username and password.
        return call(fakeRequest(POST, API + "auth/authenticate").bodyForm(Map.of("username", email, "password", password)));
    }

    /**
     * The JWT is the data of a successful sign-in.
     */
    private static String token(String email, String password) {
        Result result = logIn(email, password);
        assertEquals(200, result.status());
        return json(result).get("data").asText();
    }

    private static Result withToken(String token, String path) {
        return call(fakeRequest(GET, API + path).header("Authorization", "Bearer " + token));
    }

    @Test
    public void addedUserIsStoredWithEncodedPasswordAndLogsIn() {
        String[] user = addUser("s3cret");
        Document stored = TestApp.db().getCollection("app_users").find(new Document("emailId", user[0])).first();
        assertNotEquals("s3cret", stored.getString("password"));
        // Encoding the same password again must give the stored string, so the test relies on the
        // encoder giving the same output for the same input.
        assertEquals(SecurityModule.passwordEncoder.encode("s3cret"), stored.getString("password"));
        assertEquals(200, logIn(user[0], "s3cret").status());
    }

    @Test
    public void wrongPasswordAndUnknownUserAreRefused() {
        String[] user = addUser("right");
        assertEquals(401, logIn(user[0], "wrong").status());
        // An unknown user gets the same 401 as a wrong password.
        assertEquals(401, logIn("nobody@factory.lk", "right").status());
    }

    @Test
    public void securedCallAcceptsTheJwtAndRefusesNoneOrAForgedOne() {
        String[] user = addUser("pw");
        String token = token(user[0], "pw");
        Result result = withToken(token, "auth/testsecure");
        assertEquals(200, result.status());
        // The first profile in data carries the email as its id.
        assertEquals(user[0], json(result).at("/data/0/id").asText());
        assertEquals(401, call(fakeRequest(GET, API + "auth/testsecure")).status());
        // Replacing the last two characters of the token breaks its signature.
        assertEquals(401, withToken(token.substring(0, token.length() - 2) + "xx", "auth/testsecure").status());
    }

    @Test
    public void expiredJwtIsRefused() {
        CommonProfile profile = new CommonProfile();
        profile.setId("someone@factory.lk");
        profile.addAttribute("exp", new Date(System.currentTimeMillis() - 60_000));
        // Signed with the application's own signature configuration, so only the past exp, a
        // minute ago, can be the reason for the refusal.
        String token = new JwtGenerator<>(SecurityModule.secretSignatureConfiguration).generate(profile);
        assertEquals(401, withToken(token, "auth/testsecure").status());
    }

    @Test
    public void profileAddedToAUserTravelsInItsToken() {
        String[] user = addUser("pw");
        // The profile is tied to the user by the id that addUser returned.
        Result added = call(fakeRequest(POST, API + "auth/addProfile?userId=" + user[1])
                .bodyJson(Json.newObject().put("jobFunction", "cutting")));
        assertEquals(200, added.status());
        Result result = withToken(token(user[0], "pw"), "auth/testsecure");
        // The profile's jobFunction and userId travel in the token's attributes.
        assertEquals("cutting", json(result).at("/data/0/attributes/data/jobFunction").asText());
        assertEquals(user[1], json(result).at("/data/0/attributes/data/userId").asText());
    }

    @Test
    public void blockMarksTheUser() {
        String[] user = addUser("pw");
        Result result = call(fakeRequest(POST, API + "auth/block").bodyJson(Json.newObject().put("emailId", user[0])));
        // Blocking one matched user gives data 1, and the stored user gets blocked set to true.
        assertEquals(1, json(result).get("data").asInt());
        assertEquals(true, TestApp.db().getCollection("app_users").find(new Document("emailId", user[0])).first().get("blocked"));
        Result unknown = call(fakeRequest(POST, API + "auth/block").bodyJson(Json.newObject().put("emailId", "nobody@x")));
        assertEquals("Error", json(unknown).get("status").asText());
    }

    @Test
    public void sessionShowsTheSignInUntilLogOut() {
        String[] user = addUser("pw");
        // Only the pac4j session id from the sign-in reply is carried into the later requests.
        Map<String, String> session = Map.of("pac4jSessionId", logIn(user[0], "pw").session().get("pac4jSessionId"));
        Result shown = call(fakeRequest(GET, API + "auth/display").session(session));
        assertEquals(user[0], json(shown).at("/data/0/id").asText());
        assertEquals(200, call(fakeRequest(GET, API + "applicationLogout/logout").session(session)).status());
        // After logout the same session shows no profiles.
        assertEquals(0, json(call(fakeRequest(GET, API + "auth/display").session(session))).get("data").size());
    }

    @Test
    public void recentItemsAreTheLatestDistinctResourcesWithThePinnedOnes() {
        String[] user = addUser("pw");
        ObjectId older = new ObjectId();
        ObjectId newer = new ObjectId();
        // Three log entries: the older resource at 1000 and 3000, the newer one at 2000; keeping
        // the latest per resource leaves 3000 and then 2000.
        for (Object[] log : new Object[][] {{older, 1000L}, {newer, 2000L}, {older, 3000L}}) {
            TestApp.db().getCollection("resource_log").insertOne(new Document("consumerId", user[0])
                    .append("resourceId", log[0]).append("requestedDatetime", new Date((Long) log[1])));
        }
        String path = "userData/getRecentItems?userId=" + user[0];
        // Without a token the route answers 401.
        assertEquals(401, call(fakeRequest(GET, API + path)).status());
        JsonNode result = json(withToken(token(user[0], "pw"), path));
        assertEquals(2, result.get("recent").size());
        assertEquals(3000L, result.at("/recent/0/requestedDatetime").asLong());
        assertEquals(2000L, result.at("/recent/1/requestedDatetime").asLong());
        assertEquals("plan-17", result.at("/pinned/0").asText());
        // another user's are not given
        assertEquals(403, withToken(token(user[0], "pw"), "userData/getRecentItems?userId=" + addUser("pw")[0]).status());
    }

    @Test
    public void userConfigIsTheUsersPinnedItems() {
        String[] user = addUser("pw");
        // Called here without a token; the config is the user's pinned list.
        Result result = call(fakeRequest(GET, API + "userData/getUserConfig?userId=" + user[0]));
        assertEquals("plan-17", json(result).at("/config/0").asText());
    }
}
