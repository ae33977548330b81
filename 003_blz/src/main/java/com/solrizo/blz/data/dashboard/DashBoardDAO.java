/*
 * Dashboard data access as a Guice singleton extending ExternalAPIDAO, with methods for
 * aggregation pipelines, client time-zone date strings, comments, master data, plan items, job
 * updates and flow events, all exchanging BSON Documents. The progress dashboards' documents
 * (artifacts, gantts, ganttjobs, nodes, plans, embs, resources) carry the API version (version: 3)
 * and keys, the keys (project, artifact, plan, version) they belong to, by which the aggregation
 * helpers here select them. The members that no code calls still return a fixed value (null,
 * false or 0) or do nothing; the methods read and share no state and need no call order.
 */
package com.solrizo.blz.data.dashboard;

import play.Logger.ALogger;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.inject.Singleton;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.model.Projections;
import com.mongodb.client.MongoDatabase;
import com.solrizo.blz.data.BlzWorkFlowDB;
import com.solrizo.blz.data.ExternalAPIDAO;
import com.solrizo.blz.data.Mongo;
import com.solrizo.blz.data.dashboard.models.Atom;
import com.solrizo.blz.data.dashboard.models.JobUpdate;
import com.solrizo.blz.data.dashboard.models.Node;
import com.solrizo.blz.data.dashboard.models.TaskProfile;
import com.solrizo.blz.services.nirmaana.CalendarService;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.bson.Document;
import org.bson.types.ObjectId;

import play.libs.Json;

