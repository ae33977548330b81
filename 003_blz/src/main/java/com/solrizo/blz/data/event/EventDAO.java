package com.solrizo.blz.data.event;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.inject.Inject;

import static com.mongodb.client.model.Filters.and;
import static com.mongodb.client.model.Filters.eq;
import static com.mongodb.client.model.Filters.gte;
import static com.mongodb.client.model.Filters.in;
import static com.mongodb.client.model.Filters.lte;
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
import java.util.List;
import java.util.Set;

public class EventDAO extends ExternalAPIDAO {

  /** the actions of the job events: a job function started, paused, resumed or completed */
  public static final String START = "START", PAUSE = "PAUSE", RESUME = "RESUME", COMPLETE = "COMPLETE";

  private MongoCollection<Event> collection;

  /**
   * The Mongo argument is not passed to the superclass, which receives null.
   */
  @Inject
  public EventDAO(Mongo mongo) {
    super(null);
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
  }

  public void saveEvents(ArrayList<Document> events) {
  }

  public boolean checkEventIsInDatabase(JsonNode eventData) {
    return false;
  }

  public ArrayList<Document> getMemberDurationData(String tenantId, String factoryId, String jobFunction, String date) {
    return null;
  }

  public ArrayList<Document> getNodeStructurePath(String tenantId, String factoryId, String department) {
    return null;
  }

  public SewingTimeDTOs.SewingTimeResponseDTO getSewingActualTime(String tenantId) {
    return null;
  }

  public List<SewingOperatorDTOs.SewingOperatorDetailsDTO> getSewingOperators(String tenantId) {
    return null;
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
