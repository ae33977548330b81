package com.solrizo.blz.data.event;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.inject.Inject;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.UpdateOptions;
import com.solrizo.blz.data.BlzWorkFlowDB;
import com.solrizo.blz.data.ExternalAPIDAO;
import com.solrizo.blz.data.Mongo;
import com.solrizo.blz.dto.SewingOperatorDTOs;
import com.solrizo.blz.dto.SewingTimeDTOs;
import com.solrizo.blz.models.Event;
import org.bson.Document;
import org.bson.types.ObjectId;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class EventDAO extends ExternalAPIDAO {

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

  public List<Event> getListedEvents(ObjectId jobId, Collection<String> eventTypes,
      Collection<String> jobFunctions) {
    return null;
  }

  public List<Event> getStartAndCompleteEventsForJobId(ObjectId objectId, Set<String> jobFunctions) {
    return null;
  }

  public List<Event> getJobFunctionRelevantEventsForJobId(ObjectId objectId,
      Collection<String> eventTypes) {
    return null;
  }

  public List<Event> getEventsForFactoryByDateAndType(String factoryId, String tenantId,
      ZonedDateTime start, ZonedDateTime end, Collection<String> eventTypes) {
    return null;
  }

}