import static com.mongodb.client.model.Filters.and;
import static com.mongodb.client.model.Filters.eq;
import static com.mongodb.client.model.Filters.exists;
import static com.mongodb.client.model.Filters.in;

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
        this.mongo = mongo;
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

    /** the API version of the dashboards' documents, which addApiVersion and addVersionMatch select by default */
    static final int API_VERSION = 3;

    /** another Mongo, reached by the url and database that a dashboard's message names */
    protected final Mongo mongo;

    /**
     * The actuals of a task's structure: the nodes that the structure's stages select (one page:
     * skip, then at most limit when limit is above 0), in their order, each with its latest update
     * among the gantts' children of that node (actual: the child; updates: how many there are),
     * its status (the latest update's, NOT_STARTED without one) and isCompleted (that status is
     * COMPLETED). Keyed by node id.
     */
    public Map<String, Document> getActualData(List<Document> structure, int skip, int limit) {
        List<Document> page = new ArrayList<>(structure);
        page.add(new Document("$skip", skip));
        if (limit > 0)
            page.add(new Document("$limit", limit));
        Map<String, Document> nodes = new LinkedHashMap<>();
        List<Object> ids = new ArrayList<>();
        for (Document node : getCollection("nodes").aggregate(page).allowDiskUse(true)) {
            nodes.put(String.valueOf(node.get("_id")), node);
            ids.add(node.get("_id"));
        }
        List<Document> actuals = new ArrayList<>();
        unwind(actuals, "children");
        actuals.add(new Document("$match", new Document("children.node", new Document("$in", ids))));
        addSort(actuals, "children.stats.date", "desc");
        actuals.add(new Document("$group", new Document("_id", "$children.node").append("actual", new Document("$first", "$children"))
                .append("updates", new Document("$sum", 1))));
        Map<String, Document> latest = new HashMap<>();
        for (Document actual : getCollection("gantts").aggregate(actuals).allowDiskUse(true)) {
            latest.put(String.valueOf(actual.get("_id")), actual);
        }
        nodes.forEach((id, node) -> {
            Document actual = latest.get(id);
            Object status = actual == null ? null : ((Document) actual.get("actual")).get("status");
            node.append("actual", actual == null ? null : actual.get("actual")).append("updates", actual == null ? 0 : actual.get("updates"))
                    .append("status", status == null ? "NOT_STARTED" : status).append("isCompleted", "COMPLETED".equals(status));
        });
        return nodes;
    }

    /**
     * Reads gantts, optionally matched by the flow and emb sets, unwinds their children and keeps
     * only COMPLETED ones. It groups them by children.resource and returns a map from each group
     * id to its node list. Group keys are unique, so no map entry is overwritten, and each group
     * _id must be a string for the cast.
     */
    public Map<String, List<String>> getCompletedMap(String projectId, String planId, Set<String> flows, List<String> emb) {
        java.util.List<Document> aggregates = new ArrayList<>();
        if (flows != null)
            addMatch(aggregates, flows);
        if (emb != null)
            addMatch(aggregates, emb);
        unwind(aggregates, "children");
        Document filterCompleted = new Document("$match", eq("children.status", "COMPLETED"));
        aggregates.add(filterCompleted);
        Document completedProjection = new Document("$project", new Document("children.resource", 1).append("children.node", 1));
        aggregates.add(completedProjection);
        Document completedGroupBy = new Document("$group",
                new Document().append("_id", "$children.resource").append("nodes", new Document("$addToSet", "$children.node")));
        aggregates.add(completedGroupBy);
        HashMap<String, List<String>> completedMap = new HashMap<>();
        List<Document> result = mdao.getCollection("gantts").aggregate(aggregates, Document.class).allowDiskUse(true).into(new ArrayList<>());
        for (Document doc : result) {
            completedMap.put((String)doc.get("_id"), (List<String>)doc.get("nodes"));
        }
        return completedMap;
    }

    /**
     * Collects the distinct job functions of the plans behind a project's event children. The
     * master lookup yields artifacts whose children are unwound and filtered to events. Each event
     * is joined to its plan by children.key, and the first plan's jobFunction is kept. For
     * example, events whose plans carry A, B and A give ["A","B"], in no guaranteed order. An
     * empty list is returned when nothing matches.
     */
    public List<String> getCutBankJobFunctions(String projectId, String planId) {
        java.util.List<Document> aggregates = new ArrayList<>();
        addApiVersion(aggregates, API_VERSION);
        aggregates.add(lookupMasterForProject(projectId, planId));
        unwind(aggregates,"children");
        
        Document eventMatch =new Document("$match", eq("children.isEvent", true));
        aggregates.add(eventMatch);
        
        aggregates.add(lookupPlanByArtifact(projectId, planId, "children.key", "plan",true));
        
        // The plan lookup produces an array, so only element 0 is used and any further matched
        // plans are ignored.
        Document jobTypeProjection=new Document("$project", new Document("jobFunction",arrayElemAt("$plan.jobFunction",0)));
        aggregates.add(jobTypeProjection);
        
        // The constant _id puts every document into one group, so the pipeline yields at most one
        // document.
        Document group = new Document("$group", new Document().append("_id", "og")
                .append("jobFunctions", new Document("$addToSet","$jobFunction")));
        aggregates.add(group);
        
        MongoCursor<Document> cursor=mdao.getCollection("artifacts").aggregate(aggregates).iterator();
        if (cursor.hasNext()){
            // That single group document holds the whole answer, and its set is cast to a list of
            // strings.
            return (List<String>) cursor.next().get("jobFunctions");
        }
    
        return new ArrayList<>();
    }

    /** keeps the documents of this API version */
    void addApiVersion(List<Document> aggregates, int version) {
        aggregates.add(new Document("$match", new Document("version", version)));
    }

    /** keeps the documents that belong to the key (one of the keys, for a collection of them): their field keys holds it */
    void addMatch(List<Document> aggregates, Object key) {
        addMatch(aggregates, "keys", key);
    }

    /** keeps the documents whose field is the value (one of the values, for a collection; a JSON value as its BSON) */
    void addMatch(List<Document> aggregates, String field, Object value) {
        Object bson = bsonValue(value);
        aggregates.add(new Document("$match", new Document(field, bson instanceof Collection ? new Document("$in", new ArrayList<>((Collection<?>) bson)) : bson)));
    }

    /**
     * addMatch on the field under the prefix ("job", "_id": job._id; a field that already starts
     * with the prefix is taken as it is); an operator as the field ("$exists") applies to the
     * prefix itself.
     */
    void addMatch(List<Document> aggregates, String prefix, String field, Object value) {
        if (field.startsWith("$"))
            aggregates.add(new Document("$match", new Document(prefix, new Document(field, bsonValue(value)))));
        else
            addMatch(aggregates, field.startsWith(prefix + ".") ? field : prefix + "." + field, value);
    }

    /**
     * Keeps the job of that id (when given) whose field under the prefix is the value; a value
     * "!x" keeps those whose field is not x ("!true": the field is not true, also when missing);
     * "true" and "false" are booleans. No value adds no field match.
     */
    void addMatchJob(List<Document> aggregates, Object id, String prefix, String field, String value) {
        if (id != null)
            aggregates.add(new Document("$match", new Document("_id", bsonValue(id))));
        if (value == null)
            return;
        boolean not = value.startsWith("!");
        String text = not ? value.substring(1) : value;
        Object typed = "true".equals(text) || "false".equals(text) ? (Object) Boolean.valueOf(text) : text;
        aggregates.add(new Document("$match", new Document(prefix + "." + field, not ? new Document("$ne", typed) : typed)));
    }

    /** keeps the documents of the version (the API version when none is given), each then held under the prefix */
    void addVersionMatch(List<Document> aggregates, String prefix, String version) {
        addApiVersion(aggregates, version == null ? API_VERSION : Integer.parseInt(version));
        aggregates.add(new Document("$replaceRoot", new Document("newRoot", new Document(prefix, "$$ROOT"))));
    }

    void unwind(List<Document> aggregates, String field) {
        aggregates.add(new Document("$unwind", "$" + field));
    }

    /** sorts on the field, "desc" descending, ascending otherwise */
    void addSort(List<Document> aggregates, String field, String order) {
        aggregates.add(new Document("$sort", new Document(field, "desc".equalsIgnoreCase(order) ? -1 : 1)));
    }

    /** orders the documents that the last sort leaves equal by their latest stats first */
    void sortStats(List<Document> aggregates) {
        Document last = aggregates.isEmpty() ? null : aggregates.get(aggregates.size() - 1);
        if (last != null && last.containsKey("$sort"))
            ((Document) last.get("$sort")).append("stats.date", -1);
        else
            aggregates.add(new Document("$sort", new Document("stats.date", -1)));
    }

    /** joins, as the array "as", the documents of from whose foreignField is the localField and that the pipeline stage keeps */
    void lookUpObjWithPipeline(List<Document> aggregates, String from, String localField, String foreignField, String as, Document pipeline) {
        aggregates.add(new Document("$lookup", new Document("from", from).append("let", new Document("local", "$" + localField))
                .append("pipeline", Arrays.asList(new Document("$match", new Document("$expr", new Document("$eq", Arrays.asList("$" + foreignField, "$$local")))),
                        pipeline))
                .append("as", as)));
    }

    /** the composite id of a plan's artifact's node, as an expression: "plan:artifact:node" */
    Document compositeIdRef(String planKey, String artifactKey, String node) {
        return new Document("$concat", Arrays.asList(planKey, ":", artifactKey, ":", node));
    }

    /** the composite reference to the field of a document that an expression gives (the first plan's planNode) */
    Document compositeIdRef(Document ref, String field) {
        return new Document("$let", new Document("vars", new Document("ref", ref)).append("in", "$$ref." + field));
    }

    /** the element at the index of the array field, as an expression */
    Document arrayElemAt(String field, int index) {
        return new Document("$arrayElemAt", Arrays.asList(field, index));
    }

    /** keeps the artifacts that belong to the project and the plan */
    Document lookupMasterForProject(String projectId, String planId) {
        return new Document("$match", new Document("keys", new Document("$all", Arrays.asList(projectId, planId))));
    }

    /**
     * Joins, as the array "as", the plans of the project's artifact (projectKey, artifact) whose
     * key is the localField; latestFirst: the latest plan (job.startTime) first.
     */
    Document lookupPlanByArtifact(String projectId, String planId, String localField, String as, boolean latestFirst) {
        List<Document> pipeline = new ArrayList<>(Arrays.asList(
                new Document("$match", new Document("$expr", new Document("$eq", Arrays.asList("$key", "$$local")))),
                new Document("$match", new Document("projectKey", projectId).append("artifact", planId))));
        if (latestFirst)
            pipeline.add(new Document("$sort", new Document("job.startTime", -1)));
        return new Document("$lookup", new Document("from", "plans").append("let", new Document("local", "$" + localField))
                .append("pipeline", pipeline).append("as", as));
    }

    /** joins, as "plans", the plans of the project's artifact */
    Document lookupRelatedPlanNode(String projectId, String planId) {
        return new Document("$lookup", new Document("from", "plans")
                .append("pipeline", Arrays.asList(new Document("$match", new Document("projectKey", projectId).append("artifact", planId))))
                .append("as", "plans"));
    }

    /** joins the document of from whose foreignField is the localField, as the object "as" (one document a match; none: no field) */
    void lookUpObj(List<Document> aggregates, String from, String localField, String foreignField, String as) {
        aggregates.add(new Document("$lookup", new Document("from", from).append("localField", localField).append("foreignField", foreignField).append("as", as)));
        aggregates.add(new Document("$unwind", new Document("path", "$" + as).append("preserveNullAndEmptyArrays", true)));
    }

    /** keeps the documents whose id under the prefix is the JSON document's id */
    void addObjectIdMatch(List<Document> aggregates, JsonNode document, String prefix) {
        addMatch(aggregates, prefix + "._id", document.get("_id"));
    }

    /** keeps the documents whose field is the document's id */
    void addObjectIdFilter(JsonNode document, String field, List<Document> aggregates) {
        addMatch(aggregates, field, document.get("_id"));
    }

    /** keeps the documents whose field under the prefix is the value */
    void addRequiredMatch(List<Document> aggregates, String prefix, String field, Object value) {
        addMatch(aggregates, prefix, field, value);
    }

    /** keeps the documents whose field is the JSON document's value under the key */
    void addRequiredMatch(List<Document> aggregates, JsonNode document, String field, String key) {
        addMatch(aggregates, field, document.get(key));
    }

    /** keeps the documents whose field is the value, when one is given */
    void addFilter(String value, String field, List<Document> aggregates) {
        if (value != null)
            addMatch(aggregates, field, value);
    }

    /** keeps the artifact that the JSON node names (its _id) */
    void addMatchNode(List<Document> aggregates, JsonNode node) {
        addMatch(aggregates, "_id", node.get("_id"));
    }

    void addLimit(List<Document> aggregates, int limit) {
        aggregates.add(new Document("$limit", limit));
    }

    /** the field is one of the ids */
    Document getMatchObject(List<?> ids, String field) {
        return new Document(field, new Document("$in", ids));
    }

    /** the ObjectId that the text is, or the text itself */
    Object getIdFromString(String id) {
        return ObjectId.isValid(id) ? new ObjectId(id) : id;
    }

    /** the node of the project's plan that starts first (attributes.plannedStart), as JSON; null when it has none */
    JsonNode getStartNode(String projectId, String planId) {
        return planNode(projectId, planId, "attributes.plannedStart", 1);
    }

    /** the node of the project's plan that ends last (attributes.plannedEnd), as JSON; null when it has none */
    JsonNode getEndNode(String projectId, String planId) {
        return planNode(projectId, planId, "attributes.plannedEnd", -1);
    }

    private JsonNode planNode(String projectId, String planId, String field, int order) {
        Document node = getCollection("nodes").find(and(eq("version", API_VERSION), eq("planKey", projectId), eq("artifactKey", planId), exists(field)))
                .sort(new Document(field, order)).first();
        return node == null ? null : Json.parse(node.toJson());
    }

    /** a JSON value as its BSON value (an {"$oid": ...} is an ObjectId); any other value as it is */
    static Object bsonValue(Object value) {
        return value instanceof JsonNode ? Document.parse("{\"value\" : " + value + "}").get("value") : value;
    }

    /**
     * The pipeline of the job dashboard over the job updates: those of the client's factory
     * (clientKey; any for none) updated from to to (ISO texts), counted by the attributes' values,
     * with the count a work hour when a work duration (hours) is given.
     */
    public List<Document> getAggregatePipe(List<String> attributes, String from, String to, String clientKey, Double workDuration) {
        Document match = new Document("updatedAt", new Document("$gte", Date.from(java.time.OffsetDateTime.parse(from).toInstant()))
                .append("$lte", Date.from(java.time.OffsetDateTime.parse(to).toInstant())));
        if (clientKey != null && !clientKey.isEmpty())
            match.append("factory", clientKey);
        Document by = new Document();
        attributes.forEach(attribute -> by.append(attribute, "$" + attribute));
        Document count = new Document("_id", by).append("count", new Document("$sum", 1));
        List<Document> pipe = new ArrayList<>(Arrays.asList(new Document("$match", match), new Document("$group", count), new Document("$sort", new Document("_id", 1))));
        if (workDuration != null)
            pipe.add(new Document("$addFields", new Document("rate", new Document("$divide", Arrays.asList("$count", workDuration)))));
        return pipe;
    }


    public void deleteData() { }

    public void printAggregatePipe(List<Document> pipe, String collection) { }

    /**
     * The start of the client's day (its end, the last millisecond, when isEnd), as ISO text with
     * the offset, the form in which the time queries take it.
     */
    public String getClientDateString(ZonedDateTime clientZDT, final boolean isEnd) {
        ZonedDateTime day = clientZDT.truncatedTo(ChronoUnit.DAYS);
        return (isEnd ? day.plusDays(1).minus(1, ChronoUnit.MILLIS) : day).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
    }

    /** the client's time (epoch milliseconds) in the factories' zone (UTC), depth days before */
    public ZonedDateTime getZonedClientDate(Long timeOnClient, final int depth) {
        return Instant.ofEpochMilli(timeOnClient).atZone(ZoneId.of(CalendarService.UTC_ZONE)).minusDays(depth);
    }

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
     * The master data of a project's (rName) artifact (applicationId) for a view: its document in
     * the collection of the view (projectKey, artifactKey, stage, the expiry under fieldName,
     * objectives, achievements, nodes: the ids of its nodes in order, notInPlan), with
     * achievedNodes, the node documents in that order, and achievedList, their ids. The objectives
     * are a set; whatever the document lacks is empty (no document: all of it).
     */
    Document getMasterData(String rName, String applicationId, String collection, String fieldName) {
        Document master = getCollection(collection).find(new Document("projectKey", rName).append("artifactKey", applicationId)).first();
        if (master == null)
            master = new Document();
        List<Object> nodeIds = master.get("nodes", new ArrayList<>());
        Map<Object, Document> nodes = new HashMap<>();
        getCollection("nodes").find(in("_id", nodeIds)).forEach((Consumer<Document>) node -> nodes.put(node.get("_id"), node));
        List<Document> achievedNodes = nodeIds.stream().map(nodes::get).filter(Objects::nonNull).collect(Collectors.toList());
        Object expiry = master.get(fieldName);
        return new Document("stage", master.get("stage"))
                .append(fieldName, expiry instanceof Number ? ((Number) expiry).doubleValue() : null)
                .append("objectives", new LinkedHashSet<>(master.get("objectives", new ArrayList<String>())))
                .append("achievements", master.get("achievements", new ArrayList<String>()))
                .append("achievedNodes", achievedNodes)
                .append("achievedList", achievedNodes.stream().map(node -> node.get("_id")).collect(Collectors.toList()))
                .append("notInPlan", master.get("notInPlan", new ArrayList<String>()));
    }

    /**
     * Always returns false, so every combination of master, issue head and application reports no
     * plan.
     */
    public boolean isPlanAvailable(String master, String issueHead, String applicationId) { return false; }

    /**
     * The day window that a time query takes for the client's time (epoch milliseconds): from and
     * to, the start and end of that day; null for a time that is no number.
     */
    public JsonNode timeTest(String timeOnClient) {
        long time;
        try {
            time = Long.parseLong(timeOnClient);
        } catch (NumberFormatException e) {
            return null;
        }
        ZonedDateTime client = getZonedClientDate(time, 0);
        return Json.newObject().put("timeOnClient", time).put("from", getClientDateString(client, false)).put("to", getClientDateString(client, true));
    }

    public Document savePlanItem(String rName, String applicationId, String issue, TaskProfile tp, String isDeleted, String plandate, Document head, Double weight) { return null; }

    public Document findExistingPlanHead(Document head) { return null; }

    private void removeJobUpdate(JobUpdate ju, boolean isDBUpdate) { }

    private Document findExistingJobUpdate(JobUpdate ju, boolean isDBUpdate) { return null; }

    public Document bulkUpdatePlanItems(List<Document> dbPIs) { return null; }

    private String saveJobUpdate(JobUpdate ju) { return null; }

    public Document createOSSJobUpdate(Document oi) { return null; }

    /** keeps a job's update on the dashboards (its _id the job's) as the job's job update, with when; the update as kept */
    public Document createDBJobUpdate(Document dbPI) {
        dbPI.append("updatedAt", new Date());
        getCollection(BlzWorkFlowDB.CORE_DB_COLLECTION_JOB_UPDATE).replaceOne(eq("_id", dbPI.get("_id")), dbPI, new com.mongodb.client.model.ReplaceOptions().upsert(true));
        return dbPI;
    }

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

    /**
     * The help of a project's (rName) artifact (applicationId): descMap, each of its nodes' help
     * texts (the node's help, by view: those of the view name, or all when no name is given), by
     * node id; null when no node belongs to both.
     */
    public Document getHelpData(String rName, String applicationId, String name) {
        Document descMap = new Document();
        for (Document node : getCollection("nodes").find(and(eq("keys", rName), eq("keys", applicationId)))) {
            Document help = node.get("help", new Document());
            List<Object> texts = new ArrayList<>();
            if (name != null)
                texts.addAll(help.get(name, new ArrayList<>()));
            else
                help.values().forEach(viewTexts -> texts.addAll((List<?>) viewTexts));
            descMap.append(String.valueOf(node.get("_id")), texts);
        }
        return descMap.isEmpty() ? null : new Document("key", rName).append("artifactKey", applicationId).append("descMap", descMap);
    }

    /**
     * The test data of a dashboard: the document of the collection tName whose field tField is
     * ref, with only that field and the field rName when one is named; null when there is none.
     */
    public Document getTestData(String tName, String tField, String ref, String rName) {
        FindIterable<Document> found = getCollection(tName).find(eq(tField, ref));
        if (rName != null && !rName.isEmpty())
            found.projection(Projections.include(tField, rName));
        return found.first();
    }

    /**
     * Same parameter shape as getTestData (table name, field, ref and rName).
     * A plan's (dbPlanID) node by its function, the type: "node", the node name of the plan with
     * the resources that work on it (resources, those whose planNode it is); "resource", the
     * resource rscName with its node of the plan (node). Null for another type or when nothing
     * matches.
     */
    public Document getNodeFunctionData(String dbPlanID, String rscName, String type, String name) {
        List<Document> aggregate = new ArrayList<>();
        String collection;
        if ("node".equals(type)) {
            collection = "nodes";
            aggregate.add(new Document("$match", new Document("_id", name).append("planKey", dbPlanID)));
            aggregate.add(new Document("$lookup", new Document("from", "resources").append("localField", "_id").append("foreignField", "planNode").append("as", "resources")));
        } else if ("resource".equals(type)) {
            collection = "resources";
            aggregate.add(new Document("$match", new Document("_id", rscName)));
            aggregate.add(new Document("$lookup", new Document("from", "nodes").append("localField", "planNode").append("foreignField", "_id").append("as", "node")));
            unwind(aggregate, "node");
            aggregate.add(new Document("$match", new Document("node.planKey", dbPlanID)));
        } else {
            return null;
        }
        return getCollection(collection).aggregate(aggregate).first();
    }

}
