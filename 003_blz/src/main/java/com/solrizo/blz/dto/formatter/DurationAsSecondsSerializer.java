/*
 * Writes a Duration as a bare JSON number of whole seconds.
 */
package com.solrizo.blz.dto.formatter;

import java.io.IOException;
import java.time.Duration;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

/**
 * Serializes java.time.Duration as seconds to reduce payload size
 */
public class DurationAsSecondsSerializer extends JsonSerializer<Duration> {

    @Override
    public void serialize(Duration duration, JsonGenerator generator, SerializerProvider provider) throws IOException {
        // Only the seconds part is written and nanoseconds are dropped, so 1.5 s is sent as 1 and
        // reads back as 1 s.
        generator.writeNumber(duration.getSeconds());
    }
}
