/*
 * Hands progress and suggestion queries for a user straight to the injected TaskProgressDAO and
 * returns its Mongo documents unchanged. Only the OSS lookup adds work: it turns the incoming JSON
 * value into an "_id" query and converts the found document back to JSON.
 */
package com.solrizo.blz.services.taskprogress;

import com.solrizo.blz.data.dashboard.TaskProgressDAO;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.bson.Document;

import java.util.List;
import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class TaskProgressService {

    private TaskProgressDAO taskProgressDAO;

    @Inject
    public TaskProgressService(TaskProgressDAO taskProgressDAO) {
        this.taskProgressDAO = taskProgressDAO;
    }

    public List<Document> getSuggestions(String userId, String taskType, String dqName) {
        return taskProgressDAO.getSuggestions(userId, taskType, dqName);
    }

    public List<Document> getProgressInit(String userId, String dqName, JsonNode filter) {
        return taskProgressDAO.getProgressInit(userId, dqName, filter);
    }

    /**
     * Returns null when data is null or when the DAO finds no document for the text of data used
     * as "_id"; otherwise the found document is turned into a JSON tree by Jackson.
     */
    public JsonNode getOSSDataForJob(JsonNode data) {
        return Optional
                .ofNullable(data).map(JsonNode::asText)
                .map(s -> new Document("_id", s))
                .filter(d -> !d.isEmpty())
                .flatMap(taskProgressDAO::getOSSForJob)
                .map(d -> (JsonNode) new ObjectMapper().valueToTree(d))
                .orElse(null);
    }
}
