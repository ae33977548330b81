/*
 * Dashboard data access as a Guice singleton extending ExternalAPIDAO, with methods for
 * aggregation pipelines, client time-zone date strings, comments, master data, plan items, job
 * updates and flow events, all exchanging BSON Documents. Most bodies shown return a fixed value
 * (null, false or 0) or do nothing, and the aggregation helpers refuse, so the methods read and
 * share no state and need no call order between them.
 */
package com.solrizo.blz.data.dashboard;

import play.Logger.ALogger;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.inject.Singleton;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.solrizo.blz.data.ExternalAPIDAO;
import com.solrizo.blz.data.Mongo;
import com.solrizo.blz.data.dashboard.models.Atom;
import com.solrizo.blz.data.dashboard.models.JobUpdate;
import com.solrizo.blz.data.dashboard.models.Node;
import com.solrizo.blz.data.dashboard.models.TaskProfile;
import com.solrizo.blz.services.nirmaana.CalendarService;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import org.bson.Document;

/**
 * Guice keeps one instance per injector, so every class that injects it shares the same object and
 * its fields.
 */
@Singleton
public class DashBoardDAO extends ExternalAPIDAO {
    CalendarService calendarService;
    private ALogger logger ;
    /**
     * Invoked by the injector, which supplies the Mongo and CalendarService instances from its
     * bindings.
     */
    @Inject
    public DashBoardDAO(Mongo mongo,CalendarService calendarService) {
        super(mongo);
        this.calendarService = calendarService;
    }

    /** the dashboards' store, through which the DAOs below read the shared database's collections */
    protected final DashBoardDAO mdao = this;

    public MongoDatabase getDatastore() {
        return db;
    }

    @Override
    public MongoCollection<Document> getCollection(String collectionName) {
        return super.getCollection(collectionName);
    }

    // The aggregation helpers of the progress dashboards (TaskProgressDAO's getProgressInit,
    // getSuggestions, getStructure, ...: the G jobs) are not written yet: these refuse until they are.
    public Map<String, Document> getActualData(List<Document> structure, int skip, int limit) { throw new UnsupportedOperationException(); }

    public Map<String, List<String>> getCompletedMap(String projectId, String planId, Set<String> flows, List<String> embs) { throw new UnsupportedOperationException(); }

    void addApiVersion(List<Document> aggregates, int version) { throw new UnsupportedOperationException(); }

    void addMatch(List<Document> aggregates, String key) { throw new UnsupportedOperationException(); }

    void addMatch(List<Document> aggregates, String field, Object value) { throw new UnsupportedOperationException(); }

    void addMatch(List<Document> aggregates, String prefix, String field, Object value) { throw new UnsupportedOperationException(); }

    void addMatchJob(List<Document> aggregates, Object id, String prefix, String field, String value) { throw new UnsupportedOperationException(); }

    void addVersionMatch(List<Document> aggregates, String prefix, String version) { throw new UnsupportedOperationException(); }

    void unwind(List<Document> aggregates, String field) { throw new UnsupportedOperationException(); }

    void addSort(List<Document> aggregates, String field, String order) { throw new UnsupportedOperationException(); }

    void sortStats(List<Document> aggregates) { throw new UnsupportedOperationException(); }

    void lookUpObjWithPipeline(List<Document> aggregates, String from, String localField, String foreignField, String as, Document pipeline) { throw new UnsupportedOperationException(); }

    Document compositeIdRef(String planKey, String artifactKey, String node) { throw new UnsupportedOperationException(); }

    /**
     * Inputs are attribute names, a from/to range given as strings, a client key and a work
     * duration, and the declared result is a list of pipeline stages as Documents; the body
     * returns null whatever is passed.
     */
    public List<Document> getAggregatePipe(List<String> attributes, String from, String to, String clientKey, Double workDuration) { return null; }


    public void deleteData() { }

    public void printAggregatePipe(List<Document> pipe, String collection) { }

    /**
     * isEnd is declared final, so the body cannot reassign it, and the method returns null for any
     * date or flag.
     */
    public String getClientDateString(ZonedDateTime clientZDT, final boolean isEnd) { return null; }

    public ZonedDateTime getZonedClientDate(Long timeOnClient, final int depth) { return null; }

    public String getClientWorkingDateString(String timeZone, String date, Date from, int deficit, int dedDays, boolean monthChanged) { return null; }

    // Comment Map
    public Map<String, List<Document>> getCommentMap(String rName, String applicationId, List<String> cIds) { return null; }

