package com.solrizo.blz.data.dashboard.models;

import com.fasterxml.jackson.databind.JsonNode;

import org.bson.Document;

import play.libs.Json;

/**
 * Wrapper around a task profile document.
 */
public class TaskProfile {
   Document taskProfile;

   /**
    * A null document is accepted here; only getJobId checks for it.
    */
   public TaskProfile(Document taskProfile) {
	  this.taskProfile = taskProfile;
   }

   public Document getTaskProfile() {
	  return this.taskProfile;
   }

   /**
    * Throws NullPointerException if the wrapped document is null, unlike getJobId.
    */
   public Object get(String key) {
       return this.taskProfile.get(key);
   }

   /**
    * Returns null both when there is no document and when it has no job_id.
    */
   public String getJobId() {
	  if(taskProfile == null) {
		  return null;
	  }
      return this.taskProfile.getString("job_id");
   }

   /**
    * Only returns factory id
    */
   public Document toDocumentForQueries() {
      return new Document()
          .append("factory_id", this.taskProfile.getString("factory_id"));
   }

   /** a profile of the task that a JSON request (a dashboard row, a watch) names */
   public static TaskProfile newProfile(JsonNode request) {
      return new TaskProfile(Document.parse(request.toString()));
   }

   /** the kind of the task's place (the achievement that its progress is read for) */
   public String getFactoryType() {
      return this.taskProfile.getString("factory_type");
   }

   /** the task's place (the feature that its progress is read for) */
   public String getFactoryId() {
      return this.taskProfile.getString("factory_id");
   }

   /** the task's filter: task_filter {id, query} */
   public TaskFilter getTaskFilter() {
      Document filter = this.taskProfile.get("task_filter", new Document());
      return new TaskFilter(filter.getString("id"), filter.get("query", new Document()));
   }

   public static class TaskFilter {
      public final String id;
      private final Document query;

      TaskFilter(String id, Document query) {
         this.id = id;
         this.query = query;
      }

      public JsonNode getFilterQuery() {
         return Json.parse(query.toJson());
      }
   }
}
