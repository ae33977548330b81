package com.solrizo.blz.data.event;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.inject.Inject;
import com.mongodb.client.MongoCollection;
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

  public Document saveEvent(Document update) {
    return null;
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
