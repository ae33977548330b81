package com.solrizo.blz.data.dashboard.models;

import org.bson.Document;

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
}
