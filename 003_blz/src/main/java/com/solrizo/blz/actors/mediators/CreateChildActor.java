package com.solrizo.blz.actors.mediators;

import lombok.Value;

/**
 * Asks a mediator factory for a child: named name, for the uuid, or for the job and plan UUIDs.
 */
@Value
public class CreateChildActor {
    String uuid;
    String name;
    String jobUUID;
    String planUUID;
}
