/*
 * Builds small JSON answers about a user through UserDataDAO. One pairs recently used items with
 * pinned ones; the other gives the pinned value alone as configuration.
 */
package com.solrizo.blz.services.app;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.solrizo.blz.data.UserDataDAO;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.bson.Document;

import play.libs.Json;

@Singleton
public class UserDataService {

    private UserDataDAO userDataDAO;

    @Inject
    public UserDataService(UserDataDAO userDataDAO){
        this.userDataDAO = userDataDAO;
    }

    public JsonNode getRecentListByUser(String username){

        // The recent items come from the request log, the pinned ones from the user's document.
        Document doc = this.userDataDAO.getUserConfig(username);
        ObjectNode result = Json.newObject();
        result.putPOJO("recent",this.userDataDAO.getRecentItemsPerUser(username));
        // A user without a stored document still gets an answer, with pinned set to null rather
        // than an error.
        result.putPOJO("pinned",doc == null ? null : doc.get("pinned"));
        return result;
    }
    public JsonNode getUserConfig(String username) {
        Document doc = this.userDataDAO.getUserConfig(username);
        ObjectNode result = Json.newObject();
        // The config key carries the document's pinned field, or null when the user has no
        // document.
        result.putPOJO("config", doc == null ? null : doc.get("pinned"));
        return result;
    }
}
