package com.solrizo.blz.data.sessionPlan;

import com.mongodb.client.FindIterable;
import com.mongodb.client.model.UpdateOptions;
import com.solrizo.blz.data.ExternalAPIDAO;
import com.solrizo.blz.data.Mongo;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.bson.Document;

/**
 * The session plans (sessionPlanTask: the departments' templates, the modules' plans of a day, the
 * mediators' session plans and their saved filters) and the schedules (courseScheduleTask).
 */
@Singleton
public class SessionPlanDAO extends ExternalAPIDAO {

    @Inject
    public SessionPlanDAO(Mongo mongo) {
        super(mongo);
    }

    /**
     * The module's session plan of the day (date as yyyy-MM-dd, its sessions under sessionPlan).
     */
    public Document getSessionPlan(String tenantId,String factoryId,String departmentId,String moduleId,String date) {
        com.mongodb.client.MongoCollection<Document> task = getCollection("sessionPlanTask");
        Document query = fieldsEqual("tenantId", tenantId, "factoryId", factoryId, "departmentId", departmentId, "moduleId", moduleId, "date", date);
        return task.find(query).first();
    }

    /**
     * The department's template (its sessions under template), from which a day without a plan gets
     * its sessions.
     */
    public Document getSessionPlanTemplate(String tenantId,String factoryId,String departmentId) {
        com.mongodb.client.MongoCollection<Document> task = getCollection("sessionPlanTask");
        Document query = fieldsEqual("tenantId", tenantId, "factoryId", factoryId, "departmentId", departmentId)
                .append("template", new Document("$exists", true));
        return task.find(query).first();
    }

    /** the session plan that a session-plan mediator reads, by its uuid */
    public Document findSessionPlan(String uuid) {
        return getCollection("sessionPlanTask").find(new Document("uuid", uuid)).first();
    }

    /** the uuids of the session plans kept */
    public List<String> getSessionPlanUUIDs() {
        List<String> uuids = new ArrayList<>();
        for (Document plan : getCollection("sessionPlanTask").find(new Document("uuid", new Document("$exists", true))).projection(new Document("uuid", 1))) {
            uuids.add(plan.getString("uuid"));
        }
        return uuids;
    }

    /** keeps a filter as a task of its session plan: the task of the same key takes its fields that are set */
    public void saveSessionPlanTask(Document task) {
        Document fields = new Document(task);
        fields.values().removeIf(value -> value == null);
        getCollection("sessionPlanTask").updateOne(new Document("sessionPlanUUID", task.get("sessionPlanUUID")).append("key", task.get("key")),
                new Document("$set", fields), new UpdateOptions().upsert(true));
    }

    /** the file plan headers of the job (filePlanHeaderDTO.jobUUID) that the session plans carry */
    public List<Document> getFilePlanHeaders(String jobUUID) {
        FindIterable<Document> taskQuery = getCollection("sessionPlanTask").find(new Document("filePlanHeaderDTO.jobUUID", jobUUID));
        ArrayList<Document> headers = new ArrayList<Document>();
        for (Document item : taskQuery) {
            headers.add((Document) item.get("filePlanHeaderDTO"));
        }
        return headers;
    }

    public void insertSessionPlan(ArrayList<Document> sessionPlan) {
        com.mongodb.client.MongoCollection<Document> sessionPlanTask = getCollection("sessionPlanTask");
        // insertMany rejects an empty list, so callers must pass at least one document.
        sessionPlanTask.insertMany(sessionPlan);
    }

    /**
     * The module's schedule template (its entries under template); like the other schedule queries,
     * a null argument matches every value.
     */
    public Document searchScheduleTempate(String moduleName,String factoryId,String tenantId) {
       com.mongodb.client.MongoCollection<Document> courseScheduleTask = getCollection("courseScheduleTask");
        Document query = fieldsEqual("moduleName", moduleName, "factoryId", factoryId, "tenantId", tenantId)
                .append("template", new Document("$exists", true));
        return courseScheduleTask.find(query).first();
    }

    public void insertNewScheduleTemplate(ArrayList<Document> schedule) {
        com.mongodb.client.MongoCollection<Document> courseScheduleTask = getCollection("courseScheduleTask");
        // Writes to courseScheduleTask, the collection the schedule template searches read.
        courseScheduleTask.insertMany(schedule);
    }
    /**
     * Same query as searchScheduleTempate, the section being the module.
     */
    public Document getSheduleTemplate(String section,String factoryId,String tenantId) {
        return searchScheduleTempate(section, factoryId, tenantId);
    }

    /**
     * The schedule of the module's resource (its details under data).
     */
    public Document getSchedulDetails(String moduleName,String resourceId,String factoryId,String tenantId) {
        com.mongodb.client.MongoCollection<Document> courseScheduleTask = getCollection("courseScheduleTask");
        Document query = fieldsEqual("moduleName", moduleName, "resourceId", resourceId, "factoryId", factoryId, "tenantId", tenantId);
        return courseScheduleTask.find(query).first();
    }

    /**
     * Sets the details (data) of the module's resource's schedule, as getSchedulDetails reads them;
     * answers how many schedules matched.
     */
    public long updateSchedule(String moduleName,String resourceId,String factoryId,String tenantId,List<Document> data) {
        com.mongodb.client.MongoCollection<Document> courseScheduleTask = getCollection("courseScheduleTask");
        Document query = fieldsEqual("moduleName", moduleName, "resourceId", resourceId, "factoryId", factoryId, "tenantId", tenantId);
        return courseScheduleTask.updateOne(query, new Document("$set", new Document("data", data))).getMatchedCount();
    }
}
