package com.solrizo.blz.util;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.filter.Filter;
import ch.qos.logback.core.spi.FilterReply;

public class LogFilter extends Filter<ILoggingEvent> {
	/**
	 * Gives the decision to logback logger
	 */
	public FilterReply decide(final ILoggingEvent event) {
		
		// Returns null rather than a FilterReply, so no decision is given.
		return null;
	}// end
}