    /**
     * Declared to map String to String from a JSON string, app id, type, score and comment list;
     * the body returns null, so callers receive no map.
     */
    public Map<String, String> saveComments(String jsonStr, String appId, String type, Double score, List<Document> cs) { return null; }

    private ArrayList<String> getGroupTypes(String rName, String applicationId, String docType) { return null; }

    /**
     * Package-private, so only classes in com.solrizo.blz.data.dashboard, such as
     * DashboardConfigDAO, can call it.
     */
    Document getMasterData(String collection, String fieldName, String rName, String applicationId) { return null; }

    /**
     * Always returns false, so every combination of master, issue head and application reports no
     * plan.
     */
    public boolean isPlanAvailable(String master, String issueHead, String applicationId) { return false; }

    public JsonNode timeTest(String timeOnClient) { return null; }

    public Document savePlanItem(String rName, String applicationId, String issue, TaskProfile tp, String isDeleted, String plandate, Document head, Double weight) { return null; }

    public Document findExistingPlanHead(Document head) { return null; }

    private void removeJobUpdate(JobUpdate ju, boolean isDBUpdate) { }

    private Document findExistingJobUpdate(JobUpdate ju, boolean isDBUpdate) { return null; }

    public Document bulkUpdatePlanItems(List<Document> dbPIs) { return null; }

    private String saveJobUpdate(JobUpdate ju) { return null; }

    public Document createOSSJobUpdate(Document oi) { return null; }

    public Document createDBJobUpdate(Document dbPI) { return null; }

    public Document updateExistingOSSJU(Document ou, Document oi) { return null; }

    public Document updateExistingDBJU(Document ou, Document dbPI) { return null; }

    private void updateExisting(JobUpdate ju, List<Document> existing) { }

    void updateExistingDBPlanItem(JobUpdate ju, List<String> nodes, List<Document> comments, Document dbPI) { }

    /**
     * Takes the client time as a Long and an isDBUpdate flag alongside kt and kn, and returns null
     * for every input.
     */
    public String saveFlowEvent(String rName, String applicationId, TaskProfile tp, Long timeOnClient, String kt, String kn, boolean isDBUpdate, Double weight) { return null; }

    private String savePlannedUpdate(JobUpdate ju, String timeStamp, String kt, String kn, Long ot) { return null; }

    private Map<Double, Set<String>> getNodeOrderMap(String rootNode, String applicationId) { return null; }

    private List<String> sortNodeStructure(String timeOnClientx, String timeOnClientCO, List<String> sortedNodes) { return null; }
    private Map<String, Node> getNode(String rName, String applicationId, String f) { return null; }

    private Atom getAtom(String rName, String applicationId, TaskProfile tp, String kt, String kn, String timeStamp, List<Document> comments, List<String> nodes, Double weight) { return null; }

    public void generateJobUpdate(String rName, String applicationId) { }

    /**
     * Always returns 0, whatever task profile or weight is given.
     */
    public int generateFlowEvents(String rName, String applicationId, TaskProfile tp, Double weight) { return 0; }

    private Double getScore(String type, Double score, int count, List<Document> comments) { return null; }

    private void updateJobUpdate(String rName, String applicationId, TaskProfile tp, String kt, String kn, Double score, List<Document> comments, List<String> nodes, Double weight) { }

    public Document saveDashboardPlanItem(String rName, String applicationId, String issue, TaskProfile tp, Document head, Long timeOnClient, String isDeleted, String plandate, Document item, String kt, String kn, Double score, Document events, Boolean isNew, Double weight) { return null; }

    void updateSpecialEvents(String rName, String applicationId, String issue, String type, Document item, Document events, String timeStamp) { }

    /**
     * Does nothing, so both the target and source Documents are left exactly as passed.
     */
    public void mergeDocs(Document target, Document source) { }

    public List<String> getMasterGroup(String collection, String fieldName, String rName, String applicationId, String docType) { return null; }

    public Map<String, String> getDescriptionMap(String rName, String applicationId, List<String> ids, String docType) { return null; }

    /**
     * Returns null rather than an empty map, so callers iterating the result must check for null
     * first.
     */
    public Map<String, Double> getScoreMap(String rName, String applicationId) { return null; }

    public Set<String> getEmbJFs(String rName, String applicationId, Document head) { return null; }

    public Document getHelpData(String rName, String applicationId, String name) { return null; }

    public List<Document> getTestData(String tName, String tField, String ref, String rName) { return null; }

    /**
     * Same parameter shape as getTestData (table name, field, ref and rName), and like it returns
     * null.
     */
    public List<Document> getNodeFunctionData(String tName, String tField, String ref, String rName) { return null; }

}
