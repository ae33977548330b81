/*
 * Reads and writes session plans and their schedule templates through SessionPlanDAO. A day's
 * session plan is answered from storage when one exists. Otherwise a fresh one is built from the
 * department's template with every timing and status field cleared, and it is returned without
 * being stored here. Today's plan uses the current date in the factory's time zone from
 * CalendarService. Stored lists are turned into JSON arrays or DTOs for callers, and an absent
 * list becomes an empty array.
 */
package com.solrizo.blz.services.common;

import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.actors.mediators.FilePlanFilterDTO;
import com.solrizo.blz.actors.mediators.SessionPlanDTO;
import com.solrizo.blz.data.sessionPlan.SessionPlanDAO;
import com.solrizo.blz.services.nirmaana.CalendarService;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.bson.Document;
import org.json.simple.JSONArray;

import play.Logger;
import play.libs.Json;

@Singleton
public class SessionPlanService {

    private SessionPlanDAO sessionPlanDAO;

    private CalendarService calendarService;

    @Inject
    public SessionPlanService(SessionPlanDAO sessionPlanDAO, CalendarService calendarService) {
        this.sessionPlanDAO = sessionPlanDAO;
        this.calendarService = calendarService;
    }

    public JSONArray getSessionPlan(String tenantId, String factoryId, String departmentId, String moduleId, String date){

        Document result = this.sessionPlanDAO.getSessionPlan(tenantId, factoryId, departmentId, moduleId, date);

        if(result!=null){
            // A stored document without a sessionPlan list yields an empty array.
            return jsonArrayOf((List) result.get("sessionPlan"));
        }

        Logger.info("No session plan found, creating a new one");
        JSONArray sessionPlan = new JSONArray();
        // The new plan is only returned, not saved by this method.
        sessionPlan.addAll(this.createNewSessionPlan(tenantId, factoryId, departmentId, moduleId, date));
        return sessionPlan;
    }

    public JSONArray getTodaySessionPlan(String tenantId, String factoryId, String departmentId, String moduleId) {
        // The date is the factory's local date in its string form, matching the date key
        // getSessionPlan looks up.
        String date = this.calendarService.getCurrentDateInFactoryTZ(tenantId, factoryId).toString();
        return this.getSessionPlan(tenantId, factoryId, departmentId, moduleId, date);
    }

    public ArrayList<Document> createNewSessionPlan(String tenantId, String factoryId, String departmentId, String moduleId, String date){

        Document template = sessionPlanDAO.getSessionPlanTemplate(tenantId, factoryId, departmentId);

        // The sessions are the template document's own list. Each one has its morning, lunch and
        // afternoon start times, status and end time set to null, so the day begins with nothing
        // recorded.
        ArrayList<Document> sessionPlan = (ArrayList<Document>) template.get("template");
        for (Document session : sessionPlan) {
            session.put("morningStartTime",null);
            session.put("lunchStartTime",null);
            session.put("afterNoonStartTime",null);
            session.put("status",null);
            session.put("endTime",null);
        }
        Logger.info("Creating session plan for tenantId={}, factoryId={}, departmentId={}, moduleId={}, date={}", tenantId, factoryId, departmentId, moduleId, date);

        return sessionPlan;
    }

    public JSONArray SearchScheduleTemplate(String factoryId,String tenantId, String moduleName) {
        Document result = this.sessionPlanDAO.searchScheduleTempate(moduleName, factoryId, tenantId);
        return jsonArrayOf((List) result.get("template"));
    }

    public void insertNewScheduleTemplate(JsonNode data) {
        // Conversion or insert errors are rethrown, so the caller does not answer that the
        // template was stored.
        try{
            Document sessionPlanTemplate = Document.parse(data.toString());
            ArrayList<Document> template = (ArrayList<Document> )sessionPlanTemplate.get("template");
            this.sessionPlanDAO.insertNewScheduleTemplate(template);
        }catch (Exception e) {
            // Any failure, such as a template field that is not a list or a failing insert, is
            // wrapped in IllegalStateException with its cause.
            throw new IllegalStateException("error aquied while adding resource", e);
        }
    }

    public JSONArray getSheduleTemplate(String section, String factoryId, String tenantId){
        Document result = this.sessionPlanDAO.getSheduleTemplate(section, factoryId, tenantId);
        // A missing template gives an empty array rather than null.
        return jsonArrayOf(result == null ? null : (List) result.get("template"));
    }

    public ArrayList getSchedulDetails(String moduleName, String resourceId, String tenantId, String factoryId){
        Document doc = this.sessionPlanDAO.getSchedulDetails(moduleName, resourceId, factoryId, tenantId);
        // Null is answered both when no schedule matches and when the match has no data field, so
        // callers cannot tell the two apart.
        if(doc != null && doc.containsKey("data")) {
            return (ArrayList) doc.get("data");
        }else {
            return null;
        }
    }

    /**
     * Sets the details (data) of the schedule of the module's resource ({moduleName, resourceId,
     * tenantId, factoryId, data}); answers how many schedules matched.
     */
    public long updateSchedule(JsonNode schedule) {
        // Parsing into a BSON Document makes data a list of Documents for the DAO; factoryId is
        // passed before tenantId.
        Document update = Document.parse(schedule.toString());
        return this.sessionPlanDAO.updateSchedule(update.getString("moduleName"), update.getString("resourceId"),
                update.getString("factoryId"), update.getString("tenantId"), (List<Document>) update.get("data"));
    }

    /** the session plan of the uuid, as its mediator reads it */
    public Optional<SessionPlanDTO> findOne(String uuid) {
        // An unknown uuid gives an empty Optional; a found document is mapped into SessionPlanDTO
        // through its JSON text.
        return Optional.ofNullable(this.sessionPlanDAO.findSessionPlan(uuid))
                .map(sessionPlan -> Json.fromJson(Json.parse(sessionPlan.toJson()), SessionPlanDTO.class));
    }

    /** keeps the session plan's filters as its tasks (sessionPlanTask, one a key) and answers them */
    public List<FilePlanFilterDTO> saveAll(List<FilePlanFilterDTO> filters) {
        // Each filter becomes its own task document, with one DAO call per filter; the same list
        // is answered unchanged.
        filters.forEach(filter -> this.sessionPlanDAO.saveSessionPlanTask(Document.parse(Json.toJson(filter).toString())));
        return filters;
    }

    /** the uuids of the session plans kept, whose mediators start with the application */
    public List<String> findAllUUIDs() {
        return this.sessionPlanDAO.getSessionPlanUUIDs();
    }

    private static JSONArray jsonArrayOf(List<?> list) {
        JSONArray array = new JSONArray();
        if (list != null)
            array.addAll(list);
        return array;
    }
}
