/*
 * Akka mailbox that dequeues JSON messages whose event.eventName is "rowAdd" (in any case) ahead
 * of all others, and keeps arrival order among messages of equal priority.
 */
package com.solrizo.blz.actors.dashboards.MailBoxes;

import akka.actor.ActorSystem;
import akka.dispatch.PriorityGenerator;
import akka.dispatch.UnboundedStablePriorityMailbox;
import com.fasterxml.jackson.databind.JsonNode;
import com.typesafe.config.Config;

public class DashboardPrioMailBox extends UnboundedStablePriorityMailbox {

	public DashboardPrioMailBox(ActorSystem.Settings settings, Config config) {

		super(new PriorityGenerator() {
			@Override
			public int gen(Object msg) {

				if (msg instanceof JsonNode) {
					JsonNode tempObj = (JsonNode)msg;
					// Lower numbers are dequeued first, and every JsonNode routed here must carry
					// event.eventName as text, because the chained get calls assume both fields
					// exist.
					if(tempObj.get("event").get("eventName").textValue().equalsIgnoreCase("rowAdd")) //TODO: Change this for later use case
						return 0; //big priority
					else
						return 1; //normal
				}
				else return 1; //normal
			}
		});
	}
}
