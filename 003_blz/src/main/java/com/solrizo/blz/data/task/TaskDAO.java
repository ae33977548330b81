/*
 * Lists task documents, newest _id first, optionally limited to one application whose sheetName is
 * the application name with a "saksham_" prefix.
 */
package com.solrizo.blz.data.task;

import com.mongodb.client.FindIterable;
import com.solrizo.blz.data.ExternalAPIDAO;
import com.solrizo.blz.data.Mongo;

import java.util.ArrayList;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.bson.Document;

@Singleton
public class TaskDAO extends ExternalAPIDAO {

    @Inject
    public TaskDAO(Mongo mongo) {
        super(mongo);
    }

    public ArrayList<Document> getTaskList(String applicationName) {
        com.mongodb.client.MongoCollection<Document> taskCollection = getCollection("task");
        Document query = new Document();
        if (applicationName != null)
            query.put("sheetName", "saksham_"+applicationName);
        // For ObjectId keys, a descending _id puts the newest tasks first, since an ObjectId
        // starts with its creation time.
        FindIterable<Document> taskQuery = taskCollection.find(query).sort(new Document("_id",-1));
        com.mongodb.client.MongoCursor<Document> cursor = taskQuery.iterator();
        ArrayList<Document> tasks = new ArrayList<Document>();
        while (cursor.hasNext()) {
            Document taskDoc = cursor.next();
            tasks.add(taskDoc);
        }
        return tasks;
    }
}
