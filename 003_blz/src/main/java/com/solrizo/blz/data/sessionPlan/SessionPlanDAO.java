package com.solrizo.blz.data.sessionPlan;

import com.mongodb.client.FindIterable;
import com.solrizo.blz.data.ExternalAPIDAO;
import com.solrizo.blz.data.Mongo;

import java.util.ArrayList;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.bson.Document;

@Singleton
public class SessionPlanDAO extends ExternalAPIDAO {

    @Inject
    public SessionPlanDAO(Mongo mongo) {
        super(mongo);
    }

    /**
     * Each filter is applied only when non-null, so passing all nulls returns every document in
     * sessionPlanTask. Values are matched as strings.
     */
    public ArrayList<Document> getSessionPlan(String courseId,String year,String month,String numberOfDays,String teacherId) {
        com.mongodb.client.MongoCollection<Document> task = getCollection("sessionPlanTask");
        Document query = new Document();
        if (courseId != null)
            query.put("courseId", courseId);
        if (year != null)
            query.put("year", year);
        if (month != null)
            query.put("month", month);
        if (numberOfDays != null)
            query.put("numberOfDays", numberOfDays);
        if (teacherId != null)
            query.put("teacherId", teacherId);
        FindIterable<Document> taskQuery = task.find(query);
        com.mongodb.client.MongoCursor<Document> cursor = taskQuery.iterator();
        ArrayList<Document> tasks = new ArrayList<Document>();
        while (cursor.hasNext()) {
            Document item = cursor.next();
            tasks.add(item);
        }
        return tasks;
    }

    /**
     * Reads the same sessionPlanTask collection as getSessionPlan, filtered by template fields;
     * null arguments drop that condition.
     */
    public ArrayList<Document> getSessionPlanTemplate(String dayFormat,String defaultMonthPlanId,String seekMonth) {
        com.mongodb.client.MongoCollection<Document> task = getCollection("sessionPlanTask");
        Document query = new Document();
        if (dayFormat != null)
            query.put("dayFormat", dayFormat);
        if (defaultMonthPlanId != null)
            query.put("defaultMonthPlanId", defaultMonthPlanId);
        if (seekMonth != null)
            query.put("seekMonth", seekMonth);
        FindIterable<Document> taskQuery = task.find(query);
        com.mongodb.client.MongoCursor<Document> cursor = taskQuery.iterator();
        ArrayList<Document> tasks = new ArrayList<Document>();
        while (cursor.hasNext()) {
            Document item = cursor.next();
            tasks.add(item);
        }
        return tasks;
    }

    public void insertSessionPlan(ArrayList<Document> sessionPlan) {
        com.mongodb.client.MongoCollection<Document> sessionPlanTask = getCollection("sessionPlanTask");
        // insertMany rejects an empty list, so callers must pass at least one document.
        sessionPlanTask.insertMany(sessionPlan);
    }
    /**
     * Unlike the session plan queries, null arguments are kept in the filter and match only
     * documents where that field is null or absent.
     */
    public ArrayList<Document> searchScheduleTempate(String courseId,String yearId,String termId) {
       com.mongodb.client.MongoCollection<Document> sessionPlanTask = getCollection("courseScheduleTask");
        Document query = new Document();
        query.append("courseId", courseId);
        query.append("yearId",yearId);
        query.append("termId",termId);
        FindIterable<Document> taskQuery = sessionPlanTask.find(query);
        com.mongodb.client.MongoCursor<Document> cursor = taskQuery.iterator();
        ArrayList<Document> headers = new ArrayList<Document>();
        while (cursor.hasNext()) {
            Document item = cursor.next();
            headers.add(item);
        }
        return headers;
    }

    public void insertNewScheduleTemplate(ArrayList<Document> schedule) {
        com.mongodb.client.MongoCollection<Document> sessionPlanTask = getCollection("courseScheduleTask");
        // Writes to courseScheduleTask, the collection the schedule template searches read.
        sessionPlanTask.insertMany(schedule);
    }
    /**
     * Same query as searchScheduleTempate; both return every document for the course, year and
     * term.
     */
    public ArrayList<Document> getSheduleTemplate(String courseId,String yearId,String termId) {
        com.mongodb.client.MongoCollection<Document> sessionPlanTask = getCollection("courseScheduleTask");
        Document query = new Document();
        query.append("courseId", courseId);
        query.append("yearId",yearId);
        query.append("termId",termId);
        FindIterable<Document> taskQuery = sessionPlanTask.find(query);
        com.mongodb.client.MongoCursor<Document> cursor = taskQuery.iterator();
        ArrayList<Document> headers = new ArrayList<Document>();
        while (cursor.hasNext()) {
            Document item = cursor.next();
            headers.add(item);
        }
        return headers;
    }

    /**
     * Narrows the template query to one week; all four fields are matched exactly, nulls included.
     */
    public ArrayList<Document> getSchedulDetails(String courseId,String yearId,String termId,String weekId) {
        com.mongodb.client.MongoCollection<Document> sessionPlanTask = getCollection("courseScheduleTask");
        Document query = new Document();
        query.append("courseId", courseId);
        query.append("yearId",yearId);
        query.append("termId",termId);
        query.append("weekId",weekId);
        FindIterable<Document> taskQuery = sessionPlanTask.find(query);
        com.mongodb.client.MongoCursor<Document> cursor = taskQuery.iterator();
        ArrayList<Document> headers = new ArrayList<Document>();
        while (cursor.hasNext()) {
            Document item = cursor.next();
            headers.add(item);
        }
        return headers;
    }
}
