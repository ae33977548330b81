package com.solrizo.blz.data.event;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.inject.Inject;

import static com.mongodb.client.model.Filters.and;
import static com.mongodb.client.model.Filters.eq;
import static com.mongodb.client.model.Filters.gte;
import static com.mongodb.client.model.Filters.in;
import static com.mongodb.client.model.Filters.lte;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.UpdateOptions;
import com.solrizo.blz.data.BlzWorkFlowDB;
import com.solrizo.blz.data.ExternalAPIDAO;
import com.solrizo.blz.data.Mongo;
import com.solrizo.blz.dto.SewingOperatorDTOs;
import com.solrizo.blz.dto.SewingTimeDTOs;
import com.solrizo.blz.models.Event;
import com.mongodb.client.model.Sorts;
import org.bson.Document;
import org.bson.conversions.Bson;
import org.bson.types.ObjectId;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EventDAO extends ExternalAPIDAO {

  /** the actions of the job events: a job function started, paused, resumed or completed */
  public static final String START = "START", PAUSE = "PAUSE", RESUME = "RESUME", COMPLETE = "COMPLETE";

  /** the job function of sewing */
  public static final String SEWING = "sewing";

  private MongoCollection<Event> collection;

  /**
   * The Mongo argument is passed to the superclass.
   */
  @Inject
  public EventDAO(Mongo mongo) {
    super(mongo);
  }

  //------------------------------------------------------------------------
  // METHODS FOR EVENTS
  //------------------------------------------------------------------------

  /**
   * Stores an event document in "event": one with an _id updates (or creates) that document with
   * its other fields, one without is inserted. Returns the document.
   */
  public Document saveEvent(Document update) {
    MongoCollection<Document> events = db.getCollection(BlzWorkFlowDB.CORE_DB_COLLECTION_EVENT);
    if (update.containsKey("_id")) {
      Document fields = new Document(update);
      fields.remove("_id");
      events.updateOne(new Document("_id", update.get("_id")), new Document("$set", fields), new UpdateOptions().upsert(true));
    } else {
      events.insertOne(update);
    }
    return update;
  }

  public void saveEvent(Event event)  {
    db.getCollection(BlzWorkFlowDB.CORE_DB_COLLECTION_EVENT, Event.class).insertOne(event);
  }

  public void saveEvents(ArrayList<Document> events) {
    if (!events.isEmpty()) {
      db.getCollection(BlzWorkFlowDB.CORE_DB_COLLECTION_EVENT).insertMany(events);
    }
  }

  /** whether an event with all these fields is stored */
  public boolean checkEventIsInDatabase(JsonNode eventData) {
    return db.getCollection(BlzWorkFlowDB.CORE_DB_COLLECTION_EVENT).countDocuments(Document.parse(eventData.toString())) > 0;
  }

  public ArrayList<Document> getMemberDurationData(String tenantId, String factoryId, String jobFunction, String date) {
    return null;
  }

  /**
   * The node of the factory's structure (collection nodes) of the type and id that a plan's event
   * came from: its parent chain (parent, each with level, nodeType, nodeId and its own parent) and
   * its children.
   */
  public ArrayList<Document> getNodeStructurePath(String planId, String nodeType, String nodeId) {
    return db.getCollection("nodes").find(and(eq("nodeType", nodeType), eq("nodeId", nodeId))).into(new ArrayList<>());
  }

  /** when the sewing of the plan (its job events) first started and last completed, 0 when not yet */
  public SewingTimeDTOs.SewingTimeResponseDTO getSewingActualTime(String planId) {
    Document start = sewingEvents(planId, START).sort(Sorts.ascending("datetime")).first();
    Document end = sewingEvents(planId, COMPLETE).sort(Sorts.descending("datetime")).first();
    return SewingTimeDTOs.SewingTimeResponseDTO.builder()
        .sewingStartTime(start == null ? 0 : start.get("datetime", Number.class).longValue())
        .sewingEndTime(end == null ? 0 : end.get("datetime", Number.class).longValue()).build();
  }

  /** the members of the plan's sewing events, each once (by EPF number), in the order they came */
  public List<SewingOperatorDTOs.SewingOperatorDetailsDTO> getSewingOperators(String planId) {
    Map<String, SewingOperatorDTOs.SewingOperatorDetailsDTO> operators = new LinkedHashMap<>();
    for (Document event : sewingEvents(planId, null).sort(Sorts.ascending("datetime"))) {
      for (Document member : event.getList("members", Document.class, new ArrayList<>())) {
        String epf = member.getString(member.containsKey("epfno") ? "epfno" : "epfNo");
        operators.putIfAbsent(epf, SewingOperatorDTOs.SewingOperatorDetailsDTO.builder()
            .name(member.getString("name")).epf(epf).group(member.getString("group")).build());
      }
    }
    return new ArrayList<>(operators.values());
  }

  // the plan's job events of sewing, of the action when one is given
  private FindIterable<Document> sewingEvents(String planId, String action) {
    Bson filter = and(eq("jobId", planId), eq("jobFunction", SEWING));
    return db.getCollection(BlzWorkFlowDB.CORE_DB_COLLECTION_EVENT).find(action == null ? filter : and(filter, eq("action", action)));
  }

  /**
   * The events of a job (the plan's id) whose action is one of the types, of the job functions,
   * in the order they happened.
   */
  public List<Event> getListedEvents(ObjectId jobId, Collection<String> eventTypes,
      Collection<String> jobFunctions) {
    return events(and(eq("jobId", jobId.toHexString()), in("action", eventTypes), in("jobFunction", jobFunctions)));
  }

  public List<Event> getStartAndCompleteEventsForJobId(ObjectId objectId, Set<String> jobFunctions) {
    return getListedEvents(objectId, Arrays.asList(START, COMPLETE), jobFunctions);
  }

  public List<Event> getJobFunctionRelevantEventsForJobId(ObjectId objectId,
      Collection<String> eventTypes) {
    return events(and(eq("jobId", objectId.toHexString()), in("action", eventTypes)));
  }

  /**
   * The events of the types that happened in the factory of the tenant from start to end, both
   * included.
   */
  public List<Event> getEventsForFactoryByDateAndType(String factoryId, String tenantId,
      ZonedDateTime start, ZonedDateTime end, Collection<String> eventTypes) {
    return events(and(eq("factoryId", factoryId), eq("tenantId", tenantId), in("action", eventTypes),
        gte("datetime", start.toInstant().toEpochMilli()), lte("datetime", end.toInstant().toEpochMilli())));
  }

  // the typed events (their datetime is stored as epoch milliseconds) that match, oldest first
  private List<Event> events(Bson filter) {
    return db.getCollection(BlzWorkFlowDB.CORE_DB_COLLECTION_EVENT, Event.class).find(filter)
        .sort(Sorts.ascending("datetime")).into(new ArrayList<>());
  }

}
