/*
 * Holds a Jackson deserializer and serializer that map a Duration to and from a JSON number of
 * whole seconds, so a value written by one reads back through the other.
 */
package com.solrizo.blz.dto;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.time.Duration;

/**
 * JSON forms shared by the DTOs: a Duration as its whole number of seconds, as the plans store it.
 */
public final class Static {

    private Static() {
    }

    public static class DurationDecoder extends JsonDeserializer<Duration> {
        @Override
        public Duration deserialize(JsonParser parser, DeserializationContext context) throws IOException {
            // getValueAsLong gives 0 for text that cannot become a long, so such input yields
            // Duration.ZERO instead of an error.
            return Duration.ofSeconds(parser.getValueAsLong());
        }
    }

    public static class DurationEncoder extends JsonSerializer<Duration> {
        @Override
        public void serialize(Duration duration, JsonGenerator generator, SerializerProvider provider) throws IOException {
            // getSeconds drops the nanosecond part, so 1.5 seconds is written as 1 and sub-second
            // precision is lost on a round trip.
            generator.writeNumber(duration.getSeconds());
        }
    }
}
